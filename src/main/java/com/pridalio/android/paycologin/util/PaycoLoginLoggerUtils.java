package com.pridalio.android.paycologin.util;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.log.Logger;

import org.json.JSONObject;

public final class PaycoLoginLoggerUtils {
    private PaycoLoginLoggerUtils() {
    }

    /**
     * 응답 본문에는 토큰이 있을 수 있으므로 디버그 설정일 때만 함께 남긴다.
     */
    public static void printError(String tag, JSONObject data, String message) {
        Logger.e(tag, PaycoLoginConfig.isDebug() ? message + " " + data : message);
    }
}
