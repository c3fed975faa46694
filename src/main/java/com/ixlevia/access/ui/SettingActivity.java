/*
 * Shows, on three rows, whether overlay, accessibility and notification-listener access are
 * granted, and a tap on a row opens its system setting. The rows are refreshed in onResume, so
 * coming back from a settings screen shows the new state.
 */
package com.ixlevia.access.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixlevia.access.R;
import com.ixlevia.access.autoaccess.AccessibilityUtils;
import com.ixlevia.access.util.MsgListenerUtil;

/**
 * Shows whether overlay, accessibility and notification access are granted, and opens each
 * setting.
 */
public class SettingActivity extends BaseActivity {

    private TextView mFloatTv, mSupportTv, mNotifyTv;

    public static boolean isFloatPermissOpen(Context context) {
        // Below Android M, overlay permission is granted at install, so this reports true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openFloatPermission(View view) {
        Context context = view.getContext();
        // The package URI opens the overlay setting for this app only.
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mFloatTv = findViewById(R.id.setting_float_tv);
        mSupportTv = findViewById(R.id.setting_support_tv);
        mNotifyTv = findViewById(R.id.setting_notify_tv);
        mFloatTv.setOnClickListener(this);
        mSupportTv.setOnClickListener(this);
        mNotifyTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Refreshed here rather than in onCreate so changes made in system settings show on
        // return.
        super.onResume();
        mFloatTv.setText("悬浮窗权限：" + state(isFloatPermissOpen(this)));
        mSupportTv.setText("辅助功能（无障碍）：" + state(AccessibilityUtils.isAccessibilityServiceEnabled(this)));
        mNotifyTv.setText("通知使用权：" + state(MsgListenerUtil.notificationListenerEnable(this)));
    }

    private static String state(boolean granted) {
        return granted ? "已开启" : "未开启";
    }

    @Override
    public void onClick(View view) {
        // Each row opens its own system setting.
        switch (view.getId()) {
            case R.id.setting_float_tv:
                openFloatPermission(view);
                break;
            case R.id.setting_support_tv:
                AccessibilityUtils.goToAccessibilitySetting(this);
                break;
            case R.id.setting_notify_tv:
                MsgListenerUtil.gotoNotificationAccessSetting(this);
                break;
        }
    }
}
