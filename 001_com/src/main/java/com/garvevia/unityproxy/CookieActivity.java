/*
 * Unity player activity that links native services to the game through public entry points. It
 * forwards its lifecycle events to BFAdsProxy, and it relays purchase results and social-SDK
 * results with UnitySendMessage to the object and method names passed in. The show-ad methods save
 * a reply target in fields. The listeners read that target later and send "success" when an
 * interstitial is dismissed or a rewarded video completes. It also opens the recommended-game UI
 * and FeedbackActivity.
 */
package com.garvevia.unityproxy;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calvatro.adsproxylib.BFAdsProxy;
import com.calvatro.adsproxylib.interfaces.BFInterstitialAdListener;
import com.calvatro.adsproxylib.interfaces.BFRewardVideoListener;
import com.calvatro.fbsdk.CalvatroFacebookSDK;
import com.calvatro.fbsdk.network.RequestSuccessOrNotListener;
import com.calvatro.feedbacklib.FeedbackActivity;
import com.calvatro.gameinnerads.GameInnerAds;
import com.calvatro.googlepaylib.BFGooglePayManager;
import com.calvatro.googlepaylib.util.GooglePayResultListener;
import com.garvevia.unityproxy.util.AppsFlyerUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class CookieActivity extends UnityPlayerActivity {

    /**
     * Static, so one SDK instance is shared across activity instances and by all of the social-SDK
     * methods below.
     */
    private static CalvatroFacebookSDK calvatroFacebookSDK = CalvatroFacebookSDK.getInstance();

    /**
     * Set by showInterstitialAd and showRewardVideo, and read when the ad finishes. Only the
     * latest target is kept, so a second show before the first ad ends redirects the reply.
     */
    String mInterstitialGameObj;
    String mInterstitialCallback;
    String mRewardVideoGameObj;
    String mRewardVideoCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listener fields are instance initializers, which run during construction, so they
        // are already non-null when passed here.
        BFAdsProxy.getInstance().init(this, mInterstitialAdListener, mRewardVideoListener);
        BFAdsProxy.getInstance().onCreate(this);

        // Purchase outcomes go to the scene and method names that purchase() handed to the
        // manager, carrying the sku on success or the message on failure.
        BFGooglePayManager.getInstance().onCreate(this, new GooglePayResultListener() {
            @Override
            public void onSuccess(String targetScene, String successMethod, String sku) {
                UnityPlayer.UnitySendMessage(targetScene, successMethod, sku);
            }

            @Override
            public void onFailure(String targetScene, String failureMethod, String msg) {
                UnityPlayer.UnitySendMessage(targetScene, failureMethod, msg);
            }
        });

        AppsFlyerUtil.init(this, "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerUtil.getPromotionalLink(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each lifecycle override calls super first, then forwards the same event to the ads
        // proxy.
        BFAdsProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BFAdsProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BFAdsProxy.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BFAdsProxy.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BFAdsProxy.getInstance().onDestroy(this);
    }

    public void purchase(String sku, String price, String targetScene, String successMethod,
                         String failureMethod) {
        BFGooglePayManager.getInstance().purchase(this, sku, price, targetScene, successMethod, failureMethod);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, is handed to the purchase manager.
        BFGooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // ads proxy
    BFRewardVideoListener mRewardVideoListener = new BFRewardVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            log("onRewardedVideoLoadSuccess, id: " + adUnitId);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull String errorCode) {
            log("onRewardedVideoLoadFailure, id: " + adUnitId);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            log("onRewardedVideoStarted, id: " + adUnitId);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull String errorCode) {
            log("onRewardedVideoPlaybackError, id: " + adUnitId);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            log("onRewardedVideoClosed, id: " + adUnitId);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull String adUnitId) {
            // Only completion reports success to the game; load, start, playback error and close
            // are just logged, so the game gets no reply for them.
            log("onRewardedVideoCompleted, id: " + adUnitId);
            showRewardVideoSuccess();
        }
    };

    BFInterstitialAdListener mInterstitialAdListener = new BFInterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(@NonNull String adUnitId) {
            log("onInterstitialLoaded, id: " + adUnitId);
        }

        @Override
        public void onInterstitialFailed(@NonNull String adUnitId, String errorCode) {
            log("onInterstitialFailed, id: " + adUnitId);
        }

        @Override
        public void onInterstitialShown(@NonNull String adUnitId) {
            log("onInterstitialShown, id: " + adUnitId);
        }

        @Override
        public void onInterstitialClicked(@NonNull String adUnitId) {
            log("onInterstitialClicked, id: " + adUnitId);
        }

        @Override
        public void onInterstitialDismissed(@NonNull String adUnitId) {
            // Dismissal is the success signal here, while a failed load only logs.
            log("onInterstitialDismissed, id: " + adUnitId);
            showInterstitialAdSuccess();
        }
    };

    /**
     * A null or empty id returns silently; otherwise the load is posted to the UI thread with this
     * activity as context.
     */
    public void loadInterstitialAd(final String adUnitId) {
        if (adUnitId == null || TextUtils.equals(adUnitId, "")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BFAdsProxy.getInstance().loadInterstitialAd(CookieActivity.this, adUnitId);
            }
        });
    }

    /**
     * Stores the reply target before posting the show, so the dismissed callback finds it set.
     * Example: showInterstitialAd("Ads", "OnDone", id) leads to UnitySendMessage("Ads", "OnDone",
     * "success") on dismissal.
     */
    public void showInterstitialAd(String gameObj, String callback, final String adUnitId) {
        if (adUnitId == null || TextUtils.equals(adUnitId, "")) {
            return;
        }
        mInterstitialGameObj = gameObj;
        mInterstitialCallback = callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BFAdsProxy.getInstance().showInterstitialAd(adUnitId);
            }
        });
    }

    /**
     * Unlike the interstitial calls, this load and showRewardVideo call the proxy on the caller's
     * thread.
     */
    public void laodRewardVideo(String adUnitId) {
        if (adUnitId == null || TextUtils.equals(adUnitId, "")) {
            return;
        }
        BFAdsProxy.getInstance().loadVideoAd(adUnitId);
    }

    /**
     * The reply target is stored first, and onRewardedVideoCompleted later sends "success" to it.
     */
    public void showRewardVideo(String gameObj, String callback, String adUnitId) {
        if (adUnitId == null || TextUtils.equals(adUnitId, "")) {
            return;
        }
        mRewardVideoGameObj = gameObj;
        mRewardVideoCallback = callback;
        BFAdsProxy.getInstance().showVideoAd(adUnitId);
    }

    /**
     * No null or empty check here: the id goes to the proxy as is.
     */
    public boolean isIntersittialAdLoaded(String adUnitId) {
        return BFAdsProxy.getInstance().isInterstitialAdLoaded(adUnitId);
    }

    public boolean isRewardVideoLoaded(String adUnitId) {
        return BFAdsProxy.getInstance().isRewardVideoLoaded(adUnitId);
    }

    /**
     * Sends to whatever target the latest showInterstitialAd stored.
     */
    public void showInterstitialAdSuccess() {
        UnityPlayer.UnitySendMessage(mInterstitialGameObj, mInterstitialCallback, "success");
    }

    public void showRewardVideoSuccess() {
        UnityPlayer.UnitySendMessage(mRewardVideoGameObj, mRewardVideoCallback, "success");
    }

    /**
     * Called on the caller's thread, whereas hideHuTuiIcon posts its work to the UI thread.
     */
    public void showGamesList() {
        GameInnerAds.getInstance(this).showRecommendedGameList();
    }

    public void showHuTuiIcon() {
        GameInnerAds.getInstance(this).showRecommendedGameIcon(PixelFormat.TRANSLUCENT);
    }

    public void hideHuTuiIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInnerAds.getInstance(CookieActivity.this).hideRecommendedGameIcon();
            }
        });
    }

    // Calvatro Facebook SDK
    public void initCalvatroFacebookSDK(int gameId) {
        // Initializes the shared instance with this activity and the game id; setSecretKey and
        // needCollectInfo act on that same instance.
        calvatroFacebookSDK.init(this, gameId);
    }

    public void setCalvatroFacebookSDKKey(String secretKey) {
        calvatroFacebookSDK.setSecretKey(secretKey);
    }

    public boolean needCollectInfo() {
        return calvatroFacebookSDK.needCollectInfo();
    }

    /**
     * Runs on the UI thread. On success the game's success method is called. On failure a toast
     * shows, the SDK logs out, and then the game's failure method is called.
     */
    public void collectInfo(final String targetScene, final String successMethod, final String failureMethod) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calvatroFacebookSDK.collectInfo(new RequestSuccessOrNotListener(){

                    @Override
                    public void onSuccess(String response) {
                        UnityPlayer.UnitySendMessage(targetScene, successMethod, "CalvatroFacebookSDK collectInfo onSuccess");
                    }

                    @Override
                    public void onFail(String response) {
                        Toast.makeText(getApplicationContext(), "Facebook Login Fail", Toast.LENGTH_SHORT).show();
                        calvatroFacebookSDK.logout();
                        UnityPlayer.UnitySendMessage(targetScene, failureMethod, "CalvatroFacebookSDK collectInfo onFail");
                    }
                });
            }
        });
    }

    // Feedback

    /**
     *
     * @param user: emailSender
     * @param password: password
     * @param sendTo: send to
     */
    public void openFeedback(String user, String password, String sendTo) {
        // user, password and sendTo become the extras mu, mp and mt that FeedbackActivity reads.
        Intent intent = FeedbackActivity.getStartIntent(this, user, password, sendTo);
        // Starts the feedback screen on top of this activity.
        startActivity(intent);
    }

    void log(String msg) {
        Log.e("CookieActivity", msg);
    }
}
