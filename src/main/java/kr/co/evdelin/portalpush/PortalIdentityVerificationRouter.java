package kr.co.evdelin.portalpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Keeps identity verification pages in the WebView. A session opens on a merchant plugin path or a
 * provider host. It closes when the merchant host loads after a provider page has been seen.
 */
final class PortalIdentityVerificationRouter {
    private static final String LOG_TAG = "PortalPushIdentity";

    private static final Set<String> VERIFICATION_HOST_SUFFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
        "ok-name.co.kr",
        "kcp.co.kr",
        "inicis.com"
    )));

    /**
     * Compared as prefixes of the lower-cased path, trailing slash included, so "/plugin/okname"
     * alone does not match.
     */
    private static final Set<String> VERIFICATION_PLUGIN_PATHS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
        "/plugin/okname/",
        "/plugin/kcpcert/",
        "/plugin/kcpcert_v2/",
        "/plugin/inicert/"
    )));

    private final Activity activity;
    private final String merchantHost;

    private boolean configurationEnabled = true;
    private boolean verificationSessionActive = false;
    private boolean providerPageVisited = false;

    PortalIdentityVerificationRouter(Activity activity, String homeUrl) {
        this.activity = activity;
        Uri uri = safeParse(homeUrl);
        // With no parsable host, merchantHost is "" rather than null, so the equals checks never
        // throw.
        merchantHost = normalizeHost(uri == null ? null : uri.getHost());
    }

    void applyConfiguration(JSONObject config) {
        if (config == null) return;

        // A missing "enabled" turns routing off and clears the session. A null config leaves the
        // current state as it is.
        configurationEnabled = config.optBoolean("enabled", false);
        if (!configurationEnabled) {
            verificationSessionActive = false;
            providerPageVisited = false;
        }
    }

    boolean shouldLoadInWebView(String url) {
        if (!configurationEnabled) return false;

        Uri uri = safeParse(url);
        if (uri == null || !isHttpScheme(uri.getScheme())) return false;

        // The merchant start page opens a session but does not mark a provider page as visited.
        if (isVerificationStartUrl(uri)) {
            verificationSessionActive = true;
            return true;
        }

        if (isVerificationProviderUrl(uri)) {
            verificationSessionActive = true;
            providerPageVisited = true;
            return true;
        }

        // 인증 세션 중에는 다른 HTTPS 페이지도 WebView에서 연다.
        return verificationSessionActive && "https".equalsIgnoreCase(uri.getScheme());
    }

    void onPageStarted(String url) {
        if (!configurationEnabled) return;

        Uri uri = safeParse(url);
        if (uri == null) return;

        if (isVerificationStartUrl(uri)) {
            verificationSessionActive = true;
            return;
        }

        if (isVerificationProviderUrl(uri)) {
            verificationSessionActive = true;
            providerPageVisited = true;
            return;
        }

        // A return to the merchant before any provider page keeps the session open.
        if (verificationSessionActive && providerPageVisited && isMerchantUrl(uri)) {
            // 인증 사업자 페이지를 거쳐 가맹점으로 돌아오면 세션을 종료한다.
            verificationSessionActive = false;
            providerPageVisited = false;
        }
    }

    boolean handleExternalUrl(WebView webView, String url) {
        if (!configurationEnabled || !verificationSessionActive) return false;

        Uri uri = safeParse(url);
        if (uri == null) return false;

        String scheme = normalizeScheme(uri.getScheme());
        // http and https are left to shouldLoadInWebView.
        if (isHttpScheme(scheme)) return false;

        if ("intent".equals(scheme)) return openIntentUri(webView, url);
        // Returns false when no store app resolves the link, so the caller handles it.
        if ("market".equals(scheme)) return startNativeIntent(new Intent(Intent.ACTION_VIEW, uri));

        // 그 밖의 스킴은 명시적 패키지 없이 VIEW/BROWSABLE로 위임한다.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startNativeIntent(intent);
        // Reported as handled even when no app resolves it, so the WebView never tries to load a
        // non-web scheme.
        return true;
    }

    private boolean openIntentUri(WebView webView, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector means only activities matching through intent
            // filters can receive it, not a class named in the URL.
            intent.setComponent(null);
            intent.setSelector(null);

            // Read before launching. It is used only when no app takes the intent, and only if it
            // is https.
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (startNativeIntent(intent)) return true;

            if (isSafeFallbackUrl(fallbackUrl) && webView != null) {
                webView.loadUrl(fallbackUrl);
            }
            return true;
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "본인확인 Intent 주소 형식이 올바르지 않습니다.", e);
            // A malformed intent URL is consumed rather than passed on to the WebView.
            return true;
        }
    }

    private boolean startNativeIntent(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.i(LOG_TAG, "설치된 본인확인 앱을 찾을 수 없어 웹 인증을 유지합니다.");
            return false;
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "본인확인 앱 실행이 보안 정책에 의해 차단되었습니다.", e);
            return false;
        }
    }

    private boolean isVerificationStartUrl(Uri uri) {
        if (!isMerchantUrl(uri)) return false;
        String path = normalizePath(uri.getPath());
        for (String prefix : VERIFICATION_PLUGIN_PATHS) {
            if (path.startsWith(prefix)) return true;
        }
        return false;
    }

    private boolean isVerificationProviderUrl(Uri uri) {
        if (!isHttpScheme(uri.getScheme())) return false;
        String host = normalizeHost(uri.getHost());

        for (String suffix : VERIFICATION_HOST_SUFFIXES) {
            if (host.equals(suffix) || host.endsWith("." + suffix)) return true;
        }
        return false;
    }

    private boolean isMerchantUrl(Uri uri) {
        return uri != null && isHttpScheme(uri.getScheme())
            && merchantHost.equals(normalizeHost(uri.getHost()));
    }

    private static boolean isSafeFallbackUrl(String url) {
        Uri uri = safeParse(url);
        return uri != null && "https".equalsIgnoreCase(uri.getScheme());
    }

    private static Uri safeParse(String url) {
        // Null or empty gives null. Otherwise leading and trailing whitespace is trimmed before
        // parsing.
        if (TextUtils.isEmpty(url)) return null;
        try {
            return Uri.parse(url.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isHttpScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static String normalizeHost(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }

    private static String normalizePath(String value) {
        String path = value == null ? "/" : value.trim().toLowerCase(Locale.US);
        // "plugin/x" becomes "/plugin/x", and null becomes "/".
        return path.startsWith("/") ? path : "/" + path;
    }

    private static String normalizeScheme(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }
}
