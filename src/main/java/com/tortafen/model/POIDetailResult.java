/*
 * Holds the detail text of a place: opening and rest times, payment, links, introduction, travel
 * guides, equipment, fuel station and parking attributes, booking info and a congestion level.
 * parsingData fills these from the first object of a JSON array. The getters turn empty strings
 * into null through checkAndSetEmptyContent, so callers test only for null. getTotalTrafficGuide,
 * isNotEmpty and isNotEmpty3D build on those getters to decide what to show. Only the String
 * constructor keeps the raw JSON, which getRawData and isNotSameData use to tell whether two
 * results differ.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.tortafen.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIDetailResult extends WebResultAbstract implements Parcelable {
    /**
     * Set only by the String constructor; it stays null for the JSONObject and Parcel
     * constructors.
     */
    private String mRawJsonData;

    private String mTime;
    private String mResttime;
    private String mCredit_card_info;
    private String mUrl;
    private String mIntro;
    private String mShuttleBus_guide;
    private String mDrive_guide;
    private String mTraffic_guide;
    private ArrayList<String> mEquimentData;
    private String mLocalKingUrl;

    // 3D
    private String mGasBrand;
    private String mGasBusiness;
    private String mGasPayment;
    private String mGasService;
    private String mGasType;
    private String mGasSelf;

    private String mParkingFee;
    private String mParkingNote;
    private String mParkingStallInfo;
    private String mParkingType;

    //Congestion level information.
    private int mCongestionLevel;

    /**
     * Built by createBookingInfo. It is null when the JSON has no "booking_info" object.
     */
    private PoiBookingInfo poiBookingInfo;

    public POIDetailResult(JSONObject json) {
        super(json);
    }

    public POIDetailResult(String json) {
        super(json);
        mRawJsonData = json;
    }

    public POIDetailResult(Parcel data) {
        // Base-class fields are read first, then this class's fields in the order writeToParcel
        // writes them. Changing either side alone misreads every later value.
        super(data);

        this.mTime = data.readString();
        this.mResttime = data.readString();
        this.mCredit_card_info = data.readString();
        this.mUrl = data.readString();
        this.mIntro = data.readString();
        this.mShuttleBus_guide = data.readString();
        this.mDrive_guide = data.readString();
        this.mTraffic_guide = data.readString();
        // A list written by writeStringList is read back with createStringArrayList, which
        // restores null for a null list.
        this.mEquimentData = data.createStringArrayList();
        this.mLocalKingUrl =  data.readString();
        this.mGasBrand = data.readString();
        this.mGasBusiness = data.readString();
        this.mGasPayment = data.readString();
        this.mGasService = data.readString();
        this.mGasType = data.readString();
        this.mGasSelf = data.readString();
        this.mParkingFee = data.readString();
        this.mParkingNote = data.readString();
        this.mParkingStallInfo = data.readString();
        this.mParkingType = data.readString();
    }

    public static boolean isNotSameData(POIDetailResult source, POIDetailResult compare){
        // The default answer is "different". The result is false only when both results and both
        // raw strings are non-null and equal, so results built without raw JSON always count as
        // changed.
        boolean result = true;
        if(source != null && compare != null){
            String sourceData = source.getRawData();
            String compareData = compare.getRawData();

            if(sourceData != null && compareData != null){
                result = !sourceData.equals(compareData);
            }
        }
        return result;
    }

    /**
     * 將字串為空的內容改為 null
     */
    String checkAndSetEmptyContent(String contentData){
        // null stays null and "" becomes null. Any other text, even whitespace, is returned
        // unchanged.
        if(contentData != null){
            if(contentData.length() == 0){
                contentData = null;
            }
        }

        return contentData;
    }

    public int getCongestionLevel(){
        return mCongestionLevel;
    }

    public String getCredit_card_info() {
        return checkAndSetEmptyContent(mCredit_card_info);
    }

    public String getDrive_guide() {
        return checkAndSetEmptyContent(mDrive_guide);
    }

    public String getEquimentInfo() {
        String equimentInfo = null;
        // Joins entries with "/", so ["A", "B", "C"] gives "A/B/C". A null or empty list gives
        // null rather than "".
        if(mEquimentData != null && mEquimentData.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(mEquimentData.get(0));
            for(int i = 1; i < mEquimentData.size(); i++) {
                sb.append("/" + mEquimentData.get(i));
            }

            equimentInfo = sb.toString();
        }
        return equimentInfo;
    }

    public String getGasBrand() {
        return checkAndSetEmptyContent(mGasBrand);
    }

    public String getGasBusiness() {
        return checkAndSetEmptyContent(mGasBusiness);
    }

    public String getGasPayment() {
        // Commas become the ideographic comma "、" before the empty check, so "cash,card" becomes
        // "cash、card". replaceAll treats "," as a plain character here.
        String text = this.mGasPayment;
        if(text != null) {
            text = text.replaceAll(",", "、");
        }

        return checkAndSetEmptyContent(text);
    }

    public String getGasService() {
        String text = this.mGasService;
        if(text != null) {
            text = text.replaceAll(",", "、");
        }

        return checkAndSetEmptyContent(text);
    }

    public String getGasSlef() {
        return checkAndSetEmptyContent(mGasSelf);
    }

    public String getGasType() {
        return checkAndSetEmptyContent(mGasType);
    }

    public String getIntro() {
        return checkAndSetEmptyContent(mIntro);
    }

    public String getLocalKingUrl(){
        return checkAndSetEmptyContent(mLocalKingUrl);
    }

    public String getParkingFee() {
        return checkAndSetEmptyContent(mParkingFee);
    }

    public String getParkingNote() {
        return checkAndSetEmptyContent(mParkingNote);
    }

    public String getParkingStallInfo() {
        return checkAndSetEmptyContent(mParkingStallInfo);
    }

    public PoiBookingInfo getPoiBookingInfo() {
        return poiBookingInfo;
    }

    @Override
    public String getRawData() {
        return mRawJsonData;
    }

    public String getRestTime() {
        return checkAndSetEmptyContent(mResttime);
    }

    public String getShuttleBus_guide() {
        return checkAndSetEmptyContent(mShuttleBus_guide);
    }

    public String getTime() {
        return checkAndSetEmptyContent(mTime);
    }

    public String getTotalTrafficGuide(Context ctx) {
        StringBuffer sb = new StringBuffer();

        // Each guide is tested through its getter, so empty text is skipped. The raw field is then
        // appended after its localized label with a trailing newline; the two hold the same text
        // once the test passes.
        if(getShuttleBus_guide() != null) {
            sb.append(ctx.getString(R.string.go_by_shuttle_bus));
            sb.append(mShuttleBus_guide+"\n");
        }
        if(getDrive_guide() != null) {
            sb.append(ctx.getString(R.string.go_by_drive_car));
            sb.append(mDrive_guide+"\n");
        }
        if(getTraffic_guide() != null) {
            sb.append(ctx.getString(R.string.go_by_transit));
            sb.append(mTraffic_guide+"\n");
        }

        String result = null;
        // With no guide present the buffer stays empty, and null is returned instead of "".
        if(sb.length() > 0) {
            result = sb.toString();
        }

        return result;
    }

    public String getTraffic_guide() {
        return checkAndSetEmptyContent(mTraffic_guide);
    }

    public String getUrl() {
        return checkAndSetEmptyContent(mUrl);
    }

    public boolean isNotEmpty(Context ctx) {
        // The traffic part needs ctx for its labels. Any one non-empty item makes the result true.
        return (getTime() != null ||
                getRestTime() != null ||
                getCredit_card_info() != null ||
                getUrl() != null ||
                getIntro() != null ||
                getTotalTrafficGuide(ctx) != null ||
                getEquimentInfo() != null
                );
    }

    public boolean isNotEmpty3D(Context ctx) {
        // True when any of gas type, service, self-service, business, parking fee or parking note
        // is non-empty.
        return (getGasType() != null ||
                getGasService() != null ||
                getGasSlef() != null ||
                getGasBusiness() != null ||
                getParkingFee() != null ||
                getParkingNote() != null
                );
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        JSONObject obj;
        try {
            // Only the first element is read. An empty array throws here and leaves every field
            // unchanged.
            obj = jsonArray.getJSONObject(0);

            // getString throws when a key is missing, which skips all later assignments, including
            // the optional fields below. These nine keys and "equipment" are therefore required.
            mTime                   = obj.getString("time");
            mResttime               = obj.getString("resttime");
            mCredit_card_info       = obj.getString("credit_card_info");
            mUrl                    = obj.getString("url");
            mIntro                  = obj.getString("intro");
            mShuttleBus_guide       = obj.getString("shuttleBus_guide");
            mDrive_guide            = obj.getString("drive_guide");
            mTraffic_guide          = obj.getString("traffic_guide");
            mLocalKingUrl           = obj.getString("url_localking");
            mEquimentData           = getEquimentFromJson(obj.getJSONArray("equipment"));

            // 3D
            mGasBrand               = obj.optString("gasbrand", "");
            // This key and the optional keys after it, like "gasbrand" above, fall back to "",
            // which the getters report as null.
            mGasBusiness            = obj.optString("gasbusiness", "");
            mGasPayment             = obj.optString("gaspayment", "");
            mGasService             = obj.optString("gasservice", "");
            mGasType                = obj.optString("gastype", "");
            mGasSelf                = obj.optString("gasself", "");
            mParkingFee             = obj.optString("fee", "");
            mParkingNote            = obj.optString("note", "");
            mParkingStallInfo       = obj.optString("stallinfo", "");
            mParkingType            = obj.optString("parktype", "");

            // Parsed before the congestion level. A missing "congestionLevel" gives 0.
            this.poiBookingInfo = createBookingInfo(obj);
            mCongestionLevel        = obj.optInt("congestionLevel", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<String> getEquimentFromJson(JSONArray equipment) {
        ArrayList<String> result = new ArrayList<>();
        // The result is never null. An element that throws is skipped, and the rest are still
        // added.
        if(equipment != null) {
            for(int i = 0; i < equipment.length(); i++) {
                try {
                    result.add(equipment.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 建立預訂相關資訊
     */
    private PoiBookingInfo createBookingInfo(JSONObject json) {
        PoiBookingInfo result = null;
        Gson gson = new Gson();

        // optJSONObject returns null both when "booking_info" is absent and when it is not an
        // object. Otherwise Gson maps the object's JSON text onto PoiBookingInfo fields.
        JSONObject bookingObject = json.optJSONObject("booking_info");
        if (bookingObject != null) {
            result = gson.fromJson(bookingObject.toString(), PoiBookingInfo.class);
        }

        return result;
    }

    @Override
    public String toString(){
        // Only the card info is included.
        return "Credit_card_info:"+mCredit_card_info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTime);
        dest.writeString(mResttime);
        dest.writeString(mCredit_card_info);
        dest.writeString(mUrl);
        dest.writeString(mIntro);
        dest.writeString(mShuttleBus_guide);
        dest.writeString(mDrive_guide);
        dest.writeString(mTraffic_guide);
        dest.writeStringList(mEquimentData);
        dest.writeString(mLocalKingUrl);

        dest.writeString(mGasBrand);
        dest.writeString(mGasBusiness);
        dest.writeString(mGasPayment);
        dest.writeString(mGasService);
        dest.writeString(mGasType);
        dest.writeString(mGasSelf);
        dest.writeString(mParkingFee);
        dest.writeString(mParkingNote);
        dest.writeString(mParkingStallInfo);
        dest.writeString(mParkingType);
    }

    public static final Creator<POIDetailResult> CREATOR = new Creator<POIDetailResult>() {

        @Override
        public POIDetailResult createFromParcel(Parcel source) {
            return new POIDetailResult(source);
        }

        @Override
        public POIDetailResult[] newArray(int size) {
            return new POIDetailResult[size];
        }
    };
}
