package com.tortafen.search;

import com.tortafen.model.HightLight;
import com.tortafen.model.NDB_RESULT_MIX;

import java.util.ArrayList;

/**
 * Finds where the typed keywords stand in a search result's display name, for highlighting.
 * An empty list means the keyword is not in the name.
 */
public class HighLightFinder {

	/**
	 * One highlight over the keyword in the name, e.g. "中山" in "中山北路".
	 */
	public static ArrayList<HightLight> findAddressHightLight(NDB_RESULT_MIX ndbMix, String keyword) {
		ArrayList<HightLight> list = new ArrayList<HightLight>();
		if (ndbMix.name != null && ndbMix.name.indexOf(keyword) >= 0) {
			list.add(new HightLight(ndbMix.name, keyword));
		}
		return list;
	}

	/**
	 * An intersection is named "name1 - name2": one highlight for each road's keyword, the second
	 * counted from the start of the whole name.
	 */
	public static ArrayList<HightLight> findIntersectionHightLight(NDB_RESULT_MIX ndbMix, String road1Keyword, String road2Keyword) {
		ArrayList<HightLight> list = new ArrayList<HightLight>();
		String name1 = ndbMix.dbResult.name1;
		String name2 = ndbMix.dbResult.name2;
		if (name1 == null || name2 == null || name1.indexOf(road1Keyword) < 0 || name2.indexOf(road2Keyword) < 0) {
			return list;
		}
		list.add(new HightLight(name1, road1Keyword));
		HightLight second = new HightLight(name2, road2Keyword);
		int offset = (name1 + " - ").length();
		second.mStartIdx += offset;
		second.mEndIdx += offset;
		list.add(second);
		return list;
	}
}
