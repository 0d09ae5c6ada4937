/*
 * Keeps one static dialog reference shared across activities; showing a new one first dismisses
 * the old.
 */
package com.pridalio.android.paycologin.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 처리 중 대화상자. 한 번에 하나만 보인다.
 */
public final class ProgressDialogHelper {
    private static ProgressDialog dialog;

    private ProgressDialogHelper() {
    }

    public static void showProcessingDialog(Activity activity) {
        hideProcessingDialog();
        // Indeterminate and not cancelable, so only hideProcessingDialog removes it.
        dialog = ProgressDialog.show(activity, null, "처리 중입니다…", true, false);
    }

    public static void hideProcessingDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
