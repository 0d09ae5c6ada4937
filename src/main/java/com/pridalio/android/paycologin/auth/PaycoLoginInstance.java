/*
 * Keeps login data in the private shared-preferences file named payco_login, opened from the
 * application context so the store does not hold on to an activity. init must run before any
 * getter or setter, since preferences is null until then. Writes use apply, so they reach disk in
 * the background while reads in the same process see them at once.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 로그인 정보(액세스 토큰, 만료 시간, 표시 아이디, 추가 정보)를 앱 환경설정에 보관한다.
 */
public final class PaycoLoginInstance {
    private static final PaycoLoginInstance INSTANCE = new PaycoLoginInstance();

    private SharedPreferences preferences;

    private PaycoLoginInstance() {
    }

    public static PaycoLoginInstance getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("payco_login", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }

    public void setLoginData(String accessToken, long expiresIn, String displayId) {
        preferences.edit()
                .putString("access_token", accessToken)
                .putLong("expires_in", expiresIn)
                .putString("display_id", displayId)
                .apply();
    }

    public String getExtraInfo() {
        return preferences.getString("extra_info", null);
    }

    public void setExtraInfo(String extraInfo) {
        preferences.edit().putString("extra_info", extraInfo).apply();
    }

    public void deleteLoginPreference() {
        // Clears every key in this file, extra_info included, not only the token.
        preferences.edit().clear().apply();
    }
}
