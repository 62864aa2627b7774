/*
 * Groups raw search results by the piece of each result's name that matched the query, then orders
 * the groups for display. The constructor stores the raw list and the two search flags, then
 * createKeyValueMap builds a temporary map keyed by the uppercased matched text. Keys holding
 * several results or one branded result go into mGroupItemResultMap first, ordered by key length
 * and then by total size, and single plain results are appended after them by key length.
 * Index-based accessors read that ordered map through LinkedHashMapHelper, and SearchListConverter
 * reorders flat lists so branded results come first.
 */
package com.tortafen.search;

import com.tortafen.model.HightLight;
import com.tortafen.model.NDB_RESULT_MIX;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.citus.engine.struct.NDB_RESULT;

public class SearchResult {
	private static final String TAG = "SearchResult";
	/**
	 * Engine results exactly as passed in; getPoiResultList returns this same list.
	 */
	ArrayList<NDB_RESULT> mRawResultList;
	/**
	 * Final grouped map whose insertion order is the display order; stays null when the raw list
	 * is null.
	 */
	LinkedHashMap<String, ArrayList<NDB_RESULT>> mGroupItemResultMap;

	boolean isSearchPoi;
	boolean isSearchCrossRoad;

	/**
	 * Grouping runs at the end of the constructor, so both search flags must be assigned before
	 * createKeyValueMap reads them.
	 */
	public SearchResult(String searchText, ArrayList<NDB_RESULT> rawResultList, int cityFilterIndex, boolean _isSearchPoi, boolean _isSearchCrossRoad) {
		isSearchPoi = _isSearchPoi;
		mRawResultList = rawResultList;
		isSearchCrossRoad = _isSearchCrossRoad;
		createKeyValueMap(searchText);
	}

	public ArrayList<NDB_RESULT> getPoiResultList() {
		return mRawResultList;
	}

	/**
	 * Groups are inserted before single items, and because the map keeps insertion order, every
	 * group key is listed ahead of every single-item key.
	 */
	public void createKeyValueMap(String searchText) {
		if (mRawResultList != null) {
			mGroupItemResultMap = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
			LinkedHashMap<String, ArrayList<NDB_RESULT>> tempGroup = putRawDataToMapBySameKey(searchText);

			Set<String> keySets = tempGroup.keySet();
			arrangeGroup(keySets, tempGroup);
			arrangeSingleItem(keySets, tempGroup);
			// Only the temporary map is emptied; the result lists it held are the same objects now
			// stored in mGroupItemResultMap.
			tempGroup.clear();
		}
	}

	/**
	 * Keeps keys with exactly one result whose group_count is zero and appends them, longest key
	 * first, after the groups already placed.
	 */
	private void arrangeSingleItem(Set<String> keySets, LinkedHashMap<String, ArrayList<NDB_RESULT>> tempMap) {
		LinkedHashMap<String, ArrayList<NDB_RESULT>> mGroupItemResultMapTemp = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
		List<String> list = new ArrayList<String>();
		for (String key : keySets) {
			ArrayList<NDB_RESULT> ndbResuls = tempMap.get(key);
			boolean isNotGroup = ndbResuls.size() == 1;
			boolean isNotBrand = (ndbResuls.size() == 1 && ndbResuls.get(0).group_count == 0);

			if (isNotGroup && isNotBrand) {
				mGroupItemResultMapTemp.put(key, ndbResuls);
				list.add(key);
			}
		}
		sortResultByLength(mGroupItemResultMapTemp, list);
	}

	/**
	 * Walks the raw list in order, so within a key the results keep engine order; results whose
	 * matched text is empty are dropped by putIntoMap.
	 */
	private LinkedHashMap<String, ArrayList<NDB_RESULT>> putRawDataToMapBySameKey(String searchText) {
		LinkedHashMap<String, ArrayList<NDB_RESULT>> tempGroup = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
		for (NDB_RESULT ndbResult : mRawResultList) {
			String searchTextInReslut = getSearchTextInResult(ndbResult, searchText);
			putIntoMap(tempGroup, ndbResult, searchTextInReslut);
		}
		return tempGroup;
	}

	/**
	 * A key counts as a group when it holds more than one result, or one result with a positive
	 * group_count (a brand).
	 */
	private void arrangeGroup(Set<String> keySets, LinkedHashMap<String, ArrayList<NDB_RESULT>> tempMap) {
		// Put group to separated map
		LinkedHashMap<String, ArrayList<NDB_RESULT>> tempMapForGroup = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
		for (String key : keySets) {
			ArrayList<NDB_RESULT> ndbResuls = tempMap.get(key);
			boolean isGroup = ndbResuls.size() > 1;
			boolean isBrand = (ndbResuls.size() == 1 && ndbResuls.get(0).group_count > 0);
			if (!isGroup && !isBrand)
				continue;

			tempMapForGroup.put(key, ndbResuls);
		}
		sortGroupBySize(tempMapForGroup);
	}

