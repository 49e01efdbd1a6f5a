package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: keeps the application context.
 */
public class FacebookSdk {

    private static Context sApplicationContext;

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
