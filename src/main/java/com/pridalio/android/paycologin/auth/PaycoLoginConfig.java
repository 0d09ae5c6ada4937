/*
 * Static holder for the configuration passed to PaycoLoginManager.init; every getter reads through
 * it, so any getter called before init throws NullPointerException, and a second init replaces the
 * values for all later readers.
 */
package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.EnvType;
import com.pridalio.android.paycologin.PaycoLoginManagerConfiguration;

/**
 * PaycoLoginManager.init에 넘어온 설정을 SDK 전체에서 읽을 수 있게 보관한다.
 */
public final class PaycoLoginConfig {
    /**
     * Null until init; no getter checks it.
     */
    private static PaycoLoginManagerConfiguration configuration;

    private PaycoLoginConfig() {
    }

    public static void init(PaycoLoginManagerConfiguration value) {
        configuration = value;
    }

    public static String getServiceProviderCode() {
        return configuration.getServiceProviderCode();
    }

    public static String getClientId() {
        return configuration.getClientId();
    }

    public static String getClientSecret() {
        return configuration.getClientSecret();
    }

    public static String getAppName() {
        return configuration.getAppName();
    }

    public static EnvType getEnvType() {
        return configuration.getEnvType();
    }

    public static boolean isDebug() {
        return configuration.isDebug();
    }
}