	/**
	 * Selection sort: each pass removes the key with the largest getGroupOrBrandSize, and the
	 * strict comparison keeps the first-seen key on ties. Example: sizes A=2, B=5, C=5 come out as
	 * B, C, A.
	 */
	private void sortGroupBySize(LinkedHashMap<String, ArrayList<NDB_RESULT>> tempMapForGroup) {
		int size = tempMapForGroup.keySet().size();
		LinkedHashMap<String, ArrayList<NDB_RESULT>> mGroupItemResultMapTemp = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			String bigesetKey = "";
			int bigestValue = 0;
			Set<String> groupKeySets = tempMapForGroup.keySet();
			for (String key : groupKeySets) {
				ArrayList<NDB_RESULT> ndbResults = tempMapForGroup.get(key);
				int currentGroupOrBrandSize = getGroupOrBrandSize(ndbResults);

				boolean isLargetThanCurrentIndex = bigestValue < currentGroupOrBrandSize;
				if (isLargetThanCurrentIndex) {
					bigestValue = currentGroupOrBrandSize;
					bigesetKey = key;
				}
			}
			ArrayList<NDB_RESULT> tempLists = tempMapForGroup.remove(bigesetKey);
			list.add(bigesetKey);
			mGroupItemResultMapTemp.put(bigesetKey, tempLists);
		}
		// Collections.sort is stable, so keys of equal length keep the size order built above.
		sortResultByLength(mGroupItemResultMapTemp, list);
	}

	/**
	 * Sorts keys longest first and appends them to mGroupItemResultMap, so entries already there
	 * stay ahead. Example: "AB", "ABC", "A" become "ABC", "AB", "A".
	 */
	private void sortResultByLength(LinkedHashMap<String, ArrayList<NDB_RESULT>> mGroupItemResultMaptemp, List<String> list) {
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				//Change ascending to descending
				return s2.length()-s1.length();
			}
		});
		for (int i = 0; i < list.size(); i++) {
			String keySet = list.get(i);
			mGroupItemResultMap.put(keySet, mGroupItemResultMaptemp.get(keySet));
		}
	}

	/**
	 * A branded result counts as its group_count, any other result counts as one. Example:
	 * group_count values 3, 0, 0 give 5.
	 */
	public static int getGroupOrBrandSize(ArrayList<NDB_RESULT> ndbResults) {
		int count = 0;
		for (NDB_RESULT ndbResult : ndbResults) {
			int brandCount = ndbResult.group_count;
			boolean isBrand = brandCount > 0;
			if (isBrand) {
				count += brandCount;
			} else {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Gives the same sum as getGroupOrBrandSize.
	 */
	int getGroupThatIncludeBrandSize(ArrayList<NDB_RESULT> ndbResults) {
		int count = 0;
		for (NDB_RESULT ndbResult : ndbResults) {
			int brandCount = ndbResult.group_count;
			if (brandCount > 0) {
				count += brandCount;
			} else {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Returns the text used as a group key. For POI search it is the query-length slice of name1
	 * plus name2, starting at ch_seq; for example, name1 "CITY MALL" with ch_seq 5 and query
	 * "mall" gives "MALL". An out-of-range slice falls back to all of name1.
	 */
	public String getSearchTextInResult(NDB_RESULT result, String searchText) {
		String s;
		int searchTextLength = searchText.length();

		if (isSearchPoi) {
			try {
				int startIdx = result.ch_seq;
				int endIdx = startIdx + searchTextLength;

				if (result.name2 != null && result.name2 != "") {
					String mTotalName = result.name1 + result.name2;
					s = mTotalName.substring(startIdx, endIdx);
				} else {
					s = result.name1.substring(startIdx, endIdx);
				}
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				s = result.name1;
			}

		} else {
			// For address search, the key starts as the whole name1 plus name2 and is narrowed to
			// the first highlight span when one is found.
			try {
				int startIdx = result.ch_seq;
				int i = startIdx + searchTextLength;

				NDB_RESULT_MIX ndbMix = SearchEngine.getMixByNDBResult(result);
				s = ndbMix.dbResult.name1 + ndbMix.dbResult.name2;

				if (isSearchCrossRoad) {
					// A cross-road search highlights only when searchText holds a space, and it needs
					// at least two highlights. The key becomes the name1 match, " - ", then that many
					// leading chars of name2.
					String[] queryResult = searchText.split(" ");
					ArrayList<HightLight> hightLightList = queryResult.length < 2 ? null : HighLightFinder.findIntersectionHightLight(ndbMix,
							queryResult[0], queryResult[1]);
					if (hightLightList != null && hightLightList.size() > 0) {
						startIdx = hightLightList.get(0).mStartIdx;
						i = hightLightList.get(0).mEndIdx;
						int startIdx_2 = hightLightList.get(1).mStartIdx;
						int endIdx_2 = hightLightList.get(1).mEndIdx;
						s = ndbMix.dbResult.name1.substring(startIdx, i) + " - "
								+ ndbMix.dbResult.name2.substring(0, endIdx_2 - startIdx_2);
					}
				} else {
					// The first highlight's start and end index into the combined name1 plus
					// name2.
					ArrayList<HightLight> hightLightList = HighLightFinder.findAddressHightLight(ndbMix, searchText);
					if (hightLightList != null && hightLightList.size() > 0) {
						startIdx = hightLightList.get(0).mStartIdx;
						i = hightLightList.get(0).mEndIdx;
						s = s.substring(startIdx, i);
					}
				}

			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				s = result.name1 + result.name2;
			}
		}
		return s;
	}

	/**
	 * Uppercasing makes "Mall" and "MALL" share the key "MALL"; empty text adds nothing to the
	 * map.
	 */
	void putIntoMap(LinkedHashMap<String, ArrayList<NDB_RESULT>> tempGroup, NDB_RESULT ndbResult, String searchTextInReslut) {
		if (!searchTextInReslut.isEmpty()) {
			String mapKeyIgroneLowercase = searchTextInReslut.toUpperCase();
			if (tempGroup.containsKey(mapKeyIgroneLowercase)) {
				tempGroup.get(mapKeyIgroneLowercase).add(ndbResult);
			} else {
				ArrayList<NDB_RESULT> ndbResults = new ArrayList<NDB_RESULT>();
				ndbResults.add(ndbResult);
				tempGroup.put(mapKeyIgroneLowercase, ndbResults);
			}
		}
	}

	public void printResult() {

		// Returns at once unless debug output is on or when no grouping has been built.
		if (!DebugHelper.checkOpen())
			return;

		if (mGroupItemResultMap == null)
			return;

		Set<String> keySets = mGroupItemResultMap.keySet();
		for (String key : keySets) {
			ArrayList<NDB_RESULT> results = mGroupItemResultMap.get(key);
			for (NDB_RESULT ndbResult : results) {
				NDB_RESULT_MIX ndbMix = SearchEngine.getMixByNDBResult(ndbResult);
				boolean hasNationName = ndbMix.dbResult.addr_search_info3 > 0;
				boolean hasCityName = ndbMix.dbResult.addr_search_info0 > 0;
				boolean hasTownName = ndbMix.dbResult.addr_search_info1 > 0;
				boolean hasSubAddressName = ndbMix.dbResult.addr_search_info3 > 0;

				String address = ndbMix.address;
				String admin_name = ndbMix.admin_name;
				String s = ndbMix.mAdminInfo.admin1_name + ndbMix.mAdminInfo.admin2_name + ndbMix.mAdminInfo.admin3_name;

				String s1 = ndbMix.dbResult.name1 + ndbMix.dbResult.name2;
				String s2 = ndbMix.dbResult.admin1 + ndbMix.dbResult.admin2 + ndbMix.dbResult.admin3;
			}
		}
	}

	public LinkedHashMap<String, ArrayList<NDB_RESULT>> getGroupByResult() {
		return mGroupItemResultMap;
	}

	/**
	 * Position follows the map's insertion order; a position outside the map yields the key "",
	 * which getGroupListByIndex then looks up.
	 */
	public String getGroupNameByIndex(int position) {
		return LinkedHashMapHelper.getGroupNameByIndex(getGroupByResult(), position);
	}

	public ArrayList<NDB_RESULT> getGroupListByIndex(int position) {
		return LinkedHashMapHelper.getGroupListByIndex(mGroupItemResultMap, position);
	}

	public int getGroupCount(int position) {
		return getGroupListByIndex(position).size();
	}

	/**
	 * Reads the brand count from the first result in the group.
	 */
	public int getGroupBrandCount(int position) {
		return getGroupListByIndex(position).get(0).group_count;
	}

	/**
	 * Concatenates every group from index currentMaxCount - 1 to the end. Example: currentMaxCount
	 * 3 collects groups 2, 3 and onward.
	 */
	public ArrayList<NDB_RESULT> getGroupMoreDatas(int currentMaxCount) {
		ArrayList<NDB_RESULT> ndbResults = new ArrayList<NDB_RESULT>();
		Set<String> keySets = mGroupItemResultMap.keySet();
		int i = 0;
		for (String key : keySets) {
			boolean isBetweenGroupIndexAndCountIndex = i >= (currentMaxCount - 1);
			if (isBetweenGroupIndexAndCountIndex) {
				ArrayList<NDB_RESULT> subResults = mGroupItemResultMap.get(key);
				ndbResults.addAll(subResults);
			}
			i++;
		}
		return ndbResults;
	}

	public static LinkedHashMap<String, ArrayList<NDB_RESULT>> convertBdResultMapToNdbResultLinkedListMap(
			String[] keys,
			Map<String, ArrayList<NDB_RESULT>> mapData) {
		// The result follows the order of keys, not the iteration order of mapData.
		LinkedHashMap<String, ArrayList<NDB_RESULT>> linkedMap = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
		for (String key : keys) {
			ArrayList<NDB_RESULT> bdResults = mapData.get(key);
			linkedMap.put(key, bdResults);
		}
		return linkedMap;
	}

	/**
	 * Each index lookup walks the key set from its start, so building this sub-map costs time
	 * quadratic in the number of groups.
	 */
	public LinkedHashMap<String, ArrayList<NDB_RESULT>> getGroupByResultByRemoveDisplayedItem(int position) {
		LinkedHashMap<String, ArrayList<NDB_RESULT>> dataMap = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
		final int count = mGroupItemResultMap.keySet().size();
		for (int i = position; i < count; i++) {
			String key = getGroupNameByIndex(i);
			ArrayList<NDB_RESULT> ndbResults = getGroupListByIndex(i);
			dataMap.put(key, ndbResults);
		}
		return dataMap;
	}

	public static class LinkedHashMapHelper {

		public static String getGroupNameByIndex(LinkedHashMap<String, ArrayList<NDB_RESULT>> groupMap, int position) {
			return getGroupNameByIndex(groupMap.keySet(), position);
		}

		/**
		 * Counts down position while iterating; a negative position or one past the end returns
		 * "".
		 */
		public static String getGroupNameByIndex(Set<String> keySet, int position) {
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String s = iterator.next();
				if (position-- == 0)
					return s;
			}
			return "";
		}

		public static ArrayList<NDB_RESULT> getGroupListByIndex(LinkedHashMap<String, ArrayList<NDB_RESULT>> groupMap, int position) {
			String key = getGroupNameByIndex(groupMap, position);
			return groupMap.get(key);
		}
	}

	public static class SearchListConverter {
		/**
		 * Puts branded results first, largest group_count first, then the non-branded ones in
		 * their original order.
		 */
		private static ArrayList<NDB_RESULT> _resortDataResults(ArrayList<NDB_RESULT> results) {
			ArrayList<NDB_RESULT> resortResults = new ArrayList<NDB_RESULT>();
			int count = results.size();
			for (int i = 0; i < count; i++) {
				NDB_RESULT result = results.get(i);
				boolean isBrand = result.group_count > 0;
				if (isBrand)
					resortResults.add(result);
			}
			Collections.sort(resortResults, new Comparator<NDB_RESULT>() {
				@Override
				public int compare(NDB_RESULT ndbResultPrev, NDB_RESULT ndbResultNext) {
					return (ndbResultPrev.group_count == ndbResultNext.group_count) ? 0
							: ndbResultPrev.group_count < ndbResultNext.group_count ? 1 : -1;
				}
			});
			for (int i = 0; i < count; i++) {
				NDB_RESULT result = results.get(i);
				boolean isBrand = result.group_count > 0;
				if (!isBrand)
					resortResults.add(result);
			}
			return resortResults;
		}

		/**
		 * Sorts the given list in place and returns that same list: branded results before plain
		 * ones, brands by descending group_count. Example: counts 0, 2, 5 become 5, 2, 0.
		 */
		public static ArrayList<NDB_RESULT> resortDataResults(ArrayList<NDB_RESULT> resortResults) {
			Collections.sort(resortResults, new Comparator<NDB_RESULT>() {
				@Override
				public int compare(NDB_RESULT ndbResultPrev, NDB_RESULT ndbResultNext) {
					int currentIndex = -1;
					int prevCount = ndbResultPrev.group_count;
					int nextCount = ndbResultNext.group_count;
					boolean isPrevBrand = (prevCount > 0 && nextCount == 0);
					boolean isNextBrand = (prevCount == 0 && nextCount > 0);
					if (isPrevBrand) {
						currentIndex = -1;
					} else if (isNextBrand) {
						currentIndex = 1;
					} else if (prevCount == nextCount) {
						currentIndex = 0;
					} else if (prevCount < nextCount) {
						currentIndex = 1;
					}

					return currentIndex;
				}
			});
			return resortResults;
		}
	}
}
