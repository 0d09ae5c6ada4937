/*
 * Stand-in for the Naver login SDK (a sign-in service, not rebuilt here). A login issues the
 * access token that a test or run has set in issuedAccessToken; with none set it fails as a
 * signed-out user who closed the login screen would.
 */
package com.navercorp.nid

import android.content.Context
import com.navercorp.nid.oauth.OAuthLoginCallback

object NaverIdLoginSDK {
    @JvmStatic
    var issuedAccessToken: String? = null
    private var accessToken: String? = null

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        accessToken = null
    }

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        val token = issuedAccessToken
        if (token == null) {
            callback.onFailure(0, "user_cancel")
        } else {
            accessToken = token
            callback.onSuccess()
        }
    }

    fun getAccessToken(): String? = accessToken
}
