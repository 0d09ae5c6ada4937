/*
 * Thin wrapper over Log.e; String.valueOf turns a null message into the text null, so Log never
 * gets a null message.
 */
package com.pridalio.android.paycologin.log;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
