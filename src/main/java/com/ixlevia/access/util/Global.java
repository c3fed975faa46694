package com.ixlevia.access.util;

import android.content.Context;

public class Global {
    /**
     * Set by the share paths while a share into WeWork is under way.
     */
    public static boolean mIsPosting;
    /**
     * True while the remark overlay is in use.
     */
    public static boolean remarkShowerRunning;

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The application context, or null before MaterialApp has started.
     */
    public static Context getInstance() {
        return mContext;
    }
}
