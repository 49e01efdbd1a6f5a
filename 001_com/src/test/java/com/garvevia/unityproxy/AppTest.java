package com.garvevia.unityproxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.calvatro.googlepaylib.BFGooglePayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsWithMultidexCheckBillingAndAttribution() throws Exception {
        Host.start(true);
        assertTrue(RuntimeEnvironment.getApplication() instanceof CookieApplication);
        // Log lines are matched by tag and substring, so only that a line exists is checked, not
        // the order of the lines.
        assertTrue(Host.logged("BetterMultiDex", "nothing to install"));
        // The billing product queries answer later, so the main looper runs until the removeAds
        // line shows up, for at most ten seconds.
        Host.idleUntil(() -> Host.logged("BFGooglePayManager", "removeAds == null"));
        assertTrue(Host.logged("BFGooglePayManager", "hints10 == null"));
        assertTrue(Host.logged("AppsFlyerUtil", "promotional link: https://invite.appsflyer.example/YOUR_APPSFLYER_DEV_KEY?af_uid="));
        assertTrue(Host.logged("MoPub", "onResume CookieActivity"));
    }

    @Test
    public void interstitialSendsSuccessOnDismissal() {
        CookieActivity activity = Host.start(true);
        activity.loadInterstitialAd("unit-a");
        activity.loadInterstitialAd("unit-b");
        Host.idle();
        assertTrue(activity.isIntersittialAdLoaded("unit-a"));
        assertTrue(activity.isIntersittialAdLoaded("unit-b"));
        assertFalse(activity.isIntersittialAdLoaded("unit-never"));

        // unit-never was never loaded, so its show call must send nothing, while showing unit-a
        // sends success once the ad is dismissed; both units are expected to stay loaded
        // afterwards.
        activity.showInterstitialAd("Ads", "OnNever", "unit-never");
        activity.showInterstitialAd("Ads", "OnInterstitial", "unit-a");
        Host.idle();
        assertFalse(Host.unity().contains("Ads.OnNever"));
        assertTrue(Host.unity().contains("UnitySendMessage Ads.OnInterstitial(success)"));
        assertTrue(activity.isIntersittialAdLoaded("unit-a"));
        assertTrue(activity.isIntersittialAdLoaded("unit-b"));
    }

    @Test
    public void rewardVideoSendsSuccessOnCompletionOnly() {
        CookieActivity activity = Host.start(true);
        activity.laodRewardVideo("unit-v");
        Host.idle();
        assertTrue(activity.isRewardVideoLoaded("unit-v"));
        activity.showRewardVideo("Ads", "OnReward", "unit-v");
        Host.idle();
        assertTrue(Host.unity().contains("UnitySendMessage Ads.OnReward(success)"));

        // A unit that was never loaded again sends no callback at all.
        activity.showRewardVideo("Ads", "OnUnfilled", "unit-unfilled");
        Host.idle();
        assertFalse(Host.unity().contains("Ads.OnUnfilled"));
    }

    @Test
    public void purchaseUnpaidReportsFailure() throws Exception {
        CookieActivity activity = Host.start(true);
        Host.idleUntil(() -> Host.logged("BFGooglePayManager", "removeAds == null"));
        activity.purchase("hints_10", "0.99", "Shop", "OnBought", "OnNotBought");
        assertTrue(Host.unity().contains("UnitySendMessage Shop.OnNotBought("));
        assertTrue(Host.unity().contains("User canceled"));
        assertFalse(Host.unity().contains("Shop.OnBought"));

        // A purchase result with PURCHASE_CODE and RESULT_OK but an empty intent still goes to the
        // failure callback, with exactly this text.
        activity.onActivityResult(BFGooglePayManager.PURCHASE_CODE, Activity.RESULT_OK, new Intent());
        assertTrue(Host.unity().contains("Shop.OnNotBought(Error while onActivityResult: mIabHelper can not handle)"));
    }

    @Test
    public void purchaseWithoutBillingServiceFails() {
        // Without the billing service bound, setup logs init failure and a later purchase fails at
        // once with purchase fail.
        CookieActivity activity = Host.start(false);
        assertTrue(Host.logged("BFGooglePayManager", "init failure"));
        activity.purchase("hints_10", "0.99", "Shop", "OnBought", "OnNotBought");
        assertTrue(Host.unity().contains("UnitySendMessage Shop.OnNotBought(purchase fail)"));
    }

    @Test
    public void recommendedGamesListAndIcon() {
        CookieActivity activity = Host.start(true);
        activity.showGamesList();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Example Runner", shadowOf(list).getItems()[1].toString());
        shadowOf(list).clickOnItem(1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.runner", store.getDataString());

        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int before = windows.getViews().size();
        // Two shows must add only one window view, and two hides must leave it removed.
        activity.showHuTuiIcon();
        activity.showHuTuiIcon();
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        View icon = views.get(views.size() - 1);
        // Clicking the icon opens a new list dialog, so the latest dialog is no longer the first
        // one.
        icon.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != list);
        activity.hideHuTuiIcon();
        activity.hideHuTuiIcon();
        assertFalse(windows.getViews().contains(icon));
    }

    @Test
    public void methodParamsTestLogsEachParameter() {
        // Runs without starting the app; the method logs the parameter count and then each
        // parameter by index.
        BFGooglePayManager.getInstance().methodParamsTest("a", "b");
        assertTrue(Host.logged("BFGooglePayManager", "methodParamsTest, params size: 2"));
        assertTrue(Host.logged("BFGooglePayManager", "params[1]: b"));
    }
}
