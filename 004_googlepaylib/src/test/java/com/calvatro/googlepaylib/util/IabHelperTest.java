/*
 * Runs IabHelper under Robolectric against PaidBilling, an in-process billing service that reports
 * whatever purchases a test gives it and lets buys through. setUp binds it through the shadow
 * application and idles the main looper so setup finishes; inventory and consume callbacks, posted
 * from the helper's worker threads, are awaited by idling the looper in a poll. Purchase data is
 * signed with an RSA key pair made once per class, so a test makes verification pass with the
 * matching public key, or fail by signing other text or giving a key that does not parse.
 */
package com.calvatro.googlepaylib.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * Any code will do; the flow test uses REQUEST + 1 as one that belongs to no pending flow.
     */
    private static final int REQUEST = 12180;
    private static KeyPair sKeys;

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PaidBilling mBilling = new PaidBilling();
    private IabResult mResult;
    private Inventory mInventory;
    private Purchase mPurchase;

    /** The billing stand-in set to paid, by the tests alone: it owns what a test gives it and sells. */
    static class PaidBilling extends InAppBillingServiceStandIn {
        /**
         * Paired by index and returned as one page with no continuation token, so getPurchases is
         * called once per query.
         */
        final ArrayList<String> mData = new ArrayList<>();
        final ArrayList<String> mSignatures = new ArrayList<>();
        /**
         * The last token passed to consumePurchase, for the consume test to check.
         */
        String mConsumedToken;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = response(0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", mData);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", mSignatures);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = response(0);
            // A real PendingIntent so that launchPurchaseFlow can take its IntentSender;
            // Robolectric records the start rather than showing a screen.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            mConsumedToken = purchaseToken;
            return 0;
        }
    }

    @BeforeClass
    public static void makeKeys() throws Exception {
        // Made once for the class, so every test signs and verifies with the same pair.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        sKeys = generator.generateKeyPair();
    }

    /**
     * Signs as verifyPurchase checks: SHA1withRSA over UTF-8 bytes, Base64 without line breaks.
     */
    private static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(sKeys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * Uses the purchaseToken key, so Purchase reaches its token through the fallback from token.
     */
    private static String purchaseJson(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"p\"}";
    }

    private IabHelper setUp(String key) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), mBilling);
        IabHelper helper = new IabHelper(mActivity, key);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                mResult = result;
            }
        });
        // Runs the posted onServiceConnected, so mResult is set before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mResult.isSuccess());
        return helper;
    }

    /** Runs the main looper until done holds, for work that the helper's threads hand back to it. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 5 s; each pass idles the looper because the worker threads'
        // results are posted there and run only when it is idled.
        for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitInventory(IabHelper helper) throws Exception {
        // Cleared so the wait ends on this query's callback and not an earlier one.
        mInventory = null;
        // Asking for one SKU's details also runs the getSkuDetails path.
        helper.queryInventoryAsync(true, Collections.singletonList("hints_10"), new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                mResult = result;
                mInventory = inv;
            }
        });
        await(() -> mInventory != null);
        assertTrue(mResult.isSuccess());
    }

    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            mResult = result;
            mPurchase = info;
        }
    };

    /**
     * Extras shaped as the buy screen returns them, with response 0.
     */
    private Intent purchaseData(String json, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void inventoryOwnsOnlyVerifiedPurchasesWhichConsume() throws Exception {
        // The public key's X.509 encoding in Base64, the format verifyPurchase expects.
        IabHelper helper = setUp(Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        mBilling.mData.add(purchaseJson("hints_10", "token-10"));
        mBilling.mSignatures.add(sign(purchaseJson("hints_10", "token-10")));
        mBilling.mData.add(purchaseJson("hints_33", "token-33"));
        // This signature covers JSON with a different token, so hints_33 fails verification and is
        // left out of the inventory.
        mBilling.mSignatures.add(sign(purchaseJson("hints_33", "other")));
        awaitInventory(helper);
        assertNull(mInventory.getPurchase("hints_33"));
        Purchase owned = mInventory.getPurchase("hints_10");

        final IabResult[] consumed = new IabResult[1];
        helper.consumeAsync(owned, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                consumed[0] = result;
            }
        });
        await(() -> consumed[0] != null);
        assertTrue(consumed[0].isSuccess());
        // Consume sent the token read from the owned purchase's purchaseToken field.
        assertEquals("token-10", mBilling.mConsumedToken);
    }

    @Test
    public void placeholderKeyVerifiesNoPurchase() throws Exception {
        // A key string that is not a Base64 X.509 RSA key makes every check fail, so even a
        // correctly signed purchase is not owned.
        IabHelper helper = setUp("YOUR_GOOGLE_PLAY_LICENSE_KEY");
        mBilling.mData.add(purchaseJson("hints_10", "token-10"));
        mBilling.mSignatures.add(sign(purchaseJson("hints_10", "token-10")));
        awaitInventory(helper);
        assertNull(mInventory.getPurchase("hints_10"));
    }

    @Test
    public void purchaseFlowEndsOnlyForItsRequestAndChecksSignature() throws Exception {
        IabHelper helper = setUp(Base64.encodeToString(sKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        String json = purchaseJson("hints_10", "token-10");

        helper.launchPurchaseFlow(mActivity, "hints_10", REQUEST, mPurchaseListener, "p");
        assertNotNull(shadowOf(mActivity).getLastIntentSenderRequest());
        // A foreign code returns false and leaves the flow pending, so the next call still
        // matches.
        assertFalse(helper.handleActivityResult(REQUEST + 1, Activity.RESULT_OK, purchaseData(json, sign(json))));
        assertTrue(helper.handleActivityResult(REQUEST, Activity.RESULT_OK, purchaseData(json, sign(json))));
        assertTrue(mResult.isSuccess());
        assertEquals("hints_10", mPurchase.getSku());
        // The first match cleared the pending code, so repeating the same result is not handled.
        assertFalse(helper.handleActivityResult(REQUEST, Activity.RESULT_OK, purchaseData(json, sign(json))));

        helper.launchPurchaseFlow(mActivity, "hints_10", REQUEST, mPurchaseListener, "p");
        // The signature is over other text, so the flow fails verification and reports no
        // purchase.
        helper.handleActivityResult(REQUEST, Activity.RESULT_OK, purchaseData(json, sign("tampered")));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, mResult.getResponse());
        assertNull(mPurchase);

        helper.launchPurchaseFlow(mActivity, "hints_10", REQUEST, mPurchaseListener, "p");
        // A non-null Intent is needed: null data would report a bad response rather than a cancel.
        helper.handleActivityResult(REQUEST, Activity.RESULT_CANCELED, new Intent());
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, mResult.getResponse());
    }
}
