package com.mopub.common;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the MoPub ad SDK's lifecycle hooks: logs each call, as no ad network is reached.
 */
public class MoPub {

    public static void onCreate(Activity activity) {
        log("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy", activity);
    }

    private static void log(String event, Activity activity) {
        Log.d("MoPub", event + " " + activity.getClass().getSimpleName());
    }
}
