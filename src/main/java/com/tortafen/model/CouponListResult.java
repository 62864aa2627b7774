/*
 * Parses a web response holding an array of coupon objects into CouponData entries, each filled by
 * copying only the JSON keys that pass checkObjNotEmpty, so absent keys leave 0 or null. The raw
 * JSON text is kept alongside for getRawData. CouponData carries one coupon's validity dates,
 * titles, counts and price, formats them into display strings from Android string resources, and
 * is Parcelable, with write and read orders that must match.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;
import com.tortafen.model.webdata.PoiCpInfoResult;
import com.tortafen.account.utility.UtilityApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class CouponListResult extends WebResultAbstract {
    protected static String TAG = "CouponListResult";

    /**
     * Raw response text, stored after the superclass constructor has received it and returned
     * unchanged by getRawData.
     */
    String mRawJsonData;
    /**
     * Null until parsingData receives a non-empty array; each such call replaces it with a fresh
     * list.
     */
    ArrayList<CouponData> couponDataList;

    public CouponListResult(String rawJsonData)
    {
        super(rawJsonData);
        mRawJsonData = rawJsonData;
    }

    /**
     * The no-argument constructor leaves ints at 0 and strings null, and those values remain for
     * any key parsingData skips.
     */
    public static class CouponData implements Parcelable
    {
        private static final String TAG = "CouponData";

        /** keys */
        final static public String KEY_CPID = "cpid";
        final static public String KEY_STARTDT = "startdt";
        final static public String KEY_ENDDT = "enddt";
        final static public String KEY_TITLE = "title";
        final static public String KEY_MARKETING_TITLE = "marketingtitle";
        final static public String KEY_PICURL = "picurl";
        final static public String KEY_CPTYPE = "cptype";
        final static public String KEY_LIMIT_DAY = "limitdays";
        final static public String KEY_NAME = "name";
        final static public String KEY_RECEIVENUM = "receivenum";
        final static public String KEY_LEFTNUM = "leftnum";
        final static public String KEY_PRICE_MSG = "price_msg";
        final static public String KEY_PRICE = "price";

        /** type of coupon */
        final static public int CLOSED  = -1;
        final static public int ORDINARY  = 0;
        final static public int COUPON_LK  = 1;	// LK
        final static public int COUPON_SHOP  = 2;
        final static public int COUPON_VIP  = 3;	// VIP
        final static public int COUPON_PAY  = 4;
        final static public int COUPON_LUCKY_DRAW = 5;

        /** fields */
        public int cpid;
        public String startdt;
        public String enddt;
        public String title;
        public String marketingTitle;
        public String picurl;
        public int cptype;
        public int limitdays;
        public String name;
        public int receivenum;
        public int leftnum;
        public String price_msg;
        public int price;

        public CouponData() {}

        public CouponData(int cpid,String startdt, String enddt, String title, String marketingTitle, String picurl,
                          int cptype, int limitdays, String name, int receivenum, int leftnum, String price_msg, int price)
        {
            this.cpid            = cpid;
            this.startdt         = startdt;
            this.enddt           = enddt;
            this.title           = title;
            this.marketingTitle  = marketingTitle;
            this.picurl          = picurl;
            this.cptype          = cptype;
            this.limitdays       = limitdays;
            this.name            = name;
            this.receivenum      = receivenum;
            this.leftnum         = leftnum;
            this.price_msg       = price_msg;
            this.price           = price;
        }

        /**
         * Copies all thirteen fields from a PoiCpInfoResult, overwriting earlier values; poiCpInfo
         * must be non-null.
         */
        public void setCouponData(PoiCpInfoResult poiCpInfo) {
            this.cpid            = poiCpInfo.mCpid;
            this.startdt         = poiCpInfo.mStartdt;
            this.enddt           = poiCpInfo.mEnddt;
            this.title           = poiCpInfo.mTitle;
            this.marketingTitle  = poiCpInfo.mMarketingTitle;
            this.picurl          = poiCpInfo.mPicurl;
            this.cptype          = poiCpInfo.mCptype;
            this.limitdays       = poiCpInfo.mLimitdays;
            this.name            = poiCpInfo.mName;
            this.receivenum      = poiCpInfo.mReceivenum;
            this.leftnum         = poiCpInfo.mLeftnum;
            this.price_msg       = poiCpInfo.mPrice_msg;
            this.price           = poiCpInfo.mPrice;
        }

        /**
         * Expects at least 13 entries in the same order as the full constructor, with indexes 0,
         * 6, 7, 9, 10 and 12 holding decimal integers; a shorter array or non-numeric text makes
         * the constructor throw.
         */
        public CouponData(String[] strArgs)
        {
            this.cpid            = Integer.valueOf(strArgs[0]);
            this.startdt         = strArgs[1];
            this.enddt           = strArgs[2];
            this.title           = strArgs[3];
            this.marketingTitle  = strArgs[4];
            this.picurl          = strArgs[5];
            this.cptype          = Integer.valueOf(strArgs[6]);
            this.limitdays       = Integer.valueOf(strArgs[7]);
            this.name            = strArgs[8];
            this.receivenum      = Integer.valueOf(strArgs[9]);
            this.leftnum         = Integer.valueOf(strArgs[10]);
            this.price_msg       = strArgs[11];
            this.price           = Integer.valueOf(strArgs[12]);
        }

        public int getPrice () {
            return price;
        }

        /**
         * Returns "start ~ end" with both values converted by replaceDateFormat, or "" if either
         * is null or empty, so a half-filled range never shows.
         */
        public String getStartdtAndEnddt () {
            String startAndEnd = "";
            if (startdt != null && enddt != null && !startdt.isEmpty() && !enddt.isEmpty()){
                startAndEnd = replaceDateFormat(startdt) + " ~ " + replaceDateFormat(enddt);
            }
            return startAndEnd;
        }

        public String getName() {
            return UtilityApi.adjustNull(name);
        }

        public String getMarketingTitle() {
            return UtilityApi.adjustNull(marketingTitle);
        }

        public String getTitle() {
            return UtilityApi.adjustNull(title);
        }

        public String getPicurl() {
            return UtilityApi.adjustNull(picurl);
        }

        public int getReceivenum() {
            return receivenum;
        }

        public int getLeftnum() {
            return leftnum;
        }

        public int getLimitDays() {
            return limitdays;
        }

        public String getPriceMsg() {
            return UtilityApi.adjustNull(price_msg);
        }

        /**
         * A negative receivenum or leftnum switches to the expired message, filled with the end
         * date through replaceDateFormat; otherwise the received-and-left message gets receivenum
         * then leftnum as its format arguments.
         */
        public String getReceivenumAndLeftnumText(Context context){
            String receiverAndLeftStr = "";
            if (receivenum < 0 || leftnum < 0){
                receiverAndLeftStr = String.format(context.getString(R.string.ui_coupon_expired), replaceDateFormat(enddt));
            }else{
                receiverAndLeftStr = String.format(context.getString(R.string.ui_coupon_received_and_leftnum),receivenum, leftnum);
            }
            return receiverAndLeftStr;
        }

        /**
         * Same expired-or-active choice keyed on limitdays alone: a negative value shows the
         * expired message with the end date, otherwise the day count fills the days-left message.
         */
        public String getLimitDaysText(Context context){
            String limitDaysStr = "";
            if (getLimitDays() < 0){
                limitDaysStr = String.format(context.getString(R.string.ui_coupon_expired), replaceDateFormat(enddt));
            }else{
                limitDaysStr = String.format(context.getString(R.string.ui_coupon_left_day),limitdays);
            }
            return limitDaysStr;
        }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text to "yyyy/MM/dd", dropping the time; any input that fails
     * to parse, null included, is returned unchanged because the exception is swallowed.
     */
    public static String replaceDateFormat (String dateFormatWithYearDivide) {
            String dateString = dateFormatWithYearDivide;
            try {
                SimpleDateFormat fommatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat fommatter2 = new SimpleDateFormat("yyyy/MM/dd");
                Date date = fommatter1.parse(dateFormatWithYearDivide);
                fommatter2.format(date);
                dateString = fommatter2.format(date).toString();
            } catch (Exception e1) {

            }
            return dateString;
        }

        //** parcelable */
        public static final Parcelable.Creator<CouponData> CREATOR = new Parcelable.Creator<CouponData>() {
            // Java evaluates the arguments left to right, so the reads follow the same int and
            // string sequence writeToParcel writes; reordering either side shifts every later
            // field.
            public CouponData createFromParcel(Parcel source) {
                return new CouponData(source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readInt());
            }

            public CouponData[] newArray(int size) {
                return new CouponData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel layout: cpid, the five strings from startdt to picurl, cptype, limitdays, name,
         * receivenum, leftnum, price_msg, price; it must stay in step with createFromParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cpid);
            dest.writeString(startdt);
            dest.writeString(enddt);
            dest.writeString(title);
            dest.writeString(marketingTitle);
            dest.writeString(picurl);
            dest.writeInt(cptype);
            dest.writeInt(limitdays);
            dest.writeString(name);
            dest.writeInt(receivenum);
            dest.writeInt(leftnum);
            dest.writeString(price_msg);
            dest.writeInt(price);
        }
    }

    /**
     * May return null when parsingData never received a non-empty array.
     */
    public ArrayList<CouponData> getCouponDataList() {
        return couponDataList;
    }

    /**
     * Builds one CouponData per array element; keys that checkObjNotEmpty rejects keep their
     * defaults of 0 or null. Any exception, such as getInt on non-numeric text, stops the loop and
     * is logged, leaving the entries added before it in the list. A null or empty array leaves
     * couponDataList as it was.
     */
    @Override
    public void parsingData(JSONArray jsonData) {
        try {
            if( jsonData!=null && jsonData.length() > 0 )
            {
                couponDataList = new ArrayList<>();
                for( int i=0; i<jsonData.length(); i++ )
                {
                    CouponData couponData = new CouponData();
                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_CPID)) {
                        couponData.cpid = jsonData.getJSONObject(i).getInt(CouponData.KEY_CPID);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_STARTDT)) {
                        couponData.startdt = jsonData.getJSONObject(i).getString(CouponData.KEY_STARTDT);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_ENDDT)) {
                        couponData.enddt = jsonData.getJSONObject(i).getString(CouponData.KEY_ENDDT);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_TITLE)) {
                        couponData.title = jsonData.getJSONObject(i).getString(CouponData.KEY_TITLE);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_MARKETING_TITLE)) {
                        couponData.marketingTitle = jsonData.getJSONObject(i).getString(CouponData.KEY_MARKETING_TITLE);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_PICURL)) {
                        couponData.picurl = jsonData.getJSONObject(i).getString(CouponData.KEY_PICURL);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_CPTYPE)) {
                        couponData.cptype = jsonData.getJSONObject(i).getInt(CouponData.KEY_CPTYPE);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_LIMIT_DAY)) {
                        couponData.limitdays = jsonData.getJSONObject(i).getInt(CouponData.KEY_LIMIT_DAY);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_NAME)) {
                        couponData.name = jsonData.getJSONObject(i).getString(CouponData.KEY_NAME);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_RECEIVENUM)) {
                        couponData.receivenum = jsonData.getJSONObject(i).getInt(CouponData.KEY_RECEIVENUM);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_LEFTNUM)) {
                        couponData.leftnum = jsonData.getJSONObject(i).getInt(CouponData.KEY_LEFTNUM);
                    }

                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_PRICE_MSG)) {
                        couponData.price_msg = jsonData.getJSONObject(i).getString(CouponData.KEY_PRICE_MSG);
                    }

                    // getInt truncates a fractional price, e.g. 12.9 is stored as 12.
                    if (checkObjNotEmpty(jsonData.getJSONObject(i),CouponData.KEY_PRICE)) {
                        couponData.price = jsonData.getJSONObject(i).getInt(CouponData.KEY_PRICE);
                    }

                    couponDataList.add(couponData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRawData() {
        return mRawJsonData;
    }
}
