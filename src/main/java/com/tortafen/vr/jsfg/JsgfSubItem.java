/*
 * Holds a rule name and its command alternatives, cleaned once at construction: each command keeps
 * only CJK ideographs plus any "<>" placeholders, and commands left empty are dropped.
 */
package com.tortafen.vr.jsfg;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JsgfSubItem {
	private String mItemName;
	private String[] mItemCommands;

	public JsgfSubItem(String mItemName, String[] mItemCommands) {
		this.mItemName = mItemName;
		this.mItemCommands = getFilterList(mItemCommands);
	}

	/**
	 * Writes the cleaned strings back into the caller's array as well as returning the filtered
	 * copy; e.g. {"打開 <> app", "hello"} returns {"打開<>"}.
	 */
	public static String[] getFilterList(String[] source) {
		 ArrayList<String> retVal = new ArrayList<String>();

		for (int i = 0; i < source.length; i++) {
			source[i] = source[i].replace("[a-zA-Z]", "");
			source[i] = filterKeepingRuleRefs(source[i]);
			if (!source[i].isEmpty())
				retVal.add(source[i]);
		}
		return retVal.toArray(new String[retVal.size()]);
	}

	// Filters the text around each "<>" placeholder and keeps the placeholder
	private static String filterKeepingRuleRefs(String str) {
		// Text between placeholders is filtered piece by piece, so the "<>" markers, which the
		// character filter would otherwise remove, survive in place.
		Matcher m = Pattern.compile("<>").matcher(str);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find()) {
			sb.append(stringFilters(str.substring(last, m.start())));
			sb.append(m.group());
			last = m.end();
		}
		sb.append(stringFilters(str.substring(last)));
		return sb.toString();
	}

	// Removes every character outside the CJK unified ideographs range
	public static String stringFilters(String str) throws PatternSyntaxException {
		String regEx = "[^\u4e00-\u9fa5]+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		str = m.replaceAll("");
		return str;
	}

	// getter
	public String getName() {
		return mItemName;
	}

	public String[] getCommnadList() {
		return mItemCommands;
	}
}
