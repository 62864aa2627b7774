/*
 * Accident-prone location record that reuses every field and the JSON parsing of DT_Class, and
 * adds only Android Parcel support. writeToParcel writes the nine fields in the same order that
 * the Parcel constructor reads them back and passes them to the DT_Class constructor. The write
 * list and the read list must therefore change together.
 */
package com.tortafen.model.tmc;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DT_AccidentProne extends DT_Class implements Parcelable {

	public DT_AccidentProne(JSONObject json) throws JSONException {
		super(json);
	}

	/**
	 * Java evaluates these arguments left to right, so each read lines up with the matching write
	 * in writeToParcel; changing one side alone shifts every later field.
	 */
	public DT_AccidentProne(Parcel in) {
		super(in.readString(),
			in.readInt(),
			in.readLong(),
			in.readLong(),
			in.readString(),
			in.readInt(),
			in.readString(),
			in.readString(),
			in.readString());
	}

	public static final Parcelable.Creator<DT_AccidentProne> CREATOR = new Parcelable.Creator<DT_AccidentProne>() {
		public DT_AccidentProne createFromParcel(Parcel in) {
			return new DT_AccidentProne(in);
		}

		public DT_AccidentProne[] newArray(int size) {
			return new DT_AccidentProne[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDC_Content);
		dest.writeInt(mDC_CityID);
		dest.writeLong(mDC_px);
		dest.writeLong(mDC_py);
		dest.writeString(mDC_eType);
		dest.writeInt(mDC_RoadID);
		dest.writeString(mDC_HappenTime);
		dest.writeString(mDC_UpdateTime);
		dest.writeString(mDC_RoadName);
	}

	public DT_AccidentProne(String mDC_Content, int mDC_CityID, long mDC_px,
	                        long mDC_py, String mDC_eType, int mDC_RoadID,
	                        String mDC_HappenTime, String mDC_UpdateTime,
	                        String mDC_RoadName) {
		super(mDC_Content, mDC_CityID, mDC_px, mDC_py, mDC_eType, mDC_RoadID, mDC_HappenTime, mDC_UpdateTime, mDC_RoadName);
	}
}
