package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One coupon entry with its release, active and end times and its button message and type.
 */
public class NKCouponsListData implements Parcelable
{
	public static final String TAG = "NKCouponsListData";
	
	int mCouponId;
	double mEndTime;
	double mReleaseTime;
	double mActiveTime;
	
	//setBtn Message
	String mBtnMsg;
	int mBtnType;
	
	/**
	 * Leaves every field 0 or null.
	 */
	public NKCouponsListData()
	{
		
	}
	
	public NKCouponsListData(int CouponId, double Endtime, double ReleaseTime, double ActiveTime, String btnMsg, int btnType)
	{
		mCouponId = CouponId;
		mEndTime = Endtime;
		mReleaseTime = ReleaseTime;
		mActiveTime = ActiveTime;
		mBtnMsg = btnMsg;
		mBtnType = btnType;
	}
	
	/**
	 * Check CouponId is Normal or not
	 * @return	true when btnType is 1
	 */
	public boolean checkCouponId()	{
		boolean isNormal = false;
		
		if(mBtnType == 1)	{
			isNormal = true;
		}
			
		return isNormal;
	}
	
	/**
	 * Get coupon which will be active time
	 * @return	The coupon time
	 */
	public double getActiveTime()	{
		
		return mActiveTime;
	}
	
	public String getBtnMsg()
	{
		return mBtnMsg;
	}
	
	public int getBtnType()
	{
		return mBtnType;
	}
	
	/**
	 * Get coupon id
	 * @return	The int coupon id
	 */
	public int getCouponId()	{
		return mCouponId;
	}
	
	/**
	 * Get coupon id
	 * @return	The String coupon id
	 */
	public String getCouponIdStr()	{
		return String.valueOf(mCouponId);
	}
	
	public double getEndTime()
	{
		return mEndTime;
	}
	
	/**
	 * Get coupon which will be release time
	 * @return	The coupon time
	 */
	public double getReleaseTime()	{
		
		return mReleaseTime;
	}
	
	public static final Parcelable.Creator<NKCouponsListData> CREATOR = new Parcelable.Creator<NKCouponsListData>() {
		@Override
		public NKCouponsListData createFromParcel(Parcel in) {
			return new NKCouponsListData(in);
		}

		@Override
		public NKCouponsListData[] newArray(int size) {
			return new NKCouponsListData[size];
		}
	};

	/**
	 * Read order must match writeToParcel exactly: id, three times, message, type.
	 */
	public NKCouponsListData(Parcel in) {
		mCouponId = in.readInt();
		mEndTime = in.readDouble();
		mReleaseTime = in.readDouble();
		mActiveTime = in.readDouble();
		mBtnMsg = in.readString();
		mBtnType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Keep this order in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mCouponId);
		out.writeDouble(mEndTime);
		out.writeDouble(mReleaseTime);
		out.writeDouble(mActiveTime);
		out.writeString(mBtnMsg);
		out.writeInt(mBtnType);
	}
}
