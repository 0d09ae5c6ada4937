/*
 * Base for the login screens that checks connectivity through ConnectivityManager and shows a long
 * toast asking the user to check the network.
 */
package com.pridalio.android.paycologin.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * SDK 화면의 공통 부분: 네트워크 연결 확인과 연결 안내 메시지.
 */
public class BaseActivity extends Activity {

    protected boolean isDataConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected void showMsgNetworkAvailableOnUiThread() {
        // Posted with runOnUiThread so code on background threads can call it.
        runOnUiThread(() -> Toast.makeText(this, "네트워크 연결 상태를 확인한 뒤 다시 시도해 주세요.", Toast.LENGTH_LONG).show());
    }
}
