/*
 * Parses purchase JSON into SKU, developer payload and token, keeping the signature alongside;
 * text that is not a JSON object makes the constructor throw JSONException.
 */
package com.calvatro.googlepaylib.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase-data JSON that the billing service returns with its
 * signature.
 */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing key, so a purchase without productId gets
        // an empty SKU.
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        // The token comes from "token", else "purchaseToken", else an empty string, which
        // consumeAsync treats as missing.
        mToken = json.optString("token", json.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
