/*
 * Off by default: d drops messages until setDebug(true) is called, and the flag is shared by every
 * caller.
 */
package com.bradalin.utils;

import android.util.Log;

/**
 * Debug log switch: messages reach Android's log only while debug is on.
 */
public class LogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
