package com.pridalio.android.paycologin.auth;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomTabs 지원 여부 정보를 판단하기 위한 클래스.
 */
enum CustomTabsLaunchStatus {
    DEFAULT, LAUNCHED, LAUNCH_FINISHED;

    /**
     * Null until initializeUsableStatus runs. After that the cached value always wins, so later
     * browser installs or removals are not seen.
     */
    private static Boolean isCustomTabsUsable = null;

    /**
     * CustomTabs 사용 가능 여부를 미리 판단해 저장한다.
     *
     * @param context 컨텍스트
     */
    static void initializeUsableStatus(Context context) {
        isCustomTabsUsable = isCustomTabsUsable(context);
    }

    /**
     * CustomTabs 지원 여부 정보를 담은 값.
     *
     * @return 초기화 되어있으면 초기화된 값을 반환하고, 아니면 CustomTabs 패키지명을 기반으로 판단한다.
     */
    static boolean isCustomTabsUsable(Context context) {
        // When nothing is cached, the installed packages are queried on every call.
        return isCustomTabsUsable != null ? isCustomTabsUsable : getCustomTabsTargetPackageName(context) != null;
    }

    /**
     * 사용 가능한 CustomTabs의 패키지 명을 반환한다.
     * 구글 Chrome이나 Samsung Browser를 사용할 수 있는 경우에는 해당 브라우저 패키지명을 반환하고,
     * 사용이 불가능한 환경이면 null을 반환한다.
     *
     * @param context 패키지 조회를 위한 Context.
     * @return 브라우저 패키지명 또는 null.
     */
    static String getCustomTabsTargetPackageName(Context context) {
        List<String> packageNames = new ArrayList<>();
        packageNames.add("com.android.chrome");
        packageNames.add("com.sec.android.app.sbrowser");

        // With the default browser ignored, the first listed package that supports Custom Tabs is
        // chosen, so list order decides between the two.
        return CustomTabsClient.getPackageName(context, packageNames, true);
    }
}
