/*
 * Runs queries against the search engine reached through EngineApi.Search static calls, turning
 * keyword, address, phone, brand, intersection and region lookups into lists of NDB_RESULT, and
 * expands those results into display text. Most searches follow one order against the engine's
 * shared state: NDB_Open picks a search, NDB_Param_Reset clears parameters, then name, admin, kind
 * and car-centred radius parameters are set, NDB_SearchStart runs the search, and results are read
 * by choosing a result type and fetching items by index. Readers such as getDbResults,
 * getTotalItem and getTotalGroupItemByGroupID only see the most recent search, so a search call
 * must come before them. Each result is tagged with a db_type, and getMixByNDBResult later uses
 * that tag to decide how to build its name, address and admin text. Nested classes group
 * intersection lookup, admin region lists and naming, combined search, kind-to-grid conversion and
 * bopomofo input helpers.
 */
package com.tortafen.navi;

import android.graphics.Point;
import android.util.Log;

import com.tortafen.FunctionManager;
import com.tortafen.model.GridViewItem;
import com.tortafen.model.KwPosition;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FormalString;
import com.tortafen.utility.KindManager;
import com.rousen.app.DPOINT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.wrap.WrapString;

/**
 * Search engine about POI, phone number, crossRoad and so on.</br>
 */
public class SearchEngine {
    private final static String TAG = "SearchEngine";
    /**
     * Read once when the class loads; it guards every Log.i call in TotalSearch.
     */
    private final static boolean DEBUG = DebugHelper.checkOpen();

    /**
     * Used both as the count requested from NDB_SearchStart in most searches and as the cap in
     * getDbResults; that cap applies to the whole list passed in, so items appended by several
     * getDbResults calls share it.
     */
    public static final int TOTAL_SEARCH_COUNT_LIMIT = 200;
    public static final int TOTAL_KEYWORD_DOOR_PLAT_SUB_LIMIT_COUNT = 200;
    public static final int GROUP_BY_SEARCH_COUNT = 100;
    public static final int MAX_PARKING_KIND_COUNT = 30;
    public static final int MAX_GAS_STATIONS_KIND_COUNT = 20;
    public static final int KIND_SEARCH_LIMIT_DISTANCE_BY_MILE = 20000;
    public static final int TELPHONE_SEARCH_COUNT_LIMIT = 200;
    public static final int MAX_KIND_COUNT = 200;
    public static final int MAX_KIND_SUB_LIMIT_COUNT = 1;

    public final static int DONT_REFER_POISITION = -1;
    /**
     * Highest kindIndex kept by GridConvert.convertKind1OfKindManagerToGridViewItem when its limit
     * flag is set; with 9, a Kind1 whose kindIndex is "10" is dropped.
     */
    private static final int GRID_VIEW_ITEM_LIMIT_FOR_A5i = 9;

    private static final Comparator<NDB_RESULT> myNDBResultComparator = new Comparator<NDB_RESULT>() {
        @Override
        public int compare(NDB_RESULT obj1, NDB_RESULT obj2) {
            return (obj1.distance - obj2.distance);
        }
    };

    /**
     * Runs the combined kernel-0 search capped at 200 and limited to cityIndex, with no kind
     * filter, then reads result type 7.
     */
    public static ArrayList<NDB_RESULT> getPoiSearchResult(
            String searchText, final int cityIndex) {
        ArrayList<NDB_RESULT> resultList = TotalSearch.getTotalPOIItem(searchText,
                SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                cityIndex, null);
        return resultList;
    }

    /**
     * Same search as getPoiSearchResult, but read through getTotalAddressItem, which collects
     * result types 2 and then 3 into one list.
     */
    public static ArrayList<NDB_RESULT> getAddressSearchResult(
            String searchText, final int cityIndex) {
        ArrayList<NDB_RESULT> resultList = TotalSearch.getTotalAddressItem(searchText,
                SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                cityIndex, null);
        return resultList;
    }

    /**
     * Starts the fuzzy search through TotalSearch, then reads result types 2 and 3 tagged db_type
     * 2 and 3, as the address path does.
     */
    public static ArrayList<NDB_RESULT> getAddressSearchFuzzyResult(
            String searchText, final int cityIndex) {

        TotalSearch.dbOpenNSearchFuzzyTotal(searchText,
                SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                cityIndex);

        return TotalSearch.getTotalItem(2, 2);
    }

    /**
     * Copies the current result set's items of one type into resultList, tagging each with
     * NDB_RES_TYPE. It must run after a search has started, since the count and the items come
     * from the engine's latest results. The loop stops at the engine count, at index 200, or once
     * resultList already holds 200 items; for example, if a first call added 150 items, a second
     * call adds at most 50.
     */
    static void getDbResults(ArrayList<NDB_RESULT> resultList, int SEARCH_TYPE, int NDB_RES_TYPE) {
        EngineApi.Search.NDB_Result_SetType(SEARCH_TYPE);
        int cnt = EngineApi.Search.NDB_Result_GetCount();
        for (int i = 0; i < cnt && i < SearchEngine.TOTAL_SEARCH_COUNT_LIMIT; i++) {
            if (resultList.size() >= TOTAL_SEARCH_COUNT_LIMIT) {
                break;
            }
            NDB_RESULT res = new NDB_RESULT();
            EngineApi.Search.NDB_Result_GetItem(i, res);
            res.db_type = NDB_RES_TYPE;
            resultList.add(res);
        }
    }

