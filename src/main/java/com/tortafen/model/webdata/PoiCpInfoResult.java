/*
 * Holds one coupon record from a web-service response and turns it into display text. Values
 * arrive either through parsingData, which copies the first element of a JSON array into the
 * public fields, or through the Parcel constructor, which restores what writeToParcel wrote. The
 * getters then reformat dates and fill string resources from a Context with the day limit and the
 * received and remaining counts.
 */
package com.tortafen.model.webdata;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;
import com.tortafen.model.WebResultAbstract;
import com.tortafen.account.utility.UtilityApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 優惠券廣告 提供的服務介面
 */
public class PoiCpInfoResult extends WebResultAbstract implements Parcelable {

	public String mName;

	public int mCpid;

	public String mStartdt;

	public String mEnddt;

	public String mTitle;

	public String mMarketingTitle;

	public String mPicurl;

	public int mCptype;

	public int mLimitdays;

	public int mReceivenum;

	public int mLeftnum;

	public int mPrice;

	public String mPrice_msg;

	public String mLimitdays_msg;

	public String mReceivenum_msg;

	public PoiCpInfoResult(JSONObject data) {
		super(data);
	}

	/**
	 * Only element 0 is read, and a null or empty array leaves every field as it was. The org.json
	 * isNull check is true both for a missing key and for JSON null, so either case yields 0 for
	 * numbers and null for strings. A JSONException partway through, such as a non-numeric cpid,
	 * is only printed, and fields assigned before it keep their new values.
	 */
	@Override
	public void parsingData(JSONArray jArray) {
		try {
			if (jArray != null && jArray.length() != 0) {

				JSONObject jObj = jArray.getJSONObject(0);
				if (jObj == null)
					return;

				mCpid = jObj.isNull("cpid") ? 0 : jObj.getInt("cpid");
				mName = jObj.isNull("name") ? null : jObj.getString("name");
				mStartdt = jObj.isNull("startdt") ? null : jObj.getString("startdt");
				mEnddt = jObj.isNull("enddt") ? null : jObj.getString("enddt");
				mTitle = jObj.isNull("title") ? null : jObj.getString("title");
				mMarketingTitle = jObj.isNull("marketingtitle") ? null : jObj.getString("marketingtitle");
				mPicurl = jObj.isNull("picurl") ? null : jObj.getString("picurl");

				mCptype = jObj.isNull("cptype") ? 0 : jObj.getInt("cptype");
				mLimitdays = jObj.isNull("limitdays") ? 0 : jObj.getInt("limitdays");
				mReceivenum = jObj.isNull("receivenum") ? 0 : jObj.getInt("receivenum");
				mLeftnum = jObj.isNull("leftnum") ? 0 : jObj.getInt("leftnum");
				mPrice = jObj.isNull("price") ? 0 : jObj.getInt("price");

				mPrice_msg = jObj.isNull("price_msg") ? null : jObj.getString("price_msg");
				mLimitdays_msg = jObj.isNull("limitdays_msg") ? null : jObj.getString("limitdays_msg");
				mReceivenum_msg = jObj.isNull("receivenum_msg") ? null : jObj.getString("receivenum_msg");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly, including
	 * mName being last. Adding a field means adding it at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCpid);
		dest.writeString(mStartdt);
		dest.writeString(mEnddt);
		dest.writeString(mTitle);
		dest.writeString(mMarketingTitle);
		dest.writeString(mPicurl);
		dest.writeInt(mCptype);
		dest.writeInt(mLimitdays);
		dest.writeInt(mReceivenum);
		dest.writeInt(mLeftnum);
		dest.writeInt(mPrice);
		dest.writeString(mPrice_msg);
		dest.writeString(mLimitdays_msg);
		dest.writeString(mReceivenum_msg);
		dest.writeString(mName);
	}

	/**
	 * Calls the String superclass constructor with an empty string, then reads the fields in the
	 * order writeToParcel wrote them.
	 */
	protected PoiCpInfoResult(Parcel in) {
		super("");
		mCpid = in.readInt();
		mStartdt = in.readString();
		mEnddt = in.readString();
		mTitle = in.readString();
		mMarketingTitle = in.readString();
		mPicurl = in.readString();

		mCptype = in.readInt();
		mLimitdays = in.readInt();
		mReceivenum = in.readInt();
		mLeftnum = in.readInt();
		mPrice = in.readInt();

		mPrice_msg = in.readString();
		mLimitdays_msg = in.readString();
		mReceivenum_msg = in.readString();

		mName = in.readString();
	}

	public static final Creator<PoiCpInfoResult> CREATOR = new Creator<PoiCpInfoResult>() {
		@Override
		public PoiCpInfoResult createFromParcel(Parcel in) {
			return new PoiCpInfoResult(in);
		}

		@Override
		public PoiCpInfoResult[] newArray(int size) {
			return new PoiCpInfoResult[size];
		}
	};

	/**
	 * Reformats a yyyy-MM-dd HH:mm:ss timestamp as yyyy/MM/dd and drops the time of day. Any
	 * failure, including a null or differently shaped input, returns the input unchanged, so
	 * callers can get the raw string back.
	 */
	public static String replaceDateFormat(String dateString) {
	try {
		SimpleDateFormat formatSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleNeedFormat = new SimpleDateFormat("yyyy/MM/dd");

		Date date = formatSource.parse(dateString);
		return simpleNeedFormat.format(date).toString();
	} catch (Exception e) {
		return dateString;
	}
}
	// -------------------- getter methods -------------------- //

	public String getName() {
		return mName;
	}

	/**
	 * Each date goes through replaceDateFormat, and the start and end dates are joined by " ~ ".
	 */
	public String getStartdtAndEnddt() {
		String timeString = "";
		// If either date is null or empty, the result is an empty string.
		if (mStartdt != null && mEnddt != null && !mStartdt.isEmpty() && !mEnddt.isEmpty()) {
			timeString = replaceDateFormat(mStartdt) + " ~ " + replaceDateFormat(mEnddt);
		}
		return timeString;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMarketingTitle() {
		return UtilityApi.adjustNull(mMarketingTitle);
	}

	public String getPicUrl(){
		return mPicurl;
	}

	public int getLimitDays() {
		return mLimitdays;
	}

	/**
	 * A limit of zero or more fills the remaining-days template with mLimitdays. A negative limit
	 * switches to the expired template with the reformatted end date. Because a missing limitdays
	 * parses to 0, such a coupon shows the remaining-days text with 0.
	 */
	public String getLimitDaysText(Context context) {
		if (getLimitDays() >= 0) {
			return String.format(context.getString(R.string.ui_coupon_left_day), mLimitdays);
		} else {
			return String.format(context.getString(R.string.ui_coupon_expired),replaceDateFormat(mEnddt));
		}
	}

	/**
	 * The received-and-remaining template is used only when both counts are non-negative. If
	 * either count is negative, the same expired text as in getLimitDaysText is returned.
	 */
	public String getReceivenumAndLeftnumText(Context context) {
		if (mReceivenum >= 0 && mLeftnum >= 0) {
			return String.format(context.getString(R.string.ui_coupon_received_and_leftnum), mReceivenum, mLeftnum);
		} else
			return String.format(context.getString(R.string.ui_coupon_expired), replaceDateFormat(mEnddt));
	}

	public String getPriceMsg() {
		return mPrice_msg;
	}
}
