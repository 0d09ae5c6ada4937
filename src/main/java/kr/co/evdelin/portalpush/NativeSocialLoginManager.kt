/*
 * Starts native social sign-in for one provider, picked by the "id" field of a JSON config, and
 * hands the outcome to a Listener. login dispatches to a per-provider routine that checks the
 * required config keys, initialises that provider's SDK and reports either a token or an error
 * message through the listener. Google runs in a main-thread coroutine scope that close cancels.
 * Facebook and PAYCO results reach their callbacks only after the host activity forwards its
 * results to onActivityResult. One Facebook callback manager is shared across all logins.
 */
package kr.co.evdelin.portalpush

import android.app.Activity
import android.content.Intent
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.user.UserApiClient
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.pridalio.android.paycologin.EnvType
import com.pridalio.android.paycologin.OnLoginListener
import com.pridalio.android.paycologin.PaycoLoginError
import com.pridalio.android.paycologin.PaycoLoginExtraResult
import com.pridalio.android.paycologin.PaycoLoginManager
import com.pridalio.android.paycologin.PaycoLoginManagerConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.security.SecureRandom

/**
 * Keeps the activity that launches each provider's screens and whose application context
 * initialises the SDKs, plus the listener that receives every outcome.
 */
class NativeSocialLoginManager(
    private val activity: Activity,
    private val listener: Listener,
) {
    /**
     * provider is the same id string that login dispatched on, so an unknown id is reported as
     * given, and a missing id arrives as an empty string.
     */
    interface Listener {
        /**
         * nonce is empty for every provider except Google, where it is the hex nonce sent with the
         * credential request.
         */
        fun onSocialToken(provider: String, token: String, nonce: String)
        /**
         * cancelled is true only when the user backed out of Kakao, Facebook or PAYCO; config
         * problems, Naver and Google always pass false.
         */
        fun onSocialError(provider: String, message: String, cancelled: Boolean)
    }

    /**
     * Uses the Main dispatcher so the Google coroutine calls the listener on the UI thread; with a
     * SupervisorJob a failing child does not cancel the scope, so only close does.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Feeds Facebook results to the callback registered in loginFacebook once onActivityResult
     * passes the activity result in.
     */
    private val facebookCallbackManager: CallbackManager = CallbackManager.Factory.create()

    fun login(provider: JSONObject) {
        // optString yields an empty string when "id" is missing, which falls to the else branch.
        when (val id = provider.optString("id")) {
            "kakao" -> loginKakao(provider)
            "naver" -> loginNaver(provider)
            "google" -> loginGoogle(provider)
            "facebook" -> loginFacebook(provider)
            "payco" -> loginPayco(provider)
            else -> listener.onSocialError(id, "지원하지 않는 네이티브 SNS입니다.", false)
        }
    }

    private fun loginKakao(provider: JSONObject) {
        val nativeAppKey = provider.optString("nativeAppKey")
        if (nativeAppKey.isBlank() || nativeAppKey != "disabled") {
            listener.onSocialError("kakao", "웹 설정의 카카오 Native App Key와 앱 빌드 설정이 일치하지 않습니다.", false)
            return
        }

        KakaoSdk.init(activity.applicationContext, nativeAppKey)
        // Serves the direct account login and also the fallback after a failed KakaoTalk attempt,
        // so both paths report the same way.
        val callback: (OAuthToken?, Throwable?) -> Unit = { token, error ->
            if (token != null) {
                listener.onSocialToken("kakao", token.accessToken, "")
            } else {
                val cancelled = error is ClientError && error.reason == ClientErrorCause.Cancelled
                listener.onSocialError(
                    "kakao",
                    if (cancelled) "카카오 로그인을 취소했습니다." else "카카오 로그인에 실패했습니다.",
                    cancelled,
                )
            }
        }

        // Prefers the KakaoTalk app. A user cancel there is final, but any other error retries
        // through the Kakao account flow instead of being reported.
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(activity)) {
            UserApiClient.instance.loginWithKakaoTalk(activity) { token, error ->
                if (token != null) {
                    listener.onSocialToken("kakao", token.accessToken, "")
                } else if (error is ClientError && error.reason == ClientErrorCause.Cancelled) {
                    listener.onSocialError("kakao", "카카오 로그인을 취소했습니다.", true)
                } else {
                    UserApiClient.instance.loginWithKakaoAccount(activity, callback = callback)
                }
            }
        } else {
            UserApiClient.instance.loginWithKakaoAccount(activity, callback = callback)
        }
    }

    private fun loginNaver(provider: JSONObject) {
        val clientId = provider.optString("clientId")
        val clientSecret = provider.optString("clientSecret")
        if (clientId.isBlank() || clientSecret.isBlank()) {
            listener.onSocialError("naver", "네이버 Client ID와 Client Secret을 확인해 주세요.", false)
            return
        }

        // appName falls back to the app's own label when the config has no such key.
        NaverIdLoginSDK.initialize(
            activity.applicationContext,
            clientId,
            clientSecret,
            provider.optString("appName", activity.getString(R.string.app_name)),
        )
        NaverIdLoginSDK.authenticate(activity, object : OAuthLoginCallback {
            override fun onSuccess() {
                // A null or blank access token after onSuccess is reported as an error rather than
                // handed on as an empty token.
                val token = NaverIdLoginSDK.getAccessToken().orEmpty()
                if (token.isBlank()) {
                    listener.onSocialError("naver", "네이버 인증 토큰을 받지 못했습니다.", false)
                } else {
                    listener.onSocialToken("naver", token, "")
                }
            }

            // Both failure callbacks ignore the numeric codes and pass the SDK message, or a
            // default when that message is blank.
            override fun onFailure(httpStatus: Int, message: String) {
                listener.onSocialError("naver", message.ifBlank { "네이버 로그인에 실패했습니다." }, false)
            }

            override fun onError(errorCode: Int, message: String) {
                listener.onSocialError("naver", message.ifBlank { "네이버 로그인에 실패했습니다." }, false)
            }
        })
    }

    private fun loginGoogle(provider: JSONObject) {
        val serverClientId = provider.optString("serverClientId")
        if (serverClientId.isBlank()) {
            listener.onSocialError("google", "Google 서버 클라이언트 ID를 확인해 주세요.", false)
            return
        }

        // Creates a fresh nonce for each request; the same string goes to the listener alongside
        // the ID token.
        val nonce = createNonce()
        val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(serverClientId)
            .setNonce(nonce)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        // getCredential suspends while the account picker is shown, so the request runs in the
        // scope. Any exception thrown there is reported as an error with cancelled false.
        scope.launch {
            try {
                val credentialManager = CredentialManager.create(activity)
                val result = credentialManager.getCredential(activity, request)
                val credential = result.credential
                val supportedTypes = setOf(
                    GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
                    GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL,
                )
                // Unpacks only Google ID-token credentials, of either the plain or the
                // Sign-in-with-Google type; anything else is reported as an unrecognised response.
                if (credential is CustomCredential && credential.type in supportedTypes) {
                    val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                    listener.onSocialToken("google", googleCredential.idToken, nonce)
                } else {
                    listener.onSocialError("google", "Google 로그인 응답 형식을 확인하지 못했습니다.", false)
                }
            } catch (error: Exception) {
                listener.onSocialError("google", error.message ?: "Google 로그인에 실패했습니다.", false)
            }
        }
    }

    private fun loginFacebook(provider: JSONObject) {
        val appId = provider.optString("appId")
        val clientToken = provider.optString("clientToken")
        if (appId.isBlank() || clientToken.isBlank()) {
            listener.onSocialError("facebook", "Facebook App ID와 Client Token을 확인해 주세요.", false)
            return
        }
        if (appId != "disabled" || clientToken != "disabled") {
            listener.onSocialError("facebook", "웹 설정의 Facebook App ID·Client Token과 앱 빌드 설정이 일치하지 않습니다.", false)
            return
        }

        // Sets the SDK's app ID and client token from the config and initialises it before the
        // login manager is used.
        FacebookSdk.setApplicationId(appId)
        FacebookSdk.setClientToken(clientToken)
        FacebookSdk.fullyInitialize()
        val loginManager = LoginManager.getInstance()
        // This callback fires only after onActivityResult forwards the activity result into the
        // shared callback manager.
        loginManager.registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                listener.onSocialToken("facebook", result.accessToken.token, "")
            }

            override fun onCancel() {
                listener.onSocialError("facebook", "Facebook 로그인을 취소했습니다.", true)
            }

            override fun onError(error: FacebookException) {
                listener.onSocialError("facebook", error.message ?: "Facebook 로그인에 실패했습니다.", false)
            }
        })
        // Asks for public_profile and email read permissions; the resulting access token is what
        // reaches the listener.
        loginManager.logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    private fun loginPayco(provider: JSONObject) {
        val clientId = provider.optString("clientId")
        val clientSecret = provider.optString("clientSecret")
        if (clientId.isBlank() || clientSecret.isBlank()) {
            listener.onSocialError("payco", "PAYCO Client ID와 Client Secret을 확인해 주세요.", false)
            return
        }

        // Fixes the service provider code, the real environment and debug off; only the client ID,
        // the secret and the app name come from the config.
        val configuration = PaycoLoginManagerConfiguration.Builder()
            .setServiceProviderCode("FRIENDS")
            .setClientId(clientId)
            .setClientSecret(clientSecret)
            .setAppName(provider.optString("appName", activity.getString(R.string.app_name)))
            .setEnvType(EnvType.REAL)
            .setDebug(false)
            .build()
        val paycoLoginManager = PaycoLoginManager.getInstance()
        paycoLoginManager.init(activity.applicationContext, configuration)
        paycoLoginManager.login(activity, object : OnLoginListener {
            override fun onLogin(result: PaycoLoginExtraResult) {
                // accessToken may be null; orEmpty folds that case into the blank check, so a
                // missing token also becomes an error.
                val token = result.accessToken.orEmpty()
                if (token.isBlank()) {
                    listener.onSocialError("payco", "PAYCO 인증 토큰을 받지 못했습니다.", false)
                } else {
                    listener.onSocialToken("payco", token, "")
                }
            }

            override fun onCancel() {
                listener.onSocialError("payco", "PAYCO 로그인을 취소했습니다.", true)
            }

            override fun onFail(error: PaycoLoginError) {
                listener.onSocialError(
                    "payco",
                    error.displayMessage ?: error.errorMessage ?: "PAYCO 로그인에 실패했습니다.",
                    false,
                )
            }
        })
    }

    /**
     * Returns true when either SDK consumed the result. Facebook always sees it. PAYCO is asked
     * only when its manager reports being initialised, which loginPayco does through init;
     * otherwise the && skips the call.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handledByFacebook = facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        val paycoLoginManager = PaycoLoginManager.getInstance()
        val handledByPayco = paycoLoginManager.isInitialized &&
            paycoLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        return handledByFacebook || handledByPayco
    }

    private fun createNonce(): String {
        // Formats 24 random bytes as two lowercase hex digits each, giving a 48-character nonce. A
        // byte of -1 formats as "ff" because %x treats a Byte as unsigned, so every byte keeps its
        // two characters.
        val bytes = ByteArray(24)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Cancels the scope, which stops an in-flight Google request. A later loginGoogle call
     * launches into the cancelled scope, and its block does not run.
     */
    fun close() {
        scope.cancel()
    }
}
