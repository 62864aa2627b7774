// Stands in for the in-app billing helper's Inventory (store billing): what the store reports as owned.
package com.android.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }

    public SkuDetails getSkuDetails(String sku) { return mSkuDetails.get(sku); }

    public void erasePurchase(String sku) { mPurchases.remove(sku); }

    /** Only a test's own call records a purchase; the stand-in store itself records none. */
    public void addPurchase(Purchase purchase) { mPurchases.put(purchase.getSku(), purchase); }
}
