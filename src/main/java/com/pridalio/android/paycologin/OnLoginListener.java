package com.pridalio.android.paycologin;

/**
 * 로그인 한 번의 결과. 셋 중 하나만 한 번 불린다.
 */
public interface OnLoginListener {
    void onLogin(PaycoLoginExtraResult result);

    void onCancel();

    void onFail(PaycoLoginError error);
}
