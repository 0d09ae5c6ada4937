/*
 * Reads a token response once in the constructor into read-only fields.
 */
package com.pridalio.android.paycologin.model.auth;

import org.json.JSONObject;

/**
 * 토큰 발급 응답. 없는 값은 빈 문자열 또는 0이다.
 */
public class UserToken {
    private final String accessToken;
    private final String refreshToken;
    private final long expiresIn;
    private final String displayId;

    /**
     * A null data, as JsonHttpResponseFactory gives for an empty body, throws NullPointerException
     * here.
     */
    public UserToken(JSONObject data) {
        accessToken = data.optString("access_token");
        refreshToken = data.optString("refresh_token");
        expiresIn = data.optLong("expires_in");
        displayId = data.optString("display_id");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getDisplayId() {
        return displayId;
    }
}
