package com.pridalio.android.paycologin.env;

import com.pridalio.android.paycologin.auth.PaycoLoginConfig;

/**
 * 서버 주소와 경로. 기본 주소는 설정된 EnvType의 것이며, 시스템 속성 {@value #SERVER_PROPERTY}가 있으면
 * 두 주소 모두 그 값(예: 이 기기의 시험 서버)으로 바뀐다.
 */
public final class UrlManager {
    public static final String SERVER_PROPERTY = "paycologin.server";

    private UrlManager() {
    }

    public static String buildPath(String... segments) {
        return "/" + String.join("/", segments);
    }

    public static String getAuthBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, PaycoLoginConfig.getEnvType().getAuthBaseUrl());
    }

    public static String getApiGatewayBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, PaycoLoginConfig.getEnvType().getApiGatewayBaseUrl());
    }
}
