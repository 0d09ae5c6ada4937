package com.pridalio.android.paycologin.util;

import java.util.UUID;

public final class AuthStateUtils {
    private AuthStateUtils() {
    }

    /**
     * 요청마다 새로 만드는, 추측할 수 없는 state 값.
     */
    public static String generateAuthState() {
        return UUID.randomUUID().toString();
    }
}
