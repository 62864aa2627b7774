/*
 * A place record with coupon data, kept mostly as raw text in public fields, whose getters turn it
 * into display-ready values: unwrapping a JSON phone array, joining name and branch, reformatting
 * opening hours, clamping the level and parsing numeric ids with 0 as fallback. Distance is cached
 * in the distance field: qsortCouponInfoPoiByDist fills it from the device's last known location
 * and sorts a list by it, and getDist reuses any positive cached value before measuring live. The
 * object is Parcelable, and writeToParcel and the Parcel constructor must keep one field order.
 */
package com.tortafen.model;

import android.app.Activity;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.utility.FormalString;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class CouponInfoPoi implements Parcelable
{
    final static public String TAG = "CouponPoi";

    /** COUPON, LK, SHOP, VIP */
    final static public int CLOSED = -1;
    final static public int ORDINARY = 0;
    final static public int COUPON_LK = 1;
    final static public int COUPON_SHOP = 2;
    final static public int COUPON_VIP = 3;

    /** fields */
    public String  poi_no;				// Kind id
    public String  poiid;
    public String  name;				// Name of POI
    public String  cptype;				// Type of Coupon
    public String  location;

    public double  lat;				// Lat		  =>WGS84
    public double  lon;				// Lon		  =>WGS84

    public String  subbranch;			// Name of POI subbranch
    public String  maincatename;		// Type of POI (main category)
    public String  subcatename;			// Type of POI (sub category)
    public String  address;
    public String  uk;
    public String brd_no;

    public String  photo;
    public String  picurl;
    public String  picurl_l;

    public String  aroundpic;
    public int     opentype;
    public String  opentime;			// opentime
    /**
     * Raw phone data, which getTel unwraps when it is JSON array text.
     */
    public String  tel;              	// Tel
    public String  url;                	// WebSite

    public String  commentcount;
    public String piccounts;
    public float  level;

    /**
     * Cached distance from the device; a value of 0 or below tells getDist to measure again, and
     * qsortCouponInfoPoiByDist overwrites it for each listed item.
     */
    public double distance;

    public CouponInfoPoi() {
    }

    /**
     * Returns the first element when tel parses as a JSON array whose first element is non-empty,
     * e.g. ["123","456"] gives 123. Text that is not a JSON array, an empty array (get(0) throws
     * and is caught) or an empty first element all fall through to the raw tel, and null gives "".
     */
    public String getTel(){
        String telephone = tel;
        if (telephone != null){
            try {
                JSONArray tel_array = new JSONArray(telephone);
                if (!tel_array.get(0).toString().isEmpty()){
                    telephone = tel_array.get(0).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            telephone = "";
        }
        return telephone;
    }

    /**
     * Joins name and subbranch, inserting a space only when both are non-empty and the last
     * character of name and the first of subbranch are both below 128; e.g. "Cafe" and "Main" give
     * "Cafe Main", while two non-ASCII parts are run together with no gap. Either part alone is
     * returned as is, both empty gives "", and both fields must be non-null since isEmpty is
     * called on them.
     */
    public String getName(){
        boolean isNamepoi = !name.isEmpty();
        boolean isSubBranchPoi = !subbranch.isEmpty();
        String poiname = "";
        String poiSubbranch= "";

        if (isSubBranchPoi){
            poiSubbranch = subbranch;
        }

        if (isNamepoi){
            poiname = name;
        }
        if(isNamepoi && isSubBranchPoi){
            try {
                String first =poiSubbranch.substring(0, 1);
                String end = poiname.substring(poiname.length() - 1, poiname.length());

                // Separate with a space when both adjoining characters are ASCII
                if(first.charAt(0) < 128 && end.charAt(0) <128){
                    return poiname + " " + poiSubbranch;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return poiname+poiSubbranch;
    }

    /**
     * Uses the cached distance when positive; otherwise measures from the last known location to
     * lat/lon through Utility.calculateDistance, truncates to int and hands it to FormalString for
     * display text. With no known location the result is "", and an IllegalArgumentException from
     * the calculation yields "0.0m". A live result is not stored back into distance.
     */
    public String getDist(Activity context)
    {
        String strDist = "";
        if (distance > 0) {
            strDist = FormalString.convertEngineDistanceToKwDistance((int) distance);
        } else {
            Location nowLoc = MyLocationManager.getLastKnowLocation(context);
            if (nowLoc != null) {
                double lat1 = nowLoc.getLatitude();
                double lon1 = nowLoc.getLongitude();

                try {
                    strDist = FormalString.convertEngineDistanceToKwDistance((int) Utility.calculateDistance(lat1, lon1, lat, lon));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    strDist = "0.0m";
                }
            }
        }

        return strDist;
    }

    /**
     * Falls back to coordinates in lon,lat order, e.g. lon 121.5 and lat 25.0 give "121.5,25.0";
     * address must be non-null.
     */
    public String getAddress(){
        return address.isEmpty()?lon+","+lat:address;
    }

    public String getStrLon(){
        try {
            return String.valueOf(lon);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getStrLat(){
        try {
            return String.valueOf(lat);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses poi_no as an int; null or non-numeric text is logged and yields 0, the same pattern
     * getCPType, getBrandId and getIntCommentCount follow.
     */
    public int getKindId(){
        int kind = 0;
        try {
            kind = Integer.valueOf(poi_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kind;
    }

    /**
     * Clamps level into 0..5, e.g. 7.5 gives 5 and -1 gives 0; a NaN level passes through because
     * both comparisons are false.
     */
    public float getLevel(){
        float poilevel = level;
        if(level >= 5){
            poilevel = 5;
        }else if(level <= 0){
            poilevel = 0;
        }
        return poilevel;
    }

    public int getCPType(){
        int poiCPType = 0;
        try {
            poiCPType = Integer.valueOf(cptype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poiCPType;
    }

    public int getBrandId(){
        int brandID = 0;
        try {
            brandID = Integer.valueOf(brd_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brandID;
    }

    /**
     * Turns bracketed, quoted HHmm ranges into HH:mm~HH:mm segments, each followed by a space:
     * ["1000-1100 1600-2000"] loses its brackets and quotes, splits on spaces and becomes
     * "10:00~11:00 16:00~20:00 ". A segment without a dash or with an unparsable time stops the
     * loop, keeping the segments already built; an empty opentime gives "", and opentime must be
     * non-null.
     */
    public String getOpenTime(){
        String openTime = "";
        if (!opentime.isEmpty()){  //["0000-2359"] or ["1000-1100 1600-2000"]
            SimpleDateFormat in = new SimpleDateFormat("HHmm");
            SimpleDateFormat out = new SimpleDateFormat("HH:mm");

            String timeFormate = opentime.replace("[","").replace("]", "");
            timeFormate = timeFormate.replaceAll("\"","");

            if (!timeFormate.isEmpty()){
                try {
                    String[] time = timeFormate.split(" ");
                    if (time.length > 0) {
                        for (int i = 0; i < time.length; i++) {
                            String[] changeTime = time[i].split("-");
                            String startTime = changeTime[0];
                            String endTime = changeTime[1];
                            String formateStart = out.format(in.parse(startTime));
                            String formateEnd = out.format(in.parse(endTime));
                            String formateTime = formateStart + "~" + formateEnd + " ";
                            openTime += formateTime;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return openTime;
    }

    public String getStringIfNotNull(String methodProperty) {
        return getStringIfNotNull(methodProperty, "");
    }

    /**
     * Substitutes replaceValue only for null; an empty string is returned unchanged.
     */
    public String getStringIfNotNull(String methodProperty, String replaceValue) {
        return methodProperty == null ? replaceValue : methodProperty;
    }

    public String getCateName(){
        boolean isMainCate = !maincatename.isEmpty();
        boolean isSubCate = !subcatename.isEmpty();
        String groupCateStr = "";
        if(isMainCate && isSubCate){
            groupCateStr = maincatename + " > " + subcatename;
        }else if(isSubCate || isMainCate){
            groupCateStr = isSubCate?subcatename:maincatename;
        }

        return groupCateStr;
    }

    public String getPicUrl() {
        return getStringIfNotNull(picurl);
    }

    /**
     * Prefers picurl_l, then picurl, then "" through the nested null fallbacks.
     */
    public String getFBPicUrl() {
        return getStringIfNotNull(picurl_l, getPicUrl());
    }

    public String getUrl() {
        return getStringIfNotNull(url);
    }

    /**
     * The text form defaults to "0" only for null, whereas getIntCommentCount also maps
     * non-numeric text to 0.
     */
    public String getCommentCount() {
        return getStringIfNotNull(commentcount, "0");
    }

    public int getIntCommentCount() {
        int commentNum = 0;
        try {
            commentNum = Integer.valueOf(commentcount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentNum;
    }

    public String getSubcatename() {
        return getStringIfNotNull(subcatename);
    }

    public String getPicCounts() {
        return getStringIfNotNull(piccounts, "0");
    }

    public String getUbcode() {
        return getStringIfNotNull(uk);
    }

    public String getPicUrlL() {
        return getStringIfNotNull(picurl_l);
    }

    //** parcelable */
    public static final Parcelable.Creator<CouponInfoPoi> CREATOR = new Parcelable.Creator<CouponInfoPoi>() {
        public CouponInfoPoi createFromParcel(Parcel source) {
            return new CouponInfoPoi(source);
        }

        public CouponInfoPoi[] newArray(int size) {
            return new CouponInfoPoi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel layout and must match the Parcel constructor read for read;
     * picurl_l is not written, so a rebuilt copy has it null and getFBPicUrl then falls back to
     * picurl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiid);
        dest.writeString(name);
        dest.writeString(location);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(subbranch);
        dest.writeString(poi_no);
        dest.writeString(maincatename);
        dest.writeString(subcatename);
        dest.writeString(address);
        dest.writeString(piccounts);
        dest.writeString(photo);
        dest.writeString(picurl);
        dest.writeFloat(level);
        dest.writeString(commentcount);
        dest.writeString(cptype);
        dest.writeString(aroundpic);
        dest.writeInt(opentype);
        dest.writeString(opentime);
        dest.writeString(tel);
        dest.writeString(url);
        dest.writeDouble(distance);
        dest.writeString(uk);
        dest.writeString(brd_no);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position on both sides.
     */
    public CouponInfoPoi(Parcel in) {
        poiid = in.readString();
        name = in.readString();
        location = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        subbranch = in.readString();
        poi_no = in.readString();
        maincatename = in.readString();
        subcatename = in.readString();
        address = in.readString();
        piccounts = in.readString();
        photo = in.readString();
        picurl = in.readString();
        level = in.readFloat();
        commentcount = in.readString();
        cptype = in.readString();
        aroundpic = in.readString();
        opentype = in.readInt();
        opentime = in.readString();
        tel = in.readString();
        url = in.readString();
        distance = in.readDouble();
        uk    = in.readString();
        brd_no = in.readString();
    }

    /**
     * Builds a KwPosition from the raw lat and lon, latitude first.
     */
    public KwPosition toWGS84Position() {
        return new KwPosition(lat, lon);
    }

    /**
     * Sorts the given list in place by ascending distance and returns the same list; null or empty
     * input comes back untouched. Each item's distance is overwritten first, so later getDist
     * calls reuse positive values instead of measuring.
     */
    public static ArrayList<CouponInfoPoi> qsortCouponInfoPoiByDist(Activity context, ArrayList<CouponInfoPoi> lResult){
        if (lResult != null && lResult.size() > 0) {
            for (int i = 0; i < lResult.size(); i++) {
                double dist = 0.0;
                // The location is fetched again for every item; when it is null that item keeps
                // its previous distance and still takes part in the sort.
                Location nowLoc = MyLocationManager.getLastKnowLocation(context);
                if (nowLoc != null) {
                    double lat1 = nowLoc.getLatitude();
                    double lon1 = nowLoc.getLongitude();
                    try {
                        dist = Utility.calculateDistance(lat1, lon1, lResult.get(i).lat, lResult.get(i).lon);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // A failed calculation stores 0.0, which sorts the item ahead of every item
                    // with a positive distance.
                    lResult.get(i).distance = dist;
                }
            }

            if (lResult.size() > 0) {
                // Collections.sort is stable, so items at equal distance keep their input order.
                Collections.sort(lResult, new Comparator<CouponInfoPoi>() {
                    public int compare(CouponInfoPoi o1, CouponInfoPoi o2) {
                        return Double.compare(o1.distance, o2.distance);
                    }
                });
            }
        }
        return lResult;
    }
}
