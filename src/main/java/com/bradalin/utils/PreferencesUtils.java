/*
 * Every call opens the same private preferences file, so values such as the account manager's user
 * id and tokens can be read back through any context given.
 */
package com.bradalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradalin.common.ACConfiguration;

/**
 * The SDK's own SharedPreferences, kept in the file named ACConfiguration.KEY_HEAD.
 */
public class PreferencesUtils {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(ACConfiguration.KEY_HEAD, Context.MODE_PRIVATE);
    }

    /**
     * Absent keys give 0, the value isLogin treats as no user.
     */
    public static long getLong(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // afterwards already sees the new value.
        preferences(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String... keys) {
        // All removals go into one edit, so they are applied together.
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
