/*
 * Decides, for URLs that a payment page in a WebView produces, whether each one stays in the
 * WebView, launches another app, or goes to an app store. shouldLoadInWebView accepts http(s) URLs
 * on the merchant host or on a listed payment host suffix. handleExternalUrl turns intent:,
 * market: and listed app schemes into activity launches, and falls back to a browser fallback URL
 * or a store page when nothing resolves. The paymentSessionActive flag is the state these calls
 * share. Payment hosts and app launches set it, which widens WebView loading to any https URL, and
 * onPageStarted reaching a merchant URL clears it.
 */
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 결제 iframe이 만들어낸 외부 앱 요청을 구조적으로 분류한다.
 */
final class PortalPaymentRouter {
    private static final String LOG_TAG = "PortalPushPayment";
    /**
     * A host matches a suffix s when it equals s or ends with a dot plus s. So a.s and s both
     * match, but a host like xs, which only ends in the same characters with no dot before them,
     * does not.
     */
    private static final Set<String> PAYMENT_HOST_SUFFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
        "kcp.co.kr",
        "inicis.com",
        "inip2p.com",
        "tosspayments.com",
        "toss.im",
        "uplus.co.kr",
        "dacom.net",
        "lgdacom.net",
        "nicepay.co.kr",
        "nicepay.com",
        "nicevan.co.kr"
    )));
    /**
     * Lower-case schemes that handleExternalUrl hands to another app; apart from intent and
     * market, a scheme missing here is reported as not handled. Six entries have no package in
     * SCHEME_PACKAGES, so when no app resolves them they only log a warning.
     */
    private static final Set<String> PAYMENT_SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
        "supertoss",
        "kb-acp",
        "liivbank",
        "newliiv",
        "kbbank",
        "nhappcardansimclick",
        "nhallonepayansimclick",
        "nonghyupcardansimclick",
        "lottesmartpay",
        "lotteappcard",
        "mpocket.online.ansimclick",
        "mpocket.ansimclick.cert",
        "vguardstart",
        "samsungpay",
        "monimopay",
        "monimopayauth",
        "shinhan-sr-ansimclick",
        "smshinhanansimclick",
        "com.wooricard.wcard",
        "newsmartpib",
        "citispay",
        "citicardappkr",
        "citimobileapp",
        "cloudpay",
        "hanawalletmembers",
        "hdcardappcardansimclick",
        "smhyundaiansimclick",
        "shinsegaeeasypayment",
        "payco",
        "lpayapp",
        "ispmobile",
        "kakaobank",
        "kakaotalk",
        "naversearchapp",
        "nidlogin",
        "bankpay",
        "smartwall",
        "vguard",
        "v3mobile",
        "mvaccine",
        "droidxantivirus",
        "onestore"
    )));
    /**
     * Maps a scheme to the package whose store page openStore shows when no activity resolves that
     * scheme; several schemes share one package.
     */
    private static final Map<String, String> SCHEME_PACKAGES = createSchemePackages();

    private final Activity activity;
    /**
     * Lower-cased host of the merchant URL, or empty when the URL is null or has no host;
     * isMerchantUrl compares it exactly, so subdomains do not count.
     */
    private final String merchantHost;
    /**
     * Trimmed, lower-cased scheme of the app's return link; null becomes empty.
     */
    private final String returnScheme;
    /**
     * While true, shouldLoadInWebView accepts any https URL, not only merchant or payment hosts.
     * Payment hosts, app launches and return intents with an allowed URL set it. Only onPageStarted
     * reaching a merchant URL clears it.
     */
    private boolean paymentSessionActive;

    PortalPaymentRouter(Activity activity, String merchantUrl, String returnScheme) {
        this.activity = activity;
        this.merchantHost = normalizeHost(Uri.parse(merchantUrl == null ? "" : merchantUrl).getHost());
        this.returnScheme = normalizeScheme(returnScheme);
    }

    boolean isPaymentSessionActive() {
        return paymentSessionActive;
    }

    /**
     * Lets a caller widen WebView loading directly; only onPageStarted on a merchant URL narrows
     * it again.
     */
    void markPaymentSessionStarted() {
        paymentSessionActive = true;
    }

    /**
     * This returns true whenever the scheme matches returnScheme, even if no URL is loaded, so the
     * caller treats the intent as consumed. "url" takes precedence over "redirectUrl". Only a URL
     * that passes the check as the session stood before marks the session.
     */
    boolean handleReturnIntent(Intent intent, WebView webView) {
        if (intent == null || intent.getData() == null) return false;
        Uri uri = intent.getData();
        // Both sides are normalized, so a link whose scheme differs from returnScheme only in case
        // or surrounding spaces still counts as a return.
        if (!returnScheme.equals(normalizeScheme(uri.getScheme()))) return false;

        String nextUrl = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(nextUrl)) {
            nextUrl = uri.getQueryParameter("redirectUrl");
        }
        // 검증된 파라미터만 외부 브라우저로 빼내지 않고 현재 결제 WebView에서 다시 연다.
        if (!TextUtils.isEmpty(nextUrl) && shouldLoadInWebView(nextUrl) && webView != null) {
            // The flag is set only after shouldLoadInWebView has accepted the URL. A return URL on
            // an unrelated https host therefore loads only if a session was already active, while
            // merchant and payment-host URLs always load.
            paymentSessionActive = true;
            webView.loadUrl(nextUrl);
        }
        return true;
    }

    /**
     * Needs https and an exact host match after lower-casing, so http on the merchant host or any
     * merchant subdomain returns false.
     */
    boolean isMerchantUrl(String rawUrl) {
        Uri uri = safeParse(rawUrl);
        return uri != null
            && "https".equalsIgnoreCase(uri.getScheme())
            && merchantHost.equals(normalizeHost(uri.getHost()));
    }

    /**
     * Unlike isMerchantUrl this accepts plain http too; hostless URLs are rejected before the
     * suffix loop runs.
     */
    boolean isPaymentWebUrl(String rawUrl) {
        Uri uri = safeParse(rawUrl);
        if (uri == null || !isHttpScheme(uri.getScheme())) return false;
        String host = normalizeHost(uri.getHost());
        if (host.isEmpty()) return false;
        for (String suffix : PAYMENT_HOST_SUFFIXES) {
            if (host.equals(suffix) || host.endsWith("." + suffix)) return true;
        }
        return false;
    }

    boolean shouldLoadInWebView(String rawUrl) {
        Uri uri = safeParse(rawUrl);
        if (uri == null || !isHttpScheme(uri.getScheme())) return false;
        if (isMerchantUrl(rawUrl)) return true;
        if (isPaymentWebUrl(rawUrl)) {
            paymentSessionActive = true;
            return true;
        }
        return paymentSessionActive && "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * A payment host sets the flag again and returns at once, so the merchant check below never
     * runs for such a URL.
     */
    void onPageStarted(String rawUrl) {
        if (isPaymentWebUrl(rawUrl)) {
            paymentSessionActive = true;
            return;
        }
        // 결제 후 가맹점 결과 페이지로 돌아오면 전역 완화 상태를 끝낸다.
        if (paymentSessionActive && isMerchantUrl(rawUrl)) {
            paymentSessionActive = false;
        }
    }

    /**
     * Returns true when the URL is consumed, meaning it was launched, sent to a store or fallback,
     * or dropped with a log. It returns false only for empty input or a scheme it does not handle,
     * such as http or an unlisted one. Each handled branch sets the session flag before launching.
     */
    boolean handleExternalUrl(WebView webView, String rawUrl) {
        Uri uri = safeParse(rawUrl);
        if (uri == null) return false;

        String scheme = normalizeScheme(uri.getScheme());
        if ("intent".equals(scheme)) {
            paymentSessionActive = true;
            return openIntentUri(webView, rawUrl);
        }
        if ("market".equals(scheme)) {
            paymentSessionActive = true;
            return startViewIntent(uri);
        }
        if (!PAYMENT_SCHEMES.contains(scheme)) return false;

        paymentSessionActive = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A launch is tried only when the package manager resolves it. Otherwise the mapped store
        // page opens, and an unmapped scheme is just logged while still being reported as handled.
        if (canResolve(intent)) return startIntent(intent);

        String packageName = SCHEME_PACKAGES.get(scheme);
        if (!TextUtils.isEmpty(packageName)) return openStore(packageName);
        Log.w(LOG_TAG, "결제 앱을 찾을 수 없습니다: " + scheme);
        return true;
    }

    /**
     * Clearing the component and selector leaves the action, data and package of the parsed URI to
     * choose the target. Together with the BROWSABLE category, only activities that accept
     * browsable intents can receive it.
     */
    private boolean openIntentUri(WebView webView, String rawUrl) {
        try {
            Intent intent = Intent.parseUri(rawUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (canResolve(intent)) return startIntent(intent);

            // handleExternalUrl sets the session flag before calling this method, so any https
            // fallback passes shouldLoadInWebView. The external viewer is therefore used only when
            // webView is null.
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (isSafeFallbackUrl(fallbackUrl)) {
                if (webView != null && shouldLoadInWebView(fallbackUrl)) webView.loadUrl(fallbackUrl);
                else startViewIntent(Uri.parse(fallbackUrl));
                return true;
            }
            String packageName = intent.getPackage();
            if (!TextUtils.isEmpty(packageName)) return openStore(packageName);
            // When nothing resolves and there is no usable fallback or package, the URL is still
            // reported as handled, just as a malformed URI is in the catch below.
            return true;
        } catch (URISyntaxException exception) {
            Log.e(LOG_TAG, "결제 Intent 주소 형식이 올바르지 않습니다.", exception);
            return true;
        }
    }

    /**
     * Only https qualifies; a missing fallback, http or any other scheme returns false.
     */
    private boolean isSafeFallbackUrl(String rawUrl) {
        Uri uri = safeParse(rawUrl);
        return uri != null && "https".equalsIgnoreCase(uri.getScheme());
    }

    private boolean openStore(String packageName) {
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(packageName)));
            market.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(market);
            return true;
        } catch (ActivityNotFoundException exception) {
            return startViewIntent(Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.encode(packageName)));
        }
    }

    private boolean startViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return startIntent(intent);
    }

    /**
     * Launch failures are logged and still return true, so callers of this method never see false.
     */
    private boolean startIntent(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException exception) {
            Log.w(LOG_TAG, "결제 앱 실행 대상을 찾을 수 없습니다.", exception);
            return true;
        } catch (SecurityException exception) {
            Log.e(LOG_TAG, "결제 앱 실행이 보안 정책에 의해 차단되었습니다.", exception);
            return true;
        }
    }

    private boolean canResolve(Intent intent) {
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * Null or empty input gives null, and input is trimmed before parsing; any runtime parse
     * failure also becomes null.
     */
    private static Uri safeParse(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) return null;
        try {
            return Uri.parse(rawUrl.trim());
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private static boolean isHttpScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static String normalizeHost(String host) {
        return host == null ? "" : host.trim().toLowerCase(Locale.US);
    }

    private static String normalizeScheme(String scheme) {
        return scheme == null ? "" : scheme.trim().toLowerCase(Locale.US);
    }

    private static Map<String, String> createSchemePackages() {
        Map<String, String> values = new HashMap<>();
        values.put("supertoss", "viva.republica.toss");
        values.put("kb-acp", "com.kbcard.cxh.appcard");
        values.put("liivbank", "com.kbstar.liivbank");
        values.put("newliiv", "com.kbstar.reboot");
        values.put("nhallonepayansimclick", "nh.smart.nhallonepay");
        values.put("nhappcardansimclick", "nh.smart.nhallonepay");
        values.put("nonghyupcardansimclick", "nh.smart.nhallonepay");
        values.put("lotteappcard", "com.lcacApp");
        values.put("lottesmartpay", "com.lcacApp");
        values.put("mpocket.online.ansimclick", "kr.co.samsungcard.mpocket");
        values.put("mpocket.ansimclick.cert", "kr.co.samsungcard.mpocket");
        values.put("vguardstart", "kr.co.shiftworks.vguardweb");
        values.put("samsungpay", "com.samsung.android.spay");
        values.put("monimopay", "net.ib.android.smcard");
        values.put("monimopayauth", "net.ib.android.smcard");
        values.put("shinhan-sr-ansimclick", "com.shcard.smartpay");
        values.put("smshinhanansimclick", "com.shcard.smartpay");
        values.put("com.wooricard.wcard", "com.wooricard.smartapp");
        values.put("newsmartpib", "com.wooribank.smart.npib");
        values.put("cloudpay", "com.hanaskcard.paycla");
        values.put("hanawalletmembers", "kr.co.hanamembers.hmscustomer");
        values.put("hdcardappcardansimclick", "com.hyundaicard.appcard");
        values.put("smhyundaiansimclick", "com.hyundaicard.appcard");
        values.put("payco", "com.nhnent.payapp");
        values.put("shinsegaeeasypayment", "com.ssg.serviceapp.android.egiftcertificate");
        values.put("lpayapp", "com.lottemembers.android");
        values.put("ispmobile", "kvp.jjy.MispAndroid320");
        values.put("kakaobank", "com.kakaobank.channel");
        values.put("kakaotalk", "com.kakao.talk");
        values.put("naversearchapp", "com.nhn.android.search");
        values.put("nidlogin", "com.nhn.android.search");
        values.put("bankpay", "com.kftc.bankpay.android");
        values.put("v3mobile", "com.ahnlab.v3mobileplus");
        values.put("vguard", "kr.co.shiftworks.vguardweb");
        values.put("mvaccine", "com.TouchEn.mVaccine.webs");
        return Collections.unmodifiableMap(values);
    }
}
