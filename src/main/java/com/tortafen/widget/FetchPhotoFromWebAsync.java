/*
 * An async task that shows a toast before starting, then fetches photo data in the background
 * through WebAgent.getPhotos. The request is a UKExtraInfo built from the stored code, 1 and the
 * max given to the constructor. On the UI thread, the resulting photo list is passed to the
 * FetchPhotoInterface.
 */
package com.tortafen.widget;

import android.app.Activity;
import android.widget.Toast;

import com.tortafen.api.web.BaseValueAddedWebAsyncTask;
import com.tortafen.model.POIPhotoResult;
import com.tortafen.model.json.UKExtraInfo;
import com.tortafen.utility.FetchPhotoInterface;
import com.tortafen.web.WebAgent;

public class FetchPhotoFromWebAsync extends BaseValueAddedWebAsyncTask<String, Object, POIPhotoResult> {

	public static final int PHOTO_UPDATE_COUNT = 10;
	
	Activity mActivity;
	String mUbcode;
	FetchPhotoInterface mFetchPhotoIt;
	int mMax;
	
	public FetchPhotoFromWebAsync(Activity activity, String ubcode, int max, FetchPhotoInterface it) {
		super(activity);
		
		mActivity = activity;
		mUbcode = ubcode;
		mFetchPhotoIt = it;
		mMax = max;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		showStartToFetchPhoto();
	}

	@Override
	protected POIPhotoResult doInBackground(String... params) {
		UKExtraInfo photoInfo = new UKExtraInfo("", mUbcode, 1, mMax);
		return WebAgent.getPhotos(mActivity, photoInfo);
	}

	@Override
	protected void onPostExecute(POIPhotoResult result) {
		super.onPostExecute(result);
		
		// The callback runs only for a non-null list; a null list leaves the view unchanged.
		if (result.getPhotoDataList() != null) {
		    mFetchPhotoIt.updateView(result.getPhotoDataList());			
		}
	}

	public void showStartToFetchPhoto() {
		Toast.makeText(mActivity, "抓取照片資訊...", Toast.LENGTH_LONG).show();
	}
	
}
