package com.pridalio.android.paycologin;

/**
 * 로그인 실패. 코드와 메시지는 로그인 화면이 결과 extra("pa_in_er_c", "pa_in_er_msg")로 돌려준 값이다.
 */
public class PaycoLoginError {
    private final String errorCode;
    private final String errorMessage;

    public PaycoLoginError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 사용자에게 보여 줄 메시지. 메시지가 없으면 null이다.
     */
    public String getDisplayMessage() {
        return errorMessage == null ? null : errorMessage + " (" + errorCode + ")";
    }
}
