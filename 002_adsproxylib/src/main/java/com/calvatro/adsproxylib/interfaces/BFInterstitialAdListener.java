/*
 * Receives interstitial events from BFAdsProxy, each carrying the id used to load the ad.
 * onInterstitialFailed also gets the SDK error code as text.
 */
package com.calvatro.adsproxylib.interfaces;

import android.support.annotation.NonNull;

public interface BFInterstitialAdListener {

    void onInterstitialLoaded(@NonNull String adUnitId);

    void onInterstitialFailed(@NonNull String adUnitId, String error);

    void onInterstitialShown(@NonNull String adUnitId);

    void onInterstitialClicked(@NonNull String adUnitId);

    void onInterstitialDismissed(@NonNull String adUnitId);

}
