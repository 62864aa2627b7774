/*
 * Carries one stop of a plan to upload, which can be passed as a Parcel or rebuilt from a
 * comma-joined string. toString and the String constructor share the same nine-field order.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadPlanData implements Parcelable {
	public String mName, mTelephone, mAddr, mMemoDescribe, mUKCode;
	public int mLat, mLon, mDaysOfPlan, mOrderInSequence;

	public UploadPlanData(String name, int lat, int lon, String telephone,
			String addr, int daysOfPlan, int orderInSequence,
			String memoDescribe, String ukcode) {
		this.mName = name;
		this.mLat = lat;
		this.mLon = lon;
		this.mTelephone = telephone;
		this.mAddr = addr;
		this.mDaysOfPlan = daysOfPlan;
		this.mOrderInSequence = orderInSequence;
		this.mMemoDescribe = memoDescribe;
		this.mUKCode = ukcode;
	}

	@Override
	public String toString() {
		// Null strings are written as the text null, which the String constructor reads back as
		// that word.
		return mName + "," + mLat + "," + mLon + "," + mTelephone + "," + mAddr
				+ "," + mDaysOfPlan + "," + mOrderInSequence + ","
				+ mMemoDescribe + "," + mUKCode;
	}

	// ==== Parcelable ====
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match the Parcel constructor exactly, because Parcel values are read
		// back by position.
		out.writeString(mName);
		out.writeInt(mLat);
		out.writeInt(mLon);
		out.writeString(mTelephone);
		out.writeString(mAddr);
		out.writeInt(mDaysOfPlan);
		out.writeInt(mOrderInSequence);
		out.writeString(mMemoDescribe);
		out.writeString(mUKCode);
	}

	public static final Parcelable.Creator<UploadPlanData> CREATOR = new Parcelable.Creator<UploadPlanData>() {
		@Override
		public UploadPlanData createFromParcel(Parcel in) {
			return new UploadPlanData(in);
		}

		@Override
		public UploadPlanData[] newArray(int size) {
			return new UploadPlanData[size];
		}
	};

	public UploadPlanData(Parcel in) {
		mName = in.readString();
		mLat = in.readInt();
		mLon = in.readInt();
		mTelephone = in.readString();
		mAddr = in.readString();
		mDaysOfPlan = in.readInt();
		mOrderInSequence = in.readInt();
		mMemoDescribe = in.readString();
		mUKCode = in.readString();
	}

	public UploadPlanData(String str) {
		String[] dataStrRay = str.split(",");
		// Any other count leaves every field null or 0. A comma inside a name, address or memo
		// adds extra parts, and split drops trailing empty strings, so an empty mUKCode gives only
		// 8 parts.
		if (dataStrRay.length == 9) { // 應該是9組資料
			this.mName = dataStrRay[0];
			// Integer.valueOf throws NumberFormatException for non-numeric text, and this
			// constructor does not catch it.
			this.mLat = Integer.valueOf(dataStrRay[1]);
			this.mLon = Integer.valueOf(dataStrRay[2]);
			this.mTelephone = dataStrRay[3];
			this.mAddr = dataStrRay[4];
			this.mDaysOfPlan = Integer.valueOf(dataStrRay[5]);
			this.mOrderInSequence = Integer.valueOf(dataStrRay[6]);
			this.mMemoDescribe = dataStrRay[7];
			this.mUKCode = dataStrRay[8];
		}
	}

}
