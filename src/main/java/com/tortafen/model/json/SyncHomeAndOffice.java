/*
 * Converts the saved home and office destinations to and from the JSON form used for syncing.
 * putDestinationValuse writes one HomeOrOffice as an object with map coordinates, a WGS84 latitude
 * and longitude, and the address split into city, town and the remaining text.
 * getCurrentUploadString and RegisterNaviKingInfo wrap two such objects under Address.Home and
 * Address.Company. recoveryDestinationValuse reads that shape back, and saveResultToClient stores
 * each destination through SettingsManager. The last uploaded string is kept in shared preferences
 * named by TAG.
 */
package com.tortafen.model.json;

import android.content.Context;
import android.graphics.Point;


import com.tortafen.model.KwPosition;
import com.tortafen.navi.jni.CitusApi;

import com.tortafen.navi.SearchEngine;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SyncHomeAndOffice {
    /**
     * Also used as the name of the shared preferences file that holds the last upload.
     */
    static final String TAG = "SyncHomeAndOffice";
    static final String KEY_LAST_UPLOAD = "last_upload";

    /**
     * Removes every occurrence of the city and town text anywhere in addr, then drops all commas.
     * For example, region "CityX,TownY" with addr "CityX,TownY,Lane 5" gives ",,Lane 5" and then
     * "Lane 5". Returns "" when info or addr is null.
     */
    private static String getAddrWithoutCityTown(HomeOrOffice info) {

        if (info != null && info.addr != null) {
            String strCity = getCity(info);
            String strTown = getTown(info);

            String strOrigin = info.addr;
            String strNoCityTown = strOrigin.replace(strCity, "").replace(strTown, "");

            return strNoCityTown.replace(",", "");
        }
        return "";
    }

    /**
     * Takes the first part of the region only when it splits into exactly two comma-separated
     * parts. For example, "CityX,TownY" gives "CityX", while "CityX" alone gives "".
     */
    private static String getCity(HomeOrOffice info) {
        String strCity = "";
        if (info != null && info.region != null) {
            String[] arrayCityTown = info.region.split(",");
            if (arrayCityTown.length == 2) {
                strCity = arrayCityTown[0];
            }
        }
        return strCity;
    }

    /**
     * Reads home and office from MemberHelper and builds the Address object without the input_code
     * wrapper. The putDestinationValuse calls may rewrite the region of these HomeOrOffice
     * objects.
     */
    public static String getCurrentUploadString(Context context) {
        HomeOrOffice[] destinationArray = {MemberHelper.getHomeOrOffice(context, DESTINATION_HOME), MemberHelper.getHomeOrOffice(context, DESTINATION_OFFICE)};
        String result = null;
        JSONStringer jSONStringer = new JSONStringer();
        try {
            jSONStringer.object();
            jSONStringer.key("Address").object();
            jSONStringer.key("Home");
            putDestinationValuse(jSONStringer, destinationArray[0], DESTINATION_HOME);
            jSONStringer.key("Company");
            putDestinationValuse(jSONStringer, destinationArray[1], DESTINATION_OFFICE);
            jSONStringer.endObject();
            jSONStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = jSONStringer.toString();
        return result;
    }

    /**
     * Returns the second part of a two-part region, for example "TownY" from "CityX,TownY".
     */
    private static String getTown(HomeOrOffice info) {
        String strCity = "";
        if (info != null && info.region != null) {
            String[] arrayCityTown = info.region.split(",");
            if (arrayCityTown.length == 2) {
                strCity = arrayCityTown[1];
            }
        }
        return strCity;
    }

    /**
     * Returns "" when no upload has been saved yet.
     */
    public static String getlastUploadString(Context context) {
        return SettingsManager.getSharedPreferences(context, TAG).getString(KEY_LAST_UPLOAD, "");
    }

    /**
     * info must not be null, because its coordinates are read right away. The WGS84 conversion
     * always runs, but if either map coordinate is 0, Lat and Lon are sent as 0.0.
     */
    public static void putDestinationValuse(JSONStringer jSONStringer, HomeOrOffice info, int index) {
        KwPosition wgsPosition = CitusApi.PROJ_MaptoWGS84(info.citusX, info.citusY);
        if (info.citusX == 0 || info.citusY == 0) {
            wgsPosition.setLat(0.0);
            wgsPosition.setLon(0.0);
        }

        try {
            jSONStringer.object();

            jSONStringer.key("type").value(info.addressOrGpsType);
            jSONStringer.key("name").value(info.name);
            jSONStringer.key("citusX").value(info.citusX);
            jSONStringer.key("citusY").value(info.citusY);
            jSONStringer.key("roadId").value(info.roadId);
            jSONStringer.key("Lat").value(wgsPosition.getLat());
            jSONStringer.key("Lon").value(wgsPosition.getLon());

            // For type 1 entries, cityTown is rebuilt from the WGS84 position before city and town
            // are split from it, and this changes the caller's HomeOrOffice.
            if (info.addressOrGpsType == 1) {
                info.region = SearchEngine.RegionFilter.getRegionNameByLonLat(wgsPosition);
            }
            // City and town are taken from the region after any rewrite above, so for type 1
            // entries they follow the position, not the stored text.
            jSONStringer.key("city").value(getCity(info));
            jSONStringer.key("town").value(getTown(info));
            jSONStringer.key("addr").value(getAddrWithoutCityTown(info));
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first array element is read. A missing or null Address, Home or Company is skipped.
     * An empty array makes getJSONObject(0) throw JSONException, which is printed.
     */
    public static void recoveryDestinationValuse(Context context, JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        JSONObject jsonObject = null;
        JSONObject jsonObjAddress = null;
        try {
            jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject != null && !jsonObject.isNull("Address")) {
                jsonObjAddress = jsonObject.getJSONObject("Address");
                if (jsonObjAddress != null) {
                    //recovery home
                    if (!jsonObjAddress.isNull("Home")) {
                        saveResultToClient(context, jsonObjAddress.getJSONObject("Home"), DESTINATION_HOME);
                    }

                    //recovery company
                    if (!jsonObjAddress.isNull("Company")) {
                        saveResultToClient(context, jsonObjAddress.getJSONObject("Company"), DESTINATION_OFFICE);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys that are missing or null keep the HomeOrOffice defaults, and Lat and Lon default to
     * 0.0.
     */
    public static void saveResultToClient(Context context, JSONObject jsonObject, int index) {
        HomeOrOffice info = new HomeOrOffice();
        KwPosition wgsPosition = new KwPosition(0.0, 0.0);

        try {
            if (!jsonObject.isNull("type")) {
                info.addressOrGpsType = jsonObject.getInt("type");
            }

            if (!jsonObject.isNull("name")) {
                info.name = jsonObject.getString("name");
            }

            if (!jsonObject.isNull("citusX")) {
                info.citusX = jsonObject.getInt("citusX");
            }

            if (!jsonObject.isNull("citusY")) {
                info.citusY = jsonObject.getInt("citusY");
            }

            if (!jsonObject.isNull("roadId")) {
                info.roadId = jsonObject.getInt("roadId");
            }

            if (!jsonObject.isNull("Lat")) {
                wgsPosition.setLat(jsonObject.getDouble("Lat"));
            }

            if (!jsonObject.isNull("Lon")) {
                wgsPosition.setLon(jsonObject.getDouble("Lon"));
            }

            String strCity = "";
            String strTown = "";
            String strAddr = "";
            if (!jsonObject.isNull("city")) {
                strCity = jsonObject.getString("city");
            }

            if (!jsonObject.isNull("town")) {
                strTown = jsonObject.getString("town");
            }

            if (!jsonObject.isNull("addr")) {
                strAddr = jsonObject.getString("addr");
                // Joins city, town and addr with no separator, for example "CityX" + "TownY" +
                // "Lane 5" gives "CityXTownYLane 5". City and town reach the stored address only
                // when addr is present.
                info.addr = strCity + strTown + strAddr;
            }

            // Missing map coordinates are rebuilt from the WGS84 position.
            if ((info.citusX == 0 || info.citusY == 0) && wgsPosition.getLat() != 0.0 && wgsPosition.getLon() != 0.0) {
                Point mapPoint = CitusApi.convertWgs84LonLatToMap(wgsPosition.getLon(), wgsPosition.getLat());
                info.citusX = mapPoint.x;
                info.citusY = mapPoint.y;
                // Type 1 is also the type for which putDestinationValuse rebuilds the region from
                // the position on the next upload.
                info.addressOrGpsType = 1;
            }

            // The region is always recomputed from the WGS84 position and never taken from the
            // received city and town. With no Lat or Lon, the lookup uses 0.0, 0.0.
            String strCityTown = SearchEngine.RegionFilter.getRegionNameByLonLat(wgsPosition);
            info.region = strCityTown;

            // Only DESTINATION_HOME and DESTINATION_OFFICE are stored. Any other index builds the
            // entry but saves nothing.
            switch (index) {
                case DESTINATION_HOME:
                    SettingsManager.setHomeByTypeThenInfo(context, info.addressOrGpsType, info.addr, info.name, strCityTown, info.citusX, info.citusY, info.roadId);
                    break;

                case DESTINATION_OFFICE:
                    SettingsManager.setOfficeByTypeThenInfo(context, info.addressOrGpsType, info.addr, info.name, strCityTown, info.citusX, info.citusY, info.roadId);
                    break;

                default:

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void savelastUploadString(Context context, String strSync) {
        // commit() writes to storage before returning, unlike apply().
        SettingsManager.getSharedPreferences(context, TAG).edit().putString(KEY_LAST_UPLOAD, strSync).commit();
    }

    /**
     * Destination codes. OFFICE is 0 and HOME is 1, and these values pick the save target in
     * saveResultToClient.
     */
    public static final int DESTINATION_UNDEFINE = -1;

    public static final int DESTINATION_OFFICE = 0;

    public static final int DESTINATION_HOME = 1;

    public static final int DESTINATION_SCHOOL = 2;

    HomeOrOffice mInfo;

    String mDeviceId = "";

    int mDestination;
}
