/*
 * Parses newline-separated category lines into a two-level, insertion-ordered map and answers
 * lookups on it. Each line must split on single spaces into exactly five fields. KindData turns
 * these into a kind1 index and name, a kind2 index and name, and a comma-separated kind3 code
 * string; lines that fail are printed and skipped. Entries are keyed by kind1 index, then by kind2
 * name, and the first line for a key wins. patchKindCode expands kind3 codes to integers, and
 * getGasStationMarkType sorts some of those integers into four mark types.
 */
package com.tortafen.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 將KindString內的內容轉換成可用的class
 */
public class KindManager {
	static final String STRING_SPACE = " ";
	static final String STRING_NEXT_LINE = "\n";
	static final boolean DEBUG = false;

	LinkedHashMap<String, Kind1> quickKindMap = null;

	KindManager(String data) {
		// The field starts null, so on construction this block always runs and the map is built
		// once.
		if (quickKindMap == null) {
			quickKindMap = new LinkedHashMap<String, KindManager.Kind1>();
			// Split line by space and creat Kind data
			String[] eachLines = splitByLine(data);
			// splitByLine returns null when Utility rejects the input, and that is treated as no
			// lines.
			for (String eachLine : eachLines != null ? eachLines : new String[0]) {
				// Splitting uses a single space, so two spaces in a row produce an empty field and
				// change the count; for example "A Food n12 Cafe P1,B0602" gives exactly five
				// fields.
				String[] kindRawData = splitEachLineBySpace(eachLine);
				KindData kindData = null;
				try {
					// A wrong field count throws here, so that line is skipped and the remaining
					// lines still load.
					kindData = KindData.createKindData(kindRawData);
					createByKindData(kindData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String[] splitByLine(String rawData) {
		String[] splitResult = null;
		if (Utility.isStringValiable(rawData)) {
			splitResult = rawData.split(STRING_NEXT_LINE);
		}
		return splitResult;
	}

	public static String[] splitEachLineBySpace(String eachLineRawData) {
		String[] splitResult = null;
		if (Utility.isStringValiable(eachLineRawData)) {
			splitResult = eachLineRawData.split(STRING_SPACE);
		}
		return splitResult;
	}

	public static KindManager createByFileContent(String data) {
		return new KindManager(data);
	}

	/**
	 * Create data structure only one time
	 */
	public void createByKindData(KindData kindData) {
		Kind1 kind1 = getOrCreateKind1(kindData);
		createKind2IfAbsent(kindData, kind1);
	}

	/**
	 * Only create a new Kind1 data when the key kind1Index hasn't existed.
	 */
	public Kind1 getOrCreateKind1(KindData _kindData) {
		// Later lines with the same index reuse this Kind1, and their kind1 name is ignored.
		boolean bCotainKind1 = quickKindMap.containsKey(_kindData.kind1Index);
		Kind1 kind1 = null;
		if (bCotainKind1) {
			kind1 = quickKindMap.get(_kindData.kind1Index);
		} else {
			// If arrived here, at this moment, it must not exist.
			kind1 = new Kind1(_kindData.kind1Index, _kindData.kind1Name);
			quickKindMap.put(_kindData.kind1Index, kind1);
		}
		return kind1;
	}

	public void createKind2IfAbsent(KindData _kindData, Kind1 kind1) {
		// Kind2 is keyed by name, not index: a repeated name under the same kind1 keeps the first
		// line's index and kind3 codes.
		boolean bContainKind2 = kind1.kind2s.containsKey(_kindData.kind2Name);
		if (bContainKind2) {
			Kind2 kind = kind1.kind2s.get(_kindData.kind2Name);
		} else {
			Kind2 kind2 = new Kind2(_kindData.kind2Index, _kindData.kind2Name);
			kind2.kind3Data = _kindData.kind3Data;
			kind1.kind2s.put(_kindData.kind2Name, kind2);
		}
	}

	public int getKind1Count() {
		int count = 0;
		if (quickKindMap != null) {
			Set<String> keySet = quickKindMap.keySet();
			count = keySet.size();
		}
		return count;
	}

	public void listKind1() {
		if (quickKindMap != null) {
			Set<String> keySet = quickKindMap.keySet();
			for (String key : keySet) {
			}
		}
	}

	public int getKind2CountByKind1Index(String kind1Key) {
		int count = 0;
		if (quickKindMap != null) {
			Kind1 kind1 = quickKindMap.get(kind1Key);
			// The key must be present; an unknown key gives a null Kind1 and a
			// NullPointerException.
			count = kind1.kind2s.size();
		}
		return count;
	}

	public static String removeFirstChar(String data) {
		String result = null;
		if (Utility.isStringValiable(data)) {
			result = data.substring(1);
		}
		return result;
	}

	public String getKind3GroupAtKind1Kind2Key(String key1, String key2) {
		String result = null;
		if (quickKindMap != null) {
			Kind1 kind1 = quickKindMap.get(key1);
			if (kind1 != null) {
				Kind2 kind2 = kind1.kind2s.get(key2);
				if (kind2 != null) {
					result = kind2.kind3Data;
				}
			}
		}
		return result;
	}

	public ArrayList<Kind1> getKind1List() {
		ArrayList<Kind1> kind1List = new ArrayList<KindManager.Kind1>();
		if (quickKindMap != null) {
			Set<String> set = quickKindMap.keySet();
			for (String key : set) {
				kind1List.add(quickKindMap.get(key));
			}
		}
		return kind1List;
	}

	public Kind1 findKind1ByKind1Name(String kind1Name) {
		Kind1 kind1 = null;
		// The loop does not stop at a match, so when names repeat the last matching entry is
		// returned, and null if none match.
		for (Map.Entry<String, Kind1> e : quickKindMap.entrySet()) {
			boolean foundKind1 = e.getValue().kindName.equals(kind1Name);
			if (foundKind1) {
				kind1 = e.getValue();
			}
		}
		return kind1;
	}

	public class Kind1 {
		public Kind1(String kindIndex, String kindName) {
			this.kindIndex = kindIndex;
			this.kindName = kindName;
		}

		public String kindIndex;
		public String kindName;
		public LinkedHashMap<String, Kind2> kind2s = new LinkedHashMap<String, KindManager.Kind2>();
	}

	public class Kind2 {
		public Kind2(String kindIndex, String kindName) {
			this.kindIconIndex = kindIndex;
			this.kindName = kindName;
		}

		public String kindIconIndex;
		public String kindName;
		public String kind3Data;

		public int[] getKind3s() {
			int[] _kind3CodeInteger = null;
			String[] _kind3Code = null;
			// kind3Data must be non-null. Each comma-separated part is converted on its own, and a
			// part that cannot be parsed becomes -1 because patchKindCode catches the parse error
			// itself.
			_kind3Code = kind3Data.split(",");
			_kind3CodeInteger = new int[_kind3Code.length];
			for (int i = 0; i < _kind3Code.length; i++) {
				try {
					_kind3CodeInteger[i] = patchKindCode(_kind3Code[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return _kind3CodeInteger;
		}
	}

	public static class KindData {
		public static KindData createKindData(String[] kindLineData) throws Exception {
			return new KindData(kindLineData);
		}

		KindData(String[] kindLineData) throws Exception {
			boolean bAvailable = (kindLineData != null && kindLineData.length == DATA_LENGTH) ? true : false;
			if (!bAvailable) {
				throw new Exception("KindData is null or length is not eq " + DATA_LENGTH);
			}

			kind1Index = kindLineData[KIND_KIND1_INDEX];
			kind1Name = kindLineData[KIND_KIND1_NAME];

			kind2Index = kindLineData[KIND_KIND2_INDEX];
			kind2Name = kindLineData[KIND_KIND2_NAME];
			kind3Data = kindLineData[KIND_KIND3_INDEX_GROUP];

			// Removes every "n", not only a leading one: "n12" becomes "12".
			kind2Index = removeKind2FirstEngChar(kind2Index);
		}

		static String removeKind2FirstEngChar(String src) {
			return src.replace("n", "");
		}

		static String replaceKind3EngChar(String src) {
			return src.replace("P", "").replace("B", "1");
		}

		static final int DATA_LENGTH = 5;
		static final int KIND_KIND1_INDEX = 0;
		static final int KIND_KIND1_NAME = 1;
		static final int KIND_KIND2_INDEX = 2;
		static final int KIND_KIND2_NAME = 3;
		static final int KIND_KIND3_INDEX_GROUP = 4;
		public String kind1Index;
		public String kind1Name;
		public String kind2Index;
		public String kind2Name;
		public String kind3Data;
	}

	public static int patchKindCode(String kindCode) {
		int result = -1;
		if (kindCode == null || kindCode.length() == 0)
			return result;

		int patchLen = 0;
		boolean isStartWithP = kindCode.startsWith("P");
		boolean isStartWithBrand = kindCode.startsWith("B");

		if (isStartWithP) {
			// replace removes every P, then zeros pad the result to six digits; for example "P106"
			// becomes "106" with patchLen 3, giving 106000.
			kindCode = kindCode.replace("P", "");
			patchLen = 6 - kindCode.length();
		} else if (isStartWithBrand) {
			// Every B becomes 1, then padding brings the code to seven digits; "B0602" becomes
			// "10602", is padded by 2 zeros and gives 1060200.
			kindCode = kindCode.replace("B", "1");
			patchLen = 7 - kindCode.length();
		}

		// Codes with neither prefix, or already at or past the target length, get no padding
		// because patchLen is zero or negative.
		for (int i = 1; i <= patchLen; i++) {
			kindCode += "0";
		}

		try {
			// Text that is not numeric leaves result at -1.
			result = Integer.valueOf(kindCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static final int KIND_QUICK_INDEX_GAS = 7;
	public static final int KIND_QUICK_INDEX_PARKING = 8;
	public static final int KIND_QUICK_INDEX_TOILET = 6;

	public static final int GAS_STATION_MARK_CHUNG_YU = 0;
	public static final int GAS_STATION_MARK_TAI_YA = 1;
	public static final int GAS_STATION_MARK_QUAN_GUO = 2;
	public static final int GAS_STATION_MARK_OTHER = 3;

	public static int getGasStationMarkType(int kindCode) {
		final int CHUNG_YU = 1060101;
		final int TAI_YA = 1060201;
		final int TAI_YA_OIL = 1060202;
		final int QUAN_GUO = 1060204;

		int stationMarkType = GAS_STATION_MARK_OTHER;

		// Two codes share one mark type; every code not listed, including -1, maps to the other
		// type.
		switch (kindCode) {
		case CHUNG_YU:
			stationMarkType = GAS_STATION_MARK_CHUNG_YU;
			break;
		case TAI_YA:
		case TAI_YA_OIL:
			stationMarkType = GAS_STATION_MARK_TAI_YA;
			break;
		case QUAN_GUO:
			stationMarkType = GAS_STATION_MARK_QUAN_GUO;
			break;
		default:
			stationMarkType = GAS_STATION_MARK_OTHER;
			break;
		}

		return stationMarkType;
	}
}
