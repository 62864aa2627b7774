/*
 * Holds one parking lot record as raw strings plus coordinates, and turns them into display text.
 * Counts, rates and the fee arrive as strings. The *Int getters parse them again on each call and
 * return -1 for anything missing or non-numeric. getStallInfo and getRateInfo then choose a
 * formatted string resource or a fallback from those parsed values. Because the class is
 * Parcelable, writeToParcel and the Parcel constructor must handle the same fifteen fields in the
 * same order.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;
import com.tortafen.account.utility.UtilityApi;

public class ParkingData implements Parcelable {
    public static final String TAG = "ParkingData";
    public static final int DISPLAY_TYPE_PARKING_LOT = 0;
    public static final int DISPLAY_TYPE_PARKING_PRE_HOUR = DISPLAY_TYPE_PARKING_LOT + 1;
    public static final int DISPLAY_TYPE_PARKING_PRE_TIME = DISPLAY_TYPE_PARKING_LOT + 2;
    private static final boolean USE_NEW_DISPLAY_FORMAT = true;
    static final int PARKING_BUS_STOP_LIMIT = -6;
    static final int PARKING_CURRENTLY_CLOSED = -3;

	String mName;
	String mAddress;
	String mTel;
	String mUkCode;
	/**
	 * checkRealtime treats only the exact string "1" as true.
	 */
	String mFlagRealtime;
	/**
	 * Free and total stall counts are kept as text and parsed on demand by getE_StallInt and
	 * getT_StallInt.
	 */
	String mE_Stall;
	String mT_Stall;
	String mOp_Time;
	String mFee;
	String mNote;
	double mLat;
	double mLon;
	String mRate;
	String mRatePreTime;
	/**
	 * getStallInfo returns this text as-is whenever the free-stall count is negative or
	 * unparsable, so it may be null.
	 */
	String mMessage;
	
	
	/**
	 * Stores every argument as given, with no parsing or validation. Bad numeric text only shows
	 * up later as -1 from the *Int getters.
	 */
	public ParkingData(String Name, String Address, String Tel, String UkCode,  
						String FlagRealtime, String E_Stall, String T_Stall, String Op_Time,
						String Fee, String Note, double Lat, double Lon, String Rate, String RatePreTime, String Message){
		this.mName = Name;
		this.mAddress = Address;
		this.mTel = Tel;
		this.mUkCode = UkCode;
		this.mFlagRealtime = FlagRealtime;
		this.mE_Stall = E_Stall;
		this.mT_Stall = T_Stall;
		this.mOp_Time = Op_Time;
		this.mFee = Fee;
		this.mNote = Note;
		this.mLat = Lat;
		this.mLon = Lon;
		this.mRate = Rate;
		this.mRatePreTime = RatePreTime;
		this.mMessage = Message;

	}
	
	/**
	 * A null flag gives false rather than throwing.
	 */
	public boolean checkRealtime(){
		return null != mFlagRealtime && mFlagRealtime.equals("1") ? true : false;
	}
	public String getAddress(){
		return mAddress;
	}
	public String getE_Stall(){
		return mE_Stall;
	}
	
	/**
	 * Gives -1 when UtilityApi.checkStringNotEmpty rejects the text, or when parsing fails. For
	 * example, "12" gives 12 and "12a" gives -1. A stored "-3" comes through as -3, which callers
	 * see as negative just like a missing value.
	 */
	public int getE_StallInt(){
	    int stall_count = -1;
	    try {
	        if(UtilityApi.checkStringNotEmpty(mE_Stall)) {
	            stall_count = Integer.parseInt(mE_Stall);
	        }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return stall_count;
    }

	/**
	 * Returns an empty string, not null, when there is no fee text, so callers can show the result
	 * directly.
	 */
	public String getFareInfo(Context context) {
	    if(UtilityApi.checkStringNotEmpty(mFee)) {
            return String.format(context.getString(R.string.parking_fare_info), mFee);
        }
	    return "";
    }

	public String getFlagRealtime(){
		return mFlagRealtime;
	}
	public double getLat(){
		return mLat;
	}
	public double getLon(){
		return mLon;
	}
	public String getName(){
		return mName;
	}
	public String getNote(){
		return mNote;
	}
	
	public String getOp_Time(){
		return mOp_Time;
	}

	public String getRate() {
	    return mRate;
    }

    /**
     * The flat rate wins, and the per-time rate is used only when the flat rate is negative. For
     * example, mRate "30" formats parking_rate with 30. mRate "" with mRatePreTime "50" formats
     * parking_rate_per_time with 50. A rate of 0 counts as valid.
     */
    public String getRateInfo(Context context) {
        if (getRateInt() >= 0)
            return String.format(context.getString(R.string.parking_rate), getRateInt());
        if (getRatePreTimeInt() >= 0)
            return String.format(context.getString(R.string.parking_rate_per_time), getRatePreTimeInt());
        return "";
    }

    /**
     * Integer.valueOf also throws NumberFormatException on null, so any failure leaves rate at -1.
     */
    public int getRateInt() {
        int rate = -1;
	    try {
	        if(UtilityApi.checkStringNotEmpty(mRate)) {
	            rate = Integer.valueOf(mRate);
            }
        } catch (NumberFormatException e) {
	        e.printStackTrace();
        }

        return rate;
    }

	public int getRatePreTimeInt() {
        int rate = -1;
        try {
            if(UtilityApi.checkStringNotEmpty(mRatePreTime)) {
                rate = Integer.valueOf(mRatePreTime);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return rate;
    }

    /**
     * A free-stall count that is negative or unparsable returns mMessage. When both counts parse
     * to 0 or more, the raw strings (not the ints) fill parking_empty_count. A valid free count
     * with a bad total, for example "5" with "", gives "".
     */
    public String getStallInfo(Context context) {
	    if(getE_StallInt() < 0) {
	        return mMessage;
        } else if(getE_StallInt() >= 0 && getT_StallInt() >= 0) {
	        return String.format(context.getString(R.string.parking_empty_count), getE_Stall(), getT_Stall());
        }
        return "";
    }

	public String getT_Stall(){
		return mT_Stall;
	}

	public int getT_StallInt(){
        int stall_count = -1;
        try {
            if(UtilityApi.checkStringNotEmpty(mT_Stall)) {
                stall_count = Integer.parseInt(mT_Stall);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return stall_count;
    }

	public String getUkCode(){
		return mUkCode;
	}
	
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mTel);
        dest.writeString(mUkCode);
        dest.writeString(mFlagRealtime);
        dest.writeString(mE_Stall);
        dest.writeString(mT_Stall);
        dest.writeString(mOp_Time);
        dest.writeString(mFee);
        dest.writeString(mNote);
        dest.writeDouble(mLat);
        dest.writeDouble(mLon);
        dest.writeString(mRate);
        dest.writeString(mRatePreTime);
        dest.writeString(mMessage);
    }

    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ParkingData> CREATOR = new Creator<ParkingData>() {
        @Override
        public ParkingData createFromParcel(Parcel in) {
            return new ParkingData(in);
        }

        @Override
        public ParkingData[] newArray(int size) {
            return new ParkingData[size];
        }

    };

    /**
     * Leaves every String null and both coordinates 0.
     */
    public ParkingData() {

    }

    /**
     * Reads the fields in writeToParcel's order; the two doubles sit between mNote and mRate.
     */
    public ParkingData(Parcel in) {
        mName = in.readString();
        mAddress = in.readString();
        mTel = in.readString();
        mUkCode = in.readString();
        mFlagRealtime = in.readString();
        mE_Stall = in.readString();
        mT_Stall = in.readString();
        mOp_Time = in.readString();
        mFee = in.readString();
        mNote = in.readString();
        mLat = in.readDouble();
        mLon = in.readDouble();
        mRate = in.readString();
        mRatePreTime = in.readString();
        mMessage = in.readString();
    }

}
