/*
 * Reads notification settings from the private "portal_push" preferences file. The settings screen
 * writes these keys and the push service reads them through these getters. Each getter asks the
 * context for the file on every call, so it returns the value last saved there. A missing key
 * gives its default: push enabled, "banner" presentation, and sound, vibration and badge all on.
 */
package kr.co.evdelin.portalpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 설정 화면이 저장하고 푸시 서비스가 읽는 알림 설정. 기본값은 설정 화면과 같다.
 */
final class NativeNotificationSettings {
    private NativeNotificationSettings() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("portal_push", Context.MODE_PRIVATE);
    }

    static boolean enabled(Context context) {
        return preferences(context).getBoolean("native_push_enabled", true);
    }

    static String presentation(Context context) {
        return preferences(context).getString("native_push_presentation", "banner");
    }

    static boolean sound(Context context) {
        return preferences(context).getBoolean("native_push_sound", true);
    }

    static boolean vibration(Context context) {
        return preferences(context).getBoolean("native_push_vibration", true);
    }

    static boolean badge(Context context) {
        return preferences(context).getBoolean("native_push_badge", true);
    }
}
