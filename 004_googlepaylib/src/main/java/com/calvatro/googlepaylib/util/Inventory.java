package com.calvatro.googlepaylib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases by SKU, and the SKU details (their JSON) when they were asked for.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();
    private final Map<String, String> mSkuDetails = new HashMap<>();

    /** Null for a SKU that is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(String sku, String json) {
        mSkuDetails.put(sku, json);
    }
}
