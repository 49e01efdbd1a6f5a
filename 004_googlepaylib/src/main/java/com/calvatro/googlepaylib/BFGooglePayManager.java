/*
 * Wraps an IabHelper-based in-app billing flow in one shared object that picks a license key and a
 * SKU list from the host app's package name. onCreate must run first: it builds the helper and
 * starts setup, and once setup finishes it queries inventory for the chosen SKUs; the inventory
 * callback then consumes every owned purchase it finds. purchase() records the caller's scene and
 * callback method names and launches the purchase flow on the UI thread. The host activity must
 * forward onActivityResult here so the helper can finish the flow. Finished purchases are
 * consumed, and each consume result or failure goes to the GooglePayResultListener along with the
 * stored scene and method names.
 */
package com.calvatro.googlepaylib;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calvatro.googlepaylib.util.GooglePayResultListener;
import com.calvatro.googlepaylib.util.IabHelper;
import com.calvatro.googlepaylib.util.IabResult;
import com.calvatro.googlepaylib.util.Inventory;
import com.calvatro.googlepaylib.util.Purchase;

import java.util.ArrayList;

/**
 * All billing state lives in instance fields of the single shared instance, so calling onCreate
 * again replaces the helper, key and listener that every later call uses.
 */
public class BFGooglePayManager {

    /**
     * Compared against activity.getPackageName() in onCreate and in the inventory callback. A
     * package that matches neither constant takes the default key and the HINTS/REMOVE_ADS SKU
     * set.
     */
    public static final String COOKIE_SMASH_3_PACKAGE_NAME = "com.cookiesmash.match";
    public static final String SUGAR_PACKAGE_NAME = "com.sugarsmash.android";

    /**
     * Null until onCreate runs. The callbacks check it before use, but purchase() does not.
     * Calling purchase before onCreate throws inside the runnable, and that is reported as
     * "purchase fail".
     */
    private IabHelper mIabHelper;
    /**
     * Read only by purchaseFailure's log line, so failure logs name the SKU of the last purchase()
     * call.
     */
    private String mCurrentSKU;
    /**
     * Cleared and refilled each time setup finishes, so repeated onCreate calls do not pile up
     * duplicate SKUs in the query.
     */
    private ArrayList<String> mIabSkus = new ArrayList<>();
    /**
     * Passed to the IabHelper constructor. It is overwritten on every onCreate from the
     * package-name match.
     */
    private String mGoogleKey = "";

    /**
     * Can be null. Successes are then dropped silently, and failures are only logged.
     */
    private GooglePayResultListener mGooglePayResultListener;

    private String mPackageName;

    private static String TAG = "BFGooglePayManager";

    private double mPrice;
    /**
     * These three are set by purchase() and passed back unchanged to the listener. They hold the
     * values of the most recent purchase() call, so results from restored or overlapping purchases
     * carry those values (null before any purchase).
     */
    private String mSuccessMethod;
    private String mFailureMethod;
    private String mTargetScene;

    /**
     * Request code passed to launchPurchaseFlow. onActivityResult hands every request code to the
     * helper, which decides whether it belongs to the pending purchase.
     */
    public static final int PURCHASE_CODE = 12180;

    /**
     * Created eagerly when the class loads. The private constructor below keeps this the only
     * instance.
     */
    private static BFGooglePayManager instance = new BFGooglePayManager();

    private BFGooglePayManager() {

    }

    public static BFGooglePayManager getInstance() {
        return instance;
    }