    /**
     * Opens search 0 and clears any parameters left from a previous query, so the next search
     * starts from an empty parameter set.
     */
    public static void initManual() {
        EngineApi.Search.NDB_Open(0);
        EngineApi.Search.NDB_Param_Reset();
    }

    /**
     * Reads the POI body by index only to get its ubcode, then runs a full ubcode search and
     * returns its first hit. Returns null when the body has no ubcode or that search finds
     * nothing.
     */
    public static NDB_RESULT getNdbResultByPoiIdx(int poi_idx) {
        NDB_POI_BODY_INFO poiBoyInfo = new NDB_POI_BODY_INFO();
        EngineApi.Search.NDB_Poi_GetBody(poi_idx, poiBoyInfo);
        String ubcode = poiBoyInfo.ubcode;
        ArrayList<NDB_RESULT> ndbResults = getNdbResultByUbcode(ubcode);
        NDB_RESULT poiResult = null;
        if (ndbResults != null && ndbResults.size() > 0) {
            poiResult = ndbResults.get(0);
        }

        return poiResult;
    }

    /**
     * Returns null, not an empty list, for a null or empty ubcode. Otherwise runs search 3 with
     * the upper-cased ubcode as the name, centred on the car when a position is available, and
     * copies result type 0 tagged db_type 7.
     */
    public static ArrayList<NDB_RESULT> getNdbResultByUbcode(String ubcode) {
        ArrayList<NDB_RESULT> ndbList = null;
        if (ubcode == null || ubcode.length() == 0) {
            return ndbList;
        }
        EngineApi.Search.NDB_Open(3);
        EngineApi.Search.NDB_Param_Reset();
        EngineApi.Search.NDB_Param_SetName(ubcode.toUpperCase(), "");

        // The radius is set only when the engine reports a car position; otherwise the search runs
        // without a centre.
        IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
        if (carPos != null) {
            EngineApi.Search.NDB_Param_SetRadius(carPos.x, carPos.y, 0);
        }
        EngineApi.Search.NDB_SearchStart(3,
                SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                0);

        ndbList = new ArrayList<NDB_RESULT>();
        SearchEngine.getDbResults(ndbList, 0, 7);

        // Moves name2 into name1 and blanks name2, so callers that show name1 alone see the second
        // name field.
        for (NDB_RESULT ndbResult : ndbList) {
            if (ndbResult != null) {
                ndbResult.name1 = ndbResult.name2;
                ndbResult.name2 = "";
            }
        }
        return ndbList;
    }

    /**
     * Turns the brand code into a kind index with NDB_Kind_FindByCode, then filters search 6 by
     * that kind and by cityIndex.
     */
    public static ArrayList<NDB_RESULT> getNdbResultByBrandId(int brd, int cityIndex) {
        EngineApi.Search.NDB_Open(6);
        EngineApi.Search.NDB_Param_Reset();

        int idx = EngineApi.Search.NDB_Kind_FindByCode(brd);
        // 加入類別
        EngineApi.Search.NDB_Param_AddKind(idx);
        // 加入指定 admin idx
        EngineApi.Search.NDB_Param_AddAdmin(cityIndex);

        IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
        if (carPos != null) {
            EngineApi.Search.NDB_Param_SetRadius(carPos.x, carPos.y, 0);
        }

        // 進行搜尋
        EngineApi.Search.NDB_SearchStart(6,
                SearchEngine.TOTAL_SEARCH_COUNT_LIMIT, 0);
        ArrayList<NDB_RESULT> ndbList = new ArrayList<NDB_RESULT>();
        getDbResults(ndbList, 0, 7);
        // Concatenates the two names into name1; for example, name1 "A" and name2 "B" give name1
        // "AB" and name2 "".
        for (NDB_RESULT ndbResult : ndbList) {
            if (ndbResult != null) {
                ndbResult.name1 = ndbResult.name1 + ndbResult.name2;
                ndbResult.name2 = "";
            }
        }

        return ndbList;
    }

