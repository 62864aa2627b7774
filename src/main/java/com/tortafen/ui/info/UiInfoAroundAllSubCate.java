/*
 * Shows the second-level categories under one first-level kind code as a grid, for a search around
 * a projected point. A click logs an analytics event and opens kind search results for the chosen
 * category at the stored latitude and longitude. Those coordinates are -1 when the extras are
 * missing, and the kind code is 0.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortafen.model.bundle.BD_NDB_KIND_INFO;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

import com.tortafen.navi.KindSearch;

public class UiInfoAroundAllSubCate extends BaseGridTextActivity {

    int latitude = -1;
    int longitude = -1;
    int kind1Code;

    ArrayList<NDB_KIND_INFO> kindInfos;

    public static Intent createIntent(Activity from, int latitude, int longitude, int kind1Code) {
        Intent i = new Intent(from, UiInfoAroundAllSubCate.class);
        i.putExtra("kind1Code", kind1Code);
        i.putExtra("mProjectLat", latitude);
        i.putExtra("mProjectLon", longitude);
        return i;
    }

    @Override
    public void getBundle(Bundle data) {
        if (data == null) return;

        latitude = data.getInt("mProjectLat", -1);
        longitude = data.getInt("mProjectLon", -1);
        kind1Code = data.getInt("kind1Code", 0);
    }

    @Override
    public String[] getGridViewData() {
        // kindInfos is kept so that a grid position maps back to the same entry. The names are
        // copied in list order, so index i of the grid is index i of kindInfos.
        kindInfos = KindSearch.getKind2List(kind1Code);
        int kind2Size = kindInfos.size();
        String[] kind2Names = new String[kind2Size];

        for (int i = 0; i < kindInfos.size(); i++) {
            kind2Names[i] = kindInfos.get(i).kind2_name;
        }

        return kind2Names;
    }

    @Override
    int getGridViewNumColums() {
        // Portrait uses 2 columns and landscape uses 3.
        return isPortrait() ? 2 : 3;
    }

    @Override
    public String getPageViewName() {
        return getString(com.tortafen.R.string.ga_page_view_around_all);
    }

    @Override
    public void onGridViewItemClick(View arg1, int position, long arg3) {
        // kindInfos must have been filled by getGridViewData before any click, because the
        // position is used to index it directly.
        NDB_KIND_INFO info = kindInfos.get(position);
        String kind2Name = info.kind2_name;

        // The engine struct is wrapped in BD_NDB_KIND_INFO so it can be passed to the result
        // screen's intent.
        BD_NDB_KIND_INFO bdInfo = new BD_NDB_KIND_INFO(info);

        String ui = getString(com.tortafen.R.string.ga_category_around);

        gaClickEvent(ui, com.tortafen.R.string.ga211_action_around_click_more, kind2Name);

        startActivity(
                UIInfoSearchKindResult.IntentAgent.getIntentByKindInfo(
                        this,
                        bdInfo,
                        kind2Name,
                        latitude,
                        longitude
                )
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateGridView();
        setGridViewNumColums();
    }
}
