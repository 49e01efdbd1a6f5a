package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the MoPub ad SDK's rewarded videos. No ad network is reached: a load fills the
 * unit; showing a filled unit reports it started, completed and closed, as if the player watched
 * it; showing an unfilled unit reports a playback error.
 */
public class MoPubRewardedVideos {

    private static final Set<String> sLoaded = new HashSet<>();
    private static MoPubRewardedVideoListener sListener;
    private static Handler sHandler;

    public static void initializeRewardedVideo(Activity activity) {
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sLoaded.add(adUnitId);
                sListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean filled = sLoaded.remove(adUnitId);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!filled) {
                    sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                sListener.onRewardedVideoStarted(adUnitId);
                sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                sListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
