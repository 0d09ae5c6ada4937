package com.pridalio.android.paycologin.auth;

import android.content.Context;

/**
 * CustomTabs로 열리는 페이지에서 리다이렉트 콜백을 위해 사용하는 값을 저장한다.
 */
enum CustomTabsCallbackType {
    LOGIN("/oauth2.0/appThirdServiceCallback/"),
    TERMS("/agreement/appThirdServiceCallback/");

    private final String path;

    CustomTabsCallbackType(String path) {
        this.path = path;
    }

    /**
     * Custom Tabs에서 리다이렉트 콜백을 위한 Target Path를 반환한다.
     *
     * @param context 패키지명을 조회하기 위한 컨텍스트.
     * @return Custom Tabs에서 리다이렉트 콜백을 위한 Target Path
     */
    public String getPath(Context context) {
        // The package name is appended. For example, LOGIN in "com.example.app" gives
        // "/oauth2.0/appThirdServiceCallback/com.example.app".
        return path + context.getPackageName();
    }

    /**
     * Custom Tabs 호출 시 CallbackURL로 전달할 Redirect URI를 조회한다.
     *
     * @param context 컨텍스트.
     * @return Custom Tabs 호출 시 CallbackURL로 전달할 Redirect URI.
     */
    public String getRedirectUri(Context context) {
        if (CustomTabsLaunchStatus.isCustomTabsUsable(context)) {
            // Custom Tabs 호출이 가능한 환경일 때만 사용한다.
            return getFullIntentRedirectUri(context);
        } else {
            return getNoCustomTabsRedirectUri();
        }
    }

    /**
     * Full Intent용 RedirectURI를 반환한다.
     * Custom Tab에서 호출될 페이지(redirect 주소)를 intent URI로 호출하기 위한 값을 반환한다.
     *
     * @param context 패키지명 정보 조회를 위한 컨텍스트.
     * @return Full Intent용 RedirectURI
     */
    private String getFullIntentRedirectUri(Context context) {
        // Intent URI with host "paycoauth" and scheme "paycologinsdk". Its package field points
        // the browser's redirect at this app only.
        return String.format("intent://%s%s#Intent;scheme=paycologinsdk;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=%s;end",
                "paycoauth", getPath(context), context.getPackageName());
    }

    /**
     * CustomTabs를 사용할 수 없을 때의 redirect URI(https 프로토콜 사용)를 반환한다.
     *
     * @return CustomTabs를 사용할 수 없을 때의 redirect URI(https 프로토콜 사용)
     */
    private String getNoCustomTabsRedirectUri() {
        switch (this) {
            case LOGIN:
                return "https://payco/oauth2.0/appCallback";
            case TERMS:
                return "https://payco/agreement/appCallback";
        }
        // Not reached by the current constants. A new constant with no case here gets an empty
        // URI.
        return "";
    }

    /**
     * CallbackType과 매핑되는 데이터를 검색하기 위한 메서드.
     *
     * @param context Path 정보 조회를 위한 컨텍스트.
     * @param path    검색하고자 하는 path
     * @return path 정보에 매칭되는 CustomTabsCallbackType 값. 없을 경우에는 null
     */
    public static CustomTabsCallbackType findCallbackTypeByPath(Context context, String path) {
        // Matching is exact, including the package name. A null or unknown path returns null.
        for (CustomTabsCallbackType type : CustomTabsCallbackType.values()) {
            if (type.getPath(context).equals(path)) {
                return type;
            }
        }
        return null;
    }
}
