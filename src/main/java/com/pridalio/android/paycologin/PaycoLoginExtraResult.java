/*
 * Carries the access token that a successful login hands to OnLoginListener.onLogin.
 */
package com.pridalio.android.paycologin;

/**
 * 로그인 성공 결과.
 */
public class PaycoLoginExtraResult {
    private final String accessToken;

    public PaycoLoginExtraResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
