/*
 * Reads the ad terms link and version from a JSON object and passes them between components as a
 * Parcelable. The parcel holds the two strings in a fixed order, written and read back in that
 * same order.
 */
package com.tortafen.lib.telematics.model.adterms;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The ad terms the device has to see: where they are shown and which version they are.
 */
public class AdTermsCheck implements Parcelable {
    String AdTermsLink;
    String AdTermsVersion;

    public AdTermsCheck(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so a sparse reply yields empty fields
        // instead of failing.
        AdTermsLink = jsonObject.optString("AdTermsLink");
        AdTermsVersion = jsonObject.optString("AdTermsVersion");
    }

    /**
     * Used by CREATOR; the read order must match writeToParcel, or the link and version swap.
     */
    AdTermsCheck(Parcel parcel) {
        AdTermsLink = parcel.readString();
        AdTermsVersion = parcel.readString();
    }

    public String getAdTermsLink() {
        return AdTermsLink;
    }

    public String getAdTermsVersion() {
        return AdTermsVersion;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(AdTermsLink);
        parcel.writeString(AdTermsVersion);
    }

    public static final Creator<AdTermsCheck> CREATOR = new Creator<AdTermsCheck>() {
        @Override
        public AdTermsCheck createFromParcel(Parcel parcel) {
            return new AdTermsCheck(parcel);
        }

        @Override
        public AdTermsCheck[] newArray(int size) {
            return new AdTermsCheck[size];
        }
    };
}
