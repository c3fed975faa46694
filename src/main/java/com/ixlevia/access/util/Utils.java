/*
 * Two static helpers. One reports whether the app may post notifications. The other finds a
 * package's launcher activity among all CATEGORY_LAUNCHER activities and starts it, returning
 * false instead of throwing when none is found or the launch fails.
 */
package com.ixlevia.access.util;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class Utils {

    /**
     * Judge whether the user allowed to show notification
     *
     * @param context
     * @return
     */
    public static boolean isNotificationEnabled(Context context) {
        // From KitKat on, the answer comes from NotificationManagerCompat. The reflective
        // AppOpsManager path below runs only on older versions and returns false if any lookup
        // fails.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class,
                    int.class, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            result = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Launches the launcher activity of the given package.
     *
     * @param context
     * @param packageName
     */
    public static boolean openPackage(Context context, String packageName) {
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (context != null && intent != null) {
            // Any Throwable from startActivity, such as ActivityNotFoundException or
            // SecurityException, becomes false.
            try {
                context.startActivity(intent);
                return true;
            } catch (Throwable e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Takes the first launcher activity whose package matches, or returns null when none matches.
     * NEW_TASK lets a non-Activity context start it, and RESET_TASK_IF_NEEDED opens an existing
     * task as the launcher would.
     */
    private static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);

        String mainAct = null;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        mainIntent.setComponent(new ComponentName(packageName, mainAct));
        return mainIntent;
    }
}
