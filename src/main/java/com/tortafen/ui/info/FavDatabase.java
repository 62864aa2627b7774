package com.tortafen.ui.info;

import android.content.Context;

import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.FavItemN3;

import java.util.ArrayList;

/**
 * Look-ups in the favourites table that the info screens make.
 */
public class FavDatabase {

	private final FavoriteDBAdapter adapter;

	private FavDatabase(Context context) {
		adapter = new FavoriteDBAdapter(context);
	}

	public static FavDatabase getInstance(Context context) {
		return new FavDatabase(context);
	}

	/** The row id of the favourite with this name and position, or -1 when there is none. */
	public long findFavoriteId(String name, double lon, double lat) {
		ArrayList<FavItemN3> items = adapter.getAllFavItemN3();
		ArrayList<Long> ids = adapter.getAllFavItemRowIdKeyList();
		for (int i = 0; i < items.size(); i++) {
			FavItemN3 item = items.get(i);
			if (item.poiName != null && item.poiName.equals(name) && item.lon == lon && item.lat == lat) {
				return ids.get(i);
			}
		}
		return -1;
	}

	/** Whether the favourites table holds the row. */
	public boolean contains(long rowId) {
		adapter.getAllFavItemN3();
		return rowId >= 0 && adapter.getAllFavItemRowIdKeyList().contains(rowId);
	}

	/** The favourites whose name or address holds the keyword. */
	public ArrayList<FavItemN3> searchFavorites(String keyword) {
		ArrayList<FavItemN3> found = new ArrayList<FavItemN3>();
		for (FavItemN3 item : adapter.getAllFavItemN3()) {
			if ((item.poiName != null && item.poiName.contains(keyword))
					|| (item.location != null && item.location.contains(keyword))) {
				found.add(item);
			}
		}
		return found;
	}

	/** Deletes the rows of the items (their spareInt holds the row id). */
	public void removeFavorites(ArrayList<FavItemN3> items) {
		adapter.open();
		for (FavItemN3 item : items) {
			adapter.removeEntry(item.spareInt);
		}
		adapter.close();
	}
}
