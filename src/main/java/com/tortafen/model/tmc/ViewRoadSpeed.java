/*
 * Road id and speed pair, built directly or from the JSON keys RoadID and Speed. Only the speed
 * can change afterwards, through updateSpeed, while the road id stays fixed.
 */
package com.tortafen.model.tmc;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewRoadSpeed {

    int mRoadId = 0;
    int mSpeed = 0;

    public ViewRoadSpeed(int roadid, int speed) {
        mRoadId = roadid;
        mSpeed = speed;

    }

    public int getRoadId() {
        return mRoadId;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void updateSpeed(int speed) {
        mSpeed = speed;
    }

    public ViewRoadSpeed(JSONObject json) throws JSONException {

        mRoadId = json.getInt("RoadID");
        mSpeed = json.getInt("Speed");
    }
}
