/*
 * Shows city names in a grid and returns the chosen place to the caller. The first entry returns
 * at once with CitusCitySelectedHelper.getAllCityName(). Any other entry opens
 * UiCityTownFilterActivity, and its successful result is passed back up unchanged. Results always
 * carry the extras ResultName, ResultCityIdx and CityName.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.utility.CitusCitySelectedHelper;

public class UICityFilterActivity extends BaseGridTextActivity {

    /**
     * Request code 998 must match the check in onActivityResult. The city name is looked up by
     * reading the list again through getGridViewData.
     */
    private void openTownFilter(int idx) {
        Intent newIntent = new Intent(this, UiCityTownFilterActivity.class);
        newIntent.putExtra("CityIndexForSelectedTown", idx);
        newIntent.putExtra("CityName", getGridViewData()[idx]);
        startActivityForResult(newIntent, 998);
    }

    @Override
    public String[] getGridViewData() {
        // Calls CitusCitySelectedHelper.readCityList() every time the names are requested, before reading them.
        CitusCitySelectedHelper.readCityList();
        return CitusCitySelectedHelper.getAllCityListNameList();
    }

    @Override
    public void onGridViewItemClick(View arg1, int pos, long arg3) {
        boolean isTopCity = (pos == 0);

        if (isTopCity) {
            returnCurrentCity();
        } else {
            openTownFilter(pos);
        }
    }

    public void returnResult(String result, int cityIndexForSelectedTown, String cityName) {
        Intent resultData = new Intent();
        resultData.putExtra("ResultName", result);
        resultData.putExtra("ResultCityIdx", cityIndexForSelectedTown);
        resultData.putExtra("CityName", cityName);
        setResult(Activity.RESULT_OK, resultData);

        finish();
    }

    public void returnCurrentCity() {
        final String current = CitusCitySelectedHelper.getAllCityName();
        // Returns -1 as the city index, with the same name used as both the result and the city
        // name.
        returnResult(current, -1, current);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean currentRequest = (requestCode == 998);
        boolean successResult = (resultCode == Activity.RESULT_OK);
        // A cancelled or other result leaves this screen open so the user can pick again.
        if (currentRequest && successResult) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("ResultName");
            String cityName = bundle.getString("CityName");
            // getInt gives 0 if the town screen left out ResultCityIdx.
            int cityIndexForSelectedTown = bundle.getInt("ResultCityIdx");
            returnResult(result, cityIndexForSelectedTown, cityName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateGridView();
        setGridViewNumColums();
    }

    @Override
    boolean isUsingHighlightTextColor() {
        return true;
    }
}
