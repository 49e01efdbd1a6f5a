/*
 * Application that installs extra dex files through BetterMultiDex from attachBaseContext, before
 * onCreate runs. It also holds two package-name constants and two key constants.
 */
package com.garvevia.unityproxy;

import android.app.Application;
import android.content.Context;
import android.support.mutidex.BetterMultiDex;
import android.util.Log;

public class CookieApplication extends Application {

    public static final String SUGAR_FLURRY_KEY = "YOUR_SUGAR_FLURRY_KEY";
    public static final String COOKIE_SMASH_3_FLURRY_KEY = "YOUR_COOKIE_SMASH_3_FLURRY_KEY";

    public static final String SUGAR_PACKAGE_NAME = "com.sugarsmash.android";
    public static final String COOKIE_SMASH_3_PACKAGE_NAME = "com.cookiesmash.match";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.e("CookieApplication", "attachBaseContext");
        // Unlike MultiDexApplication, which passes the Application itself, this passes the base
        // context it received.
        BetterMultiDex.install(base);
    }
}
