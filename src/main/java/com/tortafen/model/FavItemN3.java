/*
 * Holds one saved favorite place (name, coordinates, address, phone, source type, tags and sync
 * timestamps) and passes it between Android components as a Parcelable. Every constructor except
 * the Parcel one first calls init() for defaults, then overwrites the fields its source provides:
 * plain strings, a KwPosition, a search result or a trip detail. Tags live in one comma-joined
 * string. addNewTags grows that string and getTags splits it back into a list. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.tortafen.navi.jni.CitusApi;

import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

import com.tortafen.navi.SearchEngine;

public class FavItemN3 implements Parcelable {
    public static final boolean DEBUG = DebugHelper.checkOpen();
    private static final String TAG = "FavItemN3";

    /**
     * Codes stored in basicOption and returned by getSourceType. The search-result and trip-detail
     * constructors choose between POITYPE_POI and POITYPE_SEARCHLOCATION.
     */
    public static final byte POITYPE_GUIDEBOOK = 0;
    public static final byte POITYPE_PARKING = 1;
    public static final byte POITYPE_THEATER = 2;
    public static final byte POITYPE_AIRPORT = 3;
    public static final byte POITYPE_POI = 4;
    public static final byte POITYPE_CONTACT = 5;
    public static final byte POITYPE_GPSPHOTO = 6;
    public static final byte POITYPE_SHARE = 7;
    public static final byte POITYPE_SMS = 8;
    public static final byte POITYPE_ROAD = 9;
    public static final byte POITYPE_POLE = 10;
    public static final byte POITYPE_TRIPPOI = 11;
    public static final byte POITYPE_SEARCHLOCATION = 13;
    public static final byte POITYPE_TRIPPOI_IOS = 14;
    public static final byte POITYPE_SEARCHLOCATION_CROSS = 15;

    public String poiName;
    public double lat;
    public double lon;
    public String location;
    public String phoneNumber;
    public int poiImageId;
    public String poiImageName;
    public String poiPhotoPath;
    public String categoryName;
    public int basicOption;
    public int extraOption;
    public String region;
    /**
     * hasSyncEver looks only at serverUpdateTimeUtc, which init sets to 0, so a positive value
     * marks an item that has been synced.
     */
    public int clientUpdateTimeUtc;
    public int serverUpdateTimeUtc;
    public int createTimeIndex;

    /**
     * Comma-separated tag text, optionally wrapped in brackets; init sets it to "[]", which both
     * addNewTags and getTags treat as holding no tags.
     */
    public String tags;
    public String uuid;
    public int brandId;
    public int spareInt;

    public String bufferString;
    public int bufferIndex;
    /**
     * Set by init to the current time in milliseconds since the epoch; the Parcel constructor
     * restores the sender's value instead.
     */
    public long createTime;
    public int useFrequency;
    public int road_id;
    public float dist;
    public int kind_index;
    public int angle;

    public int syncServerVersion;

    public FavItemN3() {
        init();
    }

    public FavItemN3(String pPoiname, String pTel, String pAddress, String pLogo, int pBasicOption) {
        init();
        basicOption = pBasicOption;
        poiName = pPoiname;
        phoneNumber = pTel;
        location = pAddress;
        bufferString = pLogo;
    }

    /**
     * Location, region and lat/lon are set only when position is non-null; otherwise address is
     * ignored, location stays "", lat/lon stay 0 and region stays null because init leaves it
     * unset.
     */
    public FavItemN3(String name, KwPosition position, String address, int pOption) {
        init();
        poiName = name;
        if(position != null) {
            location = address;
            region = SearchEngine.RegionFilter.getRegionNameByLonLat(position);
            lat = position.getLat();
            lon = position.getLon();
        }
        basicOption = pOption;
    }

    public FavItemN3(NDB_RESULT_MIX aResultData) {
        init();

        // A null result keeps only the init defaults, so the item has an empty name and
        // coordinates 0,0.
        if(aResultData == null) {
            return;
        }

        poiName = aResultData.name;
        phoneNumber = aResultData.telephone;
        location = (aResultData.address != null) ? aResultData.address: "";

        // The result's x/y pass through CitusApi.PROJ_MaptoWGS84, and only lat/lon from the
        // returned position are kept.
        KwPosition position = CitusApi.PROJ_MaptoWGS84(aResultData.dbResult.x, aResultData.dbResult.y);
        lat = position.getLat();
        lon = position.getLon();

        /* Without a POI body ubcode the item counts as a searched location. */
        boolean iIsEmpty = (aResultData.mPOIBodyInfo == null || (aResultData.mPOIBodyInfo != null && aResultData.mPOIBodyInfo.ubcode == null));
        // With a ubcode such as "U1", bufferString is "U1" and basicOption is POITYPE_POI (4).
        // With no body info or a null ubcode, bufferString is "" and basicOption is
        // POITYPE_SEARCHLOCATION (13).
        bufferString = iIsEmpty ? "": aResultData.mPOIBodyInfo.ubcode;
        basicOption = iIsEmpty ? POITYPE_SEARCHLOCATION: POITYPE_POI;
        region = aResultData.admin_name != null ? aResultData.admin_name: "";
        road_id = aResultData.dbResult.roadid_and_se;
    }

    public FavItemN3(TripPoiDetail aTripDetailInfo) {
        init();
        basicOption = POITYPE_SEARCHLOCATION;
        location = aTripDetailInfo.mAddress;
        // Each stored value is divided by one million, so an mLat of 25033000 gives about 25.033.
        lat = aTripDetailInfo.mLat / 1000000.0f;
        lon = aTripDetailInfo.mLon / 1000000.0f;
        phoneNumber = aTripDetailInfo.mTel;
        poiName = aTripDetailInfo.mPoiname;
    }

    /**
     * Every constructor except the Parcel one calls this first, so their later assignments win.
     * region and spareInt are not touched here and stay null and 0.
     */
    protected void init() {
        poiName = "";
        poiImageId = -1;
        poiImageName = "";
        poiPhotoPath = "";
        categoryName = "";
        phoneNumber = "";
        location = "";

        basicOption = 0;
        extraOption = 0;

        lat = 0;
        lon = 0;

        bufferString = "";
        bufferIndex = 0;

        Time time = new Time();
        time.setToNow();
        // toMillis(true) ignores the isDst flag when converting the current time to epoch
        // milliseconds.
        createTime = time.toMillis(true);
        useFrequency = 0;
        poiPhotoPath = "";
        createTimeIndex = 0;

        road_id = 0;
        dist = 0f;
        kind_index = 0;

        brandId = 0;
        angle = 0;
        uuid = "";
        serverUpdateTimeUtc = 0;
        clientUpdateTimeUtc =0;
        syncServerVersion = 0;
        tags = "[]";
    }

    public void setAddr(String pAddress) {
        location = pAddress;
    }

    public void setFavType(int pOption) {
        basicOption = pOption;
    }

    public void setLatLon(KwPosition position) {
        lat = position.getLat();
        lon = position.getLon();
    }

    public void setName(String pPoiname) {
        poiName = pPoiname;
    }

    public void setPhoneNumber(String pTel) {
        phoneNumber = pTel;
    }

    public void setRegion(String pRegion) {
        region = pRegion;
    }

    public void setRoadId(int pRoadId) {
        road_id = pRoadId;
    }

    /**
     * Appends the given tags to the comma separated tag string.
     * @param newTags tags to append
     */
    public void addNewTags(String newTags) {
        // A null, empty or default "[]" string is replaced. Anything else gets a
        // comma and the new tags appended.
        if(tags != null && tags.length() > 0 && !tags.equals("[]")) {
            // With tags "a" and newTags "b,c" the result is "a,b,c"; with tags "[]" and newTags
            // "a" the result is just "a", with no brackets.
            tags += (","+ newTags);
        }else {
            tags = newTags;
        }
        DebugHelper.debugLog(TAG, "addNewTags(), new Tags:"+ tags);
    }

    /**
     * "[aa,bb,cc]" <-- It's not JSON;
     */
    private ArrayList<String> convertStringToArrayList(String tagStr) {
        ArrayList<String> myTags = new ArrayList<String>();
        /* Remove([, ]) symbols. */
        if(tagStr != null && tagStr.length() > 0) {
            // Every bracket is removed before splitting on commas, so "[aa,bb,cc]" gives aa, bb
            // and cc; spaces around items are kept.
            tagStr = tagStr.replace("[", "").replace("]", "");
            String[] raw = tagStr.split(",");
            // "[]" turns into "", which splits into one empty piece; this check turns that into an
            // empty list instead of a list holding "".
            if(raw.length > 0 && raw[0].length() > 0) {
                myTags = new ArrayList<String>(Arrays.asList(raw));
                return myTags;
            }
        }
        return myTags;
    }

    /**
     * Source type code, one of the POITYPE_ constants.
     *
     * @return source
     */
    public int getSourceType() {
        return basicOption;
    }

    public ArrayList<String> getTags() {
        // Builds a new list on each call, so editing the returned list does not change tags.
        return convertStringToArrayList(tags);
    }

    public boolean hasSyncEver() {
        return serverUpdateTimeUtc > 0;
    }

    /*
    *  Parcelable
    */
    public FavItemN3(Parcel in) {
        // init is not called here; every field, including createTime, comes from the parcel in
        // exactly the order writeToParcel writes it.
        poiName = in.readString();
        poiImageId = in.readInt();
        poiImageName = in.readString();
        poiPhotoPath = in.readString();
        categoryName = in.readString();
        phoneNumber = in.readString();

        location = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();

        bufferString = in.readString();
        bufferIndex = in.readInt();

        basicOption = in.readInt();
        extraOption = in.readInt();

        region = in.readString();
        createTime = in.readLong();
        useFrequency = in.readInt();
        spareInt = in.readInt();
        createTimeIndex = in.readInt();

        road_id = in.readInt();
        dist = in.readFloat();
        kind_index = in.readInt();

        brandId = in.readInt();
        angle = in.readInt();
        uuid = in.readString();
        serverUpdateTimeUtc = in.readInt();
        clientUpdateTimeUtc = in.readInt();
        syncServerVersion = in.readInt();
        tags = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 28 instance fields; any field added or moved here must be matched at the same
        // position in the Parcel constructor.
        dest.writeString(poiName);
        dest.writeInt(poiImageId);
        dest.writeString(poiImageName);
        dest.writeString(poiPhotoPath);
        dest.writeString(categoryName);
        dest.writeString(phoneNumber);

        dest.writeString(location);
        dest.writeDouble(lat);
        dest.writeDouble(lon);

        dest.writeString(bufferString);
        dest.writeInt(bufferIndex);

        dest.writeInt(basicOption);
        dest.writeInt(extraOption);
        dest.writeString(region);
        dest.writeLong(createTime);
        dest.writeInt(useFrequency);
        dest.writeInt(spareInt);
        dest.writeInt(createTimeIndex);

        dest.writeInt(road_id);
        dest.writeFloat(dist);
        dest.writeInt(kind_index);
        dest.writeInt(brandId);
        dest.writeInt(angle);
        dest.writeString(uuid);

        dest.writeInt(serverUpdateTimeUtc);
        dest.writeInt(clientUpdateTimeUtc);
        dest.writeInt(syncServerVersion);
        dest.writeString(tags);
    }

    /**
     * Used by Android to rebuild instances through the Parcel constructor and to create typed
     * arrays of them.
     */
    public static final Parcelable.Creator<FavItemN3> CREATOR = new Parcelable.Creator<FavItemN3>() {

        @Override
        public FavItemN3 createFromParcel(Parcel source) {
            return new FavItemN3(source);
        }

        @Override
        public FavItemN3[] newArray(int size) {
            return new FavItemN3[size];
        }

    };
}
