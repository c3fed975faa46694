/*
 * Activity that shows whether three permissions are granted (overlay, accessibility service and
 * notification listener) and sends the user to each system settings page. setView reads the three
 * states and toggles each pair of no/yes rows, and onResume re-runs it whenever the user returns
 * from settings. Once all three are granted it returns RESULT_OK and closes. The one-key button
 * arms one flag per permission, and goSetting, called from that click and again from each
 * onResume, opens the next missing permission's page and clears its flag, so each page is opened
 * at most once per one-key run.
 */
package com.ixlevia.access.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.RomUtils;
import com.ixlevia.access.R;
import com.ixlevia.access.autoaccess.AccessibilityUtils;
import com.ixlevia.access.ui.BaseActivity;
import com.ixlevia.access.ui.SettingActivity;
import com.ixlevia.access.util.MsgListenerUtil;

public class AuthDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each permission has a no row, clickable to open its settings, and a yes row shown once
     * granted; only the no rows get click listeners.
     */
    private LinearLayout auth_close_ll, auth_float_no_ll, auth_float_yes_ll
            , auth_support_no_ll, auth_support_yes_ll, auth_message_no_ll, auth_message_yes_ll;
    private TextView auth_open_tv;
    private Context mContext;
    /**
     * Last read grant states, refreshed by setView.
     */
    private boolean isAuthFloat = false, isAuthSupport = false, isAuthMessage = false;
    /**
     * isOneKeyOpen marks that the one-key flow is running; the isGoto flags mark which permissions
     * it still may open.
     */
    private boolean isOneKeyOpen, isGotoAuthFloat, isGotoAuthSupport, isGotoAutoNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth_layout);
        initView();
    }

    private void initView() {
        auth_close_ll = findViewById(R.id.auth_close_ll);
        auth_open_tv = findViewById(R.id.auth_open_tv);
        auth_float_no_ll = findViewById(R.id.auth_float_no_ll);
        auth_float_yes_ll = findViewById(R.id.auth_float_yes_ll);
        auth_support_no_ll = findViewById(R.id.auth_support_no_ll);
        auth_support_yes_ll = findViewById(R.id.auth_support_yes_ll);
        auth_message_no_ll = findViewById(R.id.auth_message_no_ll);
        auth_message_yes_ll = findViewById(R.id.auth_message_yes_ll);

        auth_float_no_ll.setOnClickListener(this);
        auth_support_no_ll.setOnClickListener(this);
        auth_message_no_ll.setOnClickListener(this);
        auth_close_ll.setOnClickListener(this);
        auth_open_tv.setOnClickListener(this);

        setView();
    }

    /**
     * Reads the three states fresh from the system on each call, so a grant made in settings shows
     * up when the activity resumes.
     */
    private void setView() {
        //悬浮
        isAuthFloat = SettingActivity.isFloatPermissOpen(this);
        if (isAuthFloat) {
            auth_float_no_ll.setVisibility(View.GONE);
            auth_float_yes_ll.setVisibility(View.VISIBLE);
        } else {
            auth_float_no_ll.setVisibility(View.VISIBLE);
            auth_float_yes_ll.setVisibility(View.GONE);
        }
        //辅助功能
        isAuthSupport = AccessibilityUtils.isAccessibilityServiceEnabled(this);
        if (isAuthSupport) {
            auth_support_no_ll.setVisibility(View.GONE);
            auth_support_yes_ll.setVisibility(View.VISIBLE);
        } else {
            auth_support_no_ll.setVisibility(View.VISIBLE);
            auth_support_yes_ll.setVisibility(View.GONE);
        }
        //消息监听
        isAuthMessage = MsgListenerUtil.notificationListenerEnable(this);
        if (isAuthMessage) {
            auth_message_no_ll.setVisibility(View.GONE);
            auth_message_yes_ll.setVisibility(View.VISIBLE);
        } else {
            auth_message_no_ll.setVisibility(View.VISIBLE);
            auth_message_yes_ll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setView();

        // All granted ends the dialog with RESULT_OK; otherwise, during the one-key flow, the next
        // missing permission's page is opened.
        if (isAuthFloat && isAuthSupport && isAuthMessage) {
            setResult(RESULT_OK);
            finish();
        } else if (isOneKeyOpen) {
            goSetting();
        }
    }

    /**
     * Opens at most one settings page per call, checking float, then accessibility, then
     * notification access. A branch fires only if that permission is missing and its flag is still
     * set, and it clears the flag first, so if the user returns without granting it, the next
     * onResume moves on to the next permission instead of reopening the same page. Example: float
     * granted, accessibility missing, so the first branch is skipped and the accessibility page
     * opens.
     */
    private void goSetting() {
        if (!isAuthFloat && isGotoAuthFloat) {
            isGotoAuthFloat = false;
            SettingActivity.openFloatPermission(auth_float_no_ll);
        } else if (!isAuthSupport && isGotoAuthSupport) {
            isGotoAuthSupport = false;
            // Meizu devices get an extra hint about where the toggle sits.
            String default_hint = "";
            if (RomUtils.isMeizu()) {
                default_hint = "在「无障碍」中";
            }
            Toast.makeText(getApplicationContext(), "请" + default_hint + "打开 「" + getString(R.string.app_name)
                    + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
            AccessibilityUtils.goToAccessibilitySetting(this);
        } else if (!isAuthMessage && isGotoAutoNotify) {
            isGotoAutoNotify = false;
            MsgListenerUtil.gotoNotificationAccessSetting(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_close_ll:
                finish();
                break;

            // Arms all three flags and starts the chain; later steps run from onResume.
            case R.id.auth_open_tv:
                isOneKeyOpen = true;
                isGotoAuthFloat = true;
                isGotoAuthSupport = true;
                isGotoAutoNotify = true;

                goSetting();
                break;

            case R.id.auth_float_no_ll:
                SettingActivity.openFloatPermission(view);
                break;

            case R.id.auth_support_no_ll:
                String default_hint = "";
                if (RomUtils.isMeizu()) {
                    default_hint = "在「无障碍」中";
                }
                Toast.makeText(getApplicationContext(), "请" + default_hint + "打开 「" + getString(R.string.app_name)
                        + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
                AccessibilityUtils.goToAccessibilitySetting(this);
                break;

            case R.id.auth_message_no_ll:
                MsgListenerUtil.gotoNotificationAccessSetting(view.getContext());
                break;
        }
    }
}