    /**
     * 以電話號碼搜尋地標
     */
    public static ArrayList<NDB_RESULT> getPhoneResult(String searchText) {
        EngineApi.Search.NDB_Open(2);
        EngineApi.Search.NDB_Param_Reset();
        // searchText must be non-null, because toUpperCase and length are called on it directly.
        EngineApi.Search.NDB_Param_SetName(searchText.toUpperCase(), "");
        IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
        if (carPos != null) {
            EngineApi.Search.NDB_Param_SetRadius(carPos.x, carPos.y, 0);
        }
        // Short numbers get a small result cap: "02123" (length 5) asks for 10 results, and
        // "021234" (length 6) asks for TELPHONE_SEARCH_COUNT_LIMIT, 200.
        int maxSearch = 10;
        if (searchText.length() > 5)
            maxSearch = SearchEngine.TELPHONE_SEARCH_COUNT_LIMIT;
        EngineApi.Search.NDB_SearchStart(2,
                maxSearch,
                0);
        ArrayList<NDB_RESULT> dbResultList = new ArrayList<NDB_RESULT>();
        EngineApi.Search.NDB_Result_SetType(5);
        int cnt = EngineApi.Search.NDB_Result_GetCount();
        // Unlike getDbResults, this loop reads result type 5 with no cap beyond the engine count.
        // It tags each item db_type 7, so getMixByNDBResult expands it the same way as other items
        // tagged 7.
        for (int i = 0; i < cnt; i++) {
            NDB_RESULT res = new NDB_RESULT();
            EngineApi.Search.NDB_Result_GetItem(i, res);
            NDB_POI_BODY_INFO pinfo = new NDB_POI_BODY_INFO();
            EngineApi.Search.NDB_Poi_GetBody(res.body_idx, pinfo);
            res.db_type = 7;
            dbResultList.add(res);
        }
        sortDistance(dbResultList);
        return dbResultList;
    }

    static void sortDistance(ArrayList<NDB_RESULT> dbResultList) {
    }

    /**
     * Reads up to m_group_cnt items, and never more than 100, from group m_group_idx of the
     * current result set. It starts no search, so a search must have run first.
     */
    public static ArrayList<NDB_RESULT> getTotalGroupItemByGroupID(int m_group_idx, int m_group_cnt) {
        IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
        if (carPos != null) {
            EngineApi.Search.NDB_Param_SetRadius(carPos.x, carPos.y, 0);
        }

        ArrayList<NDB_RESULT> dbResults = new ArrayList<NDB_RESULT>();
        for (int i = 0; i < m_group_cnt && i < GROUP_BY_SEARCH_COUNT; i++) {
            NDB_RESULT res = new NDB_RESULT();
            EngineApi.Search.NDB_Result_Group_GetItem(m_group_idx, i, res);
            res.db_type = 7;
            dbResults.add(res);
        }

        if (FunctionManager.IS_USING_SORT_POI) {
            sortDistance(dbResults);
        }
        return dbResults;
    }

    /**
     * Fills a new NDB_KIND_INFO from the engine using the result's kind_idx.
     */
    public static NDB_KIND_INFO getKindInfo(NDB_RESULT ndbResult) {
        NDB_KIND_INFO kindInfo = new NDB_KIND_INFO();
        EngineApi.Search.NDB_Kind_GetInfo(ndbResult.kind_idx, kindInfo);
        return kindInfo;
    }

    /**
     * Builds the full mix only to read its ubcode; returns null for a null result.
     */
    public static String getUbcodeByNdbResult(NDB_RESULT dbResult) {
        String ubcode = null;
        if (dbResult != null) {
            NDB_RESULT_MIX ndbResultMix = getMixByNDBResult(dbResult);
            ubcode = ndbResultMix.getUbcode();

        }
        return ubcode;
    }

