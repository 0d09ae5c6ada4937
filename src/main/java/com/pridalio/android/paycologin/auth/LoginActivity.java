/*
 * Builds the authorize URL from the stored configuration and shows it in a Custom Tab when one is
 * usable, otherwise in a WebView with JavaScript on. Either way the login ends at the redirect
 * URI: a tab delivers it through onNewIntent, the WebView through shouldOverrideUrlLoading, and
 * both go to receiveCode. launchStatus follows the tab so that coming back to this screen without
 * a redirect counts as a cancel.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.util.StringUtils;

/**
 * 웹 로그인 화면. Custom Tabs를 쓸 수 있으면 Custom Tabs로, 아니면 자체 WebView로 연다.
 * 돌아온 일회용 코드는 토큰으로 교환되고, 결과 코드와 함께 화면이 닫힌다.
 */
public class LoginActivity extends AuthBaseActivity {

    /**
     * Moves from DEFAULT to LAUNCHED when the tab opens, to LAUNCH_FINISHED on the first resume,
     * and back to DEFAULT on a redirect or a cancel.
     */
    private CustomTabsLaunchStatus launchStatus = CustomTabsLaunchStatus.DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final because the WebView client compares every loaded URL against it.
        final String redirectUri = CustomTabsCallbackType.LOGIN.getRedirectUri(this);
        Uri loginUri = Uri.parse(UrlManager.getAuthBaseUrl() + UrlManager.buildPath("oauth2.0", "authorize")).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("serviceProviderCode", PaycoLoginConfig.getServiceProviderCode())
                .appendQueryParameter("client_id", PaycoLoginConfig.getClientId())
                .appendQueryParameter("appName", PaycoLoginConfig.getAppName())
                .appendQueryParameter("redirect_uri", redirectUri)
                .build();
        if (CustomTabsLaunchStatus.isCustomTabsUsable(this)) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setPackage(CustomTabsLaunchStatus.getCustomTabsTargetPackageName(this));
            customTabsIntent.launchUrl(this, loginUri);
            launchStatus = CustomTabsLaunchStatus.LAUNCHED;
            // Returns before any WebView is built, so with a tab this activity shows no content of
            // its own.
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages other than the redirect load normally inside the WebView.
                if (!url.startsWith(redirectUri)) return false;
                receiveCode(Uri.parse(url));
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(loginUri.toString());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null && CustomTabsCallbackType.findCallbackTypeByPath(this, data.getPath()) == CustomTabsCallbackType.LOGIN) {
            // Reset before receiveCode so the onResume that follows this intent does not report a
            // cancel.
            launchStatus = CustomTabsLaunchStatus.DEFAULT;
            receiveCode(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows the tab's launch. A later one with no answer means the tab was closed.
        if (launchStatus == CustomTabsLaunchStatus.LAUNCHED) {
            launchStatus = CustomTabsLaunchStatus.LAUNCH_FINISHED;
        } else if (launchStatus == CustomTabsLaunchStatus.LAUNCH_FINISHED) {
            launchStatus = CustomTabsLaunchStatus.DEFAULT;
            emitCancel(RESULT_CANCELED);
        }
    }

    /**
     * A redirect without a code means the user left the login page, which ends as a cancel.
     */
    private void receiveCode(Uri redirect) {
        String code = redirect.getQueryParameter("code");
        if (StringUtils.isBlank(code)) {
            emitCancel(RESULT_CANCELED);
            return;
        }
        // A non-blank code goes on to the token exchange in the base class, together with the
        // extraInfo query value, the LOGIN_FAIL result code and RESULT_OK.
        getUserTokenInfos(code, redirect.getQueryParameter("extraInfo"),
                AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode(), RESULT_OK);
    }
}
