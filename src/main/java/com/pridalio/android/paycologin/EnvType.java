package com.pridalio.android.paycologin;

/**
 * 로그인 서버 환경. 각 환경은 웹 로그인·토큰 발급 주소와 API 게이트웨이 주소를 가진다.
 */
public enum EnvType {
    REAL("https://id.payco.example", "https://apis.payco.example");

    private final String authBaseUrl;
    private final String apiGatewayBaseUrl;

    EnvType(String authBaseUrl, String apiGatewayBaseUrl) {
        this.authBaseUrl = authBaseUrl;
        this.apiGatewayBaseUrl = apiGatewayBaseUrl;
    }

    public String getAuthBaseUrl() {
        return authBaseUrl;
    }

    public String getApiGatewayBaseUrl() {
        return apiGatewayBaseUrl;
    }
}
