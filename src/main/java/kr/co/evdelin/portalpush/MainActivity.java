/*
 * Hosts the portal in a WebView and links it to native code both ways: handleBridgeMessage acts on
 * JSON messages by their type field, and sendToPage calls window.portalPushReceive in the page.
 * Navigation is offered to the identity router, then the payment router, and unclaimed web links
 * open outside. Push broadcasts are received only while resumed, and device state is resent after
 * each page load, on resume and on each notification.
 */
package kr.co.evdelin.portalpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포털 페이지를 WebView로 보여 주고, 페이지 브리지·결제/본인확인 라우터·SNS 로그인·푸시를 잇는다.
 */
public final class MainActivity extends Activity {
    private static final String LOG_TAG = "PortalPushMain";
    /** 포털 홈 주소. 다른 포털을 열려면 이 값을 바꾼다. */
    static final String HOME_URL = "https://portal.example.com/";
    /** 결제 앱이 앱으로 돌아올 때 쓰는 스킴. 매니페스트의 intent-filter와 같아야 한다. */
    static final String RETURN_SCHEME = "portalpush";

    private WebView webView;
    private PortalPaymentRouter paymentRouter;
    private PortalIdentityVerificationRouter identityRouter;
    private NativeSocialLoginManager socialLoginManager;

    /**
     * Registered in onResume and unregistered in onPause, so it runs only in the foreground; a
     * config update reloads the page, which resends device state once loading finishes.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PortalPushMessagingService.ACTION_CONFIG_UPDATED.equals(intent.getAction())) webView.reload();
            else sendDeviceState();
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts must use the name PortalPushBridge to reach this object.
        webView.addJavascriptInterface(new PortalPushBridge(this), "PortalPushBridge");
        paymentRouter = new PortalPaymentRouter(this, HOME_URL, RETURN_SCHEME);
        identityRouter = new PortalIdentityVerificationRouter(this, HOME_URL);
        socialLoginManager = new NativeSocialLoginManager(this, new NativeSocialLoginManager.Listener() {
            @Override
            public void onSocialToken(String provider, String token, String nonce) {
                sendToPage("type", "socialToken", "provider", provider, "token", token, "nonce", nonce);
            }

            @Override
            public void onSocialError(String provider, String message, boolean cancelled) {
                sendToPage("type", "socialError", "provider", provider, "message", message, "cancelled", cancelled);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return routeNavigation(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                identityRouter.onPageStarted(url);
                paymentRouter.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sent after every page load, reloads included, so each new page gets the current
                // push settings.
                sendDeviceState();
            }
        });
        String url = getIntent().getStringExtra(PortalPushMessagingService.EXTRA_URL);
        // A notification can open the activity on its own page through EXTRA_URL; otherwise the
        // home page loads.
        webView.loadUrl(TextUtils.isEmpty(url) ? HOME_URL : url);
        // The launch intent is checked here as in onNewIntent, so a return intent that starts the
        // activity fresh also reaches the router.
        paymentRouter.handleReturnIntent(getIntent(), webView);
    }

    /** true면 WebView가 주소를 열지 않는다. 본인확인 라우터가 먼저, 결제 라우터가 다음에 판단한다. */
    private boolean routeNavigation(String url) {
        if (identityRouter.handleExternalUrl(webView, url) || paymentRouter.handleExternalUrl(webView, url)) return true;
        Uri uri = Uri.parse(url);
        // Any other scheme, such as tel, returns false and is left to the WebView once no router
        // took it.
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) return false;
        // Web pages stay inside only when a router claims them; a link to any other site goes to
        // the external app below.
        if (identityRouter.shouldLoadInWebView(url) || paymentRouter.shouldLoadInWebView(url)) return false;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException exception) {
            Log.w(LOG_TAG, "외부 주소를 열 앱이 없습니다: " + url);
        }
        // Returns true even when no app was found, so the link is dropped rather than loaded in
        // the WebView.
        return true;
    }

    void handleBridgeMessage(String payload) {
        try {
            JSONObject message = new JSONObject(payload);
            // A missing type gives an empty string from optString and falls to default.
            switch (message.optString("type")) {
                case "config":
                    // optJSONObject gives null when identityVerification is missing or not an
                    // object, and that null is passed on.
                    identityRouter.applyConfiguration(message.optJSONObject("identityVerification"));
                    if (message.has("hideSystemNavigation")) {
                        // getBoolean accepts true and false or those words as strings and throws
                        // JSONException otherwise, which the catch below logs.
                        NativeNotificationSettings.preferences(this).edit().putBoolean("hide_system_navigation",
                            message.getBoolean("hideSystemNavigation")).apply();
                    }
                    break;
                case "socialLogin":
                    // getJSONObject throws JSONException when provider is missing or not an
                    // object, so no login starts.
                    socialLoginManager.login(message.getJSONObject("provider"));
                    break;
                case "openSettings":
                    startActivity(new Intent(this, NativeSettingsActivity.class));
                    break;
                case "paymentStart":
                    paymentRouter.markPaymentSessionStarted();
                    break;
                default:
                    Log.w(LOG_TAG, "처리하지 않는 브리지 메시지: " + message.optString("type"));
            }
        } catch (JSONException exception) {
            Log.w(LOG_TAG, "브리지 메시지 형식이 올바르지 않습니다.", exception);
        }
    }

    private void sendDeviceState() {
        SharedPreferences preferences = NativeNotificationSettings.preferences(this);
        sendToPage("type", "device",
            "pushToken", preferences.getString("push_token", ""),
            "pushEnabled", NativeNotificationSettings.enabled(this),
            "presentation", NativeNotificationSettings.presentation(this),
            "sound", NativeNotificationSettings.sound(this),
            "vibration", NativeNotificationSettings.vibration(this),
            "badge", NativeNotificationSettings.badge(this),
            "pendingCount", preferences.getInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, 0));
    }

    /** 이름과 값을 번갈아 받아 JSON 메시지로 만들어 페이지의 portalPushReceive에 넘긴다. */
    private void sendToPage(Object... namesAndValues) {
        try {
            JSONObject message = new JSONObject();
            // Expects names at even indexes with each value right after; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                // A null value makes put drop the name, so the page sees the field missing rather
                // than null.
                message.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            // The JSON text is inserted as an object literal, and the && guard skips pages that
            // define no portalPushReceive.
            webView.evaluateJavascript(
                "window.portalPushReceive && window.portalPushReceive(" + message + ")", null);
        } catch (JSONException exception) {
            Log.e(LOG_TAG, "페이지 메시지를 만들지 못했습니다.", exception);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this intent instead of the launch intent.
        setIntent(intent);
        // A payment return takes priority, and a push URL in the same intent is then ignored.
        if (paymentRouter.handleReturnIntent(intent, webView)) return;
        String url = intent.getStringExtra(PortalPushMessagingService.EXTRA_URL);
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(PortalPushMessagingService.ACTION_NOTIFICATION_RECEIVED);
        filter.addAction(PortalPushMessagingService.ACTION_CONFIG_UPDATED);
        registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // 설정 화면에서 바뀐 값이 페이지를 거쳐 서버에 반영되도록 돌아올 때마다 보낸다.
        sendDeviceState();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        socialLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        socialLoginManager.close();
        webView.destroy();
        super.onDestroy();
    }
}
