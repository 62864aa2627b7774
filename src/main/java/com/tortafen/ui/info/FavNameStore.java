package com.tortafen.ui.info;

import android.content.Context;

/**
 * The composing buffer of the search keyboards: the zhuyin symbols typed since the last word was
 * put into the field. The screens look words up for it and empty it once a word is taken.
 */
public class FavNameStore {

	static final StringBuilder sQuery = new StringBuilder();

	public static String getQuery(Context context) {
		return sQuery.toString();
	}

	public static void setQuery(Context context, String query) {
		sQuery.setLength(0);
		if (query != null) {
			sQuery.append(query);
		}
	}

	public static void append(Context context, CharSequence text, boolean isPoiSearch, boolean useSystemKeyboard) {
		sQuery.append(text);
	}

	public static void deleteLast(Context context) {
		if (sQuery.length() > 0) {
			sQuery.setLength(sQuery.length() - 1);
		}
	}

	public static boolean isEmpty(Context context, boolean isPoiSearch) {
		return sQuery.length() == 0;
	}

	/** A new search starts with an empty buffer. */
	public static void reset(Context context, boolean isPoiSearch) {
		sQuery.setLength(0);
	}

	/** The composed word went into the field, so the buffer starts over. */
	public static void commit(Context context) {
		sQuery.setLength(0);
	}
}
