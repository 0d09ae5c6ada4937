/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt here). The
 * login screen's activity result reaches the registered callback here: RESULT_OK with an
 * "access_token" extra is a success, RESULT_CANCELED a cancel, anything else an error.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {
    int LOGIN_REQUEST_CODE = 64206;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerLoginCallback(FacebookCallback<LoginResult> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private FacebookCallback<LoginResult> loginCallback;

                @Override
                public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
                    loginCallback = callback;
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
                    String token = data == null ? null : data.getStringExtra("access_token");
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        loginCallback.onCancel();
                    } else {
                        loginCallback.onError(new FacebookException(data == null ? null : data.getStringExtra("error")));
                    }
                    return true;
                }
            };
        }
    }
}
