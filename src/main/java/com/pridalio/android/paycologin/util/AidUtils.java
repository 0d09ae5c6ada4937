/*
 * Loads or creates a random UUID in the payco_login_aid preferences file and passes it to
 * MemberApi.sendLogAid; success is ignored and failure is only logged.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.paycologin.api.MemberApi;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;

import java.util.UUID;

/**
 * 설치마다 한 번 만든 기기 식별값(aid)을 로그인 뒤 서버에 알린다. 결과는 로그인 흐름에 영향을 주지 않는다.
 */
public final class AidUtils {
    private static final String TAG = "AidUtils";

    private AidUtils() {
    }

    public static void sendLogAid(Context context) {
        // Uses the given context, not the application context; the fixed file name and mode still
        // give one store per app.
        SharedPreferences preferences = context.getSharedPreferences("payco_login_aid", Context.MODE_PRIVATE);
        String aid = preferences.getString("aid", null);
        if (aid == null) {
            aid = UUID.randomUUID().toString();
            // Stored with apply before the request, so later calls reuse the same aid even if this
            // send fails.
            preferences.edit().putString("aid", aid).apply();
        }
        MemberApi.sendLogAid(aid, new HttpExecutor.OnResponseListener<String>() {
            @Override
            public void onSuccess(ApiResult<String> result) {
            }

            @Override
            public void onFailure(Exception exception) {
                Logger.e(TAG, "MemberApi.sendLogAid() failed: " + exception.getMessage());
            }
        });
    }
}
