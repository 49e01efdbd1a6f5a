package com.calvatro.adsproxylib.interfaces;

import android.support.annotation.NonNull;

/**
 * Rewarded-video events; BFAdsProxy passes the ad unit id and error codes as strings.
 */
public interface BFRewardVideoListener {

    void onRewardedVideoLoadSuccess(@NonNull String adUnitId);

    void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull String errorCode);

    void onRewardedVideoStarted(@NonNull String adUnitId);

    void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull String errorCode);

    void onRewardedVideoClosed(@NonNull String adUnitId);

    /**
     * BFAdsProxy passes the completed ad unit id here; when one ad served several units, their ids
     * are joined by commas.
     */
    void onRewardedVideoCompleted(@NonNull String adUnitId);
}
