/*
 * Wraps Android SharedPreferences for the app. A static context is taken from Global when the
 * class loads, and each access retries it while it is still null; that context opens either the
 * shared main file or a named file, and typed static methods write or read one key at a time.
 * Writes go through an Editor and commit synchronously; the save methods are synchronized, while
 * reads, contains, remove and clear are not. When no context is available, each method falls back
 * to a no-op, the default value, false or null.
 */
package com.ixlevia.access.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPref helper implements
 */

public class SPHelperImpl {
    /**
     * Cached context; it may be null when the class loads, so each getSP call asks
     * Global.getInstance again before giving up.
     */
    private static Context mContext = Global.getInstance();

    public static final String TYPE_STRING = "string";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_INT = "int";
    public static final String TYPE_LONG = "long";
    public static final String TYPE_FLOAT = "float";

    public static final String MAINSPNAME = "material_config";

    /**
     * The key argument does not pick the file; every call opens the same MAINSPNAME file, or
     * returns null while no context exists.
     */
    private static SharedPreferences getSP(String key) {
        if (mContext == null) {
            mContext = Global.getInstance();
        }
        if (mContext == null) {
            return null;
        }
        // Private on every version, so no other app reads the stored values.
        return mContext.getSharedPreferences(MAINSPNAME, Context.MODE_PRIVATE);
    }

    /**
     * Same null handling as the single-file variant, but it opens the file named by spName, so the
     * caller chooses where the key lives.
     */
    private static SharedPreferences getSP(String spName, String key) {
        if (mContext == null) {
            mContext = Global.getInstance();
        }
        if (mContext == null) {
            return null;
        }
        return mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The value's runtime type picks the Editor call. A value that matches none of the checked
     * types, such as a Double, leaves the editor empty, and commit then writes nothing. Example:
     * save("count", 3) autoboxes 3 to Integer and stores it through putInt.
     */
    public static synchronized <T> void save(String key, T value) {

        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }

        if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }

        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // The cast is unchecked, so a Set with non-String elements is handed to putStringSet as it
        // is.
        if (value instanceof java.util.Set) {
            editor.putStringSet(key, (java.util.Set<String>) value);
        }

        // a null value removes the key
        if (value == null) {
            editor.putString(key, null);
        }

        // commit writes on the calling thread before returning, and its boolean result is
        // discarded.
        editor.commit();
    }

    /**
     * save value to custom sp file
     *
     * @param key
     * @param value
     * @param spName sp file name
     */
    public static synchronized <T> void save(String spName, String key, T value) {

        // Unlike the main-file save, this variant has no null branch, so a null value matches no
        // check and nothing is stored.
        SharedPreferences sp = getSP(spName, key);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }

        if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }

        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        if (value instanceof java.util.Set) {
            editor.putStringSet(key, (java.util.Set<String>) value);
        }

        editor.commit();
    }

    /**
     * Returns the stored value as text, with dataType compared case-insensitively to the TYPE_
     * constants. It returns null when the key is absent from the main file or the type is unknown.
     * Example: a stored int 5 with dataType "INT" gives "5", and a stored boolean gives "true" or
     * "false". A null dataType makes equalsIgnoreCase throw.
     */
    public static String get(String key,  String dataType) {
        // Checking contains first makes a missing key return null instead of the fallback 0 or
        // false used below. If the stored type differs from dataType, SharedPreferences throws
        // ClassCastException.
        boolean contains = contains(key);
        if (!contains) {
            return null;
        }
        if (dataType.equalsIgnoreCase(TYPE_STRING)) {
            String value = getString(key, null);
            return value;
        } else if (dataType.equalsIgnoreCase(TYPE_BOOLEAN)) {
            boolean value = getBoolean(key, false);
            return value + "";
        } else if (dataType.equalsIgnoreCase(TYPE_INT)) {
            int value = getInt(key, 0);
            return value + "";
        } else if (dataType.equalsIgnoreCase(TYPE_LONG)) {
            long value = getLong(key, 0);
            return value + "";
        } else if (dataType.equalsIgnoreCase(TYPE_FLOAT)) {
            float value = getFloat(key, 0);
            return value + "";
        }
        return null;
    }

    /**
     * defValue is returned both when the key is missing and when no context is available.
     */
    public static String getString(String key, String defValue) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    /**
     * Named-file variant of getString, with the same fallback to defValue.
     */
    public static String getString(String spName, String key, String defValue) {
        SharedPreferences sp = getSP(spName, key);
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return defValue;
        }
        return sp.getInt(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return defValue;
        }
        return sp.getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String spName, String key, boolean defValue) {
        SharedPreferences sp = getSP(spName, key);
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    public static long getLong(String spName, String key, long defValue) {
        SharedPreferences sp = getSP(spName, key);
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    /**
     * SharedPreferences requires that the returned set not be modified by the caller.
     */
    public static Set<String> getStringSet(String key, Set<String> defValue) {
        SharedPreferences
                sp = getSP(key);
        if (sp == null) {
            return defValue;
        }
        return sp.getStringSet(key, defValue);
    }

    /**
     * Returns false both for a missing key and when no context is available, so callers cannot
     * tell these apart.
     */
    public static boolean contains(String key) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return false;
        }
        return sp.contains(key);
    }


    /**
     * Removes the key from the main file only; keys saved to named files are untouched.
     */
    public static void remove(String key) {
        SharedPreferences sp = getSP(key);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        editor.remove(key);

        editor.commit();
    }

    public static void clear() {
        // Passing null works because getSP does not use its key argument; clear wipes every key in
        // the main file only.
        SharedPreferences sp = getSP(null);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();

        editor.clear();
        editor.commit();
    }

}