    /**
     * Logs at error level whatever the content, so routine progress messages also appear as errors
     * in logcat.
     */
    void log(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Must be called from the host activity's onActivityResult. A missing helper is reported as a
     * failure. So is any result the helper declines, including results for requests unrelated to
     * billing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper == null) {
            purchaseFailure("Error while onActivityResult: mIabHelper == null");
        } else if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            purchaseFailure("Error while onActivityResult: mIabHelper can not handle");
        } else {
            Log.d("", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Key used when the package matches neither named constant. purchase() also passes it as extra
     * data for every package.
     */
    private static final String GOOGLE_IAP_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Key chosen when the package equals COOKIE_SMASH_3_PACKAGE_NAME. Unlike the other two keys,
     * it is public.
     */
    public static final String COOKIE_SMASH_3_GOOGLE_IAP_KEY = "YOUR_COOKIE_SMASH_3_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Key chosen when the package equals SUGAR_PACKAGE_NAME.
     */
    private static final String SUGAR_GOOGLE_IAP_KEY = "YOUR_SUGAR_GOOGLE_PLAY_LICENSE_KEY";


    /**
     * Call once from the host activity before any purchase. It stores the listener, builds a fresh
     * IabHelper with the key chosen here, and starts asynchronous setup. The inventory query only
     * starts after setup succeeds.
     */
    public void onCreate(final Activity activity, GooglePayResultListener listener) {
        mPackageName = activity.getPackageName();
        // getPackageName() is expected to be non-null, so a plain equals is used here. The next
        // branch uses the null-tolerant TextUtils.equals.
        if (mPackageName.equals(SUGAR_PACKAGE_NAME)) {
            mGoogleKey = SUGAR_GOOGLE_IAP_KEY;
            log("package sugar");
        } else if (TextUtils.equals(mPackageName, COOKIE_SMASH_3_PACKAGE_NAME)) {
            mGoogleKey = COOKIE_SMASH_3_GOOGLE_IAP_KEY;
        } else {
            mGoogleKey = GOOGLE_IAP_KEY;
        }

        mGooglePayResultListener = listener;
        // A new helper is built on every call, and the callbacks below read this field when they
        // fire, so they use whichever helper was built last.
        mIabHelper = new IabHelper(activity, mGoogleKey);
        mIabHelper.enableDebugLogging(true);
        // Setup runs asynchronously. If it fails, the failure is only logged: no inventory query
        // runs and the result listener is not told.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    log("init failure");
                    return;
                }
                // The field can be null again by the time setup finishes, so it is checked before
                // querying.
                if (mIabHelper == null) {
                    log("mIabHelper is null");
                } else {
                    // Normally not null, since the field is initialised at declaration. This guard
                    // only covers a field cleared elsewhere.
                    if (mIabSkus == null) {
                        mIabSkus = new ArrayList<String>();
                    } else {
                        mIabSkus.clear();
                    }

                    // The SKU set must mirror the one the inventory callback consumes.
                    // ANDROID_WEEKLY_BONUS_CARD appears in both the SUGAR and COOKIE lists under
                    // the same id.
                    if (mPackageName.equals(SUGAR_PACKAGE_NAME)) {
                        log("query sugar");

                        mIabSkus.add(SUGAR_20COIN);
                        mIabSkus.add(SUGAR_80COIN);
                        mIabSkus.add(SUGAR_140COIN);
                        mIabSkus.add(SUGAR_500COIN);
                        mIabSkus.add(SUGAR_1000COIN);
                        mIabSkus.add(SUGAR_MAP_PACKAGE);
                        mIabSkus.add(SUGAR_RECOVER_5_LIFE);
                        mIabSkus.add(SUGAR_RECOVER_FULL_LIFE);
                        mIabSkus.add(SUGAR_MAX_LIFE_PLUS_5);
                        mIabSkus.add(SUGAR_UNLIMITED_PLAYING_2_HOURS);
                        mIabSkus.add(SUGAR_UNLIMITED_PLAYING_PERMANENTLY);
                        mIabSkus.add(SUGAR_50_OFF);
                        mIabSkus.add(SUGAR_TIME_OFF);
                        mIabSkus.add(ANDROID_WEEKLY_BONUS_CARD);

                    } else if (TextUtils.equals(mPackageName, COOKIE_SMASH_3_PACKAGE_NAME)) {
                        mIabSkus.add(ANDROID_20COIN);
                        mIabSkus.add(ANDROID_80COIN);
                        mIabSkus.add(ANDROID_140COIN);
                        mIabSkus.add(ANDROID_500COIN);
                        mIabSkus.add(ANDROID_1000COIN);
                        mIabSkus.add(ANDROID_MAP_PACKAGE);
                        mIabSkus.add(ANDROID_RECOVER_5_LIFE);
                        mIabSkus.add(ANDROID_RECOVER_FULL_LIFE);
                        mIabSkus.add(ANDROID_MAX_LIFE_PLUS_5);
                        mIabSkus.add(ANDROID_UNLIMITED_PLAYING_2_HOURS);
                        mIabSkus.add(ANDROID_UNLIMITED_PLAYING_PERMANENTLY);
                        mIabSkus.add(ANDROID_50_OFF);
                        mIabSkus.add(ANDROID_TIME_OFF);
                        mIabSkus.add(ANDROID_WEEKLY_BONUS_CARD);
                    } else {
                        mIabSkus.add(HINTS_10);
                        mIabSkus.add(HINTS_33);
                        mIabSkus.add(HINTS_110);
                        mIabSkus.add(REMOVE_ADS);
                    }

                    // The true flag also asks for SKU details. The result arrives in
                    // mInventoryListener, which consumes owned items.
                    mIabHelper.queryInventoryAsync(true, mIabSkus, mInventoryListener);
                }
            }
        });
    }

    /**
     * Consumes every owned purchase found among the current package's SKUs. Each consumeAsync ends
     * in mConsumeFinishedListener, which reports it as a success. For example, if inventory holds
     * SUGAR_80COIN and SUGAR_50_OFF, two consumes start and the listener gets two onSuccess calls
     * carrying the scene and method fields current at that time.
     */
    private IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mIabHelper == null) {
                return;
            }
            // A failed query returns without telling the listener, so owned items stay unconsumed
            // until a later query succeeds.
            if (result.isFailure()) {
                return;
            }
            // Uses the same package test as onCreate, so it inspects the same SKU set that was
            // queried.
            if (mPackageName.equals(SUGAR_PACKAGE_NAME)) {
                log("consume sugar");
                // getPurchase returns null when the item is not owned, so each SKU is checked and
                // logged separately before consuming.
                Purchase sugarSku20Coin = inv.getPurchase(SUGAR_20COIN);
                if (sugarSku20Coin != null) {

                    log("sugarSku20Coin != null");
                    mIabHelper.consumeAsync(sugarSku20Coin, mConsumeFinishedListener);
                } else {
                    log("sugarSku20Coin == null");
                }

                Purchase sugarSku80Coin = inv.getPurchase(SUGAR_80COIN);
                if (sugarSku80Coin != null) {
                    log("sugarSku80Coin != null");
                    mIabHelper.consumeAsync(sugarSku80Coin, mConsumeFinishedListener);
                } else {
                    log("sugarSku80Coin == null");
                }

                Purchase sugarSku140Coin = inv.getPurchase(SUGAR_140COIN);
                if (sugarSku140Coin != null) {
                    log("sugarSku140Coin != null");
                    mIabHelper.consumeAsync(sugarSku140Coin, mConsumeFinishedListener);
                } else {
                    log("sugarSku140Coin == null");
                }

                Purchase sugarSku500Coin = inv.getPurchase(SUGAR_500COIN);
                if (sugarSku500Coin != null) {
                    log("sugarSku500Coin != null");
                    mIabHelper.consumeAsync(sugarSku500Coin, mConsumeFinishedListener);
                } else {
                    log("sugarSku500Coin == null");
                }

                Purchase sugarSku1000Coin = inv.getPurchase(SUGAR_1000COIN);
                if (sugarSku1000Coin != null) {
                    log("sugarSku1000Coin != null");
                    mIabHelper.consumeAsync(sugarSku1000Coin, mConsumeFinishedListener);
                } else {
                    log("sugarSku1000Coin == null");
                }

                Purchase sugarMapPackage = inv.getPurchase(SUGAR_MAP_PACKAGE);
                if (sugarMapPackage != null) {
                    log("sugarMapPackage != null");
                    mIabHelper.consumeAsync(sugarMapPackage, mConsumeFinishedListener);
                } else {
                    log("sugarMapPackage == null");
                }

                Purchase sugarRecover5Lifes = inv.getPurchase(SUGAR_RECOVER_5_LIFE);
                if (sugarRecover5Lifes != null) {
                    log("sugarRecover5Lifes != null");
                    mIabHelper.consumeAsync(sugarRecover5Lifes, mConsumeFinishedListener);
                } else {
                    log("sugarRecover5Lifes == null");
                }

                Purchase sugarRecoverFullLifes = inv.getPurchase(SUGAR_RECOVER_FULL_LIFE);
                if (sugarRecoverFullLifes != null) {
                    log("sugarRecoverFullLifes != null");
                    mIabHelper.consumeAsync(sugarRecoverFullLifes, mConsumeFinishedListener);
                } else {
                    log("sugarRecoverFullLifes == null");
                }

                Purchase sugarMaxLifePlus5 = inv.getPurchase(SUGAR_MAX_LIFE_PLUS_5);
                if (sugarMaxLifePlus5 != null) {
                    log("sugarMaxLifePlus5 != null");
                    mIabHelper.consumeAsync(sugarMaxLifePlus5, mConsumeFinishedListener);
                } else {
                    log("sugarMaxLifePlus5 == null");
                }

                Purchase sugarUnlimitedPlay2Hours = inv.getPurchase(SUGAR_UNLIMITED_PLAYING_2_HOURS);
                if (sugarUnlimitedPlay2Hours != null) {
                    log("sugarUnlimitedPlay2Hours != null");
                    mIabHelper.consumeAsync(sugarUnlimitedPlay2Hours, mConsumeFinishedListener);
                } else {
                    log("sugarUnlimitedPlay2Hours == null");
                }

                Purchase sugarUnlimitedPlayPermanently = inv.getPurchase(SUGAR_UNLIMITED_PLAYING_PERMANENTLY);
                if (sugarUnlimitedPlayPermanently != null) {
                    log("sugarUnlimitedPlayPermanently != null");
                    mIabHelper.consumeAsync(sugarUnlimitedPlayPermanently, mConsumeFinishedListener);
                } else {
                    log("sugarUnlimitedPlayPermanently == null");
                }

                //50% OFF off sale
                Purchase sugar50Off = inv.getPurchase(SUGAR_50_OFF);
                if (sugar50Off != null) {
                    log("sugar50Off != null");
                    mIabHelper.consumeAsync(sugar50Off, mConsumeFinishedListener);
                } else {
                    log("sugar50Off == null");
                }

                //%off for limited time
                Purchase sugarTimeOff = inv.getPurchase(SUGAR_TIME_OFF);
                if (sugarTimeOff != null) {
                    log("sugarTimeOff != null");
                    mIabHelper.consumeAsync(sugarTimeOff, mConsumeFinishedListener);
                } else {
                    log("sugarTimeOff == null");
                }

                // The ANDROID_ constant is used in this SUGAR branch too, matching the id added to
                // the SUGAR query list.
                Purchase skuWeeklyBonusCard = inv.getPurchase(ANDROID_WEEKLY_BONUS_CARD);
                if (skuWeeklyBonusCard != null) {
                    log("skuWeeklyBonusCard != null");
                    mIabHelper.consumeAsync(skuWeeklyBonusCard, mConsumeFinishedListener);
                } else {
                    log("skuWeeklyBonusCard == null");
                }

            } else if (mPackageName.equals(COOKIE_SMASH_3_PACKAGE_NAME)) {
                // Same per-SKU pattern as the SUGAR branch, using the short COOKIE SKU ids.
                log("consume android pakcage");
                Purchase sku20Coin = inv.getPurchase(ANDROID_20COIN);
                if (sku20Coin != null) {
                    log("sku20Coin != null");
                    mIabHelper.consumeAsync(sku20Coin, mConsumeFinishedListener);
                } else {
                    log("sku20Coin == null");
                }

                Purchase sku80Coin = inv.getPurchase(ANDROID_80COIN);
                if (sku80Coin != null) {
                    log("sku80Coin != null");
                    mIabHelper.consumeAsync(sku80Coin, mConsumeFinishedListener);
                } else {
                    log("sku80Coin == null");
                }

                Purchase sku140Coin = inv.getPurchase(ANDROID_140COIN);
                if (sku140Coin != null) {
                    log("sku140Coin != null");
                    mIabHelper.consumeAsync(sku140Coin, mConsumeFinishedListener);
                } else {
                    log("sku140Coin == null");
                }

                Purchase sku500Coin = inv.getPurchase(ANDROID_500COIN);
                if (sku500Coin != null) {
                    log("sku500Coin != null");
                    mIabHelper.consumeAsync(sku500Coin, mConsumeFinishedListener);
                } else {
                    log("sku500Coin == null");
                }

                Purchase sku1000Coin = inv.getPurchase(ANDROID_1000COIN);
                if (sku1000Coin != null) {
                    log("sku1000Coin != null");
                    mIabHelper.consumeAsync(sku1000Coin, mConsumeFinishedListener);
                } else {
                    log("sku1000Coin == null");
                }

                Purchase mapPackage = inv.getPurchase(ANDROID_MAP_PACKAGE);
                if (mapPackage != null) {
                    log("mapPackage != null");
                    mIabHelper.consumeAsync(mapPackage, mConsumeFinishedListener);
                } else {
                    log("mapPackage == null");
                }

                Purchase recover5Lifes = inv.getPurchase(ANDROID_RECOVER_5_LIFE);
                if (recover5Lifes != null) {
                    log("recover5Lifes != null");
                    mIabHelper.consumeAsync(recover5Lifes, mConsumeFinishedListener);
                } else {
                    log("recover5Lifes == null");
                }

                Purchase recoverFullLifes = inv.getPurchase(ANDROID_RECOVER_FULL_LIFE);
                if (recoverFullLifes != null) {
                    log("recoverFullLifes != null");
                    mIabHelper.consumeAsync(recoverFullLifes, mConsumeFinishedListener);
                } else {
                    log("recoverFullLifes == null");
                }

                Purchase maxLifePlus5 = inv.getPurchase(ANDROID_MAX_LIFE_PLUS_5);
                if (maxLifePlus5 != null) {
                    log("maxLifePlus5 != null");
                    mIabHelper.consumeAsync(maxLifePlus5, mConsumeFinishedListener);
                } else {
                    log("maxLifePlus5 == null");
                }

                Purchase unlimitedPlay2Hours = inv.getPurchase(ANDROID_UNLIMITED_PLAYING_2_HOURS);
                if (unlimitedPlay2Hours != null) {
                    log("unlimitedPlay2Hours != null");
                    mIabHelper.consumeAsync(unlimitedPlay2Hours, mConsumeFinishedListener);
                } else {
                    log("unlimitedPlay2Hours == null");
                }

                Purchase unlimitedPlayPermanently = inv.getPurchase(ANDROID_UNLIMITED_PLAYING_PERMANENTLY);
                if (unlimitedPlayPermanently != null) {
                    log("unlimitedPlayPermanently != null");
                    mIabHelper.consumeAsync(unlimitedPlayPermanently, mConsumeFinishedListener);
                } else {
                    log("unlimitedPlayPermanently == null");
                }

                //50OFF
                Purchase package50Off = inv.getPurchase(ANDROID_50_OFF);
                if (package50Off != null) {
                    log("package50Off != null");
                    mIabHelper.consumeAsync(package50Off, mConsumeFinishedListener);
                } else {
                    log("package50Off == null");
                }

                //%OFF limited time
                Purchase packageTimeOff = inv.getPurchase(ANDROID_TIME_OFF);
                if (packageTimeOff != null) {
                    log("packageTimeOff != null");
                    mIabHelper.consumeAsync(packageTimeOff, mConsumeFinishedListener);
                } else {
                    log("packageTimeOff == null");
                }

                //noads
                Purchase skuNoAds = inv.getPurchase(ANDROID_NO_ADS);
                if (skuNoAds != null) {
                    log("skuNoAds != null");
                    mIabHelper.consumeAsync(skuNoAds, mConsumeFinishedListener);
                } else {
                    log("skuNoAds == null");
                }

                Purchase skuWeeklyBonusCard = inv.getPurchase(ANDROID_WEEKLY_BONUS_CARD);
                if (skuWeeklyBonusCard != null) {
                    log("skuWeeklyBonusCard != null");
                    mIabHelper.consumeAsync(skuWeeklyBonusCard, mConsumeFinishedListener);
                } else {
                    log("skuWeeklyBonusCard == null");
                }

            } else {
                // Default-package branch: the four HINTS/REMOVE_ADS SKUs, each consumed if owned.
                Purchase hints10 = inv.getPurchase(HINTS_10);
                if (hints10 != null) {
                    log("hints10 != null");
                    mIabHelper.consumeAsync(hints10, mConsumeFinishedListener);
                } else {
                    log("hints10 == null");
                }

                Purchase hints33 = inv.getPurchase(HINTS_33);
                if (hints33 != null) {
                    log("hints33 != null");
                    mIabHelper.consumeAsync(hints33, mConsumeFinishedListener);
                } else {
                    log("hints33 == null");
                }

                Purchase hints110 = inv.getPurchase(HINTS_110);
                if (hints110 != null) {
                    log("hints110 != null");
                    mIabHelper.consumeAsync(hints110, mConsumeFinishedListener);
                } else {
                    log("hints110 == null");
                }

                Purchase removeAds = inv.getPurchase(REMOVE_ADS);
                if (removeAds != null) {
                    log("removeAds != null");
                    mIabHelper.consumeAsync(removeAds, mConsumeFinishedListener);
                } else {
                    log("removeAds == null");
                }
            }

        }

    };

    /**
     * Shared by restored items and fresh purchases. On success it reports the SKU of the consumed
     * purchase rather than mCurrentSKU, so restored items report their own SKU.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // A helper cleared before the consume finished is reported as a failure, even though
            // the consume may have gone through.
            if (mIabHelper == null) {
                // handle error
                purchaseFailure("mIabHelper == null");
            } else {
                if (result.isSuccess()) {
                    purchaseSuccess(purchase.getSku());
                } else {
                    purchaseFailure("Error while consuming: " + result);
                }
            }
        }

    };

    /**
     * Stores the scene and method names first, so callbacks from this flow pass them back to the
     * listener. The launch is posted to the UI thread. Any exception during launch, including a
     * missing helper, is reported as "purchase fail". The price argument is not read.
     */
    public void purchase(final Activity activity, final String sku, String price, String targetScene, String successMethod, String failureMethod) {
        mCurrentSKU = sku;
        mSuccessMethod = successMethod;
        mFailureMethod = failureMethod;
        mTargetScene = targetScene;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("purchase: " + sku);
                    // Every package passes GOOGLE_IAP_KEY as the fifth argument. The result
                    // arrives in mPurchaseFinishedListener after the activity forwards
                    // onActivityResult.
                    mIabHelper.launchPurchaseFlow(activity, sku, PURCHASE_CODE, mPurchaseFinishedListener, GOOGLE_IAP_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    purchaseFailure("purchase fail");
                }
            }
        });
    }

    /**
     * Handles the purchase result in this order: result failure, missing helper, then payload
     * check. Each failure returns early with its own message. A purchase that passes all three is
     * consumed.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // Failures return before the purchase object is touched, since it may be null when the
            // result failed.
            if (result.isFailure()) {
                purchaseFailure("处理支付结束的逻辑 Error purchasing: " + result);
                return;
            }
            if (mIabHelper == null) {
                purchaseFailure("mIabHelper == null");
                return;
            } else {
                // Reached only with a live helper and a successful result.
                if (!verifyDeveloperPayload(purchase)) {
                    purchaseFailure("Error purchasing. Authenticity verification failed.");
                    return;
                }
            }

            if (result.isSuccess()) {
                // The purchase is consumed right away so the same SKU can be bought again. The
                // listener hears of success only after the consume finishes.
                mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                purchaseFailure("purchase falure, code: " + result.getResponse() + ", msg:" + result.getMessage());
            }
        }
    };

    /**
     * Reports the given SKU with the stored scene and success-method name. Does nothing when no
     * listener is set.
     */
    public void purchaseSuccess(String sku) {
        if (mGooglePayResultListener != null) {
            mGooglePayResultListener.onSuccess(
                    mTargetScene, mSuccessMethod, sku);
        }
    }

    /**
     * Always logs, then reports with the stored scene and failure-method name if a listener is
     * set. The message is also passed on.
     */
    public void purchaseFailure(String msg) {
        log("pay failure" + mCurrentSKU + " " + msg);
        if (mGooglePayResultListener != null) {
            mGooglePayResultListener.onFailure(
                    mTargetScene, mFailureMethod,
                    msg);
        }
    }

    /**
     * Returns true for every purchase. The payload it reads does not affect the result, so the
     * caller's authenticity branch never triggers.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * SKU ids for the default package branch in onCreate and the inventory callback.
     */
    private static final String HINTS_10 = "hints_10";
    private static final String HINTS_33 = "hints_33";
    private static final String HINTS_110 = "hints_110";
    private static final String REMOVE_ADS = "remove_ads";


    // sku
    private static final String SUGAR_1000COIN = "com.sugarsmash.android.1000coins";
    /**
     * Fully qualified coin SKUs used only when the package equals SUGAR_PACKAGE_NAME.
     */
    private static final String SUGAR_500COIN = "com.sugarsmash.android.500coins";
    private static final String SUGAR_140COIN = "com.sugarsmash.android.140coins";
    private static final String SUGAR_80COIN = "com.sugarsmash.android.80coins";
    private static final String SUGAR_20COIN = "com.sugarsmash.android.20coins";

    /**
     * Short coin SKUs used only when the package equals COOKIE_SMASH_3_PACKAGE_NAME.
     */
    private static final String ANDROID_1000COIN = "1000coins";
    private static final String ANDROID_500COIN = "500coins";
    private static final String ANDROID_140COIN = "140coins";
    private static final String ANDROID_80COIN = "80coins";
    private static final String ANDROID_20COIN = "20coins";

    /**
     * SUGAR SKUs for the map package and the life items. Their COOKIE counterparts follow from
     * ANDROID_MAP_PACKAGE on.
     */
    private static final String SUGAR_MAP_PACKAGE = "com.sugarsmash.sf";
    private static final String SUGAR_RECOVER_5_LIFE = "com.candybomb.heart5";
    private static final String SUGAR_RECOVER_FULL_LIFE = "com.candybomb.heartfull";
    private static final String SUGAR_MAX_LIFE_PLUS_5 = "com.candybomb.heartfull5";
    private static final String SUGAR_UNLIMITED_PLAYING_2_HOURS = "com.candybomb.heart2hours";
    private static final String SUGAR_UNLIMITED_PLAYING_PERMANENTLY = "com.candybomb.heartlimit";
    private static final String ANDROID_MAP_PACKAGE = "specialoffer";
    private static final String ANDROID_RECOVER_5_LIFE = "heart5";
    private static final String ANDROID_RECOVER_FULL_LIFE = "heartfull";
    private static final String ANDROID_MAX_LIFE_PLUS_5 = "heartfull5";
    private static final String ANDROID_UNLIMITED_PLAYING_2_HOURS = "heart2hours";
    private static final String ANDROID_UNLIMITED_PLAYING_PERMANENTLY = "heartlimit";

    /**
     * COOKIE discount-offer SKUs, consumed like every other item.
     */
    private static final String ANDROID_50_OFF = "offer50off";
    private static final String ANDROID_TIME_OFF = "offertimeoff";

    /**
     * Consumed in the COOKIE branch of the inventory callback only.
     */
    private static final String ANDROID_NO_ADS = "noads";

    /**
     * SUGAR discount-offer SKUs.
     */
    private static final String SUGAR_50_OFF = "com.candybomb.50off";
    private static final String SUGAR_TIME_OFF = "com.candybomb.timeoff";

    /**
     * Queried and consumed in both the SUGAR and COOKIE sets under this one id.
     */
    private static final String ANDROID_WEEKLY_BONUS_CARD = "weekly_bonus_card";

    /**
     * Logs the argument count, then each argument with its index. For example, ("a", "b") logs
     * size 2, then "params[0]: a" and "params[1]: b". No arguments logs only size 0.
     */
    public void methodParamsTest(String... strings) {
        log("methodParamsTest, params size: " + strings.length);
        for (int index = 0; index < strings.length; ++index) {
            log("params[" + index + "]: " + strings[index]);
        }
    }
}
