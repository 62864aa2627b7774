/*
 * Runs the inherited place-info screen setup after re-querying its record by ubcode, so the UI,
 * list, background, extra web data, icon and favourite state come from that record, with action
 * menu mode 8.
 */
package com.tortafen.ui.info;

import android.os.Bundle;

import com.tortafen.R;

public class UIInfoWebPoiInfo extends UIInfoPOIInfo {

	@Override
	public int getLayoutId() {
		return R.layout.info_poi_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// to query correct NDBResult
		requeryNDBResultByUbcode();

		setActionMenuMode(8);

		updateUI();
		updateMainList();

		updateBackgroundImageWithMask();
		
		checkPOIExtraWebData();
		
		updateIcon();
		
		updateFavInfo();
	}

}
