/*
 * Exposes one JavaScript-callable method that forwards the page's message string to
 * MainActivity.handleBridgeMessage on the UI thread.
 */
package kr.co.evdelin.portalpush;

import android.webkit.JavascriptInterface;

/**
 * WebView 자바스크립트 메시지를 UI 스레드에서 MainActivity로 전달하는 브리지.
 */
public final class PortalPushBridge {
    private final MainActivity activity;

    PortalPushBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String payload) {
        activity.runOnUiThread(() -> activity.handleBridgeMessage(payload));
    }
}
