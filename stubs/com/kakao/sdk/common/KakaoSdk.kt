/* Stand-in for the Kakao SDK's KakaoSdk (a sign-in service, not rebuilt here): keeps the app key it is initialised with. */
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
