/*
 * Carries one coupon's code, end time, button message and button type, and can travel through an
 * Android Parcel.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NKCouponsData implements Parcelable
{
	public static final String TAG = "NKCouponData";
	
	String mCode;
	double mEndTime;
	
	//setBtn Message
	String mBtnMsg;
	int mBtnType;
	
	/**
	 * Leaves every field at its Java default.
	 */
	public NKCouponsData()
	{
		
	}
	
	public NKCouponsData(String code, double endtime, String btnMsg, int btnType)
	{
		mCode = code;
		mEndTime = endtime;
		mBtnMsg = btnMsg;
		mBtnType = btnType;
	}
	
	public String getBtnMsg()
	{
		return mBtnMsg;
	}
	
	public int getBtnType()
	{
		return mBtnType;
	}
	
	public String getCode()
	{
		return mCode;
	}
	
	public double getEndTime()
	{
		return mEndTime;
	}
	
	public static final Parcelable.Creator<NKCouponsData> CREATOR = new Parcelable.Creator<NKCouponsData>() {
		@Override
		public NKCouponsData createFromParcel(Parcel in) {
			return new NKCouponsData(in);
		}

		@Override
		public NKCouponsData[] newArray(int size) {
			return new NKCouponsData[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: code, end time, button
	 * message, button type. Changing the order on one side without the other scrambles the values.
	 */
	public NKCouponsData(Parcel in) {
		mCode = in.readString();
		mEndTime = in.readDouble();
		mBtnMsg = in.readString();
		mBtnType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mCode);
		out.writeDouble(mEndTime);
		out.writeString(mBtnMsg);
		out.writeInt(mBtnType);
	}
}
