/*
 * Turns the result array of a plus-store service response into PlusStoreBasicItem objects and lets
 * callers filter them into three display groups. The raw JSON text goes to the superclass
 * constructor. The parsingData override fills mPlusStoreBasicItems, and the filtering getter reads
 * that list afterwards.
 */
package com.tortafen.lib.telematics.model.web.reponse.market;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlusStoreBasicServiceResult extends BaseWebResponseData {

    private final static String TAG = "GetPlusServiceList";

    /**
     * Stays null until parsingData receives a non-empty array, or until setPlusStoreBasicItems
     * replaces it.
     */
    ArrayList<PlusStoreBasicItem> mPlusStoreBasicItems;

    public PlusStoreBasicServiceResult(String jsonData) {
        super(jsonData);
    }

    @Override
    public void parsingData(JSONArray jsonResult) {

        // A null or empty array leaves the list as it was, so after such input it can still be
        // null rather than empty.
        if (jsonResult == null || jsonResult.length() == 0) {}
        else if (jsonResult == null || jsonResult.length() <= 0) {}
        else {
            mPlusStoreBasicItems = new ArrayList<PlusStoreBasicItem>();

            // An element that raises JSONException is skipped after its stack trace is printed, so
            // the list can end up shorter than the array.
            for (int i = 0; i < jsonResult.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = jsonResult.getJSONObject(i);
                    mPlusStoreBasicItems.add(new PlusStoreBasicItem(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    public ArrayList<PlusStoreBasicItem> getPlusStoreBasicItems() {
        return mPlusStoreBasicItems;
    }

    public void setPlusStoreBasicItems(ArrayList<PlusStoreBasicItem> plusStoreBasicItems) {
        this.mPlusStoreBasicItems = plusStoreBasicItems;
    }


    /**
     * Selects which set of item type codes the filter below keeps.
     */
    public enum ShowType {
        NETWORK, APPS, COUPONS
    }

    /**
     * Builds a new list on every call, and returns an empty one when nothing is stored. For
     * example, type 4 is kept for NETWORK, type 5 for APPS and type 7 for COUPONS. Codes outside
     * these sets, or a null showType, match nothing.
     */
    public List<PlusStoreBasicItem> getPlusStoreBasicItems(String packageName, ShowType showType) {
        List<PlusStoreBasicItem> plusServiceInfoList = new ArrayList<PlusStoreBasicItem>();

        if (mPlusStoreBasicItems == null) {
            return plusServiceInfoList;
        }

        for (PlusStoreBasicItem info : mPlusStoreBasicItems) {
            int type = info.getType();

            if (showType == ShowType.NETWORK) {
                if (type == 3 || type == 4 || type == 8 || type == 9) {
                    plusServiceInfoList.add(info);
                }
            } else if (showType == ShowType.APPS) {
                if (type == 1 || type == 2 || type == 5) {
                    plusServiceInfoList.add(info);
                }
            } else if (showType == ShowType.COUPONS) {
                if (type == 6 || type == 7) {
                    plusServiceInfoList.add(info);
                }
            }
        }

        return plusServiceInfoList;
    }


}
