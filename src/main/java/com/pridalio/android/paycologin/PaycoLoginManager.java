/*
 * One process-wide manager stores the configuration, opens the login screen and turns that
 * screen's result back into a single listener call. init must run first, because it fills
 * PaycoLoginConfig and the token store that LoginActivity and onActivityResult read. login keeps
 * the listener until the host activity forwards its own onActivityResult here.
 */
package com.pridalio.android.paycologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.paycologin.auth.AuthCallbackRequestCodeOffset;
import com.pridalio.android.paycologin.auth.LoginActivity;
import com.pridalio.android.paycologin.auth.PaycoLoginConfig;
import com.pridalio.android.paycologin.auth.PaycoLoginInstance;

/**
 * SDK의 진입점. init 뒤에 login으로 로그인 화면을 열고, 그 결과를 호출 화면의 onActivityResult에서 넘겨받는다.
 */
public final class PaycoLoginManager {
    private static final PaycoLoginManager INSTANCE = new PaycoLoginManager();

    private boolean initialized;
    /**
     * Listener for the login in flight; a second login call before a result replaces it, so only
     * the latest caller is told.
     */
    private OnLoginListener onLoginListener;

    private PaycoLoginManager() {
    }

    public static PaycoLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PaycoLoginManagerConfiguration configuration) {
        PaycoLoginConfig.init(configuration);
        PaycoLoginInstance.getInstance().init(context);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void login(Activity activity, OnLoginListener listener) {
        onLoginListener = listener;
        activity.startActivityForResult(new Intent(activity, LoginActivity.class),
                AuthCallbackRequestCodeOffset.LOGIN.toRequestCode());
    }

    /**
     * 로그인 화면의 결과이면 리스너에 넘기고 true를 돌려준다. 성공 시 토큰은 저장된 로그인 정보에서 읽는다.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != AuthCallbackRequestCodeOffset.LOGIN.toRequestCode() || onLoginListener == null) {
            return false;
        }
        OnLoginListener listener = onLoginListener;
        // Cleared before dispatch, so a repeated result for the same request code returns false
        // instead of calling the listener twice.
        onLoginListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onLogin(new PaycoLoginExtraResult(PaycoLoginInstance.getInstance().getAccessToken()));
        } else if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else {
            // Any other result code that comes with data is a failure, read from the extras the
            // login screen set.
            listener.onFail(new PaycoLoginError(data.getStringExtra("pa_in_er_c"), data.getStringExtra("pa_in_er_msg")));
        }
        return true;
    }
}
