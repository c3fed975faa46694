/*
 * Adds a colored view, sized to the system status bar, at the top of a given layout and sets the
 * window's translucent-status flag. On MIUI it also switches the status bar icons between light
 * and dark by reflecting on MIUI-only window methods. Nothing is done below KitKat, where
 * translucent status is not available.
 */
package com.ixlevia.access.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarCompat {

    /**
     * viewGroup should accept FrameLayout params, since the added view carries
     * FrameLayout.LayoutParams with TOP gravity; colorId is a color resource used as its
     * background.
     */
    public static void setupStatusBarView(Activity activity, ViewGroup viewGroup, boolean translucent, int colorId) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            if (OSHelper.isMIUI()) {
                // MIUI OS
                boolean darkmode = colorId == android.R.color.white;
                // This replaces all other system UI visibility flags on the decor view, and the
                // flag takes effect only from API 23.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                MIUISetStatusBarLightMode(activity.getWindow(), darkmode);
            }

            // With translucent on, content draws under the status bar, and the view added below
            // covers that area.
            setTranslucentStatus(activity.getWindow(), translucent);
            View statusBarView = new View(activity);
            int statusBarHeight = 0;
            // status_bar_height is looked up by name in framework resources; if it is absent the
            // height stays 0 and the view takes no space.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundResource(colorId);
            statusBarView.setVisibility(View.VISIBLE);
            viewGroup.addView(statusBarView);
        }
    }

    /**
     * 设置状态栏透明
     */
    public static void setTranslucentStatus(Window window, boolean on) {
        // Only the FLAG_TRANSLUCENT_STATUS bit changes and other window flags are kept;
        // setAttributes applies the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            if (on) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 设置MIUI黑色文字
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    @SuppressWarnings("rawtypes")
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        // true only when the MIUI class, its field and the setExtraFlags method all resolve and
        // the call succeeds; elsewhere the reflection throws and false is returned.
        boolean result = false;

        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if(dark){
                    extraFlagField.invoke(window,darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                }else{
                    // setExtraFlags takes a value and a mask. Value 0 with the dark flag as mask
                    // clears that bit, while passing the flag as both value and mask sets it.
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result=true;

            } catch (Exception e) {

            }
        }
        return result;
    }
}
