/*
 * Reads and writes single values in the private "settings" preferences file, with one put and one
 * get overload per type. The overload is picked by the static type of the value or default, which
 * is why a null default must be cast to String. Each put opens its own editor and calls apply(),
 * so get sees the value at once while the disk write happens in the background.
 */
package com.miterix.binoculars35x.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings kept in the app's shared preferences. */
public final class Preferences {
    private static final String NAME = "settings";

    private Preferences() {
    }

    private static SharedPreferences preferences(Context context) {
        // The platform keeps one instance per file name, so repeated calls return the same object.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        // A null value removes the key, after which get returns the default.
        preferences(context).edit().putString(key, value).apply();
    }

    public static float get(Context context, String key, float defaultValue) {
        return preferences(context).getFloat(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        // A key saved under another type makes the get throw ClassCastException.
        return preferences(context).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }
}
