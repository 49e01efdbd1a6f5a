/*
 * Talks to Google Play's in-app billing service through a bound service connection: it checks
 * support, lists owned purchases and SKU details, consumes purchases and runs the buy flow.
 * startSetup must report success first, since it sets mService and mSetupDone, and every other
 * public operation throws IllegalStateException until then. Inventory queries and consumes each
 * run on a new thread and post their result to the main handler. The buy flow instead stores its
 * request code and listener and finishes only when the host activity passes its result to
 * handleActivityResult. Purchase data from both paths passes verifyPurchase before a Purchase is
 * built.
 */
package com.calvatro.googlepaylib.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through Google Play's billing service (API version 3). Every purchase's signature
 * is checked with the app's public key; one that fails the check is not owned. Listeners are
 * called on the main thread.
 */
public class IabHelper {

    /**
     * 0 and 3 are service codes that this class tests for or reports; the negative codes are made
     * by this helper for failures on its own side, and IabResult labels every code outside 0 to 8
     * as an IabHelper error.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private boolean mSetupDone;
    private IInAppBillingService mService;
    /**
     * -1 means no purchase flow is pending; launchPurchaseFlow sets it and handleActivityResult
     * resets it once a matching result arrives.
     */
    private int mRequestCode = -1;
    /**
     * Held only while a flow is pending and cleared before it is called, so each stored listener
     * runs at most once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binding is asynchronous: the result arrives in onServiceConnected on the main thread, except
     * when bindService itself returns false, in which case the listener is called before
     * startSetup returns.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Setup successful." : "Error checking for billing v3 support.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                // Only response 0 marks setup done; any other code leaves later operations
                // throwing IllegalStateException.
                mSetupDone = result.isSuccess();
                logDebug(result.toString());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The intent names both the billing action and the Play Store package, so only that
        // package's service is bound.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // On this path mSetupDone stays false and the listener runs on the caller's thread.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Throws on the caller's thread, before any worker thread starts.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh Inventory per query; if the query fails part way, the listener still
                // gets it with whatever purchases were added before the error.
                final Inventory inv = new Inventory();
                final IabResult result = queryInventory(inv, querySkuDetails, moreSkus);
                logDebug("Inventory: " + result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) {
        String packageName = mContext.getPackageName();
        try {
            String continuationToken = null;
            // Pages through owned items: the first call sends a null token, and the loop repeats
            // while getPurchases returns a non-empty continuation token; tokens null, then t1,
            // then none take two calls.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (data == null || signatures == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                // The two lists pair by index, so entry i's data is checked against signature i; a
                // failed check drops only that entry, with a warning.
                for (int i = 0; i < data.size(); i++) {
                    if (verifyPurchase(data.get(i), signatures.get(i))) {
                        // Inventory keys purchases by SKU, so a later entry for the same SKU
                        // replaces an earlier one; malformed purchase JSON throws here and fails
                        // the whole query with IABHELPER_BAD_RESPONSE.
                        inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                    } else {
                        Log.w(TAG, "Purchase signature verification FAILED, not owned: " + data.get(i));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));

            // SKU details are fetched only when asked for and the SKU list is non-empty; otherwise
            // the inventory holds purchases alone.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                Bundle query = new Bundle();
                // Bundle stores string lists only as ArrayList, hence the copy of the caller's
                // List.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
                Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                int response = details.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    // Each detail is stored under the productId read from its own JSON, not under
                    // the requested SKU.
                    inv.addSkuDetails(new JSONObject(json).getString("productId"), json);
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult consumed;
                // An empty or null token, which Purchase yields when the JSON had neither token
                // key, fails without calling the service.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    consumed = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        // The service's code becomes the result code unchanged, so 0 is success
                        // and any other code is a failure described by IabResult.
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                        consumed = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                    } catch (RemoteException e) {
                        consumed = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                    }
                }
                // Copied into a final local because consumed is assigned on several paths and the
                // posted Runnable can capture only an effectively final variable.
                final IabResult result = consumed;
                logDebug(result.toString());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Throws IllegalStateException when setup has not succeeded.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The request code and listener are stored before the buy screen starts, so
                // handleActivityResult can match the result; only one flow is tracked, and a
                // second launch replaces the first's code and listener.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Success returns without calling the listener; it is called later from
                // handleActivityResult.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        logDebug(result.toString());
        // Every failure to start the flow calls the listener at once, on the caller's thread, with
        // a null purchase.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends the purchase flow in progress; false when the request code is not that flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A code that is not the pending flow's leaves that flow pending and tells the caller to
        // handle the result itself.
        if (requestCode != mRequestCode) {
            return false;
        }
        // State is cleared before any outcome is built, so a second delivery of the same code
        // returns false and the listener never runs twice.
        mRequestCode = -1;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Null data is reported as a bad response whatever the result code, so a cancel with no
        // data reads as IABHELPER_BAD_RESPONSE, not IABHELPER_USER_CANCELLED.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as OK.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            // For example, RESULT_OK with response 7 skips verification and gives IabResult(7,
            // "Problem purchasing item."), described as Item already owned; RESULT_OK with
            // response 0 needs both extras and a valid signature.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature");
                } else if (!verifyPurchase(purchaseData, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                } else {
                    try {
                        purchase = new Purchase(purchaseData, signature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug(result.toString());
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * The key is decoded on every call; the signature is SHA1withRSA over the UTF-8 bytes of the
     * data, with both key and signature in Base64. A key or signature that does not decode or
     * parse throws inside the try and yields false, so with an unusable key no purchase verifies.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
