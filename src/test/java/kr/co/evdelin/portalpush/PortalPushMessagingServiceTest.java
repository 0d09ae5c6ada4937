/*
 * Drives PortalPushMessagingService the way push delivery does, by starting it with an intent. It
 * then checks what the service leaves behind: posted notifications with their channel and tap
 * intent, broadcasts, the pending count in NativeNotificationSettings' preferences, and what a
 * MainActivity launched afterwards tells its page. The base service turns an ACTION_NEW_TOKEN
 * intent into onNewToken and any other intent with extras into onMessageReceived, so each push
 * here is only a set of extras. Settings and permission change between pushes within a test, and
 * notifications are cleared in between so that the first posted one belongs to the latest push.
 */
package kr.co.evdelin.portalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortalPushMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push the way the system does: by starting the service with it. */
    private void deliver(Intent intent) {
        intent.setClass(app, PortalPushMessagingService.class);
        // create() then startCommand(0, 1) runs onStartCommand once with start id 1, and the base
        // service stops itself after dispatching.
        Robolectric.buildService(PortalPushMessagingService.class, intent).create().startCommand(0, 1);
    }

    private void push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras come as key, value pairs, so an odd count throws at extras[i + 1]. Keys starting
        // with "google." or "gcm." are not data, and the "gcm.notification." keys form the
        // notification part.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        deliver(intent);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int pendingCount() {
        // Zero when the service has never stored a count.
        return NativeNotificationSettings.preferences(app).getInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, 0);
    }

    @Test
    public void newTokenIsStoredAndSentToThePage() throws Exception {
        // The token arrives before any activity exists, so the page can only receive it from what
        // the service kept.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-1"));
        MainActivity activity = MainActivityTest.launch().get();
        assertEquals("fcm-token-1", MainActivityTest.lastMessage(activity).getString("pushToken"));
    }

    @Test
    public void messageIsPostedOnTheChannelOfTheSettingsAndOpensItsUrl() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push("google.message_id", "m1", "title", "새 글", "body", "본문", "url", "https://portal.example.com/bbs/1");
        Notification notification = posted().get(0);
        // With no saved settings the channel is banner presentation with sound and vibration; the
        // id follows all three settings, as the second push shows.
        assertEquals("portal_push_banner_sound_vibrate_v1", notification.getChannelId());
        assertEquals("새 글", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens MainActivity carrying the push's url as EXTRA_URL.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://portal.example.com/bbs/1", opened.getStringExtra(PortalPushMessagingService.EXTRA_URL));

        NativeNotificationSettings.preferences(app).edit().putString("native_push_presentation", "center")
            .putBoolean("native_push_sound", false).putBoolean("native_push_vibration", false).apply();
        // Clearing first makes get(0) the notification of the second push.
        app.getSystemService(NotificationManager.class).cancelAll();
        push("google.message_id", "m2", "title", "둘째");
        assertEquals("portal_push_center_silent_steady_v1", posted().get(0).getChannelId());
    }

    @Test
    public void notificationFieldsFillEmptyDataAndAppNameAMissingTitle() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The data title is empty and there is no data body, so both come from the notification
        // part instead.
        push("title", "", "gcm.notification.title", "알림 제목", "gcm.notification.body", "알림 본문");
        assertEquals("알림 제목", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("알림 본문", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        app.getSystemService(NotificationManager.class).cancelAll();
        // With neither a data title nor a notification title, the app name becomes the title.
        push("body", "제목 없음");
        assertEquals(app.getString(R.string.app_name), posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void configSyncOnlyBroadcastsAndTheRunningPageReloads() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The activity must already be running so that its page can react to the broadcast.
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        push("type", "config_sync", "title", "무시");
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // A config_sync push yields exactly one broadcast and no notification, even though it
        // carries a title.
        assertEquals(1, broadcasts.size());
        assertEquals(PortalPushMessagingService.ACTION_CONFIG_UPDATED, broadcasts.get(0).getAction());
        assertTrue(posted().isEmpty());
        // The running page reloads once in answer to ACTION_CONFIG_UPDATED.
        MainActivityTest.await(() -> shadowOf(MainActivityTest.webView(controller.get())).getReloadInvocations() == 1);

        NativeNotificationSettings.preferences(app).edit().putBoolean("native_push_enabled", false).apply();
        push("title", "꺼짐");
        assertTrue(posted().isEmpty());
        // With pushes disabled the message is dropped before counting, so the count stays at 0.
        assertEquals(0, pendingCount());
    }

    @Test
    public void pendingCountFollowsBadgesAndCapsEvenWithoutPermission() {
        SharedPreferences preferences = NativeNotificationSettings.preferences(app);
        // POST_NOTIFICATIONS is not granted here, so nothing is posted, yet the count still rises
        // to 1 and the received broadcast still goes out.
        push("title", "권한 없음");
        assertEquals(1, pendingCount());
        assertTrue(posted().isEmpty());
        assertEquals(PortalPushMessagingService.ACTION_NOTIFICATION_RECEIVED,
            shadowOf(app).getBroadcastIntents().get(0).getAction());

        preferences.edit().putInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, 999).apply();
        push("title", "상한");
        // 999 is the ceiling: another push leaves the count there instead of raising it to 1000.
        assertEquals(999, pendingCount());

        preferences.edit().putInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, 4)
            .putBoolean("native_push_badge", false).apply();
        push("title", "배지 꺼짐");
        // With badges off, a push leaves the count where it was.
        assertEquals(4, pendingCount());
    }
}
