/*
 * Keeps one flag in the calvatro_fbsdk preferences: it reads true until dontNeedCollectInfo stores
 * false, and apply writes that value in the background. The preferences come from FacebookSdk's
 * application context, so the Facebook SDK has to be initialized before either call.
 */
package com.calvatro.fbsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;

/**
 * Whether the player's Facebook info still has to be collected, kept across restarts.
 */
public class DataHelper {

    private static final String PREFS = "calvatro_fbsdk";
    private static final String NEED_COLLECT_INFO = "need_collect_info";

    public static boolean needCollectInfo() {
        return prefs().getBoolean(NEED_COLLECT_INFO, true);
    }

    public static void dontNeedCollectInfo() {
        prefs().edit().putBoolean(NEED_COLLECT_INFO, false).apply();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
