/*
 * STAND-IN for the maker's analytics service, which can't be had here. It sends nothing anywhere:
 * each tracked event is only written to Android's log under the tag "Inspire".
 */
package com.bradalin.inspire.clientservice;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Inspire {
    private static Inspire instance;

    public static synchronized Inspire getInstance(Context context) {
        if (instance == null) {
            instance = new Inspire();
        }
        return instance;
    }

    public void track(String event, JSONObject properties) {
        Log.i("Inspire", event + " " + properties);
    }
}
