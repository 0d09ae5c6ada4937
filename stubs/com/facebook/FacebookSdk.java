/*
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt here): it has no
 * settings to load, so its calls do nothing.
 */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setApplicationId(String value) {
    }

    public static void setClientToken(String value) {
    }

    public static void fullyInitialize() {
    }
}