    /**
     * Expands a result into NDB_RESULT_MIX text chosen by db_type. Tag 7 pulls POI body, kind and
     * admin info from the engine; tags 2 and 3 pull admin info queried with 3; tag 4 formats a
     * name pair with a city and district address. Any other db_type returns only what the
     * NDB_RESULT_MIX constructor sets. Each branch catches any exception and returns the result as
     * filled up to that point.
     */
    public static NDB_RESULT_MIX getMixByNDBResult(NDB_RESULT dbResult) {
        if (dbResult == null) {
            return null;
        }
        NDB_RESULT_MIX result = new NDB_RESULT_MIX(dbResult);

        if (dbResult.db_type == 7) {
            try {

                NDB_POI_BODY_INFO pinfo = new NDB_POI_BODY_INFO();
                NDB_KIND_INFO kinfo = new NDB_KIND_INFO();
                NDB_ADMIN_INFO adminInfo = new NDB_ADMIN_INFO();

                EngineApi.Search.NDB_Poi_GetBody(dbResult.body_idx, pinfo);
                EngineApi.Search.NDB_Kind_GetInfo(pinfo.kind_idx, kinfo);
                EngineApi.Search.NDB_Admin_GetInfo(0, pinfo.admin_idx, adminInfo);

                // For example, kind names "A" and "B" give kindName "A > B". The address joins the
                // three admin names and the POI address with no separators, while admin_name joins
                // only the first two admin names with a comma.
                result.name = pinfo.name1 + pinfo.name2;
                result.kindName = kinfo.kind1_name + " > " + kinfo.kind2_name;
                result.address = adminInfo.admin1_name + adminInfo.admin2_name + adminInfo.admin3_name + pinfo.address;
                result.telephone = pinfo.tel;
                result.admin_name = adminInfo.admin1_name + "," + adminInfo.admin2_name;

                result.mPOIBodyInfo = pinfo;
                result.mKindInfo = kinfo;
                result.mAdminInfo = adminInfo;

                // Derives brd_code by looking up the POI body's brd_idx in the kind table, and
                // stores it on result.dbResult.
                result.dbResult.brd_code = EngineApi.Search.NDB_Kind_GetCode(result.mPOIBodyInfo.brd_idx);

            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        } else if (dbResult.db_type == 3
                || dbResult.db_type == 2) {
            try {
                NDB_ADMIN_INFO adminInfo = new NDB_ADMIN_INFO();
                EngineApi.Search.NDB_Admin_GetInfo(3, dbResult.admin_idx, adminInfo);

                result.dbResult.admin1 = adminInfo.admin1_name;
                result.dbResult.admin2 = adminInfo.admin2_name;
                result.dbResult.admin3 = adminInfo.admin3_name;
                result.dbResult.admin1_idx = adminInfo.admin1_idx;
                result.dbResult.admin2_idx = adminInfo.admin2_idx;
                result.dbResult.admin3_idx = adminInfo.admin3_idx;

                // Blanks the admin name at the level the result itself points to, checking level 3
                // before level 2. When admin_idx equals admin3_idx only admin3 is cleared; admin2
                // is cleared only when level 3 did not match.
                if (result.dbResult.admin_idx == result.dbResult.admin3_idx) {
                    result.dbResult.admin3 = "";
                } else if (result.dbResult.admin_idx == result.dbResult.admin2_idx) {
                    result.dbResult.admin2 = "";
                }
                result.name = dbResult.name1 + dbResult.name2;
                result.distance = FormalString.convertEngineDistanceToKwDistance(dbResult.distance);

                result.mAdminInfo = adminInfo;

                // The address is admin1_name, with "," and admin2_name added only when admin2_name
                // is non-empty; admin_name then copies it.
                result.address = adminInfo.admin1_name;
                if (adminInfo.admin2_name.length() > 0) {
                    result.address += "," + adminInfo.admin2_name;
                }
                result.admin_name = result.address;


            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        } else if (dbResult.db_type == 4) {
            try {
                NDB_ADMIN_INFO ainfo = new NDB_ADMIN_INFO();
                EngineApi.Search.NDB_Admin_GetInfo(4, dbResult.admin_idx, ainfo);

                // Intersection tags its results db_type 4, so this joins its two names; for
                // example, "X" and "Y" give "X - Y".
                result.name = dbResult.name1 + " - " + dbResult.name2;
                // "市 + 區"
                result.address = ainfo.admin1_name + "," + ainfo.admin2_name;

                result.admin_name = result.address;
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }


    /**
     * Returns the single nearest address result, or null when the input is null or empty or
     * nothing is found. It goes through getTotalAddressItem, so it reads result types 2 and then
     * 3.
     */
    public static NDB_RESULT getNdbResultByAddress(String address) {
        NDB_RESULT result = null;
        if (address == null || address.length() == 0) {
            return result;
        }
        ArrayList<NDB_RESULT> addressResultList = TotalSearch.getTotalAddressItem(
                address,
                1, // 只需要一筆最靠近的結果
                -1,
                null);
        boolean bIsContain = addressResultList != null ? addressResultList.size() > 0 : false;
        if (bIsContain) {
            result = addressResultList.get(0);
        }

        return result;
    } // end of getNdbResultByAddress()

    /**
     * Returns up to 10 address results, or null for null or empty input.
     */
    public static ArrayList<NDB_RESULT> getNdbResultListByAddress(String address) {
        ArrayList<NDB_RESULT> addressResultList = null;
        if (address == null || address.length() == 0) {
            return addressResultList;
        }
        addressResultList = TotalSearch.getTotalAddressItem(
                address,
                10,
                -1,
                null);
        boolean bIsContain = addressResultList != null ? addressResultList.size() > 0 : false;
        if (bIsContain) {

        }

        return addressResultList;
    } // end of getNdbResultListByAddress()

    /**
     * Maps each result through getMixByNDBResult in order. A null element becomes a null entry,
     * and a null list throws NullPointerException in the for-each loop.
     */
    public static ArrayList<NDB_RESULT_MIX> converNdbResultListToMixList(ArrayList<NDB_RESULT> ndbResultList) {
        ArrayList<NDB_RESULT_MIX> ndbResultMixList = new ArrayList<NDB_RESULT_MIX>();
        for (NDB_RESULT ndbResult : ndbResultList) {
            NDB_RESULT_MIX mixResult = getMixByNDBResult(ndbResult);
            ndbResultMixList.add(mixResult);
        }
        return ndbResultMixList;
    }

    /**
     * True only for db_type values 2 and 3, the tags getTotalItem gives when it reads result types
     * 2 and 3.
     */
    public static boolean isAddressDBType(NDB_RESULT dbResult) {
        boolean result = false;
        if (dbResult != null) {
            result = dbResult.db_type == 3
                    || dbResult.db_type == 2;
        }
        return result;
    } // end of isAddressDBType()

    /**
     * Converts a WGS84 position to a map coordinate with CitusApi, then asks the engine for a
     * direction angle to that point.
     */
    public static int getAngleByKwPosition(
            final KwPosition target) {
        Point citusCoordinate = CitusApi.convertWgs84LonLatToMap(target);
        return getAngleByCitusCoordinate(citusCoordinate);
    } // end of getAngleByKwPosition()

    public static int getAngleByCitusCoordinate(
            final Point citusCoordinate) {
        int angle = EngineApi.Search.NDB_MakeDirectionAngle(
                citusCoordinate.x,
                citusCoordinate.y);
        return angle;
    }

    /**
     * Picks the POI or the address reader by isSearchPoi; both request up to 200 results and take
     * the city filter.
     */
    public static ArrayList<NDB_RESULT> getRawDataForSearchKeyword(final String searchText, final int cityFilterIndex, final boolean isSearchPoi) {
        ArrayList<NDB_RESULT> resultList = new ArrayList<NDB_RESULT>();
        if (isSearchPoi) {
            resultList = TotalSearch.getTotalPOIItem(searchText,
                    SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                    cityFilterIndex, null);
        } else {
            resultList = TotalSearch.getTotalAddressItem(searchText,
                    SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                    cityFilterIndex, null);
        }
        return resultList;
    }

    /**
     * @category innerClass
     */
    public static class Intersection {
        /**
         * 以兩條路名搜尋交叉路口
         */
        public static ArrayList<NDB_RESULT> getIntersectionResult(String m_searchText1, String m_searchText2) {
            // Upper-cases both road names and passes them as the two name parameters of search 4,
            // so both arguments must be non-null. Results are read as type 4 and tagged db_type 4,
            // which getMixByNDBResult formats as a joined name pair.
            EngineApi.Search.NDB_Open(4);
            EngineApi.Search.NDB_Clear();
            EngineApi.Search.NDB_Param_Reset();
            EngineApi.Search.NDB_Param_SetName(m_searchText1.toUpperCase(),
                    m_searchText2.toUpperCase());

            // 產生目前車子在地圖上的位置
            IPOINT carpos = EngineApi.SYS_GetCarPos();
            // 設定要搜尋的範圍
            EngineApi.Search.NDB_Param_SetRadius(carpos.x, carpos.y, 0);
            // 進行搜尋的動作
            EngineApi.Search.NDB_SearchStart(4,
                    SearchEngine.TOTAL_SEARCH_COUNT_LIMIT,
                    2);

            ArrayList<NDB_RESULT> intersectionResultList = new ArrayList<NDB_RESULT>();
            SearchEngine.getDbResults(intersectionResultList,
                    4,
                    4);
            SearchEngine.sortDistance(intersectionResultList);
            return intersectionResultList;
        }
    }


    /**
     * @category innerClass
     */
    public static class RegionFilter {

        public static final String DEMO_CITY_REGION_NAME = "台北市中正區";

        /**
         * Passes x as longitude and y as latitude, narrowed to float.
         */
        public static String getRegionNameByLonLat(final DPOINT point) {
            return getRegionNameByLonLat((float) point.x, (float) point.y);
        }

        /**
         * 取得二階行政區名稱
         */
        public static String getRegionNameByLonLat(final KwPosition kwPostion) {
            return getRegionNameByLonLat((float) kwPostion.getLon(), (float) kwPostion.getLat());
        }

        /**
         * 取得二階行政區名稱
         */
        public static String getRegionNameByLonLat(final float lon, final float lat) {
            // Converts the position to a map point, asks the engine for the region name at that
            // point, then splits the city from the district with
            // insertCommaSignIfOnlyContainCityTown.
            Point mapPoint = CitusApi.convertWgs84LonLatToMap(lon, lat);
            WrapString outRegionName = new WrapString("");
            EngineApi.ADMIN_GetName(mapPoint.x, mapPoint.y, outRegionName);
            String result = RegionFilter.insertCommaSignIfOnlyContainCityTown(
                    outRegionName.value);
            return result;
        } // end of getRegionNameByLonLat()

        /**
         * Removes spaces, then, for an address of 5 to 8 characters without a comma, takes the
         * first three characters as the city and inserts a comma after them. For example, "台北市
         * 中正區" becomes "台北市中正區" (6 characters) and then "台北市,中正區". Because replace acts on every
         * occurrence of those three characters, a repeat later in the string also gets a comma.
         * Null returns null, and other lengths return with only the spaces removed.
         */
        public static String insertCommaSignIfOnlyContainCityTown(
                String address) {
            final int SMALL_LENGTH = 5;
            final int LARGE_LENGTH = 8;
            final boolean bCheckAddressLength;

            if (address != null) {
                address = address.replace(" ", "");
                int len = address.length();
                bCheckAddressLength = len >= SMALL_LENGTH && len <= LARGE_LENGTH;
                if (bCheckAddressLength) {
                    final boolean isNotContainComma = !address.contains(",");
                    if (isNotContainComma) {
                        try {
                            String cityName = (String) address.subSequence(0, 3);
                            address = address.replace(cityName, cityName + ",");
                        } catch (StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    } // end of if
                }
            }
            return address;
        } // end of insertCommaSignIfOnlyContainCityTown()

        public static String insertCommaSignIfOnlyContainCityTown(
                NDB_RESULT_MIX dbMixResult) {
            final int SMALL_LENGTH = 5;
            final int LARGE_LENGTH = 8;
            final boolean bCheckAddressLength;
            String address = "";

            address = address.replace(" ", "");
            int len = address.length();
            bCheckAddressLength = len >= SMALL_LENGTH && len <= LARGE_LENGTH;
            if (bCheckAddressLength) {
                final boolean isNotContainComma = !address.contains(",");
                if (isNotContainComma) {
                    try {
                        String cityName = (String) address.subSequence(0, 3);
                        address = address.replace(cityName, cityName + ",");
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } // end of if
            }
            return address;
        } // end of insertCommaSignIfOnlyContainCityTown()

        /**
         * 驗證字串長度範圍是否為地址符合長度
         *
         * @param cityString
         */
        public static boolean isMatchCityTownNameLength(String cityString) {
            // True only for strings exactly as long as DEMO_CITY_REGION_NAME, which is six
            // characters.
            return cityString != null && cityString.length() == DEMO_CITY_REGION_NAME.length();
        }

        /**
         * Joins admin_name1 and admin_name2 with a comma, or returns admin_name1 alone when
         * admin_name2's value is null or empty; admin_name2 itself must be non-null.
         */
        public static String getRegionByNDBResult(
                WrapString admin_name1,
                WrapString admin_name2) {
            boolean bRegionExist = admin_name2.value != null && admin_name2.value.length() > 0;
            String result = bRegionExist
                    ? admin_name1.value + "," + admin_name2.value
                    : admin_name1.value;
            return result;
        }

        /**
         * Builds the level-1 admin list with a placeholder as its first entry, so engine child i
         * lands at list index i + 1. It reads the children of parent -1 from search 0 and stores
         * the index the engine returns in admin_idx.
         */
        public static ArrayList<NDB_ADMIN_INFO> getRegion1Filter() {
            ArrayList<NDB_ADMIN_INFO> listAdmin = new ArrayList<NDB_ADMIN_INFO>();

            // 秀可視化需要首項選項「所有縣市」
            final NDB_ADMIN_INFO item_all_admin = new NDB_ADMIN_INFO();
            item_all_admin.admin1_name = "所有縣市";
            listAdmin.add(item_all_admin);

            EngineApi.Search.NDB_Open(0);

            final int total_cnt = EngineApi.Search.NDB_Admin_GetChildNum(0,
                    -1);

            for (int i = 0; i < total_cnt; i++) {
                NDB_ADMIN_INFO item = new NDB_ADMIN_INFO();
                final int idx = EngineApi.Search.NDB_Admin_GetChildInfo(0,
                        -1, i, item);
                item.admin_idx = idx;
                listAdmin.add(item);
            }

            return listAdmin;
        } // end of getRegion1Filter()

        /**
         * Works like getRegion1Filter, but lists the children of level1_idx, and its placeholder
         * carries only admin2_name.
         */
        public static ArrayList<NDB_ADMIN_INFO> getRegion2Filter(
                final int level1_idx) {
            ArrayList<NDB_ADMIN_INFO> listAdmin = new ArrayList<NDB_ADMIN_INFO>();

            // 秀可視化需要首項選項「全區」
            final NDB_ADMIN_INFO item_all_admin = new NDB_ADMIN_INFO();
            item_all_admin.admin2_name = "全區";
            listAdmin.add(item_all_admin);

            EngineApi.Search.NDB_Open(0);

            final int total_cnt = EngineApi.Search.NDB_Admin_GetChildNum(0,
                    level1_idx);

            for (int i = 0; i < total_cnt; i++) {
                final NDB_ADMIN_INFO item = new NDB_ADMIN_INFO();
                final int idx = EngineApi.Search.NDB_Admin_GetChildInfo(0,
                        level1_idx, i, item);
                item.admin_idx = idx;
                listAdmin.add(item);
            }

            return listAdmin;
        } // end of getRegion2Filter()
    }


    /**
     * @category innerClass
     */
    public static class TotalSearch {
        /**
         * Prepares and runs fuzzy search 7. It opens the search, resets parameters, sets the city
         * admin filter and the upper-cased name, adds each kind given, and centres on the car when
         * a position is available. m_searchText must be non-null.
         */
        public static void dbOpenNSearchFuzzyTotal(String m_searchText, final int queryCount,
                                                   final int cityFilterIndex, final int[] kinds) {
            if (DEBUG) {
                Log.i(TAG, "dbOpenNSearchTotal:0," + m_searchText + ","
                        + queryCount + ",cityIdx:" + cityFilterIndex
                        + ",kinds:" + (kinds != null ? kinds.toString() : "null"));
            }

            EngineApi.Search.NDB_Open(7);
            EngineApi.Search.NDB_Param_Reset();
            EngineApi.Search.NDB_Param_AddAdmin(cityFilterIndex);
            EngineApi.Search.NDB_Param_SetName(m_searchText.toUpperCase(), "");

            if (kinds != null) {
                for (int kind : kinds) {
                    EngineApi.Search.NDB_Param_AddKind(kind);
                }
            }

            IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
            if (carPos != null) {
                EngineApi.Search.NDB_Param_SetRadius(carPos.x, carPos.y, 0);
            }

            EngineApi.Search.NDB_SearchStart_Fuzzy(7,
                    queryCount, TOTAL_SEARCH_COUNT_LIMIT);
        } // end of dbOpenNSearchFuzzyTotal()

        /**
         * Public entry point that always runs the normal kernel-0 search with no kind filter.
         */
        public static void dbOpenNSearchTotal(final String m_searchText, final int queryCount,
                                              final int cityFilterIndex) {
            if (DEBUG) {
                Log.i(TAG, "dbOpenNSearchTotal:0," + m_searchText + ","
                        + queryCount + ",cityIdx:" + cityFilterIndex);
            }

            final int[] kinds = null;
            final boolean IS_POI_OR_ADDRESS = true;
            dbOpenNSearchTotal(IS_POI_OR_ADDRESS, m_searchText, queryCount, cityFilterIndex, kinds);
        } // end of dbOpenNSearchTotal()

        public static void dbOpenNSearchFuzzyTotal(String m_searchText, final int queryCount,
                                                   final int cityFilterIndex) {
            if (DEBUG) {
                Log.i(TAG, "dbOpenNSearchTotal:0," + m_searchText + ","
                        + queryCount + ",cityIdx:" + cityFilterIndex);
            }

            final int[] kinds = null;
            dbOpenNSearchFuzzyTotal(m_searchText, queryCount, cityFilterIndex, kinds);
        }

        /**
         * Reads result type 1 from whatever search ran last and tags the items db_type 1; it
         * starts no search itself.
         */
        public static ArrayList<NDB_RESULT> getTotalKindItem() {
            ArrayList<NDB_RESULT> resultList = TotalSearch.getTotalItem(1,
                    1);

            return resultList;
        }

        /**
         * Uses the same parameter sequence as dbOpenNSearchFuzzyTotal, but always opens search 0
         * and starts the normal search. The flag only picks the kernel index passed to
         * NDB_SearchStart: 0 when true and 7 when false.
         */
        private static void dbOpenNSearchTotal(
                final boolean IS_POI_OR_ADDRESS,
                final String m_searchText, final int queryCount,
                final int cityFilterIndex, final int[] kinds) {
            if (DEBUG) {
                Log.i(TAG, "dbOpenNSearchTotal:0," + m_searchText + ","
                        + queryCount + ",cityIdx:" + cityFilterIndex
                        + ",kinds:" + (kinds != null ? kinds.toString() : "null"));
            }

            EngineApi.Search.NDB_Open(0);
            EngineApi.Search.NDB_Param_Reset();
            EngineApi.Search.NDB_Param_AddAdmin(cityFilterIndex);
            EngineApi.Search.NDB_Param_SetName(m_searchText.toUpperCase(), "");

            if (kinds != null) {
                for (int kind : kinds) {
                    EngineApi.Search.NDB_Param_AddKind(kind);
                }
            }

            IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
            if (carPos != null) {
                EngineApi.Search.NDB_Param_SetRadius(carPos.x, carPos.y, 0);
            }

            final int searchKernelIndex = IS_POI_OR_ADDRESS
                    ? 0
                    : 7;

            EngineApi.Search.NDB_SearchStart(searchKernelIndex,
                    queryCount, TOTAL_SEARCH_COUNT_LIMIT);
        } // end of dbOpenNSearchTotal()

        /**
         * Runs the kernel-0 search, then reads result type 7 tagged db_type 7.
         */
        public static ArrayList<NDB_RESULT> getTotalPOIItem(String m_searchText, final int queryCount,
                                                            final int cityFilterIndex, final int[] kinds) {
            dbOpenNSearchTotal(true, m_searchText, queryCount, cityFilterIndex, kinds);
            return getTotalItem(7, 7);
        } // end of getTotalPOIItem()

        /**
         * Synchronized on the TotalSearch class along with getTotalItem, so this method's search
         * and its reads run as one unit with respect to the other synchronized callers here.
         */
        public static synchronized ArrayList<NDB_RESULT> getTotalAddressItem(String m_searchText, final int queryCount,
                                                                             final int cityFilterIndex, final int[] kinds) {
            dbOpenNSearchTotal(true, m_searchText, queryCount, cityFilterIndex, kinds);
            return getTotalItem(2, 2);
        } // end of getTotalAddressItem()

        /**
         * Reads m_SearchType into a new list and, for type 2, also appends type 3 tagged db_type
         * 3; both reads share the 200-item cap from getDbResults. It only reads, so a search must
         * have been started first.
         */
        static synchronized ArrayList<NDB_RESULT> getTotalItem(
                final int m_SearchType, final int m_dbType) {
            ArrayList<NDB_RESULT> resultList = new ArrayList<NDB_RESULT>();
            SearchEngine.getDbResults(resultList, m_SearchType, m_dbType);
            if (m_SearchType == 2) {
                int _searchType = 3;
                int _dbType = 3;
                SearchEngine.getDbResults(resultList, _searchType, _dbType);
            }
            if (FunctionManager.IS_USING_SORT_POI) {
                SearchEngine.sortDistance(resultList);
            }

            return resultList;
        } // end of getTotalItem()
    }


    /**
     * 類別列表轉成 GridViewItem
     */
    public static class GridConvert {

        /**
         * 從KindManager裡的一階類別轉到目前自定義的GridViewItem.
         *
         * @param mainKindList
         * @param setItemLimit 只保留類別索引不大於 GRID_VIEW_ITEM_LIMIT_FOR_A5i 的項目
         */
        public static ArrayList<GridViewItem> convertKind1OfKindManagerToGridViewItem(
                ArrayList<KindManager.Kind1> mainKindList, boolean setItemLimit) {
            final ArrayList<GridViewItem> gridList = new ArrayList<GridViewItem>();
            // kindIndex is parsed with Integer.valueOf only when setItemLimit is true, so a
            // non-numeric index throws NumberFormatException only in that case.
            for (final KindManager.Kind1 kindInfo : mainKindList) {
                if (setItemLimit && Integer.valueOf(kindInfo.kindIndex) > GRID_VIEW_ITEM_LIMIT_FOR_A5i) {
                    continue;
                }
                gridList.add(createByKind1OfKindManager(kindInfo.kindIndex, kindInfo.kindName));
            }
            return gridList;
        } // end of convertKind1OfKindManagerToGridViewItem()

        /**
         * Looks up the icon resource for the kind index through GridViewItem and pairs it with the
         * name.
         */
        public static GridViewItem createByKind1OfKindManager(String kind1IconIndex, String kind1Name) {
            int resId = GridViewItem.getIconDrawableIdByKind1IconIndexForA5i(kind1IconIndex);
            return new GridViewItem(kind1Name, resId);
        } // end of createByKind1OfKindManager()


        /**
         * NDB_KIND_INFO轉到GridViewItem
         *
         * @param kindList
         */
        public static ArrayList<GridViewItem> convertDBKindInfoToGridViewItem(
                ArrayList<NDB_KIND_INFO> kindList) {
            final ArrayList<GridViewItem> gridList = new ArrayList<GridViewItem>();
            // Produces one GridViewItem for each NDB_KIND_INFO, in list order.
            for (NDB_KIND_INFO kindInfo : kindList) {
                gridList.add(GridViewItem.createByDBKindInfo(kindInfo));
            }
            return gridList;
        } // end of convertDBKindInfoToGridViewItem()
    }


    /**
     * @category innerClass
     */
    public static class Ime {
        /**
         * Turns bopomofo tone marks into digits before asking the engine for candidates in
         * towncode. The synchronized static methods here all lock on the Ime class, so only one of
         * these engine calls runs at a time through them.
         */
        public synchronized static ArrayList<String> getCandidateResults(String queryKey, int towncode) {
            char[] results = EngineApi.Search.NDB_SearchPoiCandidate(changeZhuInToNumber(queryKey), towncode);
            return Ime.convertCharArrayToArrayList(results);
        } // end of getCandidateResults()

        /**
         * Applies the same tone-mark conversion, then asks the engine for Chinese characters that
         * match the key.
         */
        public synchronized static ArrayList<String> getZhuInResults(String queryKey) {
            char[] results = EngineApi.Search.NDB_Bopomofo_GetChinese(changeZhuInToNumber(queryKey));
            return Ime.convertCharArrayToArrayList(results);
        } // end of getZhuInResults()

        public synchronized static ArrayList<String> getZhunInCadidateOfAddressResult(String queryKey, int towncode) {
            char[] results = EngineApi.Search.NDB_SearchAddressCandidate(changeZhuInToNumber(queryKey), towncode);
            return Ime.convertCharArrayToArrayList(results);
        }

        /**
         * Turns the engine's char array into a list with one string per character. A null array
         * makes String.valueOf throw NullPointerException, which is caught, so the method returns
         * an empty list.
         */
        static ArrayList<String> convertCharArrayToArrayList(char[] charDatas) {
            ArrayList<String> resultLists = new ArrayList<String>();
            try {
                String[] strArray = String.valueOf(charDatas).split("");
                resultLists = new ArrayList<String>(Arrays.asList(strArray));
                // Drops index 0 only when it is the leading empty entry named in the trailing note.
                // An empty array yields [""], which this removal turns into an empty list.
                if (!resultLists.isEmpty() && resultLists.get(0).length() == 0) {
                    resultLists.remove(0); // 移除空白部分
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return resultLists;
        } // end of convertCharArrayToArrayList()

        /**
         * Replaces the four tone marks ˊ, ˇ, ˋ and ˙ with 6, 3, 4 and 7 and keeps every other
         * character as it is; for example, "ㄓㄨˋ" becomes "ㄓㄨ4". A null key throws
         * NullPointerException.
         */
        static String changeZhuInToNumber(String querykey) {
            String mSearchKey = "";
            for (int i = 0; i < querykey.length(); i++) {
                String str = querykey.substring(i, i + 1);

                if (str.equals("ˊ")) {
                    str = "6";
                } else if (str.equals("ˇ")) {
                    str = "3";
                } else if (str.equals("ˋ")) {
                    str = "4";
                } else if (str.equals("˙")) {
                    str = "7";
                }
                mSearchKey = mSearchKey + str;
            }
            return mSearchKey;
        }
    } // end of innerClass( Ime )
}
