/*
 * Keeps one JSON object as its compact text and sends that single string through a Parcel, so any
 * fields survive unchanged.
 */
package com.tortafen.lib.telematics.model.market;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One entry of a store item's "PackagesImages", kept as the server sent it.
 */
public class PackagesImageItem implements Parcelable {
    String mRawData;

    public PackagesImageItem(JSONObject jsonObject) {
        // The object can be rebuilt later with new JSONObject(mRawData).
        mRawData = jsonObject.toString();
    }

    /**
     * Reads back the one string written by writeToParcel.
     */
    PackagesImageItem(Parcel in) {
        mRawData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRawData);
    }

    public static final Creator<PackagesImageItem> CREATOR = new Creator<PackagesImageItem>() {
        public PackagesImageItem createFromParcel(Parcel in) {
            return new PackagesImageItem(in);
        }

        public PackagesImageItem[] newArray(int size) {
            return new PackagesImageItem[size];
        }
    };
}
