package com.pridalio.android.paycologin;

/**
 * 로그인 실패 코드. 호출 앱에는 코드와 메시지가 결과 extra로 전달된다.
 */
public enum Errors {
    E122("로그인 토큰 응답이 비어 있습니다."),
    E123("로그인 요청 상태 값이 일치하지 않습니다."),
    E124("액세스 토큰을 받지 못했습니다."),
    E125("로그인 토큰 응답을 처리하지 못했습니다."),
    E126("로그인 서버와 통신하지 못했습니다.");

    private final String errorMessage;

    Errors(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return name();
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
