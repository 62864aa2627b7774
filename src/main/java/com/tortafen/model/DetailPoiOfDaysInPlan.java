/*
 * Holds one plan's id and its ordered list of OrderInSequence entries built from a JSON message;
 * the no-argument form supplies empty defaults instead.
 */
package com.tortafen.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPoiOfDaysInPlan {
    public String planId;
    public String titile;
    public String date;
    public int addedCount;
    public String momoDescribe;
    public ArrayList<OrderInSequence> dailyPlan;

    public DetailPoiOfDaysInPlan() {
        planId = "";
        titile = "";
        addedCount = -1;
        date = "";
        momoDescribe = "";
        dailyPlan = new ArrayList<>();
    }

    /**
     * Only planid and plan_details are read, so the other fields stay null or 0 and a missing
     * plan_details leaves dailyPlan null. plan_details is taken as text and reparsed as an array,
     * and a JSONException partway keeps the entries already added.
     */
    public DetailPoiOfDaysInPlan(JSONObject msgObj){
        try {
            if (!msgObj.isNull("planid")){
                planId = msgObj.getString("planid");
            }

            if (!msgObj.isNull("plan_details")){
                dailyPlan = new ArrayList<>();

                JSONArray jsonRoot = new JSONArray(msgObj.getString("plan_details"));
                for (int i = 0; i < jsonRoot.length(); i++)
                {
                    OrderInSequence oneOffOnePlan = new OrderInSequence(jsonRoot.getJSONObject(i));
                    dailyPlan.add(oneOffOnePlan);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
