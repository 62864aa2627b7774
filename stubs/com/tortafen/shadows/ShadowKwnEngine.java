// Stand-in for libTortafenKWN.so, the native keyword, road and phone search behind com.tortafen.jni.KwnEngine.
package com.tortafen.shadows;

import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnIntersection;
import com.tortafen.jni.KwnPoiName;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.KwnRoadName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInPlaces;
import standin.StandInPlaces.Place;
import standin.StandInRoute;

/**
 * Searches the places of standin/places.txt. Coordinates cross as millionths of a degree; a
 * road is the street part of a place's address, and two roads cross where places on them lie
 * within 50 m of each other.
 */
@Implements(className = "com.tortafen.jni.KwnEngine")
public class ShadowKwnEngine {
	private static final double CONV = 1000000.0;
	private static final Pattern ROAD = Pattern.compile("(?:[市縣]|[^市縣]{1,3}[區鄉鎮市])([^區鄉鎮市]+?(?:路|街|大道)(?:[一二三四五六七八九十]+段)?)");

	private static final List<KwnPoiName> names = new ArrayList<KwnPoiName>();
	private static final List<KwnBranch> branches = new ArrayList<KwnBranch>();
	private static final List<String> suggestions = new ArrayList<String>();
	private static final List<KwnRoadName> roads = new ArrayList<KwnRoadName>();
	private static final List<String> roadSuggestions = new ArrayList<String>();
	private static final List<KwnIntersection> intersections = new ArrayList<KwnIntersection>();

	static String road(Place p) {
		Matcher m = ROAD.matcher(p.address);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * A city passes on an exact code or on the same code divided by 100000, so 6301234 matches
	 * 6309999. A point of (0,0) or a radius of 0 or less skips the distance check.
	 */
	private static boolean inArea(Place p, int cityCode, String category, int lon, int lat, int radius) {
		if (cityCode > 0 && p.citycode != cityCode && p.citycode / 100000 != cityCode / 100000)
			return false;
		// categories are six-digit codes, as KwnBranch.getFullCategory writes them
		if (category != null && category.length() > 0 && !String.format("%06d", p.category).startsWith(category))
			return false;
		return radius <= 0 || (lon == 0 && lat == 0) || StandInRoute.distance(lon / CONV, lat / CONV, p.lon, p.lat) <= radius;
	}

	private static KwnBranch branch(Place p, int lon, int lat) {
		double distance = lon == 0 && lat == 0 ? 0 : StandInRoute.distance(lon / CONV, lat / CONV, p.lon, p.lat);
		// The ubcode is the place's one-based position in the full list, which
		// poiFindBranchByUbcode turns back into a place; an empty branch becomes null.
		return new KwnBranch(p.name, p.branch.length() == 0 ? null : p.branch, p.address, p.phone, "",
				(int) Math.round(p.lon * CONV), (int) Math.round(p.lat * CONV),
				Integer.toString(StandInPlaces.all().indexOf(p) + 1), p.citycode, distance, p.category, 0);
	}

	private static List<Place> page(List<Place> list, int max, int offset) {
		int from = Math.min(Math.max(offset, 0), list.size());
		int to = max > 0 ? Math.min(list.size(), from + max) : list.size();
		return list.subList(from, to);
	}

	@Implementation protected static void init(String poi, String road, String misc) { }
	@Implementation protected static void cacheSetting(int maxCachedSize, int maxWarningSize) { }
	@Implementation protected static void enableErrorOutput() { }
	@Implementation protected static void disableErrorOutput() { }
	@Implementation protected static void shutdown() { }

	@Implementation
	protected static int poiFindNames(String name, boolean exact, boolean phonetic, int city_id, String category,
			int longitude, int latitude, int precision, int max_result, int fuzzy_name) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		// exact: the keyword as one phrase, else each of its words anywhere
		for (Place p : StandInPlaces.find(exact ? name.replaceAll("\\s+", "") : name))
			if (inArea(p, city_id, category, longitude, latitude, precision))
				counts.put(p.name, counts.containsKey(p.name) ? counts.get(p.name) + 1 : 1);
		// Results stay in the static lists until the next search or clear, and the poiGetN and
		// poiGetNth calls read them from there.
		names.clear();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			if (max_result <= 0 || names.size() < max_result)
				names.add(new KwnPoiName(e.getKey(), e.getValue()));
		return names.size();
	}

