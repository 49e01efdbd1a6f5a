package com.garvevia.unityproxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not part of the test run: Android (Robolectric) starts the app, with the
 * billing stand-in bound as the device would, then the calls come as the game's script makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CookieActivity activity = Host.start(true);
        Host.idleUntil(() -> Host.logged("BFGooglePayManager", "removeAds == null"));

        activity.loadInterstitialAd("unit-a");
        Host.idle();
        activity.showInterstitialAd("Ads", "OnInterstitial", "unit-a");
        Host.idle();
        activity.laodRewardVideo("unit-v");
        Host.idle();
        activity.showRewardVideo("Ads", "OnReward", "unit-v");
        Host.idle();
        activity.purchase("hints_10", "0.99", "Shop", "OnBought", "OnNotBought");
        Host.idle();
    }
}
