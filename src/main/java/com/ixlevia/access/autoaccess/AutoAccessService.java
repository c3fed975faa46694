/*
 * Accessibility service that shows the welcome overlay as soon as the system connects it. After
 * that it passes the package and class of each newly shown window to both the message and welcome
 * overlays.
 */
package com.ixlevia.access.autoaccess;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.ixlevia.access.floatwindow.MsgShowerView;
import com.ixlevia.access.floatwindow.WelcomeShowerView;
import com.ixlevia.access.util.LogHelper;

/**
 * Greets the user when the service is switched on, and tells the overlays which WeWork screen is
 * in front.
 */
public class AutoAccessService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        WelcomeShowerView.getInstance().showView(true);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes mark a new screen in front; events without a package or class
        // name are dropped before toString is called on them.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null || event.getClassName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        String className = event.getClassName().toString();
        // Both overlays get the same pair, the message overlay first.
        MsgShowerView.getInstance().setComponent(packageName, className);
        WelcomeShowerView.getInstance().setComponent(packageName, className);
    }

    @Override
    public void onInterrupt() {
        LogHelper.w("AutoAccessService interrupted");
    }
}
