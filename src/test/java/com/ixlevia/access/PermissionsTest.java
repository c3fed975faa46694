/*
 * Sets the overlay, accessibility and notification-listener grants through Robolectric's settings.
 * It then checks three screens against them: the home tip in MainActivity, AuthDialogActivity and
 * SettingActivity. After changing grants each test calls pause().resume() on the kept controller,
 * so each screen must re-read the grants on resume. Started settings screens are taken off the
 * queue one per click with nextSetting.
 */
package com.ixlevia.access;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixlevia.access.dialog.AuthDialogActivity;
import com.ixlevia.access.ui.MainActivity;
import com.ixlevia.access.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: what is missing of overlay, accessibility and notification access, and the way to each
 * setting. The tests grant them through the system's settings.
 */
public class PermissionsTest extends AppTest {
    /**
     * Both are flattened component names, package then slash then class, in the form the secure
     * settings list enabled services.
     */
    private static final String ACCESSIBILITY = "com.ixlevia.access/com.ixlevia.access.autoaccess.AutoAccessService";
    private static final String LISTENER = "com.ixlevia.access/com.ixlevia.access.util.MsgNotificationListener";

    private static void grant(boolean overlay, boolean accessibility, boolean notification) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowSettings.setCanDrawOverlays(overlay);
        // An empty list means nothing is enabled; the component name means this app's service is
        // on.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, accessibility ? ACCESSIBILITY : "");
        // The notification-listener list is written under its literal key name.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", notification ? LISTENER : "");
    }

    /**
     * Returns the action of the next started Intent, taking it off the queue, or null when nothing
     * was started.
     */
    private static String nextSetting(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void theHomeTipNamesWhatIsMissing() throws Exception {
        login();
        grant(false, false, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView tip = main.findViewById(R.id.auth_tip_tv);
        assertEquals(main.getString(R.string.auth_all), tip.getText().toString());
        // Each row leaves exactly one grant missing, and tips holds the message for that gap at
        // the same index; for example, row 0 lacks the overlay, so auth_float.
        boolean[][] grants = {{false, true, true}, {true, false, true}, {true, true, false}};
        int[] tips = {R.string.auth_float, R.string.auth_support, R.string.auth_notify};
        for (int i = 0; i < grants.length; i++) {
            grant(grants[i][0], grants[i][1], grants[i][2]);
            controller.pause().resume();
            assertEquals(main.getString(tips[i]), tip.getText().toString());
        }
        grant(true, true, true);
        controller.pause().resume();
        // With all three granted, the whole tip row is gone rather than left with empty text.
        assertEquals(View.GONE, main.findViewById(R.id.auth_ll).getVisibility());
    }

    @Test
    public void theDialogOpensEachMissingSettingInTurnAndClosesWhenAllAreGranted() {
        // Only the overlay is granted, so the dialog shows the overlay row as granted and the
        // other two as missing.
        grant(true, false, false);
        ActivityController<AuthDialogActivity> controller = Robolectric.buildActivity(AuthDialogActivity.class).setup();
        AuthDialogActivity dialog = controller.get();
        assertTrue(dialog.findViewById(R.id.auth_float_yes_ll).isShown());
        assertTrue(dialog.findViewById(R.id.auth_support_no_ll).isShown());
        assertTrue(dialog.findViewById(R.id.auth_message_no_ll).isShown());

        dialog.findViewById(R.id.auth_message_no_ll).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextSetting(dialog));

        // The open button starts the first missing setting, accessibility. Resuming while
        // notification access is still missing then starts the next one.
        dialog.findViewById(R.id.auth_open_tv).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextSetting(dialog));
        controller.pause().resume();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextSetting(dialog));

        // Once all three are granted, the next resume finishes the dialog with RESULT_OK.
        grant(true, true, true);
        controller.pause().resume();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void theSettingsScreenShowsAndOpensTheSame() {
        grant(false, true, false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        assertEquals("悬浮窗权限：未开启", ((TextView) setting.findViewById(R.id.setting_float_tv)).getText().toString());
        assertEquals("辅助功能（无障碍）：已开启", ((TextView) setting.findViewById(R.id.setting_support_tv)).getText().toString());

        // The overlay settings screen is opened for this package, so its Intent carries a package
        // URI.
        setting.findViewById(R.id.setting_float_tv).performClick();
        Intent overlay = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:com.ixlevia.access"), overlay.getData());
        // Accessibility is already granted here, yet its row still opens the setting.
        setting.findViewById(R.id.setting_support_tv).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextSetting(setting));
        setting.findViewById(R.id.setting_notify_tv).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextSetting(setting));

        // Resuming after all grants updates the notification label to its on state.
        grant(true, true, true);
        controller.pause().resume();
        assertEquals("通知使用权：已开启", ((TextView) setting.findViewById(R.id.setting_notify_tv)).getText().toString());
    }
}
