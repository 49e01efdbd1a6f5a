/*
 * Wraps the MoPub SDK behind one shared instance that the app reaches through getInstance. The app
 * calls init to start rewarded video and register its two listeners, forwards its Activity
 * lifecycle calls, then loads, checks and shows ads by ad unit id. Interstitials are kept in a map
 * keyed by that id, while rewarded videos go through MoPub's own static API. Each SDK callback is
 * logged and passed to the matching app listener if one is set. Load failures, dismissals and
 * closes start a new load.
 */
package com.calvatro.adsproxylib;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calvatro.adsproxylib.interfaces.BFInterstitialAdListener;
import com.calvatro.adsproxylib.interfaces.BFRewardVideoListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BFAdsProxy implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener {

    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * same maps and listeners.
     */
    private static BFAdsProxy instance = new BFAdsProxy();
    private static String TAG = "BFAdsProxy";

    private HashMap<String, MoPubInterstitial> mMoPubInterstitialMap = new HashMap<>();
    private HashMap<String, MoPubRewardedVideos> mMoPubRewardedVideoMap = new HashMap<>();
    private BFRewardVideoListener mBFRewardVideoListener;
    private BFInterstitialAdListener mBFInterstitialAdListener;

    public static BFAdsProxy getInstance() {
        return instance;
    }

    /**
     * Call this before any rewarded video load or show, since it initializes MoPub rewarded video
     * and makes this object its listener. Calling it again replaces both app listeners. A null
     * listener is allowed; its events are then only logged.
     */
    public void init(Activity activity, final BFInterstitialAdListener interstitialAdListener, final BFRewardVideoListener rewardVideoListener) {

        MoPubRewardedVideos.initializeRewardedVideo(activity);
        MoPubRewardedVideos.setRewardedVideoListener(this);

        mBFRewardVideoListener = rewardVideoListener;
        mBFInterstitialAdListener = interstitialAdListener;
    }

    public void onCreate(Activity activity) {
        MoPub.onCreate(activity);
    }

    public void onRestart(Activity activity) {
        MoPub.onStart(activity);
    }

    public void onResume(Activity activity) {
        MoPub.onResume(activity);
    }

    public void onPause(Activity activity) {
        MoPub.onPause(activity);
    }

    public void onStop(Activity activity) {
        MoPub.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        MoPub.onDestroy(activity);
        // Interstitials bound to this Activity are destroyed and dropped, so a later load makes new ones.
        for (Iterator<MoPubInterstitial> it = mMoPubInterstitialMap.values().iterator(); it.hasNext(); ) {
            MoPubInterstitial interstitial = it.next();
            if (interstitial.getActivity() == activity) {
                interstitial.destroy();
                it.remove();
            }
        }
    }

    /*
     ** Load ads
     */
    public void loadInterstitialAd(Activity activity, String adUnitId) {

        // Null, empty or all-space ids such as "  " are ignored. The check uses the trimmed id,
        // but the map key and keywords keep the id exactly as given.
        if (adUnitId == null || TextUtils.equals(adUnitId.trim(), "")) {
            return;
        }

        MoPubInterstitial mopubInterstitial;

        // One MoPubInterstitial per ad unit id, reused on later loads, so the Activity passed on
        // the first call stays bound to it until that Activity is destroyed.
        if (mMoPubInterstitialMap.containsKey(adUnitId)) {
            mopubInterstitial = mMoPubInterstitialMap.get(adUnitId);

        } else {
            mopubInterstitial = new MoPubInterstitial(activity, adUnitId);
            // Storing the ad unit id as keywords lets each callback recover it through
            // getKeywords, and that value is the id handed to the app listener.
            mopubInterstitial.setKeywords(adUnitId);
            mopubInterstitial.setInterstitialAdListener(this);
            mMoPubInterstitialMap.put(adUnitId, mopubInterstitial);
        }

        if (mopubInterstitial != null) {
            mopubInterstitial.load();
        }
    }

    public void loadVideoAd(String adUnitId) {

        // Unlike the interstitial check, the id is not trimmed, so an id made of spaces still
        // reaches MoPub.
        if (adUnitId == null || TextUtils.equals(adUnitId, "")) {
            return;
        }

        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    /*
     ** Show ads. Before you show the ad, make sure the ad is loaded
     */
    public void showInterstitialAd(String adUnitId) {
        // Does nothing for an id that was never loaded or was dropped in onDestroy. Readiness is
        // not checked here, so callers should ask isInterstitialAdLoaded first.
        MoPubInterstitial mopubInterstitial = mMoPubInterstitialMap.get(adUnitId);
        if (mopubInterstitial != null) {
            mopubInterstitial.show();
        }
    }

    public void showVideoAd(String adUnitId) {
        // Readiness is not checked here either; callers should ask isRewardVideoLoaded first.
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }

    /*
     ** check ads status
     */
    public boolean isInterstitialAdLoaded(String adUnitId) {

        MoPubInterstitial mopubInterstitial = mMoPubInterstitialMap.get(adUnitId);
        // False when no interstitial exists for the id; otherwise the SDK's own readiness flag.
        return mopubInterstitial == null ? false : mopubInterstitial.isReady();

    }

    public boolean isRewardVideoLoaded(String adUnitId) {
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    private void log(String message) {
        // Every message is logged at error level, including routine events.
        Log.e(TAG, message);
    }

    /*
     ** Interstitial
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        log("onInterstitialLoaded");
        if (mBFInterstitialAdListener != null) {
            mBFInterstitialAdListener.onInterstitialLoaded(interstitial.getKeywords());
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        log("onInterstitialFailed, ErrorCode: " + errorCode);
        // The retry finds the same map entry, because the keywords equal the key. It starts before
        // the app listener is told, so each failure triggers a fresh load at once.
        loadInterstitialAd(interstitial.getActivity(), interstitial.getKeywords());
        if (mBFInterstitialAdListener != null) {
            mBFInterstitialAdListener.onInterstitialFailed(interstitial.getKeywords(), errorCode.toString());
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        log("onInterstitialShown");
        if (mBFInterstitialAdListener != null) {
            mBFInterstitialAdListener.onInterstitialShown(interstitial.getKeywords());
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        log("onInterstitialClicked");
        if (mBFInterstitialAdListener != null) {
            mBFInterstitialAdListener.onInterstitialClicked(interstitial.getKeywords());
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        log("onInterstitialDismissed");
        // Preloads the next ad for the same unit as soon as the shown one is dismissed.
        loadInterstitialAd(interstitial.getActivity(), interstitial.getKeywords());
        if (mBFInterstitialAdListener != null) {
            mBFInterstitialAdListener.onInterstitialDismissed(interstitial.getKeywords());
        }
    }

    /*
     ** RewardedVideo
     */
    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        log("onRewardedVideoLoadSuccess");
        if (mBFRewardVideoListener != null) {
            mBFRewardVideoListener.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        log("onRewardedVideoLoadFailure");
        // Rewarded load failures also retry at once, before the app listener is told.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        if (mBFRewardVideoListener != null) {
            mBFRewardVideoListener.onRewardedVideoLoadFailure(adUnitId, errorCode.toString());
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        log("onRewardedVideoStarted");
        if (mBFRewardVideoListener != null) {
            mBFRewardVideoListener.onRewardedVideoStarted(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // Unlike load failures and closes, playback errors start no reload.
        log("onRewardedVideoPlaybackError");
        if (mBFRewardVideoListener != null) {
            mBFRewardVideoListener.onRewardedVideoPlaybackError(adUnitId, errorCode.toString());
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        log("onRewardedVideoClosed");
        // Starts loading the next rewarded video for this unit once the current one closes.
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        if (mBFRewardVideoListener != null) {
            mBFRewardVideoListener.onRewardedVideoClosed(adUnitId);
        }
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward moPubReward) {
        log("onRewardedVideoCompleted");
        // The app listener receives the completed ad unit ids, joined by commas, and no reward data.
        for (String id : adUnitIds) {
            log("onRewardedVideoCompleted, id: " + id);
        }
        if (mBFRewardVideoListener != null) {
            mBFRewardVideoListener.onRewardedVideoCompleted(TextUtils.join(",", adUnitIds));
        }
    }
}
