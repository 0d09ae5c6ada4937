/*
 * Posts the page's socialLogin message, carrying one provider's settings as JSON, into a running
 * MainActivity. It then reads back the socialToken or socialError message that the activity
 * evaluates into its web view. Each provider SDK answers from static state that the tests set (a
 * token to issue, an error, or a credential), and every test starts from signed-out answers. send
 * replaces the web view's last evaluated script with "waiting", and reply polls until that marker
 * changes, so a login must be sent before its reply is awaited. Facebook alone answers through an
 * activity result that the test hands back itself.
 */
package kr.co.evdelin.portalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.credentials.CustomCredential;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.UserApiClient;
import com.navercorp.nid.NaverIdLoginSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;

/** The page's socialLogin message through the running MainActivity to each provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * The kakao key "disabled" passes the app's comparison with its build settings; "app-key" in
     * the refused cases fails it.
     */
    private static final String KAKAO = "{\"id\":\"kakao\",\"nativeAppKey\":\"disabled\"}";
    private static final String NAVER = "{\"id\":\"naver\",\"clientId\":\"id\",\"clientSecret\":\"secret\"}";
    private static final String GOOGLE = "{\"id\":\"google\",\"serverClientId\":\"server.apps.example\"}";
    /**
     * This is one shared instance, so its tokens and errors carry over between tests unless launch
     * resets them.
     */
    private final UserApiClient kakao = UserApiClient.getInstance();
    private MainActivity main;

    @Before
    public void launch() {
        // The framework's credential service would never answer here; without it the library asks the app's provider.
        ShadowServiceManager.setServiceAvailability("credential", false);
        main = MainActivityTest.launch().get();
        // Every provider starts signed out: both Kakao logins cancel, and Naver, Facebook and the
        // credential provider issue nothing.
        kakao.setKakaoTalkToken(null);
        kakao.setKakaoTalkError(new ClientError(ClientErrorCause.Cancelled, "cancelled"));
        kakao.setKakaoAccountToken(null);
        kakao.setKakaoAccountError(new ClientError(ClientErrorCause.Cancelled, "cancelled"));
        NaverIdLoginSDK.setIssuedAccessToken(null);
        LoginManager.getInstance().setIssuedAccessToken(null);
        CredentialProviderPlayServicesImpl.setCredential(null);
    }

    private void send(String provider) {
        // The marker lets reply tell a new message from the previous one, even when both have the
        // same text.
        MainActivityTest.webView(main).evaluateJavascript("waiting", null);
        MainActivityTest.post(main, "{\"type\":\"socialLogin\",\"provider\":" + provider + "}");
    }

    private JSONObject reply() throws Exception {
        // Polls until the activity has evaluated something other than the marker.
        MainActivityTest.await(() -> !"waiting".equals(shadowOf(MainActivityTest.webView(main)).getLastEvaluatedJavascript()));
        return MainActivityTest.lastMessage(main);
    }

    private JSONObject login(String provider) throws Exception {
        send(provider);
        return reply();
    }

    private static void assertToken(String token, JSONObject message) throws Exception {
        assertEquals("socialToken", message.getString("type"));
        assertEquals(token, message.getString("token"));
    }

    private static void assertError(boolean cancelled, JSONObject message) throws Exception {
        assertEquals("socialError", message.getString("type"));
        assertEquals(cancelled, message.getBoolean("cancelled"));
    }

    @Test
    public void kakaoFallsBackToAccountLoginOnlyAfterAFailure() throws Exception {
        // Without KakaoTalk installed only account login runs, and its default cancel is reported
        // with cancelled true.
        assertError(true, login(KAKAO));
        kakao.setKakaoAccountToken(new OAuthToken("kakao-account-token"));
        assertToken("kakao-account-token", login(KAKAO));

        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // From here isKakaoTalkLoginAvailable returns true, so KakaoTalk login runs first.
        shadowOf(main.getPackageManager()).installPackage(talk);
        // A KakaoTalk failure other than a cancel falls back to account login, which still holds
        // its token.
        kakao.setKakaoTalkError(new IllegalStateException("KakaoTalk is not linked"));
        assertToken("kakao-account-token", login(KAKAO));
        kakao.setKakaoTalkError(new ClientError(ClientErrorCause.Cancelled, "cancelled"));
        // A cancel from KakaoTalk is final, so the account token set earlier is not used.
        assertError(true, login(KAKAO));
        kakao.setKakaoTalkToken(new OAuthToken("kakao-talk-token"));
        assertToken("kakao-talk-token", login(KAKAO));
    }

    @Test
    public void naverReportsItsTokenOrItsError() throws Exception {
        // With no token issued, Naver calls onFailure, which is reported as an error that is not a
        // cancel.
        assertError(false, login(NAVER));
        NaverIdLoginSDK.setIssuedAccessToken("naver-token");
        assertToken("naver-token", login(NAVER));
        // An empty token is a success to the SDK, but the app refuses it with its own message.
        NaverIdLoginSDK.setIssuedAccessToken("");
        assertEquals("네이버 인증 토큰을 받지 못했습니다.", login(NAVER).getString("message"));
    }

    @Test
    public void googleAcceptsOnlyIdTokensAndCarriesTheNonce() throws Exception {
        // With no credential the provider answers NoCredentialException, which is reported as an
        // error that is not a cancel.
        assertError(false, login(GOOGLE));
        CredentialProviderPlayServicesImpl.setCredential(new CustomCredential(
            GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
            new GoogleIdTokenCredential.Builder().setId("user@example.com").setIdToken("google-id-token").build().getData()));
        JSONObject token = login(GOOGLE);
        assertToken("google-id-token", token);
        // The nonce is 48 lowercase hex digits and differs from one login to the next.
        assertTrue(token.getString("nonce").matches("[0-9a-f]{48}"));
        assertFalse(token.getString("nonce").equals(login(GOOGLE).getString("nonce")));

        // A credential of any other type is refused with a format message instead of being read.
        CredentialProviderPlayServicesImpl.setCredential(new CustomCredential("com.example.OTHER_CREDENTIAL", new Bundle()));
        assertEquals("Google 로그인 응답 형식을 확인하지 못했습니다.", login(GOOGLE).getString("message"));
    }

    @Test
    public void facebookAnswersThroughTheActivityResult() throws Exception {
        String facebook = "{\"id\":\"facebook\",\"appId\":\"disabled\",\"clientToken\":\"disabled\"}";
        // The first round issues a token; in the second none is issued, so the login screen closes
        // with RESULT_CANCELED.
        for (String token : new String[] {"facebook-token", null}) {
            LoginManager.getInstance().setIssuedAccessToken(token);
            send(facebook);
            // The login starts FacebookActivity for a result, and the test runs that screen
            // itself.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
            // Hands the finished screen's result back to MainActivity, whose CallbackManager turns
            // it into a success or a cancel.
            MainActivityTest.returnResult(main, started.intent, screen);
            if (token != null) assertToken(token, reply());
            else assertError(true, reply());
        }
    }

    @Test
    public void missingOrMismatchedSettingsAreRefusedWithoutTheSdk() throws Exception {
        // Each case pairs settings with the message the app reports: the kakao "app-key" and
        // facebook "1234" values differ from the build settings, and the others lack a required
        // field.
        String[][] cases = {
            {"{\"id\":\"kakao\",\"nativeAppKey\":\"app-key\"}", "웹 설정의 카카오 Native App Key와 앱 빌드 설정이 일치하지 않습니다."},
            {"{\"id\":\"naver\",\"clientId\":\"id\"}", "네이버 Client ID와 Client Secret을 확인해 주세요."},
            {"{\"id\":\"google\"}", "Google 서버 클라이언트 ID를 확인해 주세요."},
            {"{\"id\":\"facebook\",\"appId\":\"1234\",\"clientToken\":\"disabled\"}",
                "웹 설정의 Facebook App ID·Client Token과 앱 빌드 설정이 일치하지 않습니다."},
            {"{\"id\":\"facebook\",\"appId\":\"disabled\"}", "Facebook App ID와 Client Token을 확인해 주세요."},
            {"{\"id\":\"payco\",\"clientId\":\"id\"}", "PAYCO Client ID와 Client Secret을 확인해 주세요."},
        };
        // An account token is ready, so a kakao login that reached the SDK would return a token
        // and fail the assertions.
        kakao.setKakaoAccountToken(new OAuthToken("kakao-account-token"));
        for (String[] refused : cases) {
            JSONObject message = login(refused[0]);
            assertEquals(refused[1], message.getString("message"));
            // Refusals are never reported as cancels.
            assertError(false, message);
        }
        // Neither facebook case started the login screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
