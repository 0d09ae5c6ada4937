/*
 * Runs the app's social login through the login SDK from end to end, with MockWebServer answering
 * the SDK's HTTP calls. Each test starts the server and MainActivity, then posts a socialLogin
 * message through the bridge. It builds the LoginActivity that MainActivity started for a result,
 * and once that activity finishes it hands the result back. MainActivity then pushes a socialToken
 * or socialError message to the page. Two volatile flags shape the token response for each test:
 * its status code and whether it echoes the request's state. The last two tests call MemberApi
 * directly and pin the request- and result-code mapping.
 */
package kr.co.evdelin.portalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.paycologin.PaycoLoginManager;
import com.pridalio.android.paycologin.PaycoLoginManagerConfiguration;
import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.auth.AuthCallbackRequestCodeOffset;
import com.pridalio.android.paycologin.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycologin.auth.LoginActivity;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;
import com.pridalio.android.paycologin.env.UrlManager;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The PAYCO login SDK against MockWebServer, a plain stand-in for the sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaycoLoginTest {
    /**
     * A socialLogin message for the "payco" provider. It carries the client id that the token
     * request is later checked to send.
     */
    private static final String PAYCO = "{\"type\":\"socialLogin\",\"provider\":{\"id\":\"payco\",\"clientId\":\"client-1\",\"clientSecret\":\"secret-1\"}}";
    /**
     * The callback URI for this package. Opening it with a code is how a browser tab hands the
     * code back.
     */
    private static final String CALLBACK = "paycologinsdk://paycoauth/oauth2.0/appThirdServiceCallback/kr.co.evdelin.portalpush";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads these on the server's thread while the tests set them
     * on the test thread.
     */
    private volatile int tokenStatus = 200;
    private volatile boolean echoState = true;
    private MainActivity main;
    /**
     * Set by startLogin and read by answer, so answer always returns the result of the latest
     * startLogin.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path except the token endpoint gets {"ok":true}, which the MemberApi test
                // reads back.
                if (!request.getPath().equals("/oauth2.0/token")) return new MockResponse().setBody("{\"ok\":true}");
                if (tokenStatus != 200) return new MockResponse().setResponseCode(tokenStatus);
                try {
                    // Reads a clone of the body, so the recorded request still holds it for
                    // takeRequest in the tests. The request's state is echoed back unless
                    // echoState is off. A body that is not JSON or has no state gets a 400.
                    String state = new JSONObject(request.getBody().clone().readUtf8()).getString("state");
                    return new MockResponse().setBody(new JSONObject().put("state", echoState ? state : "forged")
                        .put("access_token", "payco-token").put("refresh_token", "refresh").put("expires_in", 3600).toString());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        server.start();
        // Points the SDK at the mock server on the port it picked, before MainActivity launches.
        // stopServer clears the property again.
        System.setProperty(UrlManager.SERVER_PROPERTY, "http://" + server.getHostName() + ":" + server.getPort());
        main = MainActivityTest.launch().get();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(UrlManager.SERVER_PROPERTY);
        server.shutdown();
    }

    private ActivityController<LoginActivity> startLogin() {
        MainActivityTest.post(main, PAYCO);
        // Robolectric records the started activity but does not run it, so it is built here from
        // the recorded intent. The request code must equal the SDK's LOGIN code.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AuthCallbackRequestCodeOffset.LOGIN.toRequestCode(), started.requestCode);
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
    }

    private JSONObject answer(LoginActivity login) throws Exception {
        // Waits, idling the main looper, until LoginActivity finishes itself. It then gives that
        // activity's result code and data to MainActivity and reads the message MainActivity
        // pushed.
        MainActivityTest.await(login::isFinishing);
        MainActivityTest.returnResult(main, started.intent, login);
        return MainActivityTest.lastMessage(main);
    }

    private JSONObject loginInWebView(String redirect) throws Exception {
        LoginActivity login = startLogin().get();
        WebView web = MainActivityTest.views(login.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/oauth2.0/authorize", page.getPath());
        assertEquals("https://payco/oauth2.0/appCallback", page.getQueryParameter("redirect_uri"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        return answer(login);
    }

    @Test
    public void webViewLoginTradesTheCodeForTheServersToken() throws Exception {
        // The one-time code from the redirect goes to the token endpoint together with the client
        // id. The token that comes back reaches the page and also stays in the SDK instance.
        JSONObject message = loginInWebView("https://payco/oauth2.0/appCallback?code=one-time-1");
        assertEquals("socialToken", message.getString("type"));
        assertEquals("payco", message.getString("provider"));
        assertEquals("payco-token", message.getString("token"));
        // The first recorded request is the token exchange, because the shadowed WebView fetches
        // nothing from the server.
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("one-time-1", sent.getString("code"));
        assertEquals("client-1", sent.getString("client_id"));
        assertEquals("payco-token", PaycoLoginInstance.getInstance().getAccessToken());
    }

    @Test
    public void customTabsLoginTakesTheCodeByIntentAndAClosedTabCancels() throws Exception {
        ServiceInfo chrome = new ServiceInfo();
        chrome.packageName = "com.android.chrome";
        chrome.name = "org.chromium.chrome.browser.customtabs.CustomTabsConnectionService";
        shadowOf(app.getPackageManager()).addOrUpdateService(chrome);
        shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(chrome.packageName, chrome.name),
            new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        ActivityController<LoginActivity> controller = startLogin();
        Intent tab = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.getData().getQueryParameter("redirect_uri").startsWith(
            "intent://paycoauth/oauth2.0/appThirdServiceCallback/kr.co.evdelin.portalpush#Intent;scheme=paycologinsdk;"));
        // Delivering the callback with a code as a new intent completes the login, as the tab
        // would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?code=tab-code")));
        assertEquals("payco-token", answer(controller.get()).getString("token"));

        controller = startLogin();
        // Pausing and resuming with no callback in between counts as a closed tab and ends in a
        // cancelled socialError.
        controller.pause().resume();
        JSONObject cancel = answer(controller.get());
        assertEquals("socialError", cancel.getString("type"));
        assertTrue(cancel.getBoolean("cancelled"));
    }

    @Test
    public void failuresEndInTheirErrorCodes() throws Exception {
        // A token response whose state differs from the one sent fails with E123, not as a cancel.
        // It also empties the SDK's "payco_login" preferences, including the token stored
        // beforehand.
        echoState = false;
        app.getSharedPreferences("payco_login", Context.MODE_PRIVATE).edit().putString("access_token", "old").apply();
        JSONObject forged = loginInWebView("https://payco/oauth2.0/appCallback?code=c");
        assertTrue(forged.getString("message").contains("E123"));
        assertFalse(forged.getBoolean("cancelled"));
        assertTrue(app.getSharedPreferences("payco_login", Context.MODE_PRIVATE).getAll().isEmpty());

        // A 500 from the token endpoint fails with E126.
        tokenStatus = 500;
        assertTrue(loginInWebView("https://payco/oauth2.0/appCallback?code=c").getString("message").contains("E126"));

        // With no active network, the callback only raises a toast and LoginActivity stays open.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity login = startLogin().get();
        WebView web = MainActivityTest.views(login.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://payco/oauth2.0/appCallback?code=c");
        MainActivityTest.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void memberApiCallsSendWhatTheyDescribe() throws Exception {
        // The MemberApi calls below use the client id set here and the access token and extra info
        // stored next.
        PaycoLoginManager.getInstance().init(app, new PaycoLoginManagerConfiguration.Builder().setClientId("client-1").build());
        PaycoLoginInstance.getInstance().setLoginData("access-1", 3600, "user");
        PaycoLoginInstance.getInstance().setExtraInfo("{\"agreed\":[\"privacy\"]}");
        List<Object> answers = new ArrayList<>();
        // Collects each call's data or exception in order, so await can count the answers. The
        // listener is passed as a raw type so one listener fits calls whose results differ: a
        // JSONObject for the first call and a String for sendLogAid.
        HttpExecutor.OnResponseListener<Object> listener = new HttpExecutor.OnResponseListener<Object>() {
            @Override
            public void onSuccess(ApiResult<Object> result) {
                answers.add(result.getData());
            }

            @Override
            public void onFailure(Exception exception) {
                answers.add(exception);
            }
        };

        MemberApi.getTokenByOnetimeCode("FRIENDS", "target-1", "once-1", true, (HttpExecutor.OnResponseListener) listener);
        MainActivityTest.await(() -> answers.size() == 1);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /payco/member/getTokenByOnetimeCode.json", request.getMethod() + " " + request.getPath());
        assertEquals("application/json", request.getHeader("Content-Type"));
        // The one-time code and target client go in a JSON body, and the extra info's agreed list
        // goes under "provision".
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("once-1", body.getString("onetimeCode"));
        assertEquals("target-1", body.getString("targetClientId"));
        assertEquals("privacy", body.getJSONObject("provision").getJSONArray("agreed").getString(0));
        assertTrue(((JSONObject) answers.get(0)).getBoolean("ok"));

        MemberApi.sendLogAid("aid-1", (HttpExecutor.OnResponseListener) listener);
        MainActivityTest.await(() -> answers.size() == 2);
        request = server.takeRequest();
        // sendLogAid sends a GET with its parameters in the query and the stored access token and
        // client id as headers. It hands back the response body as text.
        assertEquals("GET /payco/member/exid?sid=payco_app&aid=aid-1&toast_bid=donotsetcookie",
            request.getMethod() + " " + request.getPath());
        assertEquals("access-1", request.getHeader("access_token"));
        assertEquals("client-1", request.getHeader("client_id"));
        assertEquals("{\"ok\":true}", answers.get(1));

        // getThirdPartyYn posts the service client id in a JSON body.
        MemberApi.getThirdPartyYn("FRIENDS", "service-1", (HttpExecutor.OnResponseListener) listener);
        MainActivityTest.await(() -> answers.size() == 3);
        request = server.takeRequest();
        assertEquals("POST /payco/member/getThirdPartyYn.json", request.getMethod() + " " + request.getPath());
        assertEquals("service-1", new JSONObject(request.getBody().readUtf8()).getString("serviceClientId"));
    }

    @Test
    public void versionsUpTo102KeepTheOldCodes() {
        // A blank version and "1.0.2" both give 100, while "1.0.10" gives 41750, so versions are
        // compared number by number, not as text. A null version gives result code 201 and "1.1"
        // gives 49943.
        assertEquals(100, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode(" "));
        assertEquals(100, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode("1.0.2"));
        assertEquals(41750, AuthCallbackRequestCodeOffset.LOGIN.toRequestCode("1.0.10"));
        assertEquals(201, AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode(null));
        assertEquals(49943, AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode("1.1"));
    }
}
