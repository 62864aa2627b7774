/*
 * Holds one city message-sign record: an id, location and content text, an update time, a city, a
 * road and an x/y position. It is built from a JSON object or the explicit constructor, or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor move the same eight fields in the same
 * order, so a new field must be added at the same place in both. Unlike DT_Class, it exposes the
 * coordinates only as raw longs, with no scaled degree getters.
 */
package com.tortafen.model.tmc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DT_CityCMS extends BaseEvent implements Parcelable {

    String mDC_CMSID = "";
    String mLocation = "";
    String mContent = "";
    String mDC_UpdateTime = "1999-01-01 01:01:01";
    int m_CityID = 0;
    long mDC_px = 0;
    long mDC_py = 0;
    int mDC_RoadID = 0;

    /**
     * Every key is required; a missing key or a value that cannot be coerced to the field's type
     * throws JSONException, and no object is built.
     */
    public DT_CityCMS(JSONObject json) throws JSONException {

        mDC_CMSID = json.getString("DC_CMSID");
        mLocation = json.getString("DC_Location");
        mContent = json.getString("DC_Content");
        mDC_UpdateTime = json.getString("DC_UpdateTime");
        m_CityID = json.getInt("DC_CityID");
        mDC_px = json.getLong("DC_px");
        mDC_py = json.getLong("DC_py");
        mDC_RoadID = json.getInt("DC_RoadID");
    }

    public String getLocation() {
        return mLocation;
    }

    public String getContent() {
        return mContent;
    }

    public long getX() {
        return mDC_px;
    }

    public long getY() {
        return mDC_py;
    }

    public int getRoadId() {
        return mDC_RoadID;
    }

    public int getCityId() {
        return m_CityID;
    }

    /**
     * Reads the fields in writeToParcel's order: four strings, an int, two longs, then an int.
     */
    public DT_CityCMS(Parcel in) {
        mDC_CMSID = in.readString();
        mLocation = in.readString();
        mContent = in.readString();
        mDC_UpdateTime = in.readString();
        m_CityID = in.readInt();
        mDC_px = in.readLong();
        mDC_py = in.readLong();
        mDC_RoadID = in.readInt();
    }

    public static final Parcelable.Creator<DT_CityCMS> CREATOR = new Parcelable.Creator<DT_CityCMS>() {
        public DT_CityCMS createFromParcel(Parcel in) {
            return new DT_CityCMS(in);
        }

        public DT_CityCMS[] newArray(int size) {
            return new DT_CityCMS[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDC_CMSID);
        dest.writeString(mLocation);
        dest.writeString(mContent);
        dest.writeString(mDC_UpdateTime);
        dest.writeInt(m_CityID);
        dest.writeLong(mDC_px);
        dest.writeLong(mDC_py);
        dest.writeInt(mDC_RoadID);
    }

    /**
     * The first argument becomes the id field and the second the location, matching the order in
     * which the Parcel carries them.
     */
    public DT_CityCMS(String location, String dC_Location, String dC_Content,
                      String dC_UpdateTime, int dC_CityID, long dC_px, long dC_py,
                      int dC_RoadID) {
        super();
        mDC_CMSID = location;
        mLocation = dC_Location;
        mContent = dC_Content;
        mDC_UpdateTime = dC_UpdateTime;
        m_CityID = dC_CityID;
        mDC_px = dC_px;
        mDC_py = dC_py;
        mDC_RoadID = dC_RoadID;
    }
}