	@Implementation
	protected static int poiFindBranches(String name, boolean exact, int city_id, String category, int longitude,
			int latitude, int precision, int max_result, int subpoiBitMask) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : name.length() == 0 ? StandInPlaces.all() : StandInPlaces.find(name))
			if (inArea(p, city_id, category, longitude, latitude, precision)
					&& (!exact || name.length() == 0 || p.name.equals(name)))
				found.add(p);
		branches.clear();
		for (Place p : found)
			branches.add(branch(p, longitude, latitude));
		// nearest first when searched around a point
		if (longitude != 0 || latitude != 0)
			java.util.Collections.sort(branches, KwnBranch.comperator);
		// Trimming happens after the sort, so a search around a point keeps the nearest max_result
		// branches.
		if (max_result > 0 && branches.size() > max_result)
			branches.subList(max_result, branches.size()).clear();
		return branches.size();
	}

	@Implementation
	protected static int poiFindSuggestions(String name, boolean exact, boolean phonetic, int city_id, String category,
			int longitude, int latitude, int precision, int max_result, int subpoiBitMask) {
		suggestions.clear();
		for (Place p : StandInPlaces.find(name))
			if (inArea(p, city_id, category, longitude, latitude, precision) && !suggestions.contains(p.name)
					&& (max_result <= 0 || suggestions.size() < max_result))
				suggestions.add(p.name);
		return suggestions.size();
	}

	@Implementation
	protected static int poiFindBranchesByPhone(String phone) {
		branches.clear();
		for (Place p : StandInPlaces.findByPhone(phone))
			branches.add(branch(p, 0, 0));
		return branches.size();
	}

	@Implementation
	protected static KwnBranch poiFindBranchByUbcode(String ubcode) {
		List<Place> all = StandInPlaces.all();
		try {
			int i = Integer.parseInt(ubcode) - 1;
			return i >= 0 && i < all.size() ? branch(all.get(i), 0, 0) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Implementation protected static int poiGetNNames() { return names.size(); }
	@Implementation protected static int poiGetNBranches() { return branches.size(); }
	@Implementation protected static int poiGetNSuggestions() { return suggestions.size(); }
	@Implementation protected static KwnPoiName poiGetNthName(int i) { return i < names.size() ? names.get(i) : null; }
	@Implementation protected static KwnBranch poiGetNthBranch(int i) { return i < branches.size() ? branches.get(i) : null; }
	@Implementation protected static String poiGetNthSuggestion(int i) { return i < suggestions.size() ? suggestions.get(i) : null; }
	@Implementation protected static void poiClearNames() { names.clear(); }
	@Implementation protected static void poiClearBranches() { branches.clear(); }
	@Implementation protected static void poiClearSuggestions() { suggestions.clear(); }

	@Implementation
	protected static int roadFindNames(String name, boolean exact, int city_id, int longitude, int latitude) {
		Map<String, List<Integer>> found = new LinkedHashMap<String, List<Integer>>();
		for (Place p : StandInPlaces.all()) {
			String road = road(p);
			// Only the city filters here; the longitude and latitude arguments are ignored.
			if (road.length() > 0 && (exact ? road.equals(name) : road.contains(name)) && inArea(p, city_id, null, 0, 0, 0)) {
				if (!found.containsKey(road))
					found.put(road, new ArrayList<Integer>());
				if (!found.get(road).contains(p.citycode))
					found.get(road).add(p.citycode);
			}
		}
		roads.clear();
		for (Map.Entry<String, List<Integer>> e : found.entrySet()) {
			int[] codes = new int[e.getValue().size()];
			for (int i = 0; i < codes.length; i++)
				codes[i] = e.getValue().get(i);
			roads.add(new KwnRoadName(e.getKey(), codes, codes.length));
		}
		return roads.size();
	}

	@Implementation
	protected static int roadFindSuggestions(String name, boolean exact, int city_id, int out_subpoi_opt, int category_bitmap) {
		roadSuggestions.clear();
		for (Place p : StandInPlaces.all()) {
			String road = road(p);
			// exact, city_id and the other filters are ignored, so every road name containing the
			// text is suggested.
			if (road.length() > 0 && road.contains(name) && !roadSuggestions.contains(road))
				roadSuggestions.add(road);
		}
		return roadSuggestions.size();
	}

	/**
	 * The roads crossing name_1 in the town the app hands (name_1_id): where a place on name_1 and a
	 * place on another road lie within 50 m of each other, at the middle of the two.
	 */
	@Implementation
	protected static int roadFindIntersections(String name_1, int name_1_id, int name_2_id, int city_id) {
		// name_2_id is ignored; each crossing road is reported once, at the first close pair
		// found.
		intersections.clear();
		List<String> found = new ArrayList<String>();
		for (Place p : StandInPlaces.all())
			if (road(p).equals(name_1) && inArea(p, name_1_id, null, 0, 0, 0))
				for (Place q : StandInPlaces.all())
					if (road(q).length() > 0 && !road(q).equals(name_1) && !found.contains(road(q))
							&& inArea(q, city_id, null, 0, 0, 0) && StandInRoute.distance(p.lon, p.lat, q.lon, q.lat) <= 50) {
						KwnIntersection crossing = new KwnIntersection();
						crossing.name = road(q);
						crossing.longitude = (int) Math.round((p.lon + q.lon) / 2 * CONV);
						crossing.latitude = (int) Math.round((p.lat + q.lat) / 2 * CONV);
						found.add(crossing.name);
						intersections.add(crossing);
					}
		return intersections.size();
	}

	@Implementation protected static int roadGetNIntersections() { return intersections.size(); }

	@Implementation
	protected static KwnIntersection roadGetNthIntersection(int index) {
		return index < intersections.size() ? intersections.get(index) : null;
	}

	@Implementation protected static int roadGetNNames() { return roads.size(); }
	@Implementation protected static int roadGetNSuggestions() { return roadSuggestions.size(); }
	@Implementation protected static KwnRoadName roadGetNthName(int i) { return i < roads.size() ? roads.get(i) : null; }
	@Implementation protected static String roadGetNthSuggestion(int i) { return i < roadSuggestions.size() ? roadSuggestions.get(i) : null; }
	@Implementation protected static void roadClearNames() { roads.clear(); }
	@Implementation protected static void roadClearSuggestions() { roadSuggestions.clear(); }
	@Implementation protected static void roadClearIntersections() { intersections.clear(); }
	@Implementation protected static void roadClearPosition() { }

	/** The place whose address holds the road (and house number, when given) as written. */
	private static KwnPosition position(String text, int city_id, String house_no) {
		for (Place p : StandInPlaces.all()) {
			String address = p.address;
			if (address.contains(text) && (house_no == null || house_no.length() == 0 || address.contains(text + house_no))
					&& inArea(p, city_id, null, 0, 0, 0)) {
				KwnPosition pos = new KwnPosition((int) Math.round(p.lon * CONV), (int) Math.round(p.lat * CONV),
						p.citycode, 0, address.endsWith(text + (house_no == null ? "" : house_no)));
				pos.name = address;
				return pos;
			}
		}
		return null;
	}

	@Implementation
	protected static KwnPosition roadFindPosition(String name, int city_id, String house_no, String keyword_at,
			String end_ch, String radius, String min_dist, String side_result_count, String is_addrtype) {
		return position(name, city_id, house_no);
	}

	@Implementation
	protected static KwnPosition roadFindPositionV2(String name, int city_id, String house_no) {
		return position(name, city_id, house_no);
	}

	@Implementation
	protected static KwnPosition roadFindPositionV3(String text) {
		return position(text, 0, null);
	}

	@Implementation
	protected static int getCitycodeFromPosition(int longitude, int latitude) {
		// The nearest place within 5000 m gives its city code; when there is none, the result is
		// 0.
		Place p = StandInPlaces.nearest(longitude / CONV, latitude / CONV, 5000);
		return p == null ? 0 : p.citycode;
	}

	/** Input-method words: the names of the places that start with the text typed. */
	private static final List<String> words = new ArrayList<String>();

	@Implementation
	protected static int imeFindWords(String text, int pinyin, int with_max_line) {
		words.clear();
		for (Place p : StandInPlaces.all())
			if (p.name.startsWith(text) && p.name.length() > text.length() && !words.contains(p.name))
				words.add(p.name);
		return words.size();
	}

	@Implementation
	protected static int imeFindFilteredWords(String name, String alias, int subpoi_opt, String category, int longitude,
			int latitude, int precision, int max_result, int start_index) {
		return imeFindWords(name, 0, max_result);
	}

	@Implementation protected static int imeGetNWords() { return words.size(); }
	@Implementation protected static String imeGetNthWord(int i) { return i < words.size() ? words.get(i) : null; }
	@Implementation protected static void imeClearWords() { words.clear(); }
}
