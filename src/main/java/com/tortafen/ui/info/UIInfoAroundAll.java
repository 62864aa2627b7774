/*
 * Shows the top-level kind names from KindSearch.getKind1List in a grid. A tap logs an analytics
 * event and opens UiInfoAroundAllSubCate with the kind's code and the projected coordinates taken
 * from the intent. Grid position i always refers to kindInfos entry i, because getGridViewData
 * builds the names in list order.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.R;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

import com.tortafen.navi.KindSearch;

public class UIInfoAroundAll extends BaseGridTextActivity {

    public static Intent createIntent(Activity activity, int lat, int lon) {
        Intent newIntent = new Intent(activity, UIInfoAroundAll.class);
        newIntent.putExtra("mProjectLat", lat);
        newIntent.putExtra("mProjectLon", lon);
        return newIntent;
    }

    /**
     * Read once when the activity is built; both the grid labels and the click handling index into
     * this same list.
     */
    final ArrayList<NDB_KIND_INFO> kindInfos = KindSearch.getKind1List();

    /**
     * Keeps -1 when the extras are missing, and that value is passed on unchanged to the
     * sub-category screen.
     */
    int mProjectLat = -1;
    int mProjectLon = -1;

    @Override
    public void getBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        mProjectLat = bundle.getInt("mProjectLat", -1);
        mProjectLon = bundle.getInt("mProjectLon", -1);
    }

    @Override
    public String[] getGridViewData() {
        String[] kind1Names = new String[kindInfos.size()];
        for (int i = 0; i < kindInfos.size(); i++) {
            kind1Names[i] = kindInfos.get(i).kind1_name;
        }
        return kind1Names;
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_around_all);
    }

    @Override
    public void onGridViewItemClick(View view, int position, long id) {
        NDB_KIND_INFO kindInfo = kindInfos.get(position);
        int kindCode = kindInfo.kind_code;

        gaClickEvent(R.string.ga_category_around,
                R.string.ga211_action_around_click_more,
                kindInfo.kind1_name);

        startActivity(UiInfoAroundAllSubCate.createIntent(this, mProjectLat, mProjectLon, kindCode));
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
