/*
 * Supplies the option lists for eight handwriting-recognition parameters, chosen by a parameter
 * index from 0 to 7 that follows the order of ALL_CAP_KEY_PARAM. getParamValues returns the value
 * strings for a parameter, and getParamDescriptionValues returns the display list laid out by the
 * same index. For the recognition range, both methods start from the common list and append the
 * ranges read from the capability's "range" property through getRecogRangeValue.
 * getRecogRangeValue queries HciCloudSys on every call. The sub-language lists are picked by
 * whether the capability key contains "latin", "cyrillic" or "arabic".
 */
package com.velvalia.hwr;

import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.CapabilityItem;
import com.velvalia.hcicloudsdk.common.CapabilityPropertyItem;

import java.util.ArrayList;

/**
 * Holds only static members and keeps no state between calls apart from the public arrays, which
 * are not final and are handed out directly.
 */
public class HWRConst {

	// TAG
	private final static String TAG = HWRConst.class.getSimpleName();
	
	// 参数关键字
	public static String[] ALL_CAP_KEY_PARAM = new String[]{
		"candNum",
		"recogRange",
		"openSlant",
		"dispCode",
		"fullHalf",
		"subLang",
		"splitMode",
		"wordMode"};

	// 通用识别范围, 能力自身支持的范围另从能力属性中获取
	public static String[] COMMON_RECOG_RANGE = new String[] {
		"all",
		"lower",
		"upper",
		"alphabet",
		"number",
		"alnum",
		"symbol",
		"punct",
		"sympun" };
	/**
	 * Has nine entries, the same count as COMMON_RECOG_RANGE, so index i labels
	 * COMMON_RECOG_RANGE[i]. The recognition-range description list built below extends this array
	 * with the raw range strings.
	 */
	public static String[] COMMON_RECOG_RANGE_DESCRIPTION = new String[] {
		"All", "\u0421\u0434\ufffd\ufffd\u0138",
		"\ufffd\ufffd\u0434\ufffd\ufffd\u0138", "\ufffd\ufffd\u0138", "\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\u0138+\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\u00f7\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd+\ufffd\ufffd\ufffd" };

	// 侯选结果数
	public static String[] CAND_NUM = new String[] {
		"10", "9", "8", "7", "6", "5", "4", "3", "2", "1" };
	/**
	 * The labels are identical to the values, both running from 10 down to 1, so a chosen position
	 * maps straight to the same number.
	 */
	public static String[] CAND_NUM_DESCRIPTION = new String[] {
		"10", "9", "8", "7", "6", "5", "4", "3", "2", "1" };

	// 是否开放斜体
	public static String[] OPEN_SLANT = new String[] {
		"no", "yes" };
	/**
	 * Position 0 pairs with "no" and position 1 with "yes" in OPEN_SLANT.
	 */
	public static String[] OPEN_SLANT_DESCRIPTION = new String[] {
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd" };

	// 繁简体设置
	public static String[] DISP_CODE = new String[] {
		"nochange",
		"tosimplified",
		"totraditional" };
	/**
	 * Three entries, pairing by position with "nochange", "tosimplified" and "totraditional".
	 */
	public static String[] DISP_CODE_DESCRIPTION = new String[] {
		"\ufffd\u07b1\u4eef", "\u0434\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u0434\ufffd\udaae\udff7\ufffd" };

	// 全角半角设置
	public static String[] FULL_HALF = new String[] {
		"half", "full" };
	public static String[] FULL_HALF_DESCRIPTION = new String[] {
		"\ufffd\ufffd\ufffd", "\u022b\ufffd\ufffd" };

	// 分割模式设置
	public static String[] SPLIT_MODE = new String[] {
		"line", "overlap" };
	public static String[] SPLIT_MODE_DESCRIPTION = new String[] {
		"\ufffd\ufffd\u0434", "\ufffd\ufffd\u0434" };

	// 大小写模式
	public static String[] WORD_MODE = new String[] {
		"mixed", "capital",
		"lowercase", "initial" };
	/**
	 * Four entries, pairing by position with the four WORD_MODE values.
	 */
	public static String[] WORD_MODE_DESCRIPTION = new String[] {
		"\ufffd\ufffd\ufffd", "\ufffd\ufffd\u0434", "\u0421\u0434",
		"\ufffd\ufffd\ufffd\ufffd\u0138\ufffd\ufffd\u0434" };

	// 拉丁字母语种设置
	public static String[] LATIN_SUBLANG = new String[] { "afrikaans", "albanian", "basque", "belarussian_latin", "bosnian_latin", "catalan", "cebuano", "croatian", "czech", "danish", "dutch", "english", "esperanto", "estonian", "faroese", "fijian", "finnish", "flemish", "french", "gagauz_latin", "galician", "german", "hungarian", "icelandic", "indonesian", "irish", "italian", "kurdish_latin", "latvian", "lithuanian", "luxembourgish", "malay", "maltese", "maori", "moldavian_latin", "norwegian", "oromo", "polish", "portuguese_brazil", "portuguese_portugal", "romansch", "romanian", "samoan", "slovak", "slovenian", "sotho", "spanish", "swahili", "swazi", "swedish", "tagalog", "tahitian", "tatar", "tongan", "turkish", "turkmen", "vietnamese", "wallon", "welsh", "xhosa", "zulu" };
	/**
	 * Returned for parameter 5 only when the capability key contains "latin", which is checked
	 * before "cyrillic" and "arabic".
	 */
	public static String[] LATIN_SUBLANG_DESCRIPTION = new String[] { "\ufffd\u03f7\u01f9\ufffd\ufffd\u00fa\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\u02f9\ufffd\ufffd\ufffd\ufffd", "\ufffd\u05f6\ufffd\ufffd\ufffd\u02f9\ufffd\ufffd",
		"\ufffd\ufffd\u02f9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\u0329\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\u07b5\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\u077f\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\u04e2\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\u0273\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\uccfc\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\u00e2\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\u00b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u04e1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u03ac\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\u00ac\u026d\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u00eb\ufffd\ufffd\ufffd\ufffd", "\u0126\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u0172\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u012a\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd)",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd)",
		"\ufffd\ufffd\ufffd\ufffd\u02b2\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\u0126\ufffd\ufffd\ufffd\ufffd", "\u02f9\ufffd\u5de5\ufffd\ufffd\ufffd\ufffd",
		"\u02f9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u02f9\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd", "\u02f9\ufffd\ufffd\u02bf\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u00bb\ufffd\ufffd",
		"\ufffd\ufffd\u03ea\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\u053d\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00a1", "\ufffd\ufffd\ufffd\ufffd\u02bf\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\u00b3\ufffd\ufffd" };

