/*
 * Holds one position sample (coordinates, speed, angle, epoch time and a status code), with Gson
 * field names for deserialization and a Parcel round trip. A geocoding result can be attached
 * afterwards. The coordinate getters convert values given in micro-degrees, and the result and
 * road-name getters expose a stored result only while its isSuccess() is true.
 */
package com.tortafen.lib.telematics.model.car;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;

public class CarPosition implements Parcelable {

    static String TAG = "CarPosition";

    LocationQueryResult mLocationQueryResult;
    String hardwareKey;

    @SerializedName("speed") int speed;
    @SerializedName("angle") int angle;
    @SerializedName("lat") double lat;
    @SerializedName("lon") double lon;
    @SerializedName("epochtime") public long epochtime;
    @SerializedName("vehiclestatus") public int vehiclestatus;

    public CarPosition(double lat, double lon, int speed, int angle, long epochtime, int trackid, int vehiclestatus) {
        this.lat = lat;
        this.lon = lon;
        this.speed=speed;
        this.angle = angle;
        this.epochtime = epochtime;
        this.vehiclestatus = vehiclestatus;
    }

    public CarPosition() {
    }

    /**
     * Only the six numeric fields cross the parcel, in the same order writeToParcel uses.
     * hardwareKey and the geocoding result are not written, so an instance recreated from a Parcel
     * has both unset.
     */
    public CarPosition(Parcel parcel) {
        lat=parcel.readDouble();
        lon=parcel.readDouble();
        speed=parcel.readInt();
        angle=parcel.readInt();
        epochtime=parcel.readLong();
        vehiclestatus=parcel.readInt();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    // Values above 1000 are stored in micro-degrees
    public double getLat() {
        // For example, a stored 121500000.0 exceeds 1000 and is returned as 121.5, while 23.7 is
        // returned unchanged. getLatLng builds its point from these converted values.
        return (lat>1000.0) ? lat/1000000 : lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLon() {
        return (lon>1000.0) ? lon/1000000 : lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(lat);
        parcel.writeDouble(lon);
        parcel.writeInt(speed);
        parcel.writeInt(angle);
        parcel.writeLong(epochtime);
        parcel.writeInt(vehiclestatus);
    }

    public static final Creator<CarPosition> CREATOR = new Creator<CarPosition>() {
        @Override
        public CarPosition createFromParcel(Parcel parcel) {
            return new CarPosition(parcel);
        }

        @Override
        public CarPosition[] newArray(int i) {
            return new CarPosition[i];
        }
    };

    public LatLng getLatLng() {
        return new LatLng(getLat(), getLon());
    }

    public long getEpochTime() {
        return epochtime;
    }


    public void setHardwareKey(String hardwareKey) {
        this.hardwareKey = hardwareKey;
    }

    public String getHardwareKey() {
        return this.hardwareKey;
    }

    /**
     * A null or unsuccessful result is ignored and leaves any earlier stored result in place, so a
     * failed lookup does not replace a good one.
     */
    public void setLocationQueryResult(Context context, LocationQueryResult locationQueryResult) {
        if (null != locationQueryResult) {
            if (locationQueryResult.isSuccess()) {
                mLocationQueryResult = locationQueryResult;
            }
        }
    }

    public boolean checkLocationQueryResult() {
        if (null != mLocationQueryResult) {
            if (mLocationQueryResult.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This and getRoadNameByLocationQueryResult both go through checkLocationQueryResult, so they
     * return null instead of a missing or unsuccessful result.
     */
    public LocationQueryResult getLocationQueryResult() {
        if (checkLocationQueryResult()) {
            return mLocationQueryResult;
        }
        return null;
    }

    public String getRoadNameByLocationQueryResult() {
        if (checkLocationQueryResult()) {
            return mLocationQueryResult.getRoadName();
        }

        return null;
    }

}
