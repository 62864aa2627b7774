/*
 * Turns a speech-recognition result into one map-database search and keeps at most three matches
 * in the shared mResults list. executeActionByListType picks a handler from the POI text, action
 * and mode. searchAddress, searchPOI or searchCrossRoad then chooses a command type and the
 * strings to search. Every path ends in searchMethods, which calls an execute method that queries
 * NavikingA5i3DPlusEngineBinder.Search. The "not found" exceptions are caught and printed inside
 * searchMethods, so callers learn the outcome only by reading getResults afterwards.
 */
package com.tortafen.service;

import com.tortafen.n5.exception.AddressNotCompletion;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.utility.DebugHelper;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_RESULT;

public class NaviKingA5i3DPlusEngineVRHelper {
    /**
     * Shared output of the most recent search. Each execute method assigns a new list here before
     * it fills it, and every fill loop stops at three entries.
     */
    public ArrayList<NDB_RESULT> mResults;
    /**
     * Passed when the recognition result has no city or town id. executePoi parses it with
     * Integer.valueOf, so it must stay a decimal integer string.
     */
    public static final String DEFAULT_CITY_OR_TOWNID = "-1";

    /**
     * Returns the list itself, not a copy. It is null until an execute method has run.
     */
    public ArrayList<NDB_RESULT> getResults() {
        return (mResults == null) ? null : mResults;
    }

