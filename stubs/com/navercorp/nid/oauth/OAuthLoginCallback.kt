/* Stand-in for the Naver login SDK's callback (a sign-in service, not rebuilt here). */
package com.navercorp.nid.oauth

interface OAuthLoginCallback {
    fun onSuccess()
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
