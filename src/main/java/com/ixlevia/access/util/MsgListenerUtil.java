/*
 * Checks and requests notification listener access. notificationListenerEnable looks for this
 * app's package among the packages with enabled listeners, and gotoNotificationAccessSetting opens
 * the system screen where the user grants it.
 */
package com.ixlevia.access.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class MsgListenerUtil {

    /**
     * Whether the user gave this app's notification listener access.
     */
    public static boolean notificationListenerEnable(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void gotoNotificationAccessSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // NEW_TASK lets a context that is not an Activity, such as a service or the application,
        // start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
