/*
 * Shared data for a traffic event: content text, city, x/y position, type, road id and name, and
 * happen and update times. Objects come from a JSON record or from the explicit constructor, and
 * both paths trim the type so that comparisons in subclasses see no stray spaces. Subclasses reuse
 * the explicit constructor when rebuilding from a Parcel, so its parameter order is the order they
 * write.
 */
package com.tortafen.model.tmc;

import org.json.JSONException;
import org.json.JSONObject;

public class DT_Class extends BaseEvent {

    String mDC_Content = "";
    int mDC_CityID = 0;
    long mDC_px = 0;
    long mDC_py = 0;
    String mDC_eType = "";
    int mDC_RoadID = 0;
    String mDC_HappenTime = "1999-01-01 01:01:01";
    String mDC_UpdateTime = "1999-01-01 01:01:01";
    String mDC_RoadName = "";

    /**
     * Content, city, position, type and both times are required and throw JSONException when
     * absent; the road name is optional and stays empty when it is missing or JSON null.
     */
    public DT_Class(JSONObject json) throws JSONException {

        mDC_Content = json.getString("DC_Content");
        mDC_CityID = json.getInt("DC_CityID");
        mDC_px = json.getLong("DC_px");
        mDC_py = json.getLong("DC_py");
        mDC_eType = json.getString("DC_eType");
        if (mDC_eType != null) {
            mDC_eType = mDC_eType.trim();
        }
        if (json.isNull("DC_RoadID")) {// fall back to the alternate key
            // If this key is missing as well, getInt throws JSONException.
            mDC_RoadID = json.getInt("RoadID");
        } else {
            mDC_RoadID = json.getInt("DC_RoadID");
        }
        if (!json.isNull("DC_RoadName"))
            mDC_RoadName = json.getString("DC_RoadName");
        mDC_HappenTime = json.getString("DC_HappenTime");
        mDC_UpdateTime = json.getString("DC_UpdateTime");
    }

    public String getDC_HappenTime() {
        return mDC_HappenTime;
    }

    public String getDC_UpdateTime() {
        return mDC_UpdateTime;
    }

    public String getType() {
        return mDC_eType;
    }

    public String getContent() {
        return mDC_Content;
    }

    // coordinates are stored in micro-degrees
    public double getLon() {
        // For example, x = 121500000 gives 121.5; dividing by a double keeps the fractional part.
        return mDC_px / 1E06;
    }

    public double getLat() {
        return mDC_py / 1E06;
    }

    public long getX() {
        return mDC_px;
    }

    public long getY() {
        return mDC_py;
    }

    /**
     * Changes only x, so getLon, getX and a subclass's getHashMapKey all reflect the new value.
     */
    public void setDC_px(long dcPx) {
        mDC_px = dcPx;
    }

    public int getRoadID() {
        return mDC_RoadID;
    }

    public String getRoadName() {
        return mDC_RoadName;
    }

    public int getCityID() {
        return mDC_CityID;
    }

    public DT_Class(String dC_Content, int dC_CityID, long dC_px, long dC_py,
                    String dC_eType, int dC_RoadID, String dC_HappenTime,
                    String dC_UpdateTime, String dC_RoadName) {
        super();
        mDC_Content = dC_Content;
        mDC_CityID = dC_CityID;
        mDC_px = dC_px;
        mDC_py = dC_py;
        mDC_eType = dC_eType!= null ? dC_eType.trim() : dC_eType;
        mDC_RoadID = dC_RoadID;
        mDC_HappenTime = dC_HappenTime;
        mDC_UpdateTime = dC_UpdateTime;
        mDC_RoadName = dC_RoadName;
    }
}
