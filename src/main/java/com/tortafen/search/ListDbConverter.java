/*
 * Turns search engine results (NDB_RESULT, or the richer NDB_RESULT_MIX that
 * SearchEngine.getMixByNDBResult derives from them) into ListItem rows for search result lists.
 * Raw results go through either toListItem, whose item type code picks the title, icon and kind
 * code, or toAddress, which builds address rows with optional keyword highlights. The group-by
 * converters take a LinkedHashMap from group label to results, keep the first result of each
 * group, and match it by index with the key array built from the same map. Groups with several
 * results or a brand become folder rows titled "key(count)", with counts above 100 shown as
 * "100+".
 */
package com.tortafen.search;

import android.graphics.Point;

import com.tortafen.R;
import com.tortafen.model.HightLight;
import com.tortafen.model.KwPosition;
import com.tortafen.model.ListItem;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.navi.SearchEngine;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.utility.FormalString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public class ListDbConverter {
	// itemType: 1 = telephone, 2 = intersection, 3 = address, 4 = around
	public static ListItem toListItem(NDB_RESULT_MIX dbResultMix, int itemType) {
		String distance = FormalString
				.convertEngineDistanceToKwDistance(dbResultMix.dbResult.distance);
		String address = dbResultMix.address;

		int angle = dbResultMix.dbResult.angle;
		// A positive group index marks a brand entry, which wins over the item type when the title
		// is chosen.
		boolean isBrand = dbResultMix.dbResult.group_idx > 0;
		boolean isTelPhoneType = itemType == 1;
		boolean isIntersectionType = itemType == 2;
		boolean isAddressType = itemType == 3;
		boolean isAroundType = (itemType == 4);
		String name;
		
		if (isBrand) {
			String countInfo = String.valueOf(dbResultMix.dbResult.group_count);
			// Only counts strictly above 100 are capped, so exactly 100 still shows as "100".
			boolean isLargeThanLimit = (dbResultMix.dbResult.group_count > 100);
			if(isLargeThanLimit){
				countInfo = "100+";
			}
				
			name = dbResultMix.dbResult.name1 + "(" + countInfo + ")";
		} else if (isTelPhoneType) {
			name = dbResultMix.dbResult.name2;
		} else if (isIntersectionType) {
			name = dbResultMix.name;
		} else {
			name = dbResultMix.dbResult.name1 + dbResultMix.dbResult.name2;
		}
		// Around rows prefer the street address and fall back to the administrative name when it
		// is null or empty. Every other type always shows the administrative name.
		String address1 = (isAroundType) ? (dbResultMix.address == null || dbResultMix.address
				.length() < 1) ? dbResultMix.admin_name : dbResultMix.address
				: dbResultMix.admin_name;
		// The kind code stays 0 when no kind info is attached, and the icon stays -1 unless a type
		// below sets one. Intersection and address rows override both, forcing kind code -1 and
		// their own icon even when kind info exists.
		int kindCode = 0;
		int iconResId = -1;
		if (dbResultMix.mKindInfo != null) {
			kindCode = dbResultMix.mKindInfo.kind_code;
		}
		if (isIntersectionType) {
			iconResId = R.drawable.icon_search_cross;
			kindCode = -1;
		}
		if (isAddressType) {
			iconResId = R.drawable.icon_search_address;
			kindCode = -1;
		}
		ListItem listItem = new ListItem(kindCode, name, address1, distance,
				"", angle);
		listItem.setIconResouceId(iconResId);
		// Brand rows show a single line. Telephone rows use display type 1 and carry name1 as the
		// phone number, while name2 is their title.
		if (isBrand) {
			listItem.hideSecondeLine();
		}
		if (isTelPhoneType) {
			listItem.setDisplayType(1);
			listItem.setTelphone(dbResultMix.dbResult.name1);
		}
		listItem.setBrandId(dbResultMix.dbResult.brd_code);
		return listItem;
	}

	/**
	 * Type 0 matches none of the special types, so the title is name1 plus name2 unless the entry
	 * is a brand.
	 */
	public static ListItem toListItem(NDB_RESULT_MIX dbResultMix){
		return toListItem(dbResultMix, 0);
	}

	/**
	 * Converts results in order up to displayCount. A zero or negative count yields an empty list.
	 */
	public static ArrayList<ListItem> toAddress(ArrayList<NDB_RESULT> results,
			String inputKeyword, int displayCount) {
		ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
		for (int i = 0; i < results.size()
				&& i < displayCount; i++) {
			NDB_RESULT ndbResult = results.get(i);
			ListItem listItem = toAddress(ndbResult, inputKeyword);
			listItemList.add(listItem);
		}
		return listItemList;
	}

	/**
	 * Builds a display-type-3 row from the mixed record, using its distance as stored, without the
	 * reformatting toListItem applies. Highlights are computed only when a keyword is given.
	 */
	static ListItem toAddress(NDB_RESULT ndbResult, String inputKeyword) {
		NDB_RESULT_MIX ndbMix = SearchEngine.getMixByNDBResult(ndbResult);
		ArrayList<HightLight> hightLightList = null;

		if (inputKeyword != null) {
			hightLightList = HighLightFinder.findAddressHightLight(ndbMix,
					inputKeyword);
		}

		ListItem listItem = new ListItem(ndbMix.name, ndbMix.address,
				ndbMix.distance, "", ndbMix.dbResult.angle);

		listItem.setDisplayType(3);

		if (hightLightList != null) {
			listItem.setHightlight(hightLightList);
		}
		return listItem;
	}

	/**
	 * Passing a null keyword means the row gets no highlights.
	 */
	static ListItem toAddress(NDB_RESULT ndbResult) {
		String inputKeyword = null;
		return toAddress(ndbResult, inputKeyword);
	}

	/**
	 * For each result, the engine fills a fresh NDB_KIND_INFO from kind_idx. The main kind name
	 * becomes the second text, the distance is left empty, the direction is hidden, and ch_seq
	 * sets the highlight position.
	 */
	public static ArrayList<ListItem> toKind(ArrayList<NDB_RESULT> searchResult,
			int convertCount) {

		ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
		for (int i = 0; i < convertCount && i < searchResult.size(); i++) {
			NDB_RESULT ndbResult = searchResult.get(i);
			NDB_KIND_INFO info = new NDB_KIND_INFO();
			EngineApi.Search.NDB_Kind_GetInfo(ndbResult.kind_idx, info);
			String mainKindName = info.kind1_name;
			ListItem listLitem = new ListItem(info.kind_code, ndbResult.name1,
					mainKindName, "", "", ndbResult.angle);
			listLitem.hideDirect();
			listLitem.setHightLightPosition(ndbResult.ch_seq);
			listItemList.add(listLitem);
		}
		return listItemList;
	}

	/**
	 * The array follows the set's iteration order. For a LinkedHashMap key set this is insertion
	 * order, which the group-by converters rely on to line keys up with results.
	 */
	public static String[] convertSetToArray(Set<String> keys) {
		final String[] keyArrays = new String[keys.size()];

		keys.toArray(keyArrays);
		return keyArrays;
	}

	public static class NdbResultsToListItems {
		/**
		 * POI rows use display type 0 and are capped at displayCount.
		 */
		public static ArrayList<ListItem> toPoi(ArrayList<NDB_RESULT> ndbResults, int displayCount){
			return convertToListItemArray(ndbResults, 0, displayCount);
		}
		public static ArrayList<ListItem> convert(ArrayList<NDB_RESULT> ndbResults) {

			return convertToListItemArray(ndbResults, 0,
					ndbResults.size());

		}

		/**
		 * Because displayCount equals the list size, every mixed result is converted, each with
		 * the around item type 4.
		 */
		public static ArrayList<ListItem> convertToAround(
				ArrayList<NDB_RESULT_MIX> mixNdbResults) {
			int displayCount = mixNdbResults.size();
			ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
			for (int i = 0; i < mixNdbResults.size()
					&& i < displayCount; i++) {
				ListItem item = ListDbConverter.toListItem(mixNdbResults.get(i), 4);
				listItemList.add(item);
			}
			return listItemList;
		}

		/**
		 * Each address row gets "name1 - name2" as its top-left text. An entry that raises
		 * NullPointerException is printed and skipped, so the output can be shorter than the
		 * input.
		 */
		public static ArrayList<ListItem> convert3DVrCrossAddress(
				ArrayList<NDB_RESULT> ndbResults) {
			int displayCount = ndbResults.size();

			ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
			for (int i = 0; i < ndbResults.size()
					&& i < displayCount; i++) {
				try {
					NDB_RESULT dbResult = ndbResults.get(i);
					ListItem address = ListDbConverter.toAddress(dbResult);
					address.setTextLeftTop(dbResult.name1 + " - "
							+ dbResult.name2);
					listItemList.add(address);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			return listItemList;
		}

		/**
		 * POI searches build rows through convertToListItem with display type 0. Other searches
		 * build address rows with keyword highlights. Each row is then turned into a group folder
		 * when its group calls for it.
		 */
		public static ArrayList<ListItem> convert(
				LinkedHashMap<String, ArrayList<NDB_RESULT>> linkedGroupByMap,
				String inputKeyword, boolean isSearchPoi, int groupFolderDrawableResId) {
			ArrayList<NDB_RESULT> ndbResults = converOnlyOneItem(linkedGroupByMap);
			final String[] keysString = convertSetToArray(linkedGroupByMap
					.keySet());

			int displayType = (isSearchPoi) ? 0 : 3;
			int displayCount = ndbResults.size();
			ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
			for (int i = 0; i < ndbResults.size()
					&& i < displayCount; i++) {
				NDB_RESULT ndbResult = ndbResults.get(i);
				// The brand count comes from the group's first result only.
				int brandGroupCount = ndbResult.group_count;

				ListItem listItem;
				if (isSearchPoi) {
					listItem = convertToListItem(ndbResult, displayType);
				} else {
					listItem = ListDbConverter.toAddress(ndbResult,
							inputKeyword);
				}
				String key = keysString[i];
				// count is the raw number of results in the group. newDisplayCount expands brand
				// entries into their grouped totals.
				final int count = linkedGroupByMap.get(key).size();

				int newDisplayCount = getArrayListCount(linkedGroupByMap, key);
				setListItemToGroupModeIfGroupBy(listItem,groupFolderDrawableResId, key, count,
						brandGroupCount, newDisplayCount);

				listItemList.add(listItem);
			}
			return listItemList;
		}
		

		/**
		 * Counts each plain result as one and each brand result as its group_count. For example, a
		 * group holding a brand with group_count 5 and two plain results totals 7.
		 */
		static int getArrayListCount(
				final LinkedHashMap<String, ArrayList<NDB_RESULT>> linkedGroupByMap,
				String key) {
			ArrayList<NDB_RESULT> list = linkedGroupByMap.get(key);
			int totalCount = 0;
			for (NDB_RESULT ndbResult : list) {
				int brandCount = ndbResult.group_count;
				boolean isBrand = (brandCount > 0);

				// a brand entry stands for all of its grouped results
				if (isBrand) {
					totalCount += brandCount;
				} else {
					totalCount++;
				}

			}
			return totalCount;
		}

		static void setListItemToGroupModeIfGroupBy(ListItem listItem, int groupFolderDrawableResId, String key,
				final int count, int brandGroupCount, int newDisplayCount) {
			// Group mode applies when the group has more than one result or its first result is a
			// brand. The row is then titled with the expanded count, highlights the whole key, and
			// hides the direction and second line.
			boolean isGroupByItem = (count > 1);
			int displayCount = newDisplayCount;

			if (isGroupByItem || (brandGroupCount > 0)) {
				ArrayList<HightLight> hightLightFinders = getHightLightsForGroupBy(key);
				String displayName = getDisplayName(key, displayCount);
				listItem.setTextLeftTop(displayName);
				listItem.setIsGroupByItemForSearchList();
				listItem.hideDirect();
				listItem.hideSecondeLine();
				listItem.setHightlight(hightLightFinders);
			}
			// Only multi-result groups get the folder icon, so a single brand entry keeps its own
			// icon.
			if (isGroupByItem) {
				listItem.setIconResouceId(groupFolderDrawableResId);
			}

		}

		static ArrayList<HightLight> getHightLightsForGroupBy(String key) {
			ArrayList<HightLight> hightLightFinders = new ArrayList<HightLight>();
			hightLightFinders.add(new HightLight(key));
			return hightLightFinders;
		}

		/**
		 * For example, key "Station" with count 7 gives "Station(7)", and count 250 gives
		 * "Station(100+)".
		 */
		static String getDisplayName(String key, int count) {
			String countInfo = "";
			boolean isLargeThanLimit = (count > 100);
			try {
				countInfo = String.valueOf(count);
				if(isLargeThanLimit){
					countInfo = "100+";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return key + "(" + countInfo + ")";
		}

		/**
		 * Takes the first element of each group in key order, skipping groups whose list is null
		 * or empty.
		 */
		public static ArrayList<NDB_RESULT> converOnlyOneItem(
				LinkedHashMap<String, ArrayList<NDB_RESULT>> linkedGroupByMap) {
			Set<String> keys = linkedGroupByMap.keySet();
			ArrayList<NDB_RESULT> ndbResults = new ArrayList<NDB_RESULT>();
			for (String key : keys) {
				ArrayList<NDB_RESULT> sourceList = linkedGroupByMap.get(key);
				if (sourceList != null && !sourceList.isEmpty()) {
					NDB_RESULT ndbResult = sourceList.get(0);
					ndbResults.add(ndbResult);
				}
			}
			return ndbResults;
		}

		public static ArrayList<ListItem> convertByDisplayType(
				ArrayList<NDB_RESULT> ndbResults, int displayType) {
			return convertToListItemArray(ndbResults, displayType,
					ndbResults.size());
		}
		
		/**
		 * Defaults to the POI path with an empty keyword.
		 */
		public static ArrayList<ListItem> convertToListItemArray(
				ArrayList<NDB_RESULT> ndbResults, int displayType,
				int displayCount){
			boolean isSearchPoi = true;
			String searchKeyword = "";
			return convertToListItemArray(ndbResults, displayType,
					displayCount, isSearchPoi, searchKeyword);
		}

		public static ArrayList<ListItem> convertToListItemArray(
				ArrayList<NDB_RESULT> ndbResults, int displayType,
				int displayCount, boolean isSearchPoi, String searchKeyWord) {

			ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
			for (int i = 0; i < ndbResults.size()
					&& i < displayCount; i++) {
				NDB_RESULT ndbResult = ndbResults.get(i);

				ListItem listItem;
				if (isSearchPoi) {
					listItem = convertToListItem(ndbResult, displayType);
				} else {
					listItem = ListDbConverter.toAddress(ndbResult,
							searchKeyWord);
				}
				listItemList.add(listItem);
			}
			return listItemList;
		}

		/**
		 * Results from the address database are forced to item type 3, so they get the address
		 * icon and kind code -1 whatever displayType was asked for. The highlight position comes
		 * from ch_seq.
		 */
		public static ListItem convertToListItem(NDB_RESULT ndbResult,
				int displayType) {
			NDB_RESULT_MIX ndbResultMix = SearchEngine
					.getMixByNDBResult(ndbResult);

			ListItem listItem = ListDbConverter.toListItem(ndbResultMix,
					(SearchEngine.isAddressDBType(ndbResult)) ? 3
							: displayType);
			listItem.setHightLightPosition(ndbResult.ch_seq);
			return listItem;

		}
		
		/**
		 * Converts the WGS84 position to map coordinates once. It then writes the distance from
		 * that point to ndbResults[i] into the top-right text of listItmes[i], so both lists must
		 * be in the same order. An index or null failure is printed and that row keeps its
		 * previous distance. The same list object is returned after being changed in place.
		 */
		public static ArrayList<ListItem> recaculateHistoryDistanceByUserPosition(
				ArrayList<NDB_RESULT> ndbResults, ArrayList<ListItem> listItmes,
				KwPosition kwPosition) {
			Point citusXY = CitusApi.convertWgs84LonLatToMap(kwPosition);
			
			for (int i = 0; i < listItmes.size(); i++) {
				try{
					ListItem listItem = listItmes.get(i);
					NDB_RESULT ndbResult = ndbResults.get(i);
					int dist = CitusApi.calcDistanceByCitusXY(citusXY.x, citusXY.y, ndbResult.x, ndbResult.y);
					String distWithUnit = FormalString.convertEngineDistanceToKwDistance(dist);
					listItem.setTextRightTop(distWithUnit);
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}

			}
			return listItmes;
		}
		
		public static ArrayList<ListItem> convertCorssRoad(
				LinkedHashMap<String, ArrayList<NDB_RESULT>> linkedGroupByMap,
				String inputKeyword, int groupFolderDrawableResId) {
			
			// Grouping works as in convert, but every row is built as an intersection, item type
			// 2.
			ArrayList<NDB_RESULT> ndbResults = converOnlyOneItem(linkedGroupByMap);
			final String[] keysString = convertSetToArray(linkedGroupByMap.keySet());
			
			int displayCount = ndbResults.size();
			ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
			for (int i = 0; i < ndbResults.size()
					&& i < displayCount; i++) {
				NDB_RESULT ndbResult = ndbResults.get(i);
				int brandGroupCount = ndbResult.group_count;

				ListItem listItem = null;
				// inputKeyword must be non-null, since it is split on single spaces for every
				// result. With two or more parts, for example "A B", the first two parts highlight
				// the intersection's two roads. With fewer, no highlights are set.
				String[] queryResult = inputKeyword.split(" ");

				NDB_RESULT_MIX ndbResultMix = SearchEngine.getMixByNDBResult(ndbResult);
				listItem = ListDbConverter.toListItem(ndbResultMix, 2);
				if (queryResult.length > 1) {
					ArrayList<HightLight> hightLightList = HighLightFinder.findIntersectionHightLight(
							ndbResultMix, queryResult[0], queryResult[1]);
					listItem.setHightlight(hightLightList);
				}
				
				String key = keysString[i];
				final int count = linkedGroupByMap.get(key).size();

				int newDisplayCount = getArrayListCount(linkedGroupByMap, key);
				setListItemToGroupModeIfGroupBy(listItem,groupFolderDrawableResId, key, count,
						brandGroupCount, newDisplayCount);

				listItemList.add(listItem);
			}
			return listItemList;
		}
		
		/**
		 * Converts up to displayCount results as intersection rows without grouping, using the
		 * same two-word highlight rule as convertCorssRoad.
		 */
		public static ArrayList<ListItem>  convertCrossRoadToListItemArray(ArrayList<NDB_RESULT> ndbResults, int displayType,
				int displayCount, String searchKeyWord){
			
			ArrayList<ListItem> listItemList = new ArrayList<ListItem>();
			
			for (int i = 0; i < ndbResults.size() && i < displayCount; i++) {
				NDB_RESULT ndbResult = ndbResults.get(i);
				ListItem listItem = null;
				String[] queryResult = searchKeyWord.split(" ");
				
				NDB_RESULT_MIX ndbResultMix = SearchEngine.getMixByNDBResult(ndbResult);
				listItem = ListDbConverter.toListItem(ndbResultMix, 2);
				if (queryResult.length > 1) {
					ArrayList<HightLight> hightLightList = HighLightFinder.findIntersectionHightLight(ndbResultMix, 
							queryResult[0], queryResult[1]);
					listItem.setHightlight(hightLightList);
				}
				listItemList.add(listItem);
			}

			return listItemList;
		}
		
	}
}
