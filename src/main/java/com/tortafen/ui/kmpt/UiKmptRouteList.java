/*
 * Shows the sections of one road in two list views, with direction filtering, a jump to the
 * nearest section, and links to other roads and to cameras. loadAll loads in three steps: data
 * retained from a previous instance on restore, then the cached raw data for routeListId, then a
 * background web request. The web result replaces the list, is written back to the cache, and is
 * highlighted and scrolled to. routeListId, selectedRoad and selectedSectionId name the road
 * shown; clicking another road changes them in place and reruns loadAll. setRoutes creates the
 * single adapter on first use and refills it afterwards.
 */
package com.tortafen.ui.kmpt;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.model.webdata.request.KmptRoadId;
import com.tortafen.model.webdata.response.kmpt.GetKmptRoadResult;
import com.tortafen.model.webdata.response.kmpt.KmptOtherRoadInfo;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;
import com.tortafen.model.webdata.response.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.widget.ListContainer;
import com.tortafen.web.CameraWebApi;
import com.tortafen.widget.RouteListAdapter;

import util.LocationUtil;
import util.SettingsUtil.KmptCacheStore;
import util.UiUtil;

import route.RouteData;
import route.RouteItem2;

import java.util.ArrayList;

public class UiKmptRouteList extends BaseActivity {

    final String tag = "UiKmptRouteList";


