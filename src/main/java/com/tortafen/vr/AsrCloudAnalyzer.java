/*
 * Turns a cloud speech-recognition result into searches of the local map data and reports at most
 * three matches, or a reason for none, to a callback. executeCloudAsrAnalysis stores the context
 * and callback in fields, then routes on the result's action and mode to searchAddress, searchPOI,
 * searchCrossRoad or a plain keyword search, and each route ends in searchMethods. That method
 * picks an address, crossroad or POI executor by command type, and turns their not-found
 * exceptions into callback reasons plus an upload of the failed result. Executors report POIs with
 * code 2020, addresses with 2021 and crossroads with 2022.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.jni.VRMTOInfo;
import com.tortafen.jni.VRMTONtvEngine;
import com.tortafen.n5.VrDataDirectory;
import com.tortafen.n5.exception.AddressNotCompletion;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.navi.KindSearch;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NavikingTracking;
import com.velvalia.asr.AsrResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_RESULT;

public class AsrCloudAnalyzer {
	private static final String TAG = "AsrCloudAnalyzer";
	
	/**
	 * Marker for no analyzed keyword: when the first analyzed term equals it, searchMethods
	 * searches the raw recognition list instead.
	 */
	private static final String DEFAULT_EMPTY_POI_CLASS = "";
	/**
	 * Number of items requested from the total POI search; only the first three are kept.
	 */
	private static final int SEARCH_ALL_COUNT = 20;
	/**
	 * Passed when no city or town is known; the brand search parses it with Integer.valueOf, so it
	 * must stay numeric text.
	 */
	private static final String DEFAULT_CITY_OR_TOWNID = "-1";

	/**
	 * The callback and context are set by executeCloudAsrAnalysis and read by every search path,
	 * so the public search methods must not be called before it.
	 */
	IAsrCloudAnalyzerCallback mIAsrCloudAnalyzerCallback;
	Context mContext;

	/**
	 * Entry point: stores the context and callback, then picks one search route. Precedence is an
	 * empty result, the special POI pattern, action map, action route, action poi list, and
	 * finally a raw-text keyword search for anything else.
	 */
	public void executeCloudAsrAnalysis(Context context, AsrResult mAsrResult, IAsrCloudAnalyzerCallback callback) {
        this.mContext = context;
		this.mIAsrCloudAnalyzerCallback = callback;
        
        //語音沒有辨識結果
        if(mAsrResult.getResult() == null){
        	this.mIAsrCloudAnalyzerCallback.onAnalysisNoResults("asr_result_empty");
        	return;
        }
        
        //特殊Case
        if (mAsrResult.getPOI() != null && mAsrResult.getPOI().matches("(.*)Seven Eleven(.*)")) {
            // The fixed ID starts with B, so with isPOIorBrdSearch set it takes the brand-ID path
            // in executePoi with the default city.
            searchMethods(2, getResultList("B010106"), mAsrResult.getResult(), DEFAULT_CITY_OR_TOWNID, true, false);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:Special Case, Search Method:POIID, Search By:POIID");
        }
        //Map 地址
        else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("map")) {
			searchAddress(mAsrResult);
        }
        //路線
        else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("route")) {

        	// Without a mode the route cannot be classified, so the result is uploaded as
        	// unanalyzed and the raw recognition list is searched as POI keywords.
        	if(mAsrResult.getMode() == null) {
    			//先上傳，後本地端關鍵字搜尋
    			NavikingTracking.ServerAgent.uploadInvaildVRResult(mContext, mAsrResult.getResult(), DEFAULT_EMPTY_POI_CLASS, "AnalysisNoResult");
    			searchMethodsByResult(2, DEFAULT_EMPTY_POI_CLASS, mAsrResult.getResult());
                DebugHelper.debugLog("HciCloudAsrSdk", "Action:route, Search Method:LocalFilterResult, Search By:Result");
        	}
        	else{
    			// Intersection mode goes to the crossroad search, the three address-style modes go
    			// to searchAddress, and any other mode is treated as a POI search.
    			if (mAsrResult.getMode().equals("navi intersection")) {
    				searchCrossRoad(mAsrResult);
    			}		
        		else if (mAsrResult.getMode().equals("navi address") 
        				|| mAsrResult.getMode().equals("navi")
        				|| mAsrResult.getMode().equals("search add")) {
        			searchAddress(mAsrResult);
        		}		
        		else{
        			searchPOI(mAsrResult);
        		}
        	}
        }
        //POI列表
        else if (mAsrResult.getAction() != null && mAsrResult.getAction().equals("poi list")) {
        	searchPOI(mAsrResult);
        }
        //沒結果
        else{
			// Any other or missing action falls back to a raw-text POI search after uploading the
			// result as unanalyzed.
			NavikingTracking.ServerAgent.uploadInvaildVRResult(mContext, mAsrResult.getResult(), DEFAULT_EMPTY_POI_CLASS, "AnalysisNoResult");
        	searchMethodsByResult(2, DEFAULT_EMPTY_POI_CLASS, mAsrResult.getResult());
        	DebugHelper.debugLog("HciCloudAsrSdk", "Action:no, Search Method:LocalFilterResult, Search By:Result");
        }
	}

	/**
	 * Chooses the address keyword by precedence: surroundings ID, locate mode, country-based
	 * fields, place, destination, then the raw text. Command type 1 sends the chosen keyword to
	 * executeAddress after splitting it on ':', so 'A:B' yields two candidate addresses.
	 */
	public void searchAddress(AsrResult mAsrResult) {
        //地址->景觀區域
        if (mAsrResult.getSurroundingsId() != null) {
            // The surroundings ID is read by executeSurrounding as comma-separated kind codes; the
            // search runs as POI type 2 with the surroundings flag set.
            searchMethods(2, getResultList(mAsrResult.getSurroundingsId()), mAsrResult.getResult(), DEFAULT_CITY_OR_TOWNID, false, true);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:Address, Search Method:Surroundings, Search By:SurroundingsID");
        }
        //地址:locate
        else if (mAsrResult.getMode() != null && mAsrResult.getMode().equals("locate")) {
			// Locate mode is searched as a raw-text POI search, not as an address.
			NavikingTracking.ServerAgent.uploadInvaildVRResult(mContext, mAsrResult.getResult(), DEFAULT_EMPTY_POI_CLASS, "AnalysisNoResult");
        	searchMethodsByResult(2, DEFAULT_EMPTY_POI_CLASS, mAsrResult.getResult());
        	DebugHelper.debugLog("HciCloudAsrSdk", "Action:Address, Search Method:Result, Search By:Result");
        } 
        //地址
        else if(mAsrResult.getCountry() != null){
        	// Without a village, the most specific combination wins: country plus street suffix,
        	// else town placed before country, else country alone. Example: town T and country C
        	// give the keyword 'TC'.
        	if(mAsrResult.getVillage() == null){               
                String countryTemp = mAsrResult.getCountry();
                if(mAsrResult.getStreetSuffix() != null){
                	searchMethodsByResult(1, countryTemp + mAsrResult.getStreetSuffix(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country+Village+StreetSuffix");	
                }
                else if(mAsrResult.getTown() != null){
                	searchMethodsByResult(1, mAsrResult.getTown() + countryTemp, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Town+Country");
                }
                else{
                	searchMethodsByResult(1, countryTemp, mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country");                	
                }
        	}
        	else{
        		// With a village present, the place name is preferred and the country is the
        		// fallback; the village itself is not part of the keyword.
        		if(mAsrResult.getPlace() != null){
        			searchMethodsByResult(1, mAsrResult.getPlace(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Place");
        		}
        		else{
        			searchMethodsByResult(1, mAsrResult.getCountry(), mAsrResult.getResult());
                    DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address(Country), Search By:Country");                	
        		}
        	}
        }
        else if (mAsrResult.getPlace() != null) {
			searchMethodsByResult(1, mAsrResult.getPlace(), mAsrResult.getResult());
			DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Place");
		}
		else if (mAsrResult.getToWhere() != null){			
			searchMethodsByResult(1, mAsrResult.getToWhere(), mAsrResult.getResult());
			DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Place");
	    } 
	    else {
			searchMethodsByResult(1, DEFAULT_EMPTY_POI_CLASS, mAsrResult.getResult());
			DebugHelper.debugLog("HciCloudAsrSdk", "Action:map, Search Method:Address, Search By:Result");			
		}
	}
	
	/**
	 * Narrows by town when given, else by city, else uses the default, with empty strings counted
	 * as absent. It then searches by POI ID, POI name, destination or raw text, in that order.
	 */
	public void searchPOI(AsrResult mAsrResult) {
        //縣市Id
        String cityId = (mAsrResult.getCityId() != null && !mAsrResult.getCityId().equals("")) ? mAsrResult.getCityId()
        																					   : DEFAULT_CITY_OR_TOWNID;
        String cityOrTownId = (mAsrResult.getTownId() != null && !mAsrResult.getTownId().equals("")) ? mAsrResult.getTownId() 
        																							  : cityId;
        //以POIId來查詢品牌或UBCODE
        if (mAsrResult.getPOIId() != null && mAsrResult.getPOIId().length() > 0) {
            searchMethods(2, getResultList(mAsrResult.getPOIId()), mAsrResult.getResult(), cityOrTownId, true, false);
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:POIID");
        }
        //POI
        else if (mAsrResult.getPOI() != null) {
			// Names go through the keyword path, where only the first entry after splitting on ':'
			// is looked up.
			searchMethodsByResult(2, mAsrResult.getPOI(), mAsrResult.getResult());
			DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:POI");
		}
        //找到To資訊
		else if (mAsrResult.getToWhere() != null) {
			searchMethodsByResult(2, mAsrResult.getToWhere(), mAsrResult.getResult());
			DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:To");
		} 
		else {
			searchMethodsByResult(2, DEFAULT_EMPTY_POI_CLASS, mAsrResult.getResult());
            DebugHelper.debugLog("HciCloudAsrSdk", "Action:poi list, Search Method:POI, Search By:Result");
		}
	}
	
	public void searchCrossRoad(AsrResult mAsrResult) {
		// toWhere should split on ':' into two road names. Without them the crossroad search
		// reports crossroad_not_found.
		searchMethodsByResult(7, mAsrResult.getToWhere() == null ? DEFAULT_EMPTY_POI_CLASS : mAsrResult.getToWhere(), mAsrResult.getResult());
        DebugHelper.debugLog("HciCloudAsrSdk", "Action:route, Search Method:CrossRoad, Search By:ToWhere");
	}
	
	/**
	 * Splits on every ':' when one is present, else wraps the string in a one-element array.
	 * Example: 'A:B' gives ['A','B'] and 'A' gives ['A']; split drops trailing empty parts, so
	 * 'A:' gives ['A'].
	 */
	public String[] getResultList(String mResult) {
        String result[];
        if (mResult.matches("(.*):(.*)"))
            result = mResult.split(":");
        else {
            result = new String[1];
            result[0] = mResult;
        }
        return result;
    }

	/**
	 * Searches an analyzed keyword string with no city or town limit and neither the brand nor the
	 * surroundings flag; mResultList is the raw recognition list used when the keyword is the
	 * empty marker.
	 */
	public void searchMethodsByResult(int cmdType, String mResult, String[] mResultList) {
        searchMethods(cmdType, getResultList(mResult), mResultList, DEFAULT_CITY_OR_TOWNID, false, false);
    }

	/**
	 * Runs one search and converts its outcome: results arrive through the callback from the
	 * executor, a not-found exception becomes a no-result reason, and in both failure cases the
	 * raw list and the first analyzed term are uploaded. Other exceptions are not caught and skip
	 * the upload.
	 */
	public void searchMethods(int cmdType, final String[] mVrAnaylizeResults, final String[] mVrResult, String mCityOrTownid, boolean isPOIorBrdSearch, boolean isSurroundingsSearch) {
		ArrayList<String> arrayList = new ArrayList<String>();
		
        // arrayList feeds only the POI branch; the address and crossroad branches read
        // mVrAnaylizeResults directly.
        if (mVrAnaylizeResults[0].equals(DEFAULT_EMPTY_POI_CLASS)) {
			Collections.addAll(arrayList, mVrResult);
        } else {
        	Collections.addAll(arrayList, mVrAnaylizeResults);
        }
   
        // Cleared only when the switch finishes without a not-found exception; a command type with
        // no case also clears it.
        boolean sendErrorMsgToServer = true;
		try {
	        switch (cmdType) {
		        case 7 : //CrossRoad
		        	DebugHelper.debugLog("HciCloudAsrSdk", mVrAnaylizeResults[0]);
		        	execute3DCrossRoads(mContext, mVrAnaylizeResults);
		        	break;
				case 1 : //Address										
				case 6 : //Address                       
					executeAddress(mVrAnaylizeResults);
					break;
				case 2 : //POI
					// Surroundings take precedence over the brand or ID flag when both are set.
					if (isSurroundingsSearch){ //景觀區域
						executeSurrounding(mContext, arrayList);
					}
					else if(isPOIorBrdSearch){ 
						executePoi(mContext, arrayList, mCityOrTownid);
					}     
					else{
						executePoi(mContext, arrayList);
					}				
					break;
			}
			sendErrorMsgToServer = false;
		} catch (PoiNotFoundException e) {
			mIAsrCloudAnalyzerCallback.onAnalysisNoResults("poi_not_found");
			e.printStackTrace();
        } catch (AddressNotCompletion e) {
        	// AddressNotCompletion is shared by the address and crossroad searches, so the command
        	// type picks the reason string.
        	if(cmdType == 7)
            	mIAsrCloudAnalyzerCallback.onAnalysisNoResults("crossroad_not_found");
        	else
        		mIAsrCloudAnalyzerCallback.onAnalysisNoResults("address_not_found");
        	e.printStackTrace();
        } 
        
        if(sendErrorMsgToServer){
			NavikingTracking.ServerAgent.uploadInvaildVRResult(mContext, mVrResult, mVrAnaylizeResults[0], "EngineNotFind");
        }
	}
	
	/**
	 * Keyword search: only the first entry is classified, by a VRMTO engine created and destroyed
	 * on each call. Type 2 runs a kind search from the returned POI_NO codes; a null result or
	 * Type 1 runs the total search by name; any other type returns without a callback or
	 * exception.
	 */
	public void executePoi(Context context, ArrayList<String> nBestArray) throws PoiNotFoundException {
		if (nBestArray == null || nBestArray.size() == 0)
    		throw new PoiNotFoundException();
    	
        String keyword = nBestArray.get(0);
        
		final String pathStr = VrDataDirectory.getVrmtoPath(context);		
        int nEngineID = VRMTONtvEngine.NewVRMTOEngine(pathStr);
        VRMTOInfo vi = VRMTONtvEngine.GetVRMTOResult(nEngineID, keyword.toCharArray());
        VRMTONtvEngine.DestroyVRMTOEngine(nEngineID);
        DebugHelper.debugLog("AsrCloudAnalyzer", "executePoi(),keyword="+keyword+",vi="+(vi!=null?"exist":"null")+",vi.name="+(vi!=null?vi.Name:"")+",type="+(vi!=null?vi.Type:""));
    	
        // Type 2: nearby, Type 1: oral
        if(vi != null && vi.Type == 2){
            executePoiOfNearBy(vi, keyword);
        }
    	else if (vi == null || (vi != null && vi.Type == 1)) {
        	executePoiOfOralOrOthers(vi, keyword);
        }
	}
	
	/**
	 * ID search: a leading B marks a brand ID, in which every B is replaced by 1 before parsing,
	 * so 'B12' becomes brand 112; otherwise the first character is dropped and the rest is a
	 * unique code. mCityOrTownid must parse as an int.
	 */
	public void executePoi(Context context, ArrayList<String> nBestArray, String mCityOrTownid) throws PoiNotFoundException {
		if (nBestArray == null || nBestArray.size() == 0)
    		throw new PoiNotFoundException();

    	if(isBrandId(nBestArray.get(0)))
    		executePoiOfBrandId(nBestArray.get(0).replace("B", "1"), Integer.valueOf(mCityOrTownid));
    	else
    		executePoiOfUbcode(nBestArray.get(0).substring(1));
	}
	
	private boolean isBrandId(String result) {
        return result.startsWith("B");
    }
	
	/**
	 * Looks up each candidate string as an address in order and keeps the first three hits; an
	 * IndexOutOfBoundsException from the lookup ends the loop but keeps earlier hits. No hit at
	 * all throws AddressNotCompletion.
	 */
	public void executeAddress(final String[] N_BEST_RESULT) throws AddressNotCompletion {
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();

        try {
            for (String VRMapResult : N_BEST_RESULT) {
                NDB_RESULT ndbResult;
                if ((ndbResult = SearchEngine.getNdbResultByAddress(VRMapResult)) != null) {
                    queryResult.add(ndbResult);
                    if (queryResult.size() >= 3) break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (queryResult.isEmpty())
            throw new AddressNotCompletion();

        mIAsrCloudAnalyzerCallback.onAnalysisResults(queryResult, 2021);
	}
	
	/**
	 * Parses the first entry as comma-separated kind codes for a nearby kind search; a part that
	 * is not a number becomes -1. Example: '12,x' gives [12, -1].
	 */
	public void executeSurrounding(Context context, ArrayList<String> nBestArray) throws PoiNotFoundException {
		if (nBestArray == null || nBestArray.size() == 0)
    		throw new PoiNotFoundException();
		
		String[] kindCodeArrStr = nBestArray.get(0).split(",");
		int[] kindCodeArr = new int[kindCodeArrStr.length];
		for(int i=0;i<kindCodeArrStr.length;i++){
			int result = -1;
			try{
				result = Integer.valueOf(kindCodeArrStr[i]);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
			kindCodeArr[i] = result;
		}
		execute3DPoiOfNearBy(kindCodeArr);
	}
	
	/**
	 * Needs at least two road names and uses only the first two; reports up to three
	 * intersections.
	 */
	public void execute3DCrossRoads(Context ctx, final String[] N_BEST) throws AddressNotCompletion {
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();
		if (N_BEST.length < 2)
			throw new AddressNotCompletion();
		ArrayList<NDB_RESULT> ndb_results = SearchEngine.Intersection.getIntersectionResult(N_BEST[0], N_BEST[1]);

		for (NDB_RESULT result : ndb_results) {
			queryResult.add(result);
            if (queryResult.size() >= 3) break;
		}
		
		if (queryResult.isEmpty()) {
			throw new AddressNotCompletion();
		} else {
			mIAsrCloudAnalyzerCallback.onAnalysisResults(queryResult, 2022);
		}
	}

	/**
	 * Brand search limited to a city or town; groups are expanded and at most three POIs are
	 * reported.
	 */
	private void executePoiOfBrandId(String brand_id, int city_town_id) throws PoiNotFoundException {
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();

		ArrayList<NDB_RESULT> ndb_result = SearchEngine.getNdbResultByBrandId(
				Integer.valueOf(brand_id), city_town_id);

		if (ndb_result == null || ndb_result.size() == 0)
			throw new PoiNotFoundException();

		for (NDB_RESULT poi : ndb_result) {
			addPoiToQueryResult(queryResult, poi);
			if (queryResult.size() >= 3)
				break;
		}

		// 純 Poi
		setPoiQueryResults(queryResult);
	}

	private void setPoiQueryResults(ArrayList<NDB_RESULT> results) {
		// pass the POI results through callback
		mIAsrCloudAnalyzerCallback.onAnalysisResults(results, 2020);
	}

	/**
	 * Searches by the VRMTO name when available, else by the raw keyword, uppercased, with the
	 * engine's POI_NO as kind codes; vi may be null here, which gives a null kind array.
	 */
	private void executePoiOfOralOrOthers(VRMTOInfo vi, String keyword) throws PoiNotFoundException {
		DebugHelper.debugLog("AsrCloudAnalyzer", "executePoiOfOralOrOthers(),keyword="+keyword+",is VRMTO null ?"+(vi==null));
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();
		
		String POI_CATEGORY = vi == null ? "" : vi.POI_NO;
		
		DebugHelper.debugLog("AsrCloudAnalyzer", "-executePoiOfOralOrOthers(),kinds="+POI_CATEGORY);
		
		String OtherName = getKeywordNameIfOral(vi, keyword);
		int[] kindCode = getKindsByPoiNo(POI_CATEGORY);
		
		ArrayList<NDB_RESULT> ndb_results = SearchEngine.TotalSearch.getTotalPOIItem(OtherName.toUpperCase(), SEARCH_ALL_COUNT, -1, kindCode);

		if (ndb_results == null || ndb_results.size() == 0)
			throw new PoiNotFoundException();

		for (NDB_RESULT ndb_result : ndb_results) {
			addPoiToQueryResult(queryResult, ndb_result);
			if (queryResult.size() >= 3)
				break;
		}
		
		// 純 Poi
		setPoiQueryResults(queryResult);
	}
	
	/**
	 * Prefers the engine's Name and falls back to the keyword when vi or its Name is null.
	 */
	private String getKeywordNameIfOral(VRMTOInfo vi, String keyword) {
		String result = null;
		try{
			if(vi == null || vi.Name == null)
				result = keyword;
			else
				result = vi.Name;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		DebugHelper.debugLog("AsrCloudAnalyzer", "-getKeywordNameIfOral(),result="+result);
		return result;
	}

	/**
	 * Splits on ';' and parses each part as an int, e.g. '101;205' gives [101, 205]. Null or empty
	 * input, or any part that does not parse, gives null rather than a partial array.
	 */
	private int[] getKindsByPoiNo(final String POI_CATEGORY){
		if(POI_CATEGORY == null || POI_CATEGORY.length() == 0)
			return null;

		try{
			String[] kindCodeArrStr = POI_CATEGORY.split("\\;");
			int[] kindCode = new int[kindCodeArrStr.length];
			for(int i=0;i<kindCodeArrStr.length;i++){
				kindCode[i] = Integer.valueOf(kindCodeArrStr[i]);
			}
			return kindCode;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up a unique code; groups are expanded and at most three POIs are reported.
	 */
	private void executePoiOfUbcode(String poi_id) throws PoiNotFoundException {
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();

		ArrayList<NDB_RESULT> ndb_results = SearchEngine.getNdbResultByUbcode(poi_id);

		if (ndb_results == null || ndb_results.size() == 0)
			throw new PoiNotFoundException();

		for (NDB_RESULT poi : ndb_results) {
			addPoiToQueryResult(queryResult, poi);
			if (queryResult.size() >= 3)
				break;
		}

		// 純 Poi
		setPoiQueryResults(queryResult);
	}

	/**
	 * Kind search from the engine's POI_NO codes; a null vi throws before searching.
	 */
	private void executePoiOfNearBy(VRMTOInfo vi, String keyword) throws PoiNotFoundException {
		DebugHelper.debugLog("AsrCloudAnalyzer", "executePoiOfNearBy()");
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();
		if(vi == null)
			throw new PoiNotFoundException();
		
		DebugHelper.debugLog("AsrCloudAnalyzer", "executePoiOfNearBy1(),keyword ="+keyword+",POI_NO="+vi.POI_NO );

		int[] kindCode = getKindsByPoiNo(vi.POI_NO);
		ArrayList<NDB_RESULT> ndb_results = KindSearch.getKindListByKindCode(kindCode, -1, -1);
        if (ndb_results == null || ndb_results.isEmpty()) {
            throw new PoiNotFoundException();
        }	

        for (NDB_RESULT ndbResult : ndb_results) {
        	addPoiToQueryResult(queryResult, ndbResult);
            if (queryResult.size() >= 3) break;
        }

        setPoiQueryResults(queryResult);
	}
	
	/**
	 * Same kind search as executePoiOfNearBy, but with codes already parsed from a surroundings
	 * ID; a null array throws.
	 */
	private void execute3DPoiOfNearBy(int[] kindCode) throws PoiNotFoundException {
		DebugHelper.debugLog("AsrCloudAnalyzer", "execute3DPoiOfNearBy()");
		ArrayList<NDB_RESULT> queryResult = new ArrayList<NDB_RESULT>();
		
		if(kindCode == null)
			throw new PoiNotFoundException();
	
		ArrayList<NDB_RESULT> ndb_results = KindSearch.getKindListByKindCode(kindCode, -1, -1);
        if (ndb_results == null || ndb_results.isEmpty()) {
            throw new PoiNotFoundException();
        }	

        for (NDB_RESULT ndbResult : ndb_results) {
        	addPoiToQueryResult(queryResult, ndbResult);
            if (queryResult.size() >= 3) break;
        }

        setPoiQueryResults(queryResult);
	}
	
	  private void addPoiToQueryResult(ArrayList<NDB_RESULT> poiQueryResults, NDB_RESULT ndbResult) {
	        // group_count > 0: the result is a group holding several POIs, so its group items are added instead
	        if (ndbResult.group_count > 0) {
	            Iterator<NDB_RESULT> iterator = SearchEngine.getTotalGroupItemByGroupID(ndbResult.group_idx, ndbResult.group_count).iterator();
	            while (iterator.hasNext()) {
	                poiQueryResults.add(iterator.next());
	                // The cap is checked after each add here and in every caller's loop, so the
	                // list never exceeds three items even when a group holds more.
	                if (poiQueryResults.size() >= 3) break;
	            }
	        } else {
	            poiQueryResults.add(ndbResult);
	        }
	    }
}
