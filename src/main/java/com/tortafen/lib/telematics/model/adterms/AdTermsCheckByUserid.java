/*
 * Holds a boolean flag, a device ID string and an integer log type, filled from a JSON object,
 * from explicit values or from a Parcel. It writes itself back to a Parcel in the same byte,
 * string, int order that the Parcel constructor reads.
 */
package com.tortafen.lib.telematics.model.adterms;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdTermsCheckByUserid implements Parcelable {

    static String TAG = "AdTermsCheckByUserid";
    public static int CAR_LOG_TYPE = 9;
    public static int MOBILE_LOG_TYPE = 10;

    boolean needAgree;
    String DeviceID;
    int Logtype;

    public String getDeviceID() {
        return DeviceID;
    }

    public boolean getNeedAgree() {
        return needAgree;
    }

    public AdTermsCheckByUserid() {

    }

    public AdTermsCheckByUserid(JSONObject jsonObject) {
        parsingJson(jsonObject);
    }

    /**
     * Missing keys fall back to the org.json defaults: false for needAgree, an empty string for
     * DeviceID and 0 for Logtype. Only a null object is rejected, and that
     * IllegalArgumentException propagates out of the JSON constructor.
     */
    private void parsingJson(JSONObject jsonObject) throws IllegalArgumentException{
        if (jsonObject == null) {
            throw new IllegalArgumentException("jsonObject is null");
        }

        needAgree = jsonObject.optBoolean("needAgree");
        DeviceID = jsonObject.optString("DeviceID");
        Logtype = jsonObject.optInt("Logtype");
        
    }

    public AdTermsCheckByUserid(boolean needAgree, String DeviceID, int Logtype) {
        this.needAgree = needAgree;
        this.DeviceID = DeviceID;
        this.Logtype = Logtype;
        
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The boolean travels as a
     * byte, and any nonzero byte means true.
     */
    public AdTermsCheckByUserid(Parcel parcel) {
        needAgree = parcel.readByte() != 0;
        DeviceID = parcel.readString();
        Logtype = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (needAgree ? 1 : 0));
        parcel.writeString(DeviceID);
        parcel.writeInt(Logtype);
    }

    public static final Creator<AdTermsCheckByUserid> CREATOR = new Creator<AdTermsCheckByUserid>() {
        @Override
        public AdTermsCheckByUserid createFromParcel(Parcel parcel) {
            return new AdTermsCheckByUserid(parcel);
        }

        @Override
        public AdTermsCheckByUserid[] newArray(int i) {
            return new AdTermsCheckByUserid[i];
        }
    };
}