    /**
     * The road and its id travel as extras; restoreState reads the same keys, plus an optional
     * selected section id.
     */
    public static Intent createIntent(Context context, KmptRoad selectedRoad, int kmptId) {
        Intent intent = new Intent(context, UiKmptRouteList.class);

        intent.putExtra("kmptSelectedRoad", selectedRoad);
        intent.putExtra("kmptRouteListId", kmptId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any saved state counts as a restore, which lets loadAll reuse retained data instead of
        // reloading.
        boolean isRestored = savedInstanceState != null;

        // The menu starts at the two-way item, the first step of the cycle in
        // onOptionsItemSelected.
        setMenuItemId(ActionBarMenu.ACTION_KMPT_TWO_WAY);

        loadAll(isRestored);

        finishSetup();
    }







    /**
     * The adapter asks isFavorite on demand, so it sees the activity's current favourite mode each
     * time it asks.
     */
    private RouteListAdapter.FavoriteChecker createSelectionCallback() {

        RouteListAdapter.FavoriteChecker ca = new RouteListAdapter.FavoriteChecker() {
            @Override
            public boolean isFavorite() {
                return isFavoriteMode();
            }

        };

        return ca;
    }


    private void loadSavedRoute(boolean isRestored) {
        // loadAll passes true here only when retained data was already applied, so the cache is
        // skipped.
        if (isRestored) return;

        String savedKmptSection = loadSavedSectionId();

        ArrayList<RouteItem2> routeList;
        // With nothing cached for this road, an empty list is shown until the web request
        // finishes.
        if (savedKmptSection != null) {
            routeList = RouteData.fromRawData(savedKmptSection).getRouteItems();
        } else {
            routeList = RouteData.emptyRouteItems();
        }

        setRoutes(routeList);
    }

    String loadSavedSectionId() {
        return KmptCacheStore.getRouteData(this, routeListId);
    }

    private void loadRouteData(boolean isRestored) {

        if (isRestored) return;


        new AsyncTask<Object, Object, KmptRoadByRoudIdMainResult>() {

            // The id is captured at start so the response can be matched against the road shown
            // when it arrives.
            final int requestId = routeListId;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }


            @Override
            protected KmptRoadByRoudIdMainResult doInBackground(Object... params) {

                // An id of -1 gives a null result, which onPostExecute reports as a failed
                // request.
                if (routeListId == -1) return null;

                KmptRoadId request = new KmptRoadId(requestId);

                KmptRoadByRoudIdMainResult result = CameraWebApi.KmptWebApi.getRoadByRoadId(getApplicationContext(), request);

                // A result missing either direction list is treated as a failure.
                if (result == null || result.getPositiveRouteList() == null || result.getReverseRouteList() == null) {
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(KmptRoadByRoudIdMainResult jData) {

                super.onPostExecute(jData);

                // A result for a road that is no longer shown is dropped.
                if (requestId != routeListId) return;

                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                if (jData == null) {
                    showRequestFailed();

                    return;
                }

                String rawData = jData.getRawWebData();
                routeData = new RouteData(jData);

                // The raw response is cached under routeListId, which equals requestId here, so a
                // later loadSavedRoute for this road can show it before the network answers.
                saveRawData(rawData);

                ArrayList<RouteItem2> positiveList = routeData.getRouteItems();
                setRoutes(positiveList);

                // The section nearest the last known location is highlighted even when scrolling
                // goes to a selected section instead.
                int currentPosition = findCurrentPosition();

                highlightPosition(currentPosition);

                scrollToSelection(currentPosition);
            }

            void scrollToSelection(final int currentPosition) {
                // Without a selected section the list scrolls to the nearest section. With one,
                // set by an other-road click or restored state, it scrolls to that section's index
                // in routeData.
                if (selectedSectionId == null) {
                    scrollToPosition(currentPosition);

                } else {
                    int sectionId = routeData.findSectionIndex(selectedSectionId);

                    scrollToPosition(sectionId);
                }
            }
        }.execute();

    }

    private void scrollToPosition(final int currentPosition) {
        listContainer.scrollToPosition(currentPosition);
    }

    private void updateDirectionLabels() {
        boolean isPositive = isPositiveRoute();

        setDirectionLabels(isPositive);
    }

    void setDirectionLabels(boolean positive) {

        // true takes the first pair of direction strings and false the second, following how the
        // cached road list orients this road.
        if (positive) {
            positiveDirectionText.setText(R.string.acton_bar_item_kmpt_positive_way);
            reverseDirectionText.setText(R.string.acton_bar_item_kmpt_reverse_way);

        } else {
            positiveDirectionText.setText(R.string.acton_bar_item_kmpt_positive_way2);
            reverseDirectionText.setText(R.string.acton_bar_item_kmpt_reverse_way2);
        }
    }


    private void saveRawData(String rawData) {
        KmptCacheStore.saveRouteData(this, routeListId, rawData);
    }


    private int findCurrentPosition() {

        // Position 0 is the fallback when there is no parsed data yet or no last known location.
        if (routeData == null) return 0;

        Location currentLocation = LocationUtil.getLastLocation(this);

        if (currentLocation == null) {
            return 0;
        }

        double latitude = currentLocation.getLatitude(), longitude = currentLocation.getLongitude();

        // The index comes from routeData's nearest-point search over its items.
        return routeData.findNearestIndex(latitude, longitude);
    }

    private boolean isPositiveRoute() {
        // Orientation comes from the cached road list, parsed again on each call, not from the
        // route response.
        String rawData = KmptCacheStore.getRoadListData(this);

        GetKmptRoadResult result = new GetKmptRoadResult(rawData);

        boolean goPositiveRoute = GetKmptRoadResult.findTopDownOrLeftRightByRoadId(result.getKmptRouteList(), routeListId);

        return goPositiveRoute;
    }

    private void updateTitle() {

        if (selectedRoad != null) {
            setTitle(selectedRoad.getName());
        }
    }

    private void highlightPosition(final int currentPosition) {
        // Nothing happens before initViews has built the container.
        if (listContainer == null) return;

        ((RouteListAdapter) listContainer.getAdapter()).setHighlightPosition(currentPosition);
        ((RouteListAdapter) listContainer.getAdapter()).notifyDataSetChanged();

    }


    @Override
    public void initViews() {
        super.initViews();

        // Both list views are added to one container, and the adapter and scrolling are set
        // through the container, not per view.
        listContainer = new ListContainer();
        listContainer.addListView(findViewById(R.id.listView));
        listContainer.addListView(findViewById(R.id.horizontal_listView));


        positiveDirectionText = (TextView) findViewById(R.id.text_route_direction_positive);
        reverseDirectionText = (TextView) findViewById(R.id.text_route_direction_reverse);

        currentButton = (Button) findViewById(R.id.btnCurrent);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState == null) return;

        routeListId = savedInstanceState.getInt("kmptRouteListId");

        selectedRoad = (KmptRoad) savedInstanceState.getParcelable("kmptSelectedRoad");

        // The section id is optional and stays null when not saved.
        selectedSectionId = savedInstanceState.getString("kmptSelectedSectionId", null);
    }

    @Override
    public void setListeners() {

        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed from the last known location on every tap, so it reflects movement
                // since loading.
                int currentPosition = findCurrentPosition();

                highlightPosition(currentPosition);

                scrollToPosition(currentPosition);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refresh is refused with a toast when the network is down. Otherwise it forces a
                // web load, even after a restore.
                if (isDownloadBlocked()) return;

                loadRouteData(false);
            }
        });

    }

    public boolean isDownloadBlocked() {
        if (!UiUtil.isNetworkAvailable(this)) {

            UiUtil.showToast(this, R.string.error_download_favorite);
            return true;
        }
        return false;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.ga_page_kmpt_list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_list;
    }

    @Override
    public Object getHost() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and every item is reported as handled.
        super.onOptionsItemSelected(item);

        RouteListAdapter adapter = (RouteListAdapter) listContainer.getAdapter();

        // Cycle is positive, then reverse, then two-way, then back to positive. isPositiveRoute
        // picks which id is shown next. The notify and invalidate below run for every item,
        // matched or not.
        switch (item.getItemId()) {
            case ActionBarMenu.ACTION_KMPT_TWO_WAY:
                adapter.setDirection(RouteListAdapter.RouteDirection.POSITIVE);

                if (isPositiveRoute()) {
                    setMenuItemId(ActionBarMenu.ACTION_KMPT_POSITIVE_WAY);
                } else {
                    setMenuItemId(ActionBarMenu.ACTION_KMPT_POSITIVE_WAY2);
                }
                break;

            case ActionBarMenu.ACTION_KMPT_POSITIVE_WAY:
            case ActionBarMenu.ACTION_KMPT_POSITIVE_WAY2:
                adapter.setDirection(RouteListAdapter.RouteDirection.REVERSE);

                if (isPositiveRoute()) {
                    setMenuItemId(ActionBarMenu.ACTION_KMPT_REVERSE_WAY);
                } else {
                    setMenuItemId(ActionBarMenu.ACTION_KMPT_REVERSE_WAY2);
                }
                break;

            case ActionBarMenu.ACTION_KMPT_REVERSE_WAY:
            case ActionBarMenu.ACTION_KMPT_REVERSE_WAY2:
                adapter.setDirection(RouteListAdapter.RouteDirection.TWO_WAY);

                setMenuItemId(ActionBarMenu.ACTION_KMPT_TWO_WAY);
                break;

            default:
                break;
        }


        adapter.notifyDataSetChanged();

        invalidateOptionsMenu();

        return true;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * The first call builds the adapter with the road, favourite callback and click listener, and
     * attaches it. Later calls keep that adapter and only swap the road and items.
     */
    void setRoutes(ArrayList<RouteItem2> routeList) {
        if (routeAdapter == null) {
            routeAdapter = new RouteListAdapter(this, selectedRoad, routeList, createSelectionCallback(), routeClickListener);
            listContainer.setAdapter(routeAdapter);
        } else {
            routeAdapter.setRoad(selectedRoad);
            routeAdapter.setItems(routeList);
            routeAdapter.notifyDataSetChanged();
        }
    }

    RouteListAdapter.RouteClickListener routeClickListener = new RouteListAdapter.RouteClickListener() {
        @Override
        public void onOtherRoadClick(KmptOtherRoadInfo r) {
            if (isDownloadBlocked()) return;

            try {
                String selectedRouteName = r.getRoadName();
                String selectedNumber = r.getRoadNum();

                // The activity switches road in place: the id, road and target section are
                // replaced, old items and parsed data are dropped, and reload fetches for the new
                // id. A request still running for the old id is then discarded by its requestId
                // check.
                routeListId = r.getRoadId();

                selectedRoad = new KmptRoad(selectedRouteName, selectedNumber, routeListId);
                selectedSectionId = r.getSectionId();

                routeAdapter.clearItems();

                listContainer.scrollToPosition(0);

                //clear data, and be ready for new data
                routeData = null;

                reload();
            } catch (Exception e) {
                // Any exception while switching is printed and swallowed, leaving whatever state
                // had been reached.
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraClick(int nodeId) {

            if (isDownloadBlocked()) return;

            // Cameras open with the default type 0.
            Intent intent = UiKmptCameraViewer.createIntent(UiKmptRouteList.this, nodeId);

            startActivity(intent);
        }
    };

    public void showRequestFailed() {
        UiUtil.showToast(this, R.string.web_request_fail);
    }

    ListContainer listContainer;
    RouteListAdapter routeAdapter;
    RouteData routeData;

    TextView positiveDirectionText, reverseDirectionText;
    Button currentButton, refreshButton;
    /**
     * Id of the road shown; each web request captures it, and it is the cache key.
     */
    int routeListId;
    KmptRoad selectedRoad;
    /**
     * Section to scroll to after the web load; null means scroll to the nearest section.
     */
    String selectedSectionId;

    public void restoreFromPrevious(boolean isRestored) {
        if (isRestored) {
            // The retained host is an earlier instance of this activity. Its items, road and
            // parsed data are carried over, and setRoutes builds a fresh adapter in this instance.
            UiKmptRouteList prev = (UiKmptRouteList) getRetainedHost();

            if (prev != null) {
                RouteListAdapter adapter = prev.routeAdapter;

                if (adapter != null) {
                    ArrayList<RouteItem2> prevRouteList = adapter.getItems();

                    selectedRoad = prev.selectedRoad;
                    routeData = prev.routeData;

                    setRoutes(prevRouteList);
                }
            }
        }
    }

    /**
     * Runs as a fresh start, with no restore shortcut.
     */
    void reload() {
        loadAll(false);
    }

    void loadAll(boolean isRestored) {

        // Order is retained data, then cache, then web. The last two are skipped on restore when
        // retained data was found; title and labels always refresh.
        restoreFromPrevious(isRestored);

        // If nothing was retained, the restore flag is cleared so cache and web loading still run.
        if (routeAdapter == null) isRestored = false;

        loadSavedRoute(isRestored);

        loadRouteData(isRestored);

        updateTitle();

        updateDirectionLabels();

    }
}
