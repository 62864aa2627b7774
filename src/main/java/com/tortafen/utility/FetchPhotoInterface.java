/*
 * Abstract receiver for a fetched list of POI photos to display.
 */
package com.tortafen.utility;

import com.tortafen.model.POIPhotoResult;

import java.util.ArrayList;

public abstract class FetchPhotoInterface {
	public abstract void updateView(ArrayList<POIPhotoResult.PhotoData> photoList);
}
