/*
 * AppsFlyer's SDK reports installs to its servers, but this stub only logs a random id kept in
 * shared preferences and builds the link locally.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the AppsFlyer attribution SDK: keeps this install's id and makes the promotional
 * (invite) link from the dev key and that id, as no attribution service is reached.
 */
public class AppsFlyerLib {

    public interface LinkListener {
        void onLink(String link);
    }

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private String mDevKey;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void startTracking(Context context, String devKey) {
        mDevKey = devKey;
        Log.d("AppsFlyer", "tracking install " + getInstallId(context));
    }

    public void generateInviteLink(Context context, final LinkListener listener) {
        final String link = "https://invite.appsflyer.example/" + mDevKey + "?af_uid=" + getInstallId(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLink(link);
            }
        });
    }

    private String getInstallId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String id = preferences.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
