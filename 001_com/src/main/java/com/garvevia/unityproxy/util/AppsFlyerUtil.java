/*
 * Starts AppsFlyer tracking with the application context and the dev key, and asks the library for
 * an invite link, which arrives later through the listener and is written to the log under the
 * AppsFlyerUtil tag.
 */
package com.garvevia.unityproxy.util;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

/**
 * AppsFlyer attribution for the app, and this install's promotional link.
 */
public class AppsFlyerUtil {

    private static final String TAG = "AppsFlyerUtil";

    public static void init(Activity activity, String devKey) {
        AppsFlyerLib.getInstance().startTracking(activity.getApplicationContext(), devKey);
    }

    public static void getPromotionalLink(Activity activity) {
        AppsFlyerLib.getInstance().generateInviteLink(activity, new AppsFlyerLib.LinkListener() {
            @Override
            public void onLink(String link) {
                Log.e(TAG, "promotional link: " + link);
            }
        });
    }
}
