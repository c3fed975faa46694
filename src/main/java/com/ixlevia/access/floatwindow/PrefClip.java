/*
 * Wraps one private SharedPreferences file, named after the app package plus "_clip", with static
 * typed getters and setters. The file is opened lazily under a class lock and cached for the
 * process. Overloads without a Context use the application context from Global, and every put
 * commits synchronously.
 */
package com.ixlevia.access.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlevia.access.util.Global;

public class PrefClip {
    public final static String UUID = "UUID";

    public static final String FLOAT_VIEW_PORT_X = "float_view_port_x";
    public static final String FLOAT_VIEW_PORT_Y = "float_view_port_y";

    public static final String FLOAT_VIEW_LAND_X = "float_view_land_x";
    public static final String FLOAT_VIEW_LAND_Y = "float_view_land_Y";


    /**
     * Cached after the first open, so the Context passed to later calls does not change which file
     * is used.
     */
    private static SharedPreferences mInstance = null;

    private static SharedPreferences getInstance(Context context){
        if (mInstance == null) {
            synchronized(PrefClip.class){
                if (mInstance == null) {
                    mInstance = context.getSharedPreferences(context.getPackageName()+"_clip", Context.MODE_PRIVATE);
                }
            }
        }

        return mInstance;
    }

    private static SharedPreferences get(Context context){

        return getInstance(context);
    }

    /**
     * A missing key reads as 0.
     */
    public static long getLong(String key) {
        return get(Global.getInstance()).getLong(key, 0);
    }

    /**
     * commit writes on the calling thread and blocks until the write finishes; its success result
     * is dropped.
     */
    public static void putLong(String key, long value) {
        get(Global.getInstance()).edit().putLong(key, value).commit();
    }

    /**
     * A missing key reads as null.
     */
    public static String getString(String key) {
        return get(Global.getInstance()).getString(key, null);
    }

    public static void putString(String key, String value) {
        get(Global.getInstance()).edit().putString(key, value).commit();
    }

    /**
     * A missing float reads as 100, not 0.
     */
    public static float getFloat(Context context,String key) {
        return get(context).getFloat(key, 100);
    }

    public static void putFloat(Context context,String key, float value) {
        get(context).edit().putFloat(key, value).commit();
    }

    public static int getInt(String key) {
        return getInt(Global.getInstance(),key,0);
    }

    public static int getInt(String key,int defVal) {
        return getInt(Global.getInstance(),key,defVal);
    }

    public static void putInt( String key, int value) {
        get(Global.getInstance()).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context,String key) {
        return getInt(context,key,0);
    }

    /**
     * Every int getter ends here, with 0 as the default unless a default is given.
     */
    public static int getInt(Context context,String key,int defVal) {
        return get(context).getInt(key,defVal);
    }

    public static void putInt(Context context,String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }
}
