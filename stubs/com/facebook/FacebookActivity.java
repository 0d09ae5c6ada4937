/*
 * Stand-in for the Facebook SDK's login screen (a sign-in service, not rebuilt here). It closes at
 * once with the access token that a test or run has set on LoginManager, else as a signed-out
 * user who closed the login screen (RESULT_CANCELED).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        String token = LoginManager.getInstance().getIssuedAccessToken();
        if (token != null) setResult(RESULT_OK, new Intent().putExtra("access_token", token));
        else setResult(RESULT_CANCELED);
        finish();
    }
}
