/* Stand-in for the Kakao SDK's OAuthToken (a sign-in service, not rebuilt here): the token of a login. */
package com.kakao.sdk.auth.model

class OAuthToken(val accessToken: String)
