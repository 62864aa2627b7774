/*
 * Holds one purchase-history record read from a JSON object. The constructor passes the object to
 * parsingJson, which sets every field once, and the getters return those values unchanged.
 */
package com.tortafen.lib.telematics.model.purchase;

import org.json.JSONObject;

public class PurchaseHistoryInfo {

    String mOrderId;
    int mOrderStatus;
    int mAmount;
    int mEpochCreateTime;
    String mContent;
    String mIconUrl;
    String mIconUrl2;

    public PurchaseHistoryInfo(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    /**
     * A null object is rejected before any field is set. Missing keys fall back to optString's
     * empty string and optInt's 0, so a record without EpochCreateTime reports 0.
     */
    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException {
        if (jsonObject == null)
            throw new IllegalArgumentException("jsonObject is null");

        mOrderId = jsonObject.optString("OrderId");
        mOrderStatus = jsonObject.optInt("OrderStatus");
        mAmount = jsonObject.optInt("Amount");
        mEpochCreateTime = jsonObject.optInt("EpochCreateTime");
        mContent = jsonObject.optString("Content");
        mIconUrl = jsonObject.optString("icon_Url");
        mIconUrl2 = jsonObject.optString("icon_Url2");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public int getOrderStatus() {
        return mOrderStatus;
    }

    public int getAmount() {
        return mAmount;
    }

    public int getEpochCreateTime() {
        return mEpochCreateTime;
    }

    public String getContent() {
        return mContent;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getIconUrl2() {
        return mIconUrl2;
    }
}
