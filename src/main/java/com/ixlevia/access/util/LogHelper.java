/*
 * Thin wrappers over android.util.Log. The one-argument forms log under the app-wide tag, and each
 * form passes the message through String.valueOf, so a null message is logged as the text null.
 */
package com.ixlevia.access.util;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "MaterialApp";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
