/*
 * Stand-in for the Kakao SDK's UserApiClient (a sign-in service, not rebuilt here). Each login
 * answers at once with the token that a test or run has set for it, else with its error, which by
 * default is the cancel of a signed-out user who closed the login screen.
 */
package com.kakao.sdk.user

import android.content.Context
import android.content.pm.PackageManager
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class UserApiClient {
    var kakaoTalkToken: OAuthToken? = null
    var kakaoTalkError: Throwable = ClientError(ClientErrorCause.Cancelled)
    var kakaoAccountToken: OAuthToken? = null
    var kakaoAccountError: Throwable = ClientError(ClientErrorCause.Cancelled)

    /** True when the KakaoTalk app is installed. */
    fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.kakao.talk", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun loginWithKakaoTalk(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        callback(kakaoTalkToken, if (kakaoTalkToken == null) kakaoTalkError else null)
    }

    fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Unit) {
        callback(kakaoAccountToken, if (kakaoAccountToken == null) kakaoAccountError else null)
    }

    companion object {
        @JvmStatic
        val instance = UserApiClient()
    }
}
