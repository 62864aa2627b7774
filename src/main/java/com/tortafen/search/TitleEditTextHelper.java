/*
 * Uses the activity title as a search input line: text is appended or removed one character at a
 * time, and a string resource chosen by search type acts as a placeholder. append drops the
 * placeholder before adding text unless the system keyboard is in use, and isDefaultTitle compares
 * the current title with that placeholder.
 */
package com.tortafen.search;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;

public class TitleEditTextHelper {

	public static void setTitleToDefault(BaseActivity activity, boolean isSearchPoi) {
		String result = getDefaultTitle(activity, isSearchPoi);
		activity.setTitle(result);
	}

	public static boolean isDefaultTitle(BaseActivity activity, boolean isSearchPoi) {
		String currentTitle = getTitle(activity);
		String defaultTitile = getDefaultTitle(activity, isSearchPoi);

		boolean equals;
		try {
			equals = currentTitle.equals(defaultTitile);
		}catch(NullPointerException e){
			e.printStackTrace();
			equals = false;
		}
		return equals;
	}

	private static String getDefaultTitle(BaseActivity activity, boolean isSearchPoi) {
		int strResId = isSearchPoi ? R.string.search_title_poi : R.string.search_title_address;
		return activity.getString(strResId);
	}

	public static void setTitle(BaseActivity activity, String searchText) {
		activity.setTitle(searchText);
	}


	public static void append(BaseActivity activity, CharSequence text, boolean isPoiSearch, boolean isSystemKeyboard) {
		String title = getTitleForAppend(activity, isPoiSearch, isSystemKeyboard);
		activity.setTitle(title + text);
	}

	/**
	 * Example: when the title equals the placeholder and the system keyboard is off, appending "A"
	 * gives "A"; with the system keyboard on, the placeholder is kept and "A" is added after it.
	 */
	private static String getTitleForAppend(BaseActivity activity, boolean isPoiSearch, boolean isSystemKeyboard) {
		String title = getTitle(activity);
		String titleDefault = getDefaultTitle(activity, isPoiSearch);

		if(title.equals(titleDefault) && isSystemKeyboard==false){
			title = "";
		}
		return title;
	}

	/**
	 * Removes the last character; an empty title is left unchanged.
	 */
	public static void back(BaseActivity activity) {
		String title = getTitle(activity);
		if(title!=null && title.isEmpty()==false){
			title = title.substring(0,title.length()-1);
			activity.setTitle(title);
		}
	}

	/**
	 * String.valueOf turns a null title into the text "null" instead of returning null.
	 */
	public static String getTitle(BaseActivity activity){
		return String.valueOf(activity.getTitle());
	}

	public static void clear(BaseActivity activity){
		activity.setTitle("");
	}

	public static boolean isEmpty(BaseActivity activity){
		return getTitle(activity).isEmpty();
	}
}
