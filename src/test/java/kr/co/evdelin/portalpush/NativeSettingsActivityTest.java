/*
 * Opens the native settings screen under Robolectric and checks it against the shared preferences
 * file. The screen must show stored values, write each change as soon as a control is clicked,
 * clear pending notifications when push is switched off, and follow the stored navigation-bar
 * setting. Controls are found by type, in layout order, through MainActivityTest.views, so the
 * tests depend on the order of the four switches and of the presentation radio buttons.
 */
package kr.co.evdelin.portalpush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeSettingsActivityTest {
    /**
     * This is the same file that the activity and NativeNotificationSettings use, so values
     * written here before open() are the ones the screen shows.
     */
    private final SharedPreferences preferences = NativeNotificationSettings.preferences(RuntimeEnvironment.getApplication());

    private static NativeSettingsActivity open() {
        return Robolectric.buildActivity(NativeSettingsActivity.class).setup().get();
    }

    private static <T extends View> List<T> views(NativeSettingsActivity activity, Class<T> type) {
        return MainActivityTest.views(activity.getWindow().getDecorView(), type, new ArrayList<>());
    }

    @Test
    public void showsStoredValuesAndSavesEachChangeAtOnce() {
        // The assertions fix the order of the controls. Switch 0 is push (unset, so on), 1 is
        // sound (stored off), 2 is vibration and 3 is badge. Radio button 1 is "center" and radio
        // button 0 is "banner".
        preferences.edit().putBoolean("native_push_sound", false).putString("native_push_presentation", "center").apply();
        NativeSettingsActivity activity = open();
        List<Switch> switches = views(activity, Switch.class);
        List<RadioButton> presentation = views(activity, RadioButton.class);
        assertEquals(4, switches.size());
        assertTrue(switches.get(0).isChecked());
        assertFalse(switches.get(1).isChecked());
        assertTrue(presentation.get(1).isChecked());

        // These clicks turn sound on and turn vibration and badge off from their default of on. No
        // save step follows, yet every getter already reads the new values.
        switches.get(1).performClick();
        switches.get(2).performClick();
        switches.get(3).performClick();
        presentation.get(0).performClick();
        assertTrue(NativeNotificationSettings.sound(activity));
        assertFalse(NativeNotificationSettings.vibration(activity));
        assertFalse(NativeNotificationSettings.badge(activity));
        assertEquals("banner", NativeNotificationSettings.presentation(activity));
    }

    @Test
    public void pushSwitchClearsWhenOffAndAsksPermissionWhenOn() {
        NativeSettingsActivity activity = open();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        preferences.edit().putInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, 5).apply();
        // Creates the service's channels first, so the notification below can post on that channel
        // id.
        PortalPushMessagingService.createNotificationChannel(activity);
        manager.notify(1, new android.app.Notification.Builder(activity, "portal_push_banner_sound_vibrate_v1")
            .setSmallIcon(R.drawable.ic_notification).build());
        Switch push = views(activity, Switch.class).get(0);

        // Switching off stores enabled false, sets the pending count from 5 to 0 and cancels every
        // notification that was showing.
        push.performClick();
        assertFalse(NativeNotificationSettings.enabled(activity));
        assertEquals(0, preferences.getInt(PortalPushMessagingService.PENDING_NOTIFICATION_COUNT, -1));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Switching back on stores true and requests POST_NOTIFICATIONS.
        push.performClick();
        assertTrue(NativeNotificationSettings.enabled(activity));
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
            shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void systemSettingsButtonAndBackArrow() {
        NativeSettingsActivity activity = open();
        // The exact-class check skips Switch and RadioButton, which are Button subclasses. It
        // leaves the plain button that opens the app's details page in system settings.
        views(activity, Button.class).stream().filter(view -> view.getClass() == Button.class)
            .findFirst().get().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        // The back control is a TextView whose text is "arrow_back"; clicking it finishes the
        // activity.
        views(activity, TextView.class).stream().filter(view -> "arrow_back".contentEquals(view.getText()))
            .findFirst().get().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemNavigationFollowsTheStoredSetting() {
        // With nothing stored the navigation bar is hidden; a stored false shows it.
        assertFalse(navigationBarVisible(open()));
        preferences.edit().putBoolean("hide_system_navigation", false).apply();
        assertTrue(navigationBarVisible(open()));
    }

    private static boolean navigationBarVisible(NativeSettingsActivity activity) {
        // Reads the window's current insets, so the result reflects what the activity applied
        // during setup.
        return activity.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars());
    }
}
