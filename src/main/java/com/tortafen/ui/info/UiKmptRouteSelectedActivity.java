/*
 * Lets the user pick a road from a grid and opens that road's route list. The grid first shows
 * whatever is available at once, the cached road list or a bundled default. A server fetch then
 * replaces it and saves the fresh data to the cache. roadResult holds the list the grid shows and
 * is read by the click handler, which opens the route list only when the network works.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.R;
import com.tortafen.model.webdata.response.kmpt.GetKmptRoadResult;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.Utility;
import com.tortafen.web.WebAgent;
import com.tortafen.widget.RouteSelectedAdapter;

import com.tortafen.utility.TripManager;

import java.io.IOException;

public class UiKmptRouteSelectedActivity extends BaseActivity {

    GridView routeGrid;
    /**
     * Last shown road list; it is null until the first showRoads, and grid clicks are ignored
     * until then.
     */
    GetKmptRoadResult roadResult;
    String TAG = "UiKmptSelectedRoute";

    /**
     * onPreExecute runs on the UI thread before the fetch, so cached or default roads appear right
     * away; a null or unsuccessful reply leaves that list in place.
     */
    private void loadRoadData() {
        new AsyncTask<Object, Object, GetKmptRoadResult>(){
            @Override
            protected GetKmptRoadResult doInBackground(Object... params) {

                return WebAgent.Kmpt.getRoad(UiKmptRouteSelectedActivity.this);
            }

            // Returns "" if the asset cannot be read.
            String readDefaultJson() {
                return TripManager.getAssetsData(UiKmptRouteSelectedActivity.this, "default_kmpt_road_info.json");
            }

            @Override
            protected void onPostExecute(GetKmptRoadResult result) {
                super.onPostExecute(result);

                if (result == null)
                    return;

                if (!result.isSuccess())
                    return;

                String rawData = result.getRawData();
                // Only successful replies reach the cache, so a failed response never replaces the
                // stored list.
                KmptCacheStore.saveRoadList(getBaseContext(), rawData);
                showRoads(result);

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                String defaultJson = readDefaultJson();
                // The bundled JSON is passed as the fallback; an empty or null result shows
                // nothing until the server answers.
                String cachedJson = KmptCacheStore.getRoadListOrDefault(getBaseContext(), defaultJson);

                if (cachedJson == null || cachedJson.isEmpty())
                    return;

                GetKmptRoadResult result = new GetKmptRoadResult(cachedJson);
                showRoads(result);
            }
        }.execute();
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (roadResult == null)
                return;

            if (!Utility.isNetworkWorking(UiKmptRouteSelectedActivity.this)) {
                Utility.showToast(UiKmptRouteSelectedActivity.this, R.string.error_download_favorite);
                return;
            }

            try {

                // Takes the road from the grid's adapter; an out-of-range position is logged and
                // ignored.
                RouteSelectedAdapter roadGridAdapter = (RouteSelectedAdapter) routeGrid.getAdapter();
                KmptRoad selectedRoad = (KmptRoad) roadGridAdapter.getItem(position);
                int roadId = selectedRoad.getRoadId();

                openRouteList(selectedRoad, roadId);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void findViews() {
        super.findViews();
        routeGrid = (GridView) findViewById(R.id.gridView);
    }

    @Override
    public void getBundle(Bundle extras) {

    }

    @Override
    public void setListener() {
        routeGrid.setOnItemClickListener(itemClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_selected;
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_kmpt_select);
    }

    /**
     * Four columns in portrait and six in landscape, set once at creation.
     */
    void updateColumnCount() {
        if (isPortrait()) {
            routeGrid.setNumColumns(4);
        }
        else
        {
            routeGrid.setNumColumns(6);
        }
    }

    void openRouteList(KmptRoad road, int roadId){
        Intent intent = UiKmptRouteList.createIntent(this, road, roadId);
        startActivity(intent);
    }

    /**
     * Replaces the adapter on every call, so the grid redraws from the new list.
     */
    void showRoads(GetKmptRoadResult result) {
        roadResult = result;
        RouteSelectedAdapter adapter = new RouteSelectedAdapter(this, roadResult.getKmptRoadList());
        routeGrid.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRoadData();
        updateColumnCount();
        stopAppendCallingActivity();
    }
}
