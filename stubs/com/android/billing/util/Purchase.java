// Stands in for the in-app billing helper's Purchase record (store billing).
package com.android.billing.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }
}
