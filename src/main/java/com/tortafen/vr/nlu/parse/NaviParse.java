/*
 * Builds a NaviType from one JSON object of an NLU result. The superclass constructor tags the
 * parser as Navi through setType. The constructor then calls parsingData, which copies each of the
 * 18 keys below into a fresh NaviType.
 */
package com.tortafen.vr.nlu.parse;

import com.tortafen.vr.nlu.NluResult;
import com.tortafen.vr.nlu.model.NaviType;

import org.json.JSONObject;

public class NaviParse extends NluResultParse {

    public NaviType mNaviType;

    public static final String JSON_NAVI_DOMAIN = "domain";
    public static final String JSON_NAVI_ACTION = "action";
    public static final String JSON_NAVI_CITY = "city";
    public static final String JSON_NAVI_MODE = "mode";
    public static final String JSON_NAVI_PLACE = "place";
    public static final String JSON_NAVI_STREET = "street";
    public static final String JSON_NAVI_TOWN = "town";
    public static final String JSON_NAVI_SURROUNDINGS = "surroundings";
    /**
     * The key is singular while the field it fills is mSurroundingsId.
     */
    public static final String JSON_NAVI_SURROUNDING_ID = "surrounding_id";
    /**
     * These hold the origin and destination of a route request and fill mFromWhere and mToWhere.
     */
    public static final String JSON_NAVI_FROM = "from";
    public static final String JSON_NAVI_TO = "to";
    public static final String JSON_NAVI_CITY_ID = "city_id";
    public static final String JSON_NAVI_TOWN_ID = "town_id";
    public static final String JSON_NAVI_POI_ID = "poi_id";
    public static final String JSON_NAVI_VILLAGE = "village";
    public static final String JSON_NAVI_STREET_SUFFIX = "street_suffix";
    public static final String JSON_NAVI_POI = "poi";
    public static final String JSON_NAVI_COUNTRY = "country";

    public NaviParse(JSONObject jsonObj) {
        parsingData(jsonObj);
    }

    @Override
    public void setType(){
        mType = NluResult.Type.Navi;
    }

    public void parsingData(JSONObject jsonObj) {
        // Replaced on every call; nothing from a previous parse survives.
        mNaviType = new NaviType();

        // optString yields an empty string for a missing key, so every getter backed by this
        // method returns "" rather than null for absent slots.
        mNaviType.mAction = jsonObj.optString(JSON_NAVI_ACTION);
        mNaviType.mDomain = jsonObj.optString(JSON_NAVI_DOMAIN);
        mNaviType.mCity = jsonObj.optString(JSON_NAVI_CITY);
        mNaviType.mMode = jsonObj.optString(JSON_NAVI_MODE);
        mNaviType.mPlace = jsonObj.optString(JSON_NAVI_PLACE);
        mNaviType.mStreet = jsonObj.optString(JSON_NAVI_STREET);
        mNaviType.mStreet_suffix = jsonObj.optString(JSON_NAVI_STREET_SUFFIX);
        mNaviType.mTown = jsonObj.optString(JSON_NAVI_TOWN);
        mNaviType.mSurroundings = jsonObj.optString(JSON_NAVI_SURROUNDINGS);
        mNaviType.mSurroundingsId = jsonObj.optString(JSON_NAVI_SURROUNDING_ID);
        mNaviType.mFromWhere = jsonObj.optString(JSON_NAVI_FROM);
        mNaviType.mToWhere = jsonObj.optString(JSON_NAVI_TO);
        mNaviType.mCityId = jsonObj.optString(JSON_NAVI_CITY_ID);
        mNaviType.mTownId = jsonObj.optString(JSON_NAVI_TOWN_ID);
        mNaviType.mPOIId = jsonObj.optString(JSON_NAVI_POI_ID);
        mNaviType.mPOI = jsonObj.optString(JSON_NAVI_POI);
        mNaviType.mVillage = jsonObj.optString(JSON_NAVI_VILLAGE);
        mNaviType.mCountry = jsonObj.optString(JSON_NAVI_COUNTRY);
    }

    public NaviType getNaviType(){
        return mNaviType;
    }
}
