/*
 * Runs POI lookups for VoiceCommandExecutor by keyword, brand id, ubcode or kind codes, and each
 * lookup ends by storing at most three results with VoiceCommandExecutor.setPoiQueryResults. Every
 * path fetches a candidate list from SearchEngine or KindSearch and throws PoiNotFoundException
 * when that list is null or empty. Otherwise it walks the list through addPoiToQueryResult, which
 * expands grouped results into their members. Kind codes are parsed from a semicolon-separated
 * category string.
 */
package com.tortafen.n5;

import com.tortafen.jni.VRMTOInfo;
import com.tortafen.n5.exception.PoiNotFoundException;
import com.tortafen.navi.KindSearch;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class VoicePoiExecutor {

	/**
	 * The maximum number of candidates requested from the total search for keyword lookups.
	 */
	final static int SEARCH_ALL_COUNT = 20;

	/**
	 * Searches by name, filtered by the kind codes from vi.POI_NO. When vi is null, the raw
	 * keyword is used and the kind array is null.
	 */
	static void executePoiOfOralOrOthers(VRMTOInfo vi, String keyword)
			throws PoiNotFoundException {
		
		DebugHelper.debugLog("VoiceCommandExecutor", "executePoiOfOralOrOthers()," +
				"keyword="+keyword
				+","+
				"is VRMTO null ?" + (vi == null));
		
		ArrayList<NDB_RESULT> poiQueryResults = new ArrayList<NDB_RESULT>();

		String kinds;
		if (vi == null)
			kinds = "";
		else
			kinds = vi.POI_NO;

		DebugHelper.debugLog("VoiceCommandExecutor", "-executePoiOfOralOrOthers(),kinds=" + kinds);
		
		String name = getKeywordNameIfOral(vi, keyword);
		int[] kind = getKindsByPoiNo(kinds);

		// The name is upper-cased before searching, and at most SEARCH_ALL_COUNT (20) candidates
		// are requested.
		ArrayList<NDB_RESULT> poiResults = getSearchResult(name.toUpperCase(), kind);

		if (poiResults == null || poiResults.size() == 0) {
			throw new PoiNotFoundException();
		}

		for (NDB_RESULT ndbResult : poiResults) {

			// Each candidate is tested here before being added. The loop stops once three results
			// are stored.
			if (checkIsNotFilterKind(ndbResult.kind_idx)) {
				addPoiToQueryResult(poiQueryResults, ndbResult);
				if (poiQueryResults.size() >= 3) {
					break;
				} // end if
			} // end if
		}//end for

		VoiceCommandExecutor.setPoiQueryResults(poiQueryResults);

	}

	static void executePoiOfBrandId(String brand_id,int city_town_id)
			throws PoiNotFoundException {

    ArrayList<NDB_RESULT> poiQueryResults = new ArrayList<NDB_RESULT>();
		// brand_id must be numeric, or Integer.valueOf throws NumberFormatException before any
		// search runs.
		ArrayList<NDB_RESULT> poiResults = SearchEngine.getNdbResultByBrandId(Integer.valueOf(brand_id), city_town_id);

		if (poiResults == null || poiResults.size() == 0) {
			throw new PoiNotFoundException();
		}

		for (NDB_RESULT ndbResult : poiResults) {

			addPoiToQueryResult(poiQueryResults, ndbResult);
			
				if (poiQueryResults.size() >= 3) {
					break;
				} // end if
		}//end for

		VoiceCommandExecutor.setPoiQueryResults(poiQueryResults);

	}
	

	static void executePoiOfUbcode(String poi_id)
			throws PoiNotFoundException {

		ArrayList<NDB_RESULT> poiQueryResults = new ArrayList<NDB_RESULT>();

		ArrayList<NDB_RESULT> poiResults = SearchEngine.getNdbResultByUbcode(poi_id);

		if (poiResults == null || poiResults.size() == 0) {
			throw new PoiNotFoundException();
		}

		for (NDB_RESULT ndbResult : poiResults) {

			addPoiToQueryResult(poiQueryResults, ndbResult);
			if (poiQueryResults.size() >= 3) {
				break;
			} // end if
		}//end for

		VoiceCommandExecutor.setPoiQueryResults(poiQueryResults);

	}


	/**
	 * This mirrors VoiceCommandExecutor.addPoiToQueryResult. A group contributes members until the
	 * list holds three, while a single result is appended without a size check.
	 */
	private static void addPoiToQueryResult(ArrayList<NDB_RESULT> poiQueryResults, NDB_RESULT ndbResult) {
		if (ndbResult.group_count > 0) {
			ArrayList<NDB_RESULT> mGroupArray = SearchEngine.getTotalGroupItemByGroupID(ndbResult.group_idx, ndbResult.group_count);
			for (NDB_RESULT subPoiNdbResult : mGroupArray) {
				poiQueryResults.add(subPoiNdbResult);
				if (poiQueryResults.size() >= 3) {
					break;
				}
			}
		}else {
			poiQueryResults.add(ndbResult);
		}
	}

	private static boolean checkIsNotFilterKind(int kind_idx) {
		return true;
	}

	/**
	 * Prefers the VRMTO name when it exists and falls back to the spoken keyword otherwise.
	 */
	private static String getKeywordNameIfOral(VRMTOInfo vi, String keyword) {
		String result = null;
		try {
			//如果vi不等於空  則內容一定是口語化
			if (vi != null) {
				//vi name轉成kw資料的地名
				if (vi.Name != null) {
					result = vi.Name;
				} else {
					result = keyword;
				}
			}else {
				//vi是空，直接使用keyword
				result = keyword;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		DebugHelper.debugLog("VoiceCommandExecutor", "-getKeywordNameIfOral(),result=" +result);
		
		return result;
	}

	/**
	 * Needs a non-null vi. Its POI_NO is parsed into kind codes for a kind search, and -1 is
	 * passed for both coordinates.
	 */
	static void executePoiOfNearBy(VRMTOInfo vi, String keyword)
			throws PoiNotFoundException {
		DebugHelper.debugLog("VoiceCommandExecutor", "executePoiOfNearBy()");
		
		ArrayList<NDB_RESULT> poiQueryResults = new ArrayList<NDB_RESULT>();

		if (vi == null) {
			throw new PoiNotFoundException();
		}
		
		DebugHelper.debugLog("VoiceCommandExecutor", "executePoiOfNearBy1(),keyword ="+keyword + ",POI_NO="+vi.POI_NO);
		
		String POI_CATEGORY = vi.POI_NO;
		int projectLat = -1;
		int projectLon = -1;


		int kinds[] = getKindsByPoiNo(POI_CATEGORY);
		//取得3D類別資料帶入 kind code
		ArrayList<NDB_RESULT> kindNdbResults = KindSearch.getKindListByKindCode(kinds, projectLat, projectLon);
		if (kindNdbResults == null || kindNdbResults.isEmpty()) {
			throw new PoiNotFoundException();
		}

		for (NDB_RESULT ndbResult : kindNdbResults) {
			addPoiToQueryResult(poiQueryResults, ndbResult);
			if (poiQueryResults.size() >= 3) {
				break;
			} // end if
		} // end for

		VoiceCommandExecutor.setPoiQueryResults(poiQueryResults);
	}
	
	/**
	 * Runs the same kind search as executePoiOfNearBy, but with kind codes supplied by the caller
	 * instead of parsed from VRMTO info.
	 */
	static void execute3DPoiOfNearBy(int[] kinds)
			throws PoiNotFoundException {
		DebugHelper.debugLog("VoiceCommandExecutor", "execute3DPoiOfNearBy()");
		
		ArrayList<NDB_RESULT> poiQueryResults = new ArrayList<NDB_RESULT>();

		if (kinds == null) {
			throw new PoiNotFoundException();
		}
		
		int projectLat = -1;
		int projectLon = -1;

		//取得3D類別資料帶入 kind code
		ArrayList<NDB_RESULT> kindNdbResults = KindSearch.getKindListByKindCode(kinds, projectLat, projectLon);
		if (kindNdbResults == null || kindNdbResults.isEmpty()) {
			throw new PoiNotFoundException();
		}

		for (NDB_RESULT ndbResult : kindNdbResults) {
			addPoiToQueryResult(poiQueryResults, ndbResult);
			if (poiQueryResults.size() >= 3) {
				break;
			} // end if
		} // end for

		VoiceCommandExecutor.setPoiQueryResults(poiQueryResults);
	}

	/**
	 * Splits on semicolons, so "3;7;12" yields [3, 7, 12]. A null or empty string returns null,
	 * and any non-numeric part, as in "3;x", makes the whole result null rather than a partial
	 * array.
	 */
	private static int[] getKindsByPoiNo(String POI_CATEGORY) {
		
		if (POI_CATEGORY == null || POI_CATEGORY.length() == 0) {
			return null;
		}
		
		int[] is = null;
		try {
			String[] datas = POI_CATEGORY.split("\\;");
			is = new int[datas.length];
			for (int i = 0; i < is.length; i++) {
				is[i] = Integer.valueOf(datas[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		return is;
	}

	/**
	 * Passes -1 and the kind array, which may be null, straight through to the total POI search.
	 */
	static ArrayList<NDB_RESULT> getSearchResult(String keyword, int[] kinds) {
		return SearchEngine.TotalSearch.getTotalPOIItem(keyword, SEARCH_ALL_COUNT, -1, kinds);
	}
}