    /**
     * Nothing runs when getResult() is null. The Seven Eleven check comes first, so it wins over
     * any action or mode.
     */
    public void executeActionByListType(AsrResult mAsrResult) {
        if (mAsrResult.getResult() != null) {
            // The regex matches the phrase anywhere in the POI text. The fixed id has no colon, so
            // getResultList gives one element, and the brand flag sends it to executePoi with a
            // city id.
            if (mAsrResult.getPOI() != null && mAsrResult.getPOI().matches("(.*)Seven Eleven(.*)")) {
                // brand id of Seven Eleven
                searchMethods(2, getResultList("B010106"), mAsrResult.getResult(), DEFAULT_CITY_OR_TOWNID, true, false);
                DebugHelper.debugLog("HciCloudAsrSdk", "Action:Special Case, Search Method:POIID, Search By:POIID");
            } else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("map")) {
                searchAddress(mAsrResult);
            } else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("route")) {
                // A route with no mode falls back to a plain POI search (type 2) on the
                // recognizer's own results.
                if (mAsrResult.getMode() == null) {
                    searchMethodsByResult(2, "", mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:route, Search Method:LocalFilterResult, Search By:Result");
                } else if (mAsrResult.getMode().equals("navi intersection")) {
                    searchCrossRoad(mAsrResult);
                } else if (mAsrResult.getMode().equals("navi address") || mAsrResult.getMode().equals("navi") || mAsrResult.getMode().equals("search add")) {
                    searchAddress(mAsrResult);
                } else {
                    searchPOI(mAsrResult);
                }
            } else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("poi list")) {
                searchPOI(mAsrResult);
            } else {
                // Reached for a null action or any action not matched above.
                searchMethodsByResult(2, "", mAsrResult.getResult());
                DebugHelper.debugLog("HciCloudAsrSdk", "Action:no, Search Method:LocalFilterResult, Search By:Result");
            }
        }
    }

    /**
     * Fields are tried in this priority order: surroundings id, "locate" mode, country, place,
     * toWhere, and finally an empty string.
     */
    public void searchAddress(AsrResult mAsrResult) {
        if (mAsrResult.getSurroundingsId() != null) {
            // Type 2 with the surroundings flag set ends in executeSurrounding. That method splits
            // the first colon-separated part on commas into kind codes.
            searchMethods(2, getResultList(mAsrResult.getSurroundingsId()), mAsrResult.getResult(), DEFAULT_CITY_OR_TOWNID, false, true);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:Address, Search Method:Surroundings, Search By:SurroundingsID");
        } else if (mAsrResult.getMode() != null && mAsrResult.getMode().equals("locate")) {
            searchMethodsByResult(2, "", mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:Address, Search Method:Result, Search By:Result");
        } else if (mAsrResult.getCountry() != null) {
            if (mAsrResult.getVillage() == null) {
                String result = mAsrResult.getCountry();
                if (mAsrResult.getStreetSuffix() != null) {
                    // Strings are joined with no separator, country first, then suffix.
                    result = result + mAsrResult.getStreetSuffix();
                    searchMethodsByResult(1, result, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country+Village+StreetSuffix");
                } else if (mAsrResult.getTown() != null) {
                    // Here the town goes before the country, e.g. town "A" and country "B" give
                    // "AB".
                    result = mAsrResult.getTown() + result;
                    searchMethodsByResult(1, result, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Town+Country");
                } else {
                    searchMethodsByResult(1, result, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country");
                }
            } else {
                // When a village is present, place is preferred over country. The village text
                // itself is never part of the query.
                if (mAsrResult.getPlace() != null) {
                    searchMethodsByResult(1, mAsrResult.getPlace(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Place");
                } else {
                    searchMethodsByResult(1, mAsrResult.getCountry(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country");
                }
            }
        } else if (mAsrResult.getPlace() != null) {
            searchMethodsByResult(1, mAsrResult.getPlace(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Place");
        } else if (mAsrResult.getToWhere() != null) {
            searchMethodsByResult(1, mAsrResult.getToWhere(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Place");
        } else {
            searchMethodsByResult(1, "", mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Result");
        }
    }

    /**
     * The town id is checked after the city id, so a non-empty town id overrides the city id.
     * Empty strings are ignored.
     */
    public void searchPOI(AsrResult mAsrResult) {
        String mCityOrTownid = DEFAULT_CITY_OR_TOWNID;
        if (mAsrResult.getCityId() != null && !mAsrResult.getCityId().equals("")) {
            mCityOrTownid = mAsrResult.getCityId();
        }
        if (mAsrResult.getTownId() != null && !mAsrResult.getTownId().equals("")) {
            mCityOrTownid = mAsrResult.getTownId();
        }
        if (mAsrResult.getPOIId() != null) {
            // The POI id may hold colon-separated parts. Only the first is used: a leading "B"
            // means a brand search, and anything else is searched by ubcode.
            searchMethods(2, getResultList(mAsrResult.getPOIId()), mAsrResult.getResult(), mCityOrTownid, true, false);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:POIID");
        } else if (mAsrResult.getPOI() != null) {
            searchMethodsByResult(2, mAsrResult.getPOI(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:POI");
        } else if (mAsrResult.getToWhere() != null) {
            searchMethodsByResult(2, mAsrResult.getToWhere(), mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:To");
        } else {
            searchMethodsByResult(2, "", mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:Result");
        }
    }

    public void searchCrossRoad(AsrResult mAsrResult) {
        String toWhere = mAsrResult.getToWhere();
        // Type 7 needs "road1:road2" in toWhere. Text without a colon gives one element, so
        // executeCrossRoads throws, and searchMethods catches the exception.
        searchMethodsByResult(7, toWhere == null ? "" : toWhere, mAsrResult.getResult());
        DebugHelper.debugLog("HciCloudAsrSdk", "Action:route, Search Method:CrossRoad, Search By:ToWhere");
    }

    /**
     * A string containing a colon is split on colons, e.g. "a:b" gives [a, b]. Any other string
     * becomes a one-element array, so "" gives [""]. mResult must not be null.
     */
    public String[] getResultList(String mResult) {
        String[] ResultList;
        if (mResult.matches("(.*):(.*)")) {
            ResultList = mResult.split(":");
        } else {
            ResultList = new String[1];
            ResultList[0] = mResult;
        }
        return ResultList;
    }

    /**
     * Uses fixed defaults: no city filter and neither the brand nor the surroundings flag. Type 2
     * therefore always reaches the one-argument executePoi.
     */
    public void searchMethodsByResult(int cmdType, String mResult, String[] mResultArray) {
        String mCityOrTownid = DEFAULT_CITY_OR_TOWNID;
        boolean isPOIorBrdSearch = false;
        boolean isSurroundingsSearch = false;
        searchMethods(cmdType, getResultList(mResult), mResultArray, mCityOrTownid, isPOIorBrdSearch, isSurroundingsSearch);
    }

    public void searchMethods(int CMD_TYPE, String[] mVrAnaylizeResults, String[] mVrResult, String mCityOrTownid, boolean isPOIorBrdSearch, boolean isSurroundingsSearch) {
        ArrayList<String> NBest = new ArrayList<String>();
        // An empty first element means nothing was parsed, so NBest falls back to the full
        // recognizer result list. Only type 2 reads NBest. Types 1, 6 and 7 take the parsed array
        // directly.
        if (mVrAnaylizeResults[0].equals("")) {
            Collections.addAll(NBest, mVrResult);
        } else {
            Collections.addAll(NBest, mVrAnaylizeResults);
        }
        // 1 and 6: address, 2: POI, 7: crossroads
        switch (CMD_TYPE) {
            case 1:
            case 6:
                // A failing search is printed rather than rethrown, so mResults keeps whatever the
                // execute method had assigned before it threw.
                try {
                    executeAddress(mVrAnaylizeResults);
                } catch (AddressNotCompletion e1) {
                    e1.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (isSurroundingsSearch) {
                        executeSurrounding(NBest);
                    } else if (isPOIorBrdSearch) {
                        executePoi(NBest, mCityOrTownid);
                    } else {
                        executePoi(NBest);
                    }
                } catch (PoiNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    executeCrossRoads(mVrAnaylizeResults);
                } catch (AddressNotCompletion e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * @param N_BEST_RESULT
     *            only want 3
     */
    public void executeAddress(String[] N_BEST_RESULT) throws AddressNotCompletion {
        // Works in two phases. First, each candidate is looked up as a single result until three
        // are found. If fewer than three are found, the list lookup for the first candidate tops
        // up the results. For example, one hit in phase one plus a list of [that same point, B, C]
        // gives [hit, B, C].
        mResults = new ArrayList<NDB_RESULT>();
        try {
            for (String address : N_BEST_RESULT) {
                NDB_RESULT ndbResult = NavikingA5i3DPlusEngineBinder.Search.getNdbListResultByAddress(address);
                if (ndbResult != null) {
                    mResults.add(ndbResult);
                    if (mResults.size() >= 3) {
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An index error stops the first phase but keeps what it found, and the top-up phase
            // still runs.
            e.printStackTrace();
        }
        if (mResults.size() < 3) {
            ArrayList<NDB_RESULT> _NDB_ResultList = NavikingA5i3DPlusEngineBinder.Search.getNdbArrayListResultByAddress(N_BEST_RESULT[0]);
            for (int i = 0; i < _NDB_ResultList.size(); i++) {
                boolean bExist = false;
                for (int j = 0; j < mResults.size(); j++) {
                    // Duplicates are detected only by equal x and y coordinates.
                    if (mResults.get(j).x == _NDB_ResultList.get(i).x && mResults.get(j).y == _NDB_ResultList.get(i).y) {
                        bExist = true;
                        break;
                    }
                }
                if (!bExist) {
                    mResults.add(_NDB_ResultList.get(i));
                    if (mResults.size() >= 3) {
                        break;// 先判斷有沒有超過，這通常是因為ArrayList本來就已經有2筆以上了
                    }
                }
            }
            // The method throws only when both phases found nothing.
            if (mResults.isEmpty()) {
                throw new AddressNotCompletion();
            }
        }
    }

    /**
     * @param nBEST
     *            only want 3
     */
    public void executeCrossRoads(String[] nBEST) throws AddressNotCompletion {
        // The list is reset before the length check, so a failing call leaves mResults empty.
        mResults = new ArrayList<NDB_RESULT>();
        // The precondition is at least two elements: the text to the left and right of a colon. A
        // one-element array throws AddressNotCompletion.
        if (nBEST.length < 2) {
            throw new AddressNotCompletion();
        }
        String mRoad1 = nBEST[0];
        String mRoad2 = nBEST[1];
        // Only the first two elements are used, and any extra parts are ignored.
        ArrayList<NDB_RESULT> dbResultList = NavikingA5i3DPlusEngineBinder.Search.getIntersectionResult(mRoad1, mRoad2);
        for (NDB_RESULT mCrossRoadResult : dbResultList) {
            mResults.add(mCrossRoadResult);
            if (mResults.size() >= 3) {
                break;
            }
        }
        if (mResults.isEmpty()) {
            throw new AddressNotCompletion();
        }
    }

    /**
     * A grouped entry (group_count > 0) is replaced by its group members, fetched by index and
     * count. Expansion stops once the shared list reaches three. For example, with one entry
     * already present, a group of five adds only two members.
     */
    private static void addPoiToQueryResult(ArrayList<NDB_RESULT> poiQueryResults, NDB_RESULT ndbResult) {
        if (ndbResult.group_count > 0) {
            int groupIdx = ndbResult.group_idx;
            int groupCount = ndbResult.group_count;
            ArrayList<NDB_RESULT> mGroupArray = NavikingA5i3DPlusEngineBinder.Search.getTotalGroupItemByGroupID(groupIdx, groupCount);
            Iterator<NDB_RESULT> iterator = mGroupArray.iterator();
            while (iterator.hasNext()) {
                NDB_RESULT subPoiNdbResult = iterator.next();
                poiQueryResults.add(subPoiNdbResult);
                if (poiQueryResults.size() >= 3)
                    break;
            }
        } else {
            poiQueryResults.add(ndbResult);
        }
    }

    /**
     * @param nBestArray
     *            only want 3
     */
    public void executePoi(ArrayList<String> nBestArray) throws PoiNotFoundException {
        if (nBestArray == null || nBestArray.size() == 0) {
            throw new PoiNotFoundException();
        }
        mResults = new ArrayList<NDB_RESULT>();
        // Only the first N-best entry is queried.
        ArrayList<NDB_RESULT> poiResults = NavikingA5i3DPlusEngineBinder.Search.getTotalPOIItem(nBestArray.get(0), 200, -1, null);
        if (poiResults == null || poiResults.size() == 0) {
            throw new PoiNotFoundException();
        }
        for (NDB_RESULT ndbResult : poiResults) {
            addPoiToQueryResult(mResults, ndbResult);
            // This check is needed because addPoiToQueryResult may add several entries at once.
            if (mResults.size() >= 3)
                break;
        }
    }

    /**
     * @param nBestArray
     *            only want 3
     * @param mCityOrTownid
     */
    public void executePoi(ArrayList<String> nBestArray, String mCityOrTownid) throws PoiNotFoundException {
        if (nBestArray == null || nBestArray.size() == 0) {
            throw new PoiNotFoundException();
        }
        if (isBrandId(nBestArray.get(0))) {
            // replace changes every "B", not only the leading one. For example, "B123" becomes
            // "1123".
            String brandId = nBestArray.get(0).replace("B", "1");
            // mCityOrTownid must be numeric, or Integer.valueOf throws NumberFormatException.
            // searchMethods does not catch that exception.
            executePoiOfBrandId(brandId, Integer.valueOf(mCityOrTownid));
        } else {
            // Drops the first character, e.g. "X42" gives "42".
            String ubcode = nBestArray.get(0).substring(1);
            executePoiOfUbcode(ubcode);
        }
    }

    /**
     * The check is case-sensitive, so a lowercase "b" is not treated as a brand.
     */
    static boolean isBrandId(String result) {
        if (result.startsWith("B")) {
            return true;
        }
        return false;
    }

    /**
     * @param brand_id
     *            only want 3
     * @param city_town_id
     */
    public void executePoiOfBrandId(String brand_id, int city_town_id) throws PoiNotFoundException {
        mResults = new ArrayList<NDB_RESULT>();
        // brand_id must parse as an int. The "B"-to-"1" rewrite in executePoi produces a numeric
        // string from a numeric tail.
        ArrayList<NDB_RESULT> poiResults = NavikingA5i3DPlusEngineBinder.Search.getNdbListResultByBrandId(Integer.valueOf(brand_id), city_town_id);
        if (poiResults == null || poiResults.size() == 0) {
            throw new PoiNotFoundException();
        }
        for (NDB_RESULT ndbResult : poiResults) {
            mResults.add(ndbResult);
            if (mResults.size() >= 3)
                break;
        }
    }

    /**
     * @param poi_id
     *            only want 3
     */

    public void executePoiOfUbcode(String poi_id) throws PoiNotFoundException {
        mResults = new ArrayList<NDB_RESULT>();
        ArrayList<NDB_RESULT> poiResults = NavikingA5i3DPlusEngineBinder.Search.getNdbListResultByUbcode(poi_id);
        if (poiResults == null || poiResults.size() == 0) {
            throw new PoiNotFoundException();
        }
        for (NDB_RESULT ndbResult : poiResults) {
            mResults.add(ndbResult);
            if (mResults.size() >= 3)
                break;
        }
    }

    /**
     * 把多個碼轉成多個int type的array
     */
    public void executeSurrounding(ArrayList<String> nBestArray) throws PoiNotFoundException {
        if (nBestArray == null || nBestArray.size() == 0) {
            throw new PoiNotFoundException();
        }
        // Codes are comma-separated, and any code that fails to parse becomes -1. For example,
        // "12,ab,7" gives [12, -1, 7].
        String[] surroundingList = nBestArray.get(0).split(",");
        int[] kindCodes = new int[surroundingList.length];
        for (int i = 0; i < surroundingList.length; i++) {
            int result = -1;
            try {
                result = Integer.valueOf(surroundingList[i]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            kindCodes[i] = result;
        }
        execute3DPoiOfNearBy(kindCodes);
    }

    public void execute3DPoiOfNearBy(int[] kinds) throws PoiNotFoundException {
        // The list is reset before the null check, so a thrown exception leaves mResults empty.
        mResults = new ArrayList<NDB_RESULT>();
        if (kinds == null) {
            throw new PoiNotFoundException();
        }
        // Both coordinates are fixed at -1 rather than taken from the recognition result.
        int projectLat = -1;
        int projectLon = -1;
        ArrayList<NDB_RESULT> kindNdbResults = NavikingA5i3DPlusEngineBinder.Search.getKindListByKindCode(kinds, projectLat, projectLon);
        if (kindNdbResults == null || kindNdbResults.isEmpty()) {
            throw new PoiNotFoundException();
        }
        for (NDB_RESULT ndbResult : kindNdbResults) {
            mResults.add(ndbResult);
            if (mResults.size() >= 3)
                break;
        }
    }
}
