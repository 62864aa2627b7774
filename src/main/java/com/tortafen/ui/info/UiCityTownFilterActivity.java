/*
 * Lists the towns of one city in a grid, and hands the chosen "city\ntown" label and its admin
 * index back to the caller as an activity result. Position 0 selects the whole city. A lookup that
 * returns null leaves the screen open with no result.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.utility.CitusCitySelectedHelper;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;

public class UiCityTownFilterActivity extends BaseGridTextActivity 
{
	String cityName;
	int cityIndex;
	
	@Override
	public void getBundle(Bundle savedInstanceState) {
		if(savedInstanceState == null)
			return;
		
		cityName = savedInstanceState.getString("CityName");
		cityIndex = savedInstanceState.getInt("CityIndexForSelectedTown");
	}

	@Override
	public String[] getGridViewData() {
		
		// The city list is read before the towns of cityIndex are looked up.
		CitusCitySelectedHelper.readCityList();
		
		return CitusCitySelectedHelper.getTownListNameListByCityId(cityIndex);
	}
	
	@Override
	public void onGridViewItemClick(View arg1, int position,
			long arg3) {
		
		// the first row selects the whole city
		boolean isSelectCity = position == 0;

        if(isSelectCity)
            selectWholeCity();
        else
            selectTown(position);

	}
	
	/**
	 * Returns the label, the admin index and the incoming city name with RESULT_OK, then closes.
	 */
	public void returnResult(String cityWithTown, int index){
		Intent i = new Intent();
		i.putExtra("ResultName", cityWithTown);
		i.putExtra("ResultCityIdx", index);						
		i.putExtra("CityName", cityName);
		setResult (RESULT_OK,i);
		finish();
	}
	
	public void selectWholeCity(){
		NDB_ADMIN_INFO cityInfo = CitusCitySelectedHelper.getCityAdminInfo(cityIndex);
		if(cityInfo != null){
			// The city name is followed by a newline and a fixed whole-area label.
			String townStr = cityInfo.admin1_name 
					+ "\n"
					+ "全區";
			returnResult(townStr, cityInfo.admin_idx);
		}
	}
	
	public void selectTown(int position){
		// The grid position is passed to the helper unchanged.
		NDB_ADMIN_INFO townInfo = CitusCitySelectedHelper.getTownAdminInfo(cityIndex, position);
		if(townInfo != null){
			String townStr = townInfo.admin1_name 
					+ "\n"
					+ townInfo.admin2_name;
			returnResult(townStr, townInfo.admin_idx);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateGridView();

        setGridViewNumColums();
    }
}
