/*
 * Tests MainActivity under Robolectric by playing the page and the system around it. The test code
 * calls the JavaScript bridge and the WebView client directly, then reads back the URL the
 * activity loaded, the script it evaluated and the activity it started. The other tests in this
 * package reuse these static helpers to launch MainActivity the same way and to read the messages
 * it pushes to the page. Robolectric removes each intent from its started-activity queue when it
 * is read, so each navigation here is followed by its own read.
 */
package kr.co.evdelin.portalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Uses the package manager's launch intent for this app, so the activity starts as if opened
     * from the launcher. setup() then takes it through create, start, resume and visible.
     */
    static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /**
     * Calls postMessage on the object registered under "PortalPushBridge", as page script would,
     * so the tests need no page of their own.
     */
    static void post(MainActivity activity, String message) {
        ((PortalPushBridge) shadowOf(webView(activity)).getJavascriptInterface("PortalPushBridge")).postMessage(message);
    }

    /** The last message that the app handed to window.portalPushReceive. */
    static JSONObject lastMessage(MainActivity activity) throws Exception {
        String script = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // Takes the text from just after "portalPushReceive(", which is 18 characters long, up to
        // the script's last character. It therefore expects the closing parenthesis to end the
        // script: for window.portalPushReceive({"type":"device"}) it parses {"type":"device"}.
        return new JSONObject(script.substring(script.indexOf("portalPushReceive(") + 18, script.length() - 1));
    }

    static boolean navigate(MainActivity activity, String url) {
        // True means the client kept the URL from the WebView; false lets the WebView load it.
        return shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 10 s. The condition is tested before each pass, so one
        // that already holds returns at once. Each pass idles the main looper so that posted
        // callbacks and activity results get a chance to run.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Hands the result of an activity that main started for a result back to main, as the system does. */
    static void returnResult(MainActivity main, Intent started, Activity finished) {
        shadowOf(main).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Walks the tree depth-first and adds a view before its children, so the list is in layout
     * order and get(0) is the outermost match. The caller's list is filled and also returned.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void launcherStartsThePortal() throws Exception {
        MainActivity activity = launch().get();
        String loaded = shadowOf(webView(activity)).getLastLoadedUrl();
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("PortalPushBridge");
        System.out.println("MainActivity loaded " + loaded + " with JavaScript interface PortalPushBridge = " + bridge);
        assertEquals(MainActivity.HOME_URL, loaded);
        assertTrue(bridge instanceof PortalPushBridge);
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        // Launch alone makes the activity push a "device" message to the page, before any bridge
        // call.
        assertEquals("device", lastMessage(activity).getString("type"));
    }

    @Test
    public void configSwitchesIdentityRoutingAndStoresNavigationSetting() {
        MainActivity activity = launch().get();
        // hideSystemNavigation is written to the shared settings file. The read below defaults to
        // true, so only a stored false makes the assertion pass.
        post(activity, "{\"type\":\"config\",\"identityVerification\":{\"enabled\":true},\"hideSystemNavigation\":false}");
        assertFalse(NativeNotificationSettings.preferences(activity).getBoolean("hide_system_navigation", true));
        assertFalse(navigate(activity, "https://portal.example.com/plugin/okname/start.php"));
        assertTrue(navigate(activity, "intent://verify#Intent;scheme=okname;package=com.example.okname;end"));
        assertEquals("okname", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        post(activity, "{\"type\":\"config\",\"identityVerification\":{\"enabled\":false}}");
        assertTrue(navigate(activity, "intent://verify#Intent;scheme=okname;package=com.example.okname;end"));
        // Now the payment router takes it: no app, no fallback, so the package's store page.
        assertEquals("market://details?id=com.example.okname", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeMessagesReachLoginSettingsAndPayment() throws Exception {
        MainActivity activity = launch().get();
        // A "line" login request is answered at once with a socialError that names the provider
        // and is not marked as cancelled.
        post(activity, "{\"type\":\"socialLogin\",\"provider\":{\"id\":\"line\"}}");
        JSONObject error = lastMessage(activity);
        assertEquals("socialError", error.getString("type"));
        assertEquals("line", error.getString("provider"));
        assertFalse(error.getBoolean("cancelled"));

        // openSettings starts the native settings screen as its own activity.
        post(activity, "{\"type\":\"openSettings\"}");
        assertEquals(NativeSettingsActivity.class.getName(),
            shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An outside https page opens outside the app until the page starts a payment.
        assertTrue(navigate(activity, "https://shop.example.org/pay"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // After paymentStart the same outside URL returns false and loads inside the WebView.
        post(activity, "{\"type\":\"paymentStart\"}");
        assertFalse(navigate(activity, "https://shop.example.org/pay"));
    }

    @Test
    public void paymentSchemesOpenTheAppOrItsStorePage() {
        MainActivity activity = launch().get();
        // No activity resolves this scheme yet, so the router opens the store page of the package
        // it pairs with the scheme.
        assertTrue(navigate(activity, "ispmobile://pay?token=1"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320",
            shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName app = new ComponentName("kvp.jjy.MispAndroid320", "kvp.jjy.MispAndroid320.Main");
        // Registering an activity with a VIEW filter for the scheme, in the DEFAULT and BROWSABLE
        // categories, makes the scheme resolvable, and the router then launches the URL itself.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("ispmobile");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertTrue(navigate(activity, "ispmobile://pay?token=1"));
        assertEquals("ispmobile://pay?token=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // A scheme that neither router knows is left to the WebView.
        assertFalse(navigate(activity, "about:blank"));
    }

    @Test
    public void returnSchemeAndNotificationIntentsLoadInTheRunningActivity() {
        ActivityController<MainActivity> controller = launch();
        // Outside a payment session, returns open no page but the portal's or a payment host's.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("portalpush://return")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
            Uri.parse("portalpush://return?url=" + Uri.encode("https://other.example.org/"))));
        // The last load is still the home page from launch, so neither return above loaded
        // anything.
        assertEquals(MainActivity.HOME_URL, shadowOf(webView(controller.get())).getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
            Uri.parse("portalpush://return?url=" + Uri.encode("https://portal.example.com/order/done"))));
        assertEquals("https://portal.example.com/order/done", shadowOf(webView(controller.get())).getLastLoadedUrl());

        // An EXTRA_URL on an explicit intent to the activity, as a notification tap carries, loads
        // that page in the running activity.
        controller.newIntent(new Intent(controller.get(), MainActivity.class)
            .putExtra(PortalPushMessagingService.EXTRA_URL, "https://portal.example.com/bbs/7"));
        assertEquals("https://portal.example.com/bbs/7", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void coldStartByReturnSchemeLoadsItsUrl() {
        // On a cold start the redirectUrl parameter is read as well, and a payment host's page
        // loads at once.
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("portalpush://return?redirectUrl=" + Uri.encode("https://pay.kcp.co.kr/result")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("https://pay.kcp.co.kr/result", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void notificationBroadcastSendsPendingCount() throws Exception {
        MainActivity activity = launch().get();
        // The count goes into preferences, not into the broadcast, because the activity reads it
        // from there when the broadcast arrives.
        NativeNotificationSettings.preferences(activity).edit()
            .putInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, 3).apply();
        // setPackage keeps delivery within this app. Idling the main looper then runs the receiver
        // before the message is read.
        activity.sendBroadcast(new Intent(PortalPushMessagingService.ACTION_NOTIFICATION_RECEIVED)
            .setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lastMessage(activity).getInt("pendingCount"));
    }

    @Test
    public void payloadThatIsNotJsonChangesNothing() {
        MainActivity activity = launch().get();
        // Neither a payload that fails to parse nor an unknown type evaluates script or starts an
        // activity, and the WebView stays in the view tree.
        String before = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        post(activity, "not json");
        post(activity, "{\"type\":\"unknown\"}");
        assertEquals(before, shadowOf(webView(activity)).getLastEvaluatedJavascript());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(views(activity.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0));
    }
}
