/*
 * Converts engine search results and favourites into ListItem lists for display. Each method
 * delegates to ListDbConverter or FavoriteHelper. Address and crossroad conversions then set one
 * icon on every item.
 */
package com.tortafen.vr;

import android.content.Context;

import com.tortafen.R;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.ListItem;
import com.tortafen.search.ListDbConverter;
import com.tortafen.utility.FavoriteHelper;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class NdbResultConverter {
	public static ArrayList<ListItem> getListItemOfPoi(ArrayList<NDB_RESULT> poiResults) {
		
		return ListDbConverter.NdbResultsToListItems.convert(poiResults);
	}

	public static ArrayList<ListItem> getListItemOfAddress(
			int iconResourceId, ArrayList<NDB_RESULT> addressNdbResults) {
		ArrayList<ListItem> addressListItems = ListDbConverter.NdbResultsToListItems
				.convert(addressNdbResults);
		// Overwrites any icon the converter set, giving every address row the caller's icon.
		for (ListItem item : addressListItems) {
			item.setIconResouceId(iconResourceId);
		}
		return addressListItems;
	}

	public static ArrayList<ListItem> getListItemOfFavorite(Context context, ArrayList<FavItemN3> favItems) {
		// updateFavInfo runs before conversion, so the converted items reflect whatever it changes
		// in favItems.
		FavoriteHelper.updateFavInfo(context, favItems);
		return FavoriteHelper.convertToListItmeN3(favItems);
	}

	public static ArrayList<ListItem> getListItemOf3DCrossRoad(
			ArrayList<NDB_RESULT> crossRoadResult) {
		// Uses the crossroad-specific conversion rather than plain convert, then marks each row
		// with the crossroad icon.
		ArrayList<ListItem> crossItems = ListDbConverter.NdbResultsToListItems
				.convert3DVrCrossAddress(crossRoadResult);
		for (ListItem item : crossItems) {
			item.setIconResouceId(R.drawable.icon_search_cross);
		}
		return crossItems;
	}
}
