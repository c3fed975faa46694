/*
 * Starts the accessibility service and calls its connect callback directly. It checks that a
 * welcome overlay stays up for roughly three seconds and then disappears. It then sends a window
 * change from WeWork and checks that both overlay singletons record the activity class.
 */
package com.ixlevia.access.autoaccess;

import android.os.Looper;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import com.ixlevia.access.AppTest;
import com.ixlevia.access.floatwindow.MsgShowerView;
import com.ixlevia.access.floatwindow.WelcomeShowerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the welcome overlay when the accessibility service connects, and the window changes it
 * passes on.
 */
public class WelcomeTest extends AppTest {

    @Test
    public void theServiceGreetsForThreeSecondsAndPassesOnWindowChanges() {
        AutoAccessService service = Robolectric.buildService(AutoAccessService.class).create().get();
        // The uptime clock is read before connecting, so the later wait is measured from the
        // moment the overlay was requested.
        long shown = SystemClock.uptimeMillis();
        service.onServiceConnected();
        // Running the main looper lets the posted overlay show before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlays().size());
        // Advances the clock to 2900 ms after the connect call, so the overlay must still be up
        // just before the three-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 2900 - SystemClock.uptimeMillis()));
        assertEquals(1, overlays().size());
        // 200 ms more reaches about 3100 ms, past three seconds, by which point the overlay must
        // be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, overlays().size());

        // A window state change naming WeWork's message list is the event the service must hand
        // on.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.tencent.wework");
        event.setClassName("com.tencent.wework.msg.controller.MessageListActivity");
        service.onAccessibilityEvent(event);
        assertEquals("com.tencent.wework.msg.controller.MessageListActivity", MsgShowerView.getInstance().getLastestActivity());
        assertEquals("com.tencent.wework.msg.controller.MessageListActivity", WelcomeShowerView.getInstance().getLastestActivity());
    }
}
