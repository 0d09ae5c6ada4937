/* Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt here): keeps the app's settings. */
package com.facebook;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String value) {
        applicationId = value;
    }

    public static void setClientToken(String value) {
        clientToken = value;
    }

    public static void fullyInitialize() {
        initialized = applicationId != null && clientToken != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
