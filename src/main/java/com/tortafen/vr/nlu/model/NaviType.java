/*
 * Holds the navigation slots from an NLU result in public string fields with plain getters:
 * action, travel mode, target place, origin and destination, administrative areas with their ids,
 * POI and country. Nothing is assigned here; a parser sets the fields directly.
 */
package com.tortafen.vr.nlu.model;

public class NaviType {

    public String mDomain;

    //行為
    public String mAction;

    public String mCity;

    /**
     * 出行方式
     */
    public String mMode;

    /**
     * 要到某處
     * 例:我要去松山車站
     */
    public String mPlace;

    /**町里
     * */
    public String mVillage;

    /**街道
     * */
    public String mStreet;

    public String mStreet_suffix;

    /**區
     * */
    public String mTown;

    /**
     * 附近
     * 例:搜尋附近的餐廳
     */
    public String mSurroundings;
    /**
     * Paired with mSurroundings, but filled from its own JSON key, so the two can disagree or be
     * empty independently.
     */
    public String mSurroundingsId;

    /**
     * 從XXX到XXX
     * 例:從台北101到台北火車站
     */
    public String mFromWhere;
    /**
     * Destination half of the from/to pair; mFromWhere holds the origin.
     */
    public String mToWhere;

    public String mCityId;
    public String mTownId;
    public String mPOIId;

    public String mPOI;

    public String mCountry;

    /**
     * Not assigned by NaviParse.parsingData, so it stays null unless set elsewhere.
     */
    public String mEntry_Score;

    public String getAction() {
        return mAction;
    }

    /**
     * This is the one getter here without the get prefix; renaming it changes every call site.
     */
    public String City() {
        return mCity;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getEntry_Score() {
        return mEntry_Score;
    }

    public String getMode() {
        return mMode;
    }

    public String getPlace() {
        return mPlace;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetSuffix() {return mStreet_suffix;}

    public String getTown() {
        return mTown;
    }

    public String getSurroundings() {
        return mSurroundings;
    }

    public String getSurroundingsId() {
        return mSurroundingsId;
    }

    public String getFromWhere() {
        return mFromWhere;
    }

    public String getToWhere() {
        return mToWhere;
    }

    public String getPOI() {
        return mPOI;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getTownId() {
        return mTownId;
    }

    public String getPOIId() {
        return mPOIId;
    }

    public String getVillage() {return mVillage;}

    public String getCountry() {return mCountry;}
}
