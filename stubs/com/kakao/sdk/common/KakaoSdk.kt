/* Stand-in for the Kakao SDK's KakaoSdk (a sign-in service, not rebuilt here): it has nothing to set up. */
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    fun init(context: Context, appKey: String) {
    }
}
