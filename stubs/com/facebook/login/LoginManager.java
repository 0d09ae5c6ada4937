/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here). A login
 * starts the stand-in login screen for a result; its answer comes back through the activity's
 * onActivityResult to the CallbackManager that the callback was registered on.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private String issuedAccessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The token that the next login issues; null: the user closes the login screen. */
    public void setIssuedAccessToken(String token) {
        issuedAccessToken = token;
    }

    public String getIssuedAccessToken() {
        return issuedAccessToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), CallbackManager.LOGIN_REQUEST_CODE);
    }
}
