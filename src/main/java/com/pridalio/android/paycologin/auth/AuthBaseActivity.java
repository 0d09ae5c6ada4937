/*
 * Exchanges a one-time code for a user token and ends the activity with the outcome as its result.
 * getUserTokenInfos shows a progress dialog and sends a freshly generated auth state with the
 * code. On success it checks the response in order: data present, returned state equal to the one
 * sent, access token not blank. A passing response is saved to PaycoLoginInstance and the refresh
 * token goes back in the result Intent. Each failing check deletes the stored login and finishes
 * with the caller's fail code and an Errors entry, and doPostActions is the shared exit that hides
 * the dialog, sets the result and finishes.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycologin.Errors;
import com.pridalio.android.paycologin.api.AuthApi;
import com.pridalio.android.paycologin.base.BaseActivity;
import com.pridalio.android.paycologin.http.HttpExecutor;
import com.pridalio.android.paycologin.http.api.result.ApiResult;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.auth.UserToken;
import com.pridalio.android.paycologin.util.AidUtils;
import com.pridalio.android.paycologin.util.AuthStateUtils;
import com.pridalio.android.paycologin.util.PaycoLoginLoggerUtils;
import com.pridalio.android.paycologin.util.ProgressDialogHelper;
import com.pridalio.android.paycologin.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class AuthBaseActivity extends BaseActivity {

    private static final String TAG = "AuthBaseActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 회원정보 조회를 위한 토큰정보를 조회한다.
     *
     * @param oneTimeCode  일회용 코드
     * @param extraInfo    로그인 정보와 함께 저장할 추가 정보
     * @param failResCode  실패 CODE
     * @param successCode  성공 CODE
     */
    public void getUserTokenInfos(final String oneTimeCode, final String extraInfo, final int failResCode, final int successCode) {
        ProgressDialogHelper.showProcessingDialog(this);
        // The state is held in a final local so the callback can compare it with the "state"
        // echoed back in the response; a blank or different value ends with E123.
        final String authState = AuthStateUtils.generateAuthState();
        AuthApi.getUserTokenInfos(oneTimeCode, authState, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(ApiResult<JSONObject> result) {
                try {
                    final JSONObject data = result.getData();
                    if (data == null) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failResCode, Errors.E122);
                        return;
                    }

                    // getString throws if "state" is absent, and that lands in the catch below,
                    // ending with E125 rather than E123.
                    final String state = data.getString("state");
                    if (StringUtils.isBlank(state) || !state.equals(authState)) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthState does not match.");
                        resetLoginData(failResCode, Errors.E123);
                        return;
                    }

                    final UserToken userTokenInfo = new UserToken(result.getData());
                    // UserToken is built from the same data object; a blank access token ends with
                    // E124 even when the state matched.
                    if (StringUtils.isBlank(userTokenInfo.getAccessToken())) {
                        ProgressDialogHelper.hideProcessingDialog();
                        PaycoLoginLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        resetLoginData(failResCode, Errors.E124);
                        return;
                    }
                    // Only the access token, its expiry and the display id are stored. The refresh
                    // token is not saved here; it is handed back only through the result Intent
                    // under "refresh_token".
                    PaycoLoginInstance.getInstance().setLoginData(userTokenInfo.getAccessToken(), userTokenInfo.getExpiresIn(), userTokenInfo.getDisplayId());
                    PaycoLoginInstance.getInstance().setExtraInfo(extraInfo);
                    AidUtils.sendLogAid(AuthBaseActivity.this);
                    Intent resultData = new Intent();
                    resultData.putExtra("refresh_token", userTokenInfo.getRefreshToken());
                    doPostActions(successCode, resultData);

                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    ProgressDialogHelper.hideProcessingDialog();
                    resetLoginData(failResCode, Errors.E125);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                ProgressDialogHelper.hideProcessingDialog();
                // An IOException while the device has no data connection only shows the network
                // message and returns. The stored login is kept, no result is set and the activity
                // stays open with the dialog already hidden.
                if (exception instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailableOnUiThread();
                    return;
                }
                Logger.e(TAG, "AuthApi.getUserTokenInfos() API call onFailure():" + exception.getLocalizedMessage());
                // Any other failure clears the stored login and ends with E126.
                resetLoginData(failResCode, Errors.E126);
            }
        });

    }

    private void doPostActions(int resultCode, Intent resultData) {
        ProgressDialogHelper.hideProcessingDialog();
        setResult(resultCode, resultData);
        finish();
    }

    public void emitFail(int failOptionCode, Errors err) {
        final Intent data = new Intent();
        // A failure result carries the error code in "pa_in_er_c" and its message in
        // "pa_in_er_msg", both read from the given Errors value.
        data.putExtra("pa_in_er_c", err.getErrorCode());
        data.putExtra("pa_in_er_msg", err.getErrorMessage());
        doPostActions(failOptionCode, data);
    }

    /**
     * @param resultCancel CANCEL CODE
     */
    public void emitCancel(int resultCancel) {
        // A cancel finishes with no result Intent.
        doPostActions(resultCancel, null);
    }

    private void resetLoginData(int failResCode, Errors err) {
        // The login preference is deleted before the failure result is emitted, so every failing
        // check in getUserTokenInfos also clears the stored login.
        PaycoLoginInstance.getInstance().deleteLoginPreference();
        emitFail(failResCode, err);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hiding the dialog again here covers an activity destroyed while a request is still
        // pending, before any callback path has hidden it.
        ProgressDialogHelper.hideProcessingDialog();
    }
}
