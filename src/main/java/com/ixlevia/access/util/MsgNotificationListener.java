package com.ixlevia.access.util;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ixlevia.access.floatwindow.MsgShowerView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Counts the WeWork message notifications on the status bar for MsgShowerView: the number of
 * messages, the number of distinct senders and the post time of the oldest one. A new message
 * that changes them shows the overlay for a moment.
 */
public class MsgNotificationListener extends NotificationListenerService {
    private static final String WEWORK = "com.tencent.wework";

    private final Map<String, StatusBarNotification> mMessages = new LinkedHashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (WEWORK.equals(sbn.getPackageName())) {
            mMessages.put(sbn.getKey(), sbn);
            if (update()) {
                MsgShowerView.getInstance().showView(true);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (mMessages.remove(sbn.getKey()) != null) {
            update();
        }
    }

    /**
     * Stores the counts; true when they changed.
     */
    private boolean update() {
        Set<String> senders = new HashSet<>();
        long oldest = 0;
        for (StatusBarNotification sbn : mMessages.values()) {
            senders.add(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
            if (oldest == 0 || sbn.getPostTime() < oldest) {
                oldest = sbn.getPostTime();
            }
        }
        int count = mMessages.size();
        boolean changed = count != SPHelperImpl.getInt("msg_data_count", 0)
                || senders.size() != SPHelperImpl.getInt("msg_mate_num", 0);
        SPHelperImpl.save("msg_data_count", count);
        SPHelperImpl.save("msg_mate_num", senders.size());
        SPHelperImpl.save("msg_notify_time", oldest);
        LogHelper.d("wework messages: " + count + " from " + senders.size());
        return changed;
    }
}
