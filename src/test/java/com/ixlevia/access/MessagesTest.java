/*
 * Feeds notifications straight into MsgNotificationListener and checks the counters it saves
 * through SPHelperImpl and the overlay MsgShowerView shows. One test walks one sequence: counting
 * by sender, ignoring another package, hiding after three seconds, the open and close buttons, and
 * clearing once the notifications are removed. Each step depends on the state the earlier steps
 * left.
 */
package com.ixlevia.access;

import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.ixlevia.access.floatwindow.MsgShowerView;
import com.ixlevia.access.util.MsgNotificationListener;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: WeWork's message notifications counted by the listener and shown by the message
 * overlay.
 */
public class MessagesTest extends AppTest {

    /**
     * Builds a posted notification whose title is the sender; package and id identify it, and
     * postTime sets when it counts as received.
     */
    private static StatusBarNotification message(String pkg, int id, String sender, long postTime) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setContentTitle(sender).setContentText("你好").build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification, Process.myUserHandle(), null, postTime);
    }

    @Test
    public void weworkMessagesAreCountedAndShown() throws Exception {
        installWeWork();

        MsgNotificationListener listener = Robolectric.buildService(MsgNotificationListener.class).create().get();
        long now = System.currentTimeMillis();
        // The first message is 75 minutes old, so the tip worked out from the earliest time reads
        // "75分钟内".
        listener.onNotificationPosted(message("com.tencent.wework", 1, "张三", now - 75 * 60000));
        shadowOf(Looper.getMainLooper()).idle();
        // A second message from the same sender leaves the sender count at "1".
        listener.onNotificationPosted(message("com.tencent.wework", 2, "张三", now - 60000));
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertEquals("1", ((TextView) overlay.findViewById(R.id.mention_mate_number)).getText().toString());

        listener.onNotificationPosted(message("com.tencent.wework", 3, "李四", now));
        // This one is posted from another package, so neither counter includes it: 3 messages from
        // 2 senders.
        listener.onNotificationPosted(message("com.tencent.mm", 4, "王五", now));
        assertEquals(3, SPHelperImpl.getInt("msg_data_count", 0));
        assertEquals(2, SPHelperImpl.getInt("msg_mate_num", 0));
        // The stored time stays that of the earliest message, not the latest.
        assertEquals(now - 75 * 60000, SPHelperImpl.getLong("msg_notify_time", 0));
        assertEquals("2", ((TextView) overlay.findViewById(R.id.mention_mate_number)).getText().toString());
        assertEquals("3", ((TextView) overlay.findViewById(R.id.mention_msg_number)).getText().toString());
        assertEquals("75分钟内", ((TextView) overlay.findViewById(R.id.mention_tips_tv)).getText().toString());
        // Advancing the clock three seconds hides the overlay without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, overlays().size());

        MsgShowerView.getInstance().showView(false);
        shadowOf(Looper.getMainLooper()).idle();
        overlay.findViewById(R.id.mention_qywx_ll).performClick();
        assertEquals(0, overlays().size());
        assertEquals(WEWORK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        MsgShowerView.getInstance().showView(false);
        shadowOf(Looper.getMainLooper()).idle();
        overlays().get(0).findViewById(R.id.mention_close).performClick();
        assertEquals(0, overlays().size());

        for (int id = 1; id <= 3; id++) {
            listener.onNotificationRemoved(message("com.tencent.wework", id, "", 0));
        }
        // The -1 default tells a stored 0 apart from a missing key. The removal notifications
        // match only by package and id, with an empty sender and zero time, yet still clear the
        // count.
        assertEquals(0, SPHelperImpl.getInt("msg_data_count", -1));
        MsgShowerView.getInstance().showView(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, overlays().size());
    }
}
