/*
 * Builds one plan entry from a JSON object's "day", "name", "order" and "id" keys. A key that is
 * absent or JSON null leaves its field at 0 or null.
 */
package com.tortafen.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInSequence {
    public int whichDayOfPlan;
    public int order;
    public String name;
    public String ukCode;

    public OrderInSequence(JSONObject json) {
        try {
            if(!json.isNull("day")){
                this.whichDayOfPlan = json.getInt("day");
            }
            if(!json.isNull("name")){
                this.name = json.getString("name");
            }
            if(!json.isNull("order")){
                this.order = json.getInt("order");
            }
            if(!json.isNull("id")){
                this.ukCode = json.getString("id");
            }

        } catch (JSONException e) {
            // A key of the wrong type ends parsing at that key, and the later fields keep their
            // defaults.
            e.printStackTrace();
        }
    }
}