	// 斯拉夫字母语种设置
	public static String[] CYRILLIC_SUBLANG = new String[] { "belarussian_cyrillic", "bosnian_cyrillic", "bulgarian", "gagauz_cyrillic", "ingush", "kabardian", "kazakh", "kirghiz", "kurdish_cyrillic", "lezgi", "macedonian", "moldavian_cyrillic", "mongolian", "russian", "serbian", "ukrainian" };
	public static String[] CYRILLIC_SUBLANG_DESCRIPTION = new String[] { "\ufffd\u05f6\ufffd\ufffd\ufffd\u02f9\ufffd\ufffd",
		"\ufffd\ufffd\u02f9\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\u00b8\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\u04e1\ufffd\ufffd\u02b2\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\u0376\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02f9\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\u023d\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u0126\ufffd\ufffd\ufffd\ufffd\u03ac\ufffd\ufffd\ufffd\ufffd", "\ufffd\u0279\ufffd\ufffd\ufffd",
		"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u03ac\ufffd\ufffd\ufffd\ufffd",
		"\ufffd\u06bf\ufffd\ufffd\ufffd\ufffd\ufffd" };

	// 阿拉伯语设置
	public static String[] ARABIC_SUBLANG = new String[] { "arabic", "uyghur" };
	public static String[] ARABIC_SUBLANG_DESCRIPTION = new String[] { "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		"\u03ac\ufffd\ufffd\ufffd\ufffd\ufffd" };
	
	/*
	 * 获取当前引擎的当前参数的描述
	 * 
	 * @param strCapKey 识别的能力
	 * @param paramIndex 参数索引
	 * 
	 * @return 参数描述列表, 索引无效时为 null
	 */
	public static String[] getParamDescriptionValues(String strCapKey, int paramIndex)
	{	
		// Stays null for an index outside 0 to 7, and for a sub-language request whose capability
		// key contains none of the three script names.
		String[] description = null;
		
		switch (paramIndex)	{	
			case 0:	{ // CandNum
				description = CAND_NUM_DESCRIPTION;
				break;
			}	
			case 1: { // RecogRange	
				description = COMMON_RECOG_RANGE_DESCRIPTION;
				
				// The capability's extra ranges have no separate labels, so the raw range strings
				// themselves are appended as their descriptions. This keeps the list aligned with
				// what getParamValues builds for the same key.
				String[] propertyRecogRange = getRecogRangeValue(strCapKey); 
				if (propertyRecogRange != null) {
					// Example: with a range property of "one+two", the result has 9 + 2 = 11
					// entries, and positions 9 and 10 hold "one" and "two". A new array is built,
					// so COMMON_RECOG_RANGE_DESCRIPTION itself is never extended.
					String[] newValue = new String[description.length + propertyRecogRange.length];
					System.arraycopy(description, 0, newValue, 0, description.length);
					System.arraycopy(propertyRecogRange, 0, newValue, description.length, propertyRecogRange.length);
					description = newValue;
				}
				
				break;
			}
			case 2: { // OpenSlant
				description = OPEN_SLANT_DESCRIPTION;
				break;
			}
			case 3: { // DispCode	
				description = DISP_CODE_DESCRIPTION;
				break;
			}
			case 4: { // FullHalf	
				description = FULL_HALF_DESCRIPTION;
				break;
			}
			case 5: { // SubLang	
				// The checks run in order, so a key containing both "latin" and "cyrillic" gets
				// the Latin list. strCapKey must be non-null here, or contains throws a
				// NullPointerException.
				if (strCapKey.contains("latin")) {
					description = LATIN_SUBLANG_DESCRIPTION;
				} else if (strCapKey.contains("cyrillic")) {
					description = CYRILLIC_SUBLANG_DESCRIPTION;
				} else if (strCapKey.contains("arabic")) {
					description = ARABIC_SUBLANG_DESCRIPTION;
				}
				break;
			}
			case 6: { // SplitMode	
				description = SPLIT_MODE_DESCRIPTION;
				break;
			}
			case 7: { // WordMode
				description = WORD_MODE_DESCRIPTION;
				break;
			}
			default:
				// The bad index is only logged; the method still returns null rather than
				// throwing.
				Log.e(TAG, "param index out of bound");
				break;
		}
	
		// Except when recognition ranges were appended, the static array itself is returned, so
		// writing into the result changes it for every later caller.
		return description;
	}
	
	
	/*
	 * 获取当前引擎的当前参数的参数值列表
	 * 
	 * @param strCapKey 识别的能力
	 * @param index 参数索引
	 * 
	 * @return 参数值列表, 索引无效时为 null
	 */
	public static String[] getParamValues(String strCapKey, int index) {
		// Uses the same case order as getParamDescriptionValues. For the recognition range, each
		// of the two methods queries the capability on its own, so both lists gain the same extra
		// entries only if the property does not change between the calls.
		String[] paramValue = null;
		switch (index) {
			case 0: { // CandNum
				paramValue = CAND_NUM;
				break;
			}
			case 1: { // RecogRange
				paramValue = COMMON_RECOG_RANGE;
				
				String[] propertyRecogRange = getRecogRangeValue(strCapKey);
				if (propertyRecogRange != null) {
					// A fresh array of common length plus property length is filled, leaving
					// COMMON_RECOG_RANGE unchanged.
					String[] newValue = new String[paramValue.length + propertyRecogRange.length];
					System.arraycopy(paramValue, 0, newValue, 0, paramValue.length);
					System.arraycopy(propertyRecogRange, 0, newValue, paramValue.length, propertyRecogRange.length);
					paramValue = newValue;
				}
				
				break;
			}
			case 2: { // OpenSlant
				paramValue = OPEN_SLANT;
				break;
			}
			case 3: { // DispCode
				paramValue = DISP_CODE;
				break;
			}
			case 4: { // FullHalf
				paramValue = FULL_HALF;
				break;
			}
			case 5: { // SubLang
				// The same first-match order as the description lookup, with the same need for a
				// non-null key; a key naming no script leaves paramValue null.
				if (strCapKey.contains("latin")) {
					paramValue = LATIN_SUBLANG;
				} else if (strCapKey.contains("cyrillic")) {
					paramValue = CYRILLIC_SUBLANG;
				} else if (strCapKey.contains("arabic")) {
					paramValue = ARABIC_SUBLANG;
				}
				break;
			}
			case 6: { // SplitMode
				paramValue = SPLIT_MODE;
				break;
			}
			case 7: { // WordMode
				paramValue = WORD_MODE;
				break;
			}
			default:
				Log.e(TAG, "param index out of bound");
				break;
		}

		// Returns null for an unknown index, so callers must check before reading the length.
		return paramValue;
	}

	// 从能力属性 "range" 中读取以 '+' 分隔的识别范围
	public static String[] getRecogRangeValue(String capKey) {
		// hciGetCapability fills this object, and its property list is read only when the call
		// returns 0.
		CapabilityItem outCapbilityItem = new CapabilityItem();
		int nRet = HciCloudSys.hciGetCapability(capKey, outCapbilityItem);

		String[] propertyRecogRangeValues = null;
		// Any non-zero return code leads to null, the same result as a capability that has no
		// range property.
		if (nRet == 0) {
			ArrayList<CapabilityPropertyItem> propertyList = outCapbilityItem.getPropertyList();
			
			String strPropertyRange = "";
			String strPropertyValue = "";
			String strPropertyName = "";
			// The loop does not stop at the first match, so if several properties are named
			// "range" (case ignored), the value of the last one wins.
			for (int i = 0; i < propertyList.size(); i++) {
				strPropertyName = propertyList.get(i).getPropertyName();
				strPropertyValue = propertyList.get(i).getPropertyValue();
	
				if (strPropertyName.equalsIgnoreCase("range")) {
					strPropertyRange = strPropertyValue;
				}
			}
			
			// An empty range string, including the case where no property matched, returns null,
			// which both callers take to mean no extra entries.
			if (strPropertyRange.length() != 0) {
				// The plus sign is escaped because split takes a regular expression. For example,
				// "one+two" gives {"one", "two"}, while "one+" gives {"one"} because split drops
				// trailing empty pieces.
				propertyRecogRangeValues = strPropertyRange.split("\\+");
			}
		}

		// Each call makes a fresh SDK query and returns a new array, so nothing is cached between
		// calls.
		return propertyRecogRangeValues;
	}

}
