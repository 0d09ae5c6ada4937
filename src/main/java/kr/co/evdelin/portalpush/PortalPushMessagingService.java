/*
 * Receives FCM token refreshes and messages, keeping the token in the portal_push preferences.
 * Each message becomes either a package-local broadcast or a system notification. A message of
 * type config_sync only broadcasts ACTION_CONFIG_UPDATED, and other messages are dropped when
 * NativeNotificationSettings has notifications off. The rest get a channel chosen from the
 * presentation, sound and vibration settings, an optional badge increment and an
 * ACTION_NOTIFICATION_RECEIVED broadcast. If permission and system settings allow, they are then
 * posted as a notification that reopens MainActivity with the message URL. Because a channel's
 * behaviour is fixed once created, createNotificationChannel puts those settings into the channel
 * id.
 */
package kr.co.evdelin.portalpush;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM 이벤트를 Android 알림과 앱 내부 브로드캐스트로 변환한다.
 * 알림 채널은 Android 8 이상에서 한 번 만들어지면 중요도와 표시 방식을 앱에서 변경할 수 없다.
 */
public final class PortalPushMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = "PortalPushFCM";
    private static final String PREFERENCES = "portal_push";
    private static final String PUSH_TOKEN = "push_token";
    /**
     * Preference key for the pending count, stored in the same file as the token and capped at 999
     * when incremented.
     */
    static final String PENDING_NOTIFICATION_COUNT = "pending_notification_count";
    static final String ACTION_NOTIFICATION_RECEIVED
        = "kr.co.evdelin.portalpush.NOTIFICATION_RECEIVED";
    static final String ACTION_CONFIG_UPDATED = "kr.co.evdelin.portalpush.CONFIG_UPDATED";

    static final String CHANNEL_ID = "portal_push_alerts_v2";
    /**
     * Intent extra that carries the message's url data value, which may be null, to MainActivity.
     */
    static final String EXTRA_URL = "portal_push_url";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // apply writes asynchronously; the token sits under PUSH_TOKEN in the private portal_push
        // file.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(PUSH_TOKEN, token).apply();
        Log.i(LOG_TAG, "FCM 토큰 갱신 수신: 길이=" + token.length());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.i(
            LOG_TAG,
            "FCM 메시지 수신: messageId=" + message.getMessageId()
                + ", dataKeys=" + message.getData().keySet()
        );

        // config_sync 는 사용자에게 보여 줄 알림이 아니라 설정 갱신 신호이므로 브로드캐스트만 보낸다.
        if ("config_sync".equals(message.getData().get("type"))) {
            Log.i(LOG_TAG, "서버 설정 갱신 신호를 수신했습니다.");
            sendBroadcast(new Intent(ACTION_CONFIG_UPDATED).setPackage(getPackageName()));
            return;
        }

        // This check comes after the config_sync branch, so settings sync signals still arrive
        // when the user has turned push off.
        if (!NativeNotificationSettings.enabled(this)) {
            Log.i(LOG_TAG, "사용자 설정에서 푸시 알림이 꺼져 있어 메시지 표시를 생략합니다.");
            return;
        }

        // Runs for each displayed message so that a channel for the current settings exists before
        // the notification refers to it.
        String channelId = createNotificationChannel(this);
        String title = message.getData().get("title");
        String body = message.getData().get("body");
        String targetUrl = message.getData().get("url");

        // Data fields take priority, and the notification payload fills only a missing or empty
        // title or body. Example: data title "" with notification title "Hi" gives "Hi". With
        // neither present the app name is used, and a missing body becomes empty.
        if (message.getNotification() != null) {
            if (title == null || title.isEmpty()) {
                title = message.getNotification().getTitle();
            }
            if (body == null || body.isEmpty()) {
                body = message.getNotification().getBody();
            }
        }
        if (title == null || title.isEmpty()) title = getString(R.string.app_name);
        if (body == null) body = "";

        Intent contentIntent = new Intent(this, MainActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent.putExtra(EXTRA_URL, targetUrl);

        // The request code comes from the message id hash, so messages keep separate
        // PendingIntents with their own URL extra. Messages without an id all share code 0, and
        // FLAG_UPDATE_CURRENT then replaces the earlier URL.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            message.getMessageId() == null ? 0 : message.getMessageId().hashCode(),
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // On Android 8 and later the channel's importance governs; this value only picks the
        // builder priority.
        int importance = "banner".equals(NativeNotificationSettings.presentation(this))
            ? NotificationManager.IMPORTANCE_HIGH
            : NotificationManager.IMPORTANCE_DEFAULT;
        boolean soundEnabled = NativeNotificationSettings.sound(this);
        boolean vibrationEnabled = NativeNotificationSettings.vibration(this);
        boolean badgeEnabled = NativeNotificationSettings.badge(this);
        // The builder defaults mirror the same sound and vibration settings that the channel
        // received.
        int defaults = soundEnabled ? Notification.DEFAULT_SOUND : 0;
        if (vibrationEnabled) defaults |= Notification.DEFAULT_VIBRATE;
        Notification notification = new Notification.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getColor(R.color.portal_push_primary))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(new Notification.BigTextStyle().bigText(body))
            .setCategory(Notification.CATEGORY_MESSAGE)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setPriority(
                importance == NotificationManager.IMPORTANCE_HIGH
                    ? Notification.PRIORITY_HIGH
                    : Notification.PRIORITY_DEFAULT
            )
            .setDefaults(defaults)
            .setTicker(title)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // The count is always read but written only when badges are on, incremented and capped, so
        // 998 becomes 999 and 999 stays 999.
        int currentBadge = preferences.getInt(PENDING_NOTIFICATION_COUNT, 0);
        if (badgeEnabled) preferences.edit()
            .putInt(PENDING_NOTIFICATION_COUNT, Math.min(999, currentBadge + 1)).apply();
        // 실행 중인 앱 화면에 새 알림 수신을 알린다.
        sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(getPackageName()));

        // Android 13 이상에서는 새 알림이 채널로 도달하기 전에 앱의 알림 권한이 필수다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // Returning here leaves the badge increment and broadcast above already done, although
            // no notification is posted.
            Log.e(LOG_TAG, "FCM 알림 표시 실패: Android 알림 권한이 허용되지 않았습니다.");
            return;
        }
        if (!manager.areNotificationsEnabled()) {
            Log.e(LOG_TAG, "FCM 알림 표시 실패: 시스템 설정에서 앱 알림이 차단되어 있습니다.");
            return;
        }
        // The mask keeps the low 28 bits of the clock, giving a non-negative int; two messages in
        // the same millisecond get the same id, and the later one replaces the earlier.
        int notificationId = (int) (System.currentTimeMillis() & 0x0FFFFFFFL);
        manager.notify(notificationId, notification);
        // 이 로그가 있으면 FCM 수신 이후 Android 알림 표시 요청까지 정상 완료된 것이다.
        Log.i(LOG_TAG, "FCM 시스템 알림 표시 완료: channel=" + channelId);
    }

    /**
     * Builds the id from the three settings, e.g. banner with sound off and vibration on gives
     * portal_push_banner_silent_vibrate_v1, so up to eight channels can exist. Re-creating an
     * existing id does not change its importance, sound or vibration.
     */
    static String createNotificationChannel(Context context) {
        boolean banner = "banner".equals(NativeNotificationSettings.presentation(context));
        boolean sound = NativeNotificationSettings.sound(context);
        boolean vibration = NativeNotificationSettings.vibration(context);
        String channelId = "portal_push_" + (banner ? "banner" : "center") + "_"
            + (sound ? "sound" : "silent") + "_"
            + (vibration ? "vibrate" : "steady") + "_v1";

        NotificationManager manager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE
        );

        int importance = banner
            ? NotificationManager.IMPORTANCE_HIGH
            : NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(
            channelId,
            banner ? "Portal Push 상단 배너" : "Portal Push 알림센터",
            importance
        );
        channel.setDescription(context.getString(R.string.notification_channel_description));
        channel.enableVibration(vibration);
        // Times are in milliseconds: wait 0, vibrate 250, pause 150, vibrate 250.
        if (vibration) channel.setVibrationPattern(new long[] { 0, 250, 150, 250 });
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        if (sound) {
            channel.setSound(
                Settings.System.DEFAULT_NOTIFICATION_URI,
                new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            );
        } else {
            // A null sound is needed for a silent channel, since a new channel otherwise plays the
            // default notification sound.
            channel.setSound(null, null);
        }
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        manager.createNotificationChannel(channel);
        return channelId;
    }
}
