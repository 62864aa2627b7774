/*
 * Describes one roadside camera: its road, camera id, raw lat/lon longs, name and a speed value.
 * Speed is not read from JSON; it starts at zero and is filled in later through setSpeed. The
 * Parcel form carries speed, so a copy passed between components keeps it. writeToParcel and the
 * Parcel constructor must keep the same six-field order.
 */
package com.tortafen.model.tmc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCCTVByRoadID extends BaseEvent implements Parcelable{

    int mRoadId = 0;
    int mCameraId = 0;
    long mLat = 0;
    long mLon = 0;
    String mCameraName = "";
    public int mSpeed = 0;

    public GetCCTVByRoadID(JSONObject json) throws JSONException {

        // A null JSON object yields a camera with all defaults: zero ids, zero coordinates and an
        // empty name.
        if (json == null)
            return;

        mRoadId = json.getInt("RoadID");
        mCameraId = json.getInt("CameraID");
        // Lat and Lon are stored unscaled as longs, unlike DT_Class, which offers degree getters.
        mLat = json.getLong("Lat");
        mLon = json.getLong("Lon");
        mCameraName = json.getString("Camera_Name");
        // Set explicitly to zero because the JSON record carries no speed.
        mSpeed = 0;
    }

    public GetCCTVByRoadID(Parcel in){
        mRoadId = in.readInt();
        mCameraId = in.readInt();
        mLat = in.readLong();
        mLon = in.readLong();
        mCameraName = in.readString();
        mSpeed = in.readInt();
    }

    public int getRoadId() {
        return mRoadId;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public long getLon() {
        return mLon;
    }

    public long getLat() {
        return mLat;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    public void setCameraName(String cameraName) {
        mCameraName = cameraName;
    }

    public static final Parcelable.Creator<GetCCTVByRoadID> CREATOR = new Parcelable.Creator<GetCCTVByRoadID>() {
        public GetCCTVByRoadID createFromParcel(Parcel in) {
            return new GetCCTVByRoadID(in);
        }

        public GetCCTVByRoadID[] newArray(int size) {
            return new GetCCTVByRoadID[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRoadId);
        dest.writeInt(mCameraId);
        dest.writeLong(mLat);
        dest.writeLong(mLon);
        dest.writeString(mCameraName);
        dest.writeInt(mSpeed);
    }
}
