/*
 * Shows the sections of one road route as a list. The list is first filled from locally cached
 * route data, or from default sections, and is then replaced by data fetched in the background for
 * routeListId. onCreate drives loadData, which either copies state from a retained previous
 * instance or reads the cache and starts the fetch, then sets the title and direction labels.
 * Fetched data becomes routeData and is written back to the cache under the same route id. It also
 * decides which row is highlighted and where the list scrolls: the section nearest the last known
 * location, or sectionId. Clicking another road in a row swaps the route fields and reruns the
 * same load path, while the options menu cycles the adapter's direction.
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
import com.tortafen.model.webdata.response.kmpt.KmptNodeByRouteIdResult;
import com.tortafen.model.webdata.response.kmpt.KmptOtherRoadInfo;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;
import com.tortafen.model.webdata.response.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.widget.ListContainer;
import com.tortafen.web.CameraWebApi;
import com.tortafen.widget.RouteListAdapter;

import routes.RouteSection;
import routes.RouteSectionData;
import routes.RouteSectionParser;
import utils.Analytics2;
import utils.LocationUtil;
import utils.NetworkUtil;
import utils.SettingsUtil;

import java.util.ArrayList;

public class UiKmptUrbanRoadRouteList extends BaseActivity {

    KmptRoad selectedRoad;
    /**
     * Route id used both as the key for cached raw data and as the fetch request; async results
     * for any other id are dropped.
     */
    int routeListId;
    RouteListAdapter routeAdapter;
    /**
     * Parsed result of the last successful fetch or of the retained instance; null before that and
     * after switching roads, so nearest-index lookups fall back to 0.
     */
    RouteSectionData routeData;
    /**
     * Section to scroll to after a fetch instead of the nearest one; null means scroll to the
     * nearest.
     */
    String sectionId;
    /**
     * Wraps both the vertical and horizontal list views; adapter and selection calls go through
     * it.
     */
    ListContainer listHolder;
    TextView positiveWayText, reverseWayText;
    Button currentButton;
    Button refreshButton;

    final String logTag = "UiKmptUrbanRodeRouteList";

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_list;
    }

    @Override
    public Object getHost() {
        return this;
    }

    @Override
    public void initViews() {
        super.initViews();
        listHolder = new ListContainer();
        listHolder.addView(findViewById(R.id.listView));
        listHolder.addView(findViewById(R.id.horizontal_listView));

        positiveWayText = (TextView) findViewById(R.id.text_route_direction_positive);
        reverseWayText = (TextView) findViewById(R.id.text_route_direction_reverse);
        currentButton = (Button) findViewById(R.id.btnCurrent);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
    }

    @Override
    protected void restoreState(Bundle bundle) {

        if (bundle == null) {
            return;
        }

        // Keys match the extras written by createIntent; kmptSelectedSectionId is not set there,
        // so sectionId stays null unless the bundle carries it.
        routeListId = bundle.getInt("kmptRouteListId");
        selectedRoad = (KmptRoad) bundle.getParcelable("kmptSelectedRoad");

        sectionId = bundle.getString("kmptSelectedSectionId", null);
    }

    @Override
    public void setListeners() {
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights and scrolls to the section nearest the device; with no fetched data
                // or no location both use index 0.
                int index = getNearestRouteIndex();
                updateSelectedIndex(index);
                selectListItem(index);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNoNetwork()) {
                    return;
                }
                // Passing false forces a real request even if the activity was restored from a
                // previous instance.
                fetchRouteDetails(false);
            }
        });
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_kmpt_list);
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    RouteListAdapter.RouteClickListener itemListener = new RouteListAdapter.RouteClickListener() {
        @Override
        public void onCameraClick(int position) {

            if (hasNoNetwork()) {
                return;
            }

            Intent intent = UiKmptCameraViewer.createIntentWithType(UiKmptUrbanRoadRouteList.this, position, 1);
            startActivity(intent);
        }

        @Override
        public void onOtherRoadClick(KmptOtherRoadInfo roadInfo) {
            if (hasNoNetwork()) {
                return;
            }
            String name = null;
            String roadNum = null;
            try {
                name = roadInfo.getRoadName();
                roadNum = roadInfo.getRoadNum();
                Analytics2.log(logTag, "showCameraButton name:" + name);
                Analytics2.log(logTag, "showCameraButton roadNum:" + roadNum);

                // Switches this activity to the clicked road in place. The route id changes first,
                // so a fetch still running for the old id is ignored in onPostExecute. The list is
                // emptied and scrolled to the top, and routeData is cleared so the current button
                // uses index 0 until the new fetch finishes.
                routeListId = roadInfo.getRoadId();
                selectedRoad = new KmptRoad(name, roadNum, routeListId);
                sectionId = roadInfo.getSectionId();
                routeAdapter.clearData();
                listHolder.setSelection(0);
                routeData = null;
                reloadData();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The adapter calls isFavoriteMode() on each check, so it sees the current mode rather than a
     * snapshot.
     */
    private RouteListAdapter.FavoriteChecker createSelectionChecker() {
        return new RouteListAdapter.FavoriteChecker() {
            @Override
            public boolean isChecked() {
                return isFavoriteMode();
            }
        };
    }

    public void showRequestError() {
        NetworkUtil.showToast(this, R.string.web_request_fail);
    }

    /**
     * Shows the toast itself, so callers only need to return when this is true.
     */
    public boolean hasNoNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            NetworkUtil.showToast(this, R.string.error_download_favorite);
            return true;
        }
        return false;
    }

    private void selectListItem(int index) {
        listHolder.setSelection(index);
    }

    /**
     * Only sets the adapter's highlighted row and redraws; scrolling is done separately by
     * selectListItem.
     */
    private void updateSelectedIndex(int index) {

        if (listHolder == null) {
            return;
        }

        RouteListAdapter adaptor = (RouteListAdapter) listHolder.getAdapter();
        adaptor.setCurrentIndex(index);
        adaptor.notifyDataSetChanged();
    }

    /**
     * Returns 0 when there is no fetched data or no last known location; otherwise
     * RouteSectionData picks the index from latitude and longitude.
     */
    private int getNearestRouteIndex() {

        if (routeData == null) {
            return 0;
        }

        Location location = LocationUtil.getLastKnownLocation(this);
        if (location == null) {
            return 0;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return routeData.findNearestIndex(lat, lng);
    }

    /**
     * Returns the raw data stored by saveRawData for the current route id, or null if none;
     * loadRouteSections parses it as the offline list.
     */
    String getSavedSectionId() {
        return SettingsUtil.KmptCacheStore.getRouteData(this, routeListId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring needs both a saved state and a retained previous host; with only one of them
        // the activity reloads from cache and network.
        boolean restoreLastState = (savedInstanceState != null) && getRetainedHost() != null;

        setOptionMenuId(ActionBarMenu.ACTION_KMPT_TWO_WAY);

        loadData(restoreLastState);

        setupActionBar();
    }

    /**
     * Exactly one of the first two steps binds the list, depending on restore, so rows appear
     * before the fetch returns; title and labels read selectedRoad and routeListId as set by then.
     */
    void loadData(boolean restore) {
        restoreFromLastInstance(restore);
        loadRouteSections(restore);
        fetchRouteDetails(restore);
        updateTitle();
        refreshDirectionLabels();
    }

    private void loadRouteSections(boolean restore) {

        if (restore) {
            return;
        }

        String savedId = getSavedSectionId();
        ArrayList<RouteSection> routeSections;

        // No cached data for this id falls back to the parser's default sections.
        if (savedId == null) {
            routeSections = RouteSectionParser.getDefaultSections();
        } else {
            routeSections = RouteSectionParser.parse(savedId).getSections();
        }

        bindRouteList(routeSections);  // populate List at start
    }

    private void fetchRouteDetails(boolean restore) {

        if (restore) {
            return;
        }

        // The progress indicator is turned on before the request and turned off only by a task
        // whose id still matches.
        new AsyncTask<Object, Object, KmptRoadByRoudIdMainResult>() {

            // Captured at start so the result can be recognised as stale after a road switch.
            final int requestedId = routeListId;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }

            private void selectInitialItem(int index) {
                // Example: with sectionId null and the nearest section at index 3, the list
                // scrolls to 3; with sectionId set it scrolls to that section's index while the
                // highlight stays on 3.
                if (sectionId == null) {
                    selectListItem(index);
                } else {
                    int savedIndex = routeData.indexOfSection(sectionId);
                    selectListItem(savedIndex);
                }
            }

            @Override
            protected KmptRoadByRoudIdMainResult doInBackground(Object... params) {

                // With routeListId -1 no request is made, and the null result ends in the request
                // error toast.
                if (routeListId == -1) {
                    return null;
                }

                KmptRoadId request = new KmptRoadId(requestedId);
                KmptRoadByRoudIdMainResult result = CameraWebApi.KmptWebApi.getRoadByRoadId(getApplicationContext(), request);
                // Both direction lists must be present; a result missing either is treated as a
                // failure.
                if (result != null && result.getPositiveRouteList() != null && result.getReverseRouteList() != null) {
                    Analytics2.log(logTag, "01.getPositiveRouteList:" + result.getPositiveRouteList().size());
                    Analytics2.log(logTag, "02.getReverseRouteList:" + result.getReverseRouteList().size());
                    if (!result.getPositiveRouteList().isEmpty()) {
                        Analytics2.log(logTag, "01.getPositiveRouteList:" + ((KmptNodeByRouteIdResult) result.getPositiveRouteList().get(0)).getNodeName());
                    }
                    if (!result.getReverseRouteList().isEmpty()) {
                        Analytics2.log(logTag, "02.getReverseRouteList:" + ((KmptNodeByRouteIdResult) result.getReverseRouteList().get(0)).getNodeName());
                    }
                    return result;
                }

                return null;
            }

            @Override
            protected void onPostExecute(KmptRoadByRoudIdMainResult result) {
                super.onPostExecute(result);
                // A newer request or road switch changed the id, so this result is dropped and
                // progress handling is left to the newer task.
                if (requestedId != routeListId) {
                    return;
                }
                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                if (result == null) {
                    showRequestError();
                    return;
                }

                routeData = new RouteSectionData(result);
                // Caching the raw response lets the next load for this id show the list before the
                // network answers.
                saveRawData(result.getRawWebData());

                bindRouteList(routeData.getSections());

                int nearestIdx = getNearestRouteIndex();
                // The highlight always follows the nearest section, while scrolling may follow
                // sectionId instead.
                updateSelectedIndex(nearestIdx);
                selectInitialItem(nearestIdx);
            }

        }.execute();
    }

    void bindRouteList(ArrayList<RouteSection> routeList) {

        // The adapter is created once and then updated in place, so listHolder.getAdapter() keeps
        // returning the instance used by the selection and menu code.
        if (routeAdapter == null) {
            routeAdapter = new RouteListAdapter(this, selectedRoad, routeList, createSelectionChecker(), itemListener);
            listHolder.setAdapter(routeAdapter);
        } else {
            routeAdapter.setRoad(selectedRoad);
            routeAdapter.setItems(routeList);
            routeAdapter.notifyDataSetChanged();
        }
    }

    private void saveRawData(String alarmData) {
        SettingsUtil.KmptCacheStore.saveRouteData(this, routeListId, alarmData);
    }

    private void updateTitle() {

        if (selectedRoad == null) {
            return;
        }

        setTitle(selectedRoad.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each press advances the direction one step: two-way to positive, positive to reverse,
        // reverse back to two-way. The menu id records the new state, and isPositiveRoute()
        // chooses between the plain and the 2-suffixed positive and reverse ids.
        super.onOptionsItemSelected(item);

        RouteListAdapter adapter = (RouteListAdapter) listHolder.getAdapter();

        switch (item.getItemId()) {

            case ActionBarMenu.ACTION_KMPT_TWO_WAY:
                adapter.setDirection(RouteListAdapter.RouteDirection.POSITIVE);
                if (isPositiveRoute()) {
                    setOptionMenuId(ActionBarMenu.ACTION_KMPT_POSITIVE_WAY);
                } else {
                    setOptionMenuId(ActionBarMenu.ACTION_KMPT_POSITIVE_WAY2);
                }

                break;
            case ActionBarMenu.ACTION_KMPT_POSITIVE_WAY:
            case ActionBarMenu.ACTION_KMPT_POSITIVE_WAY2:
                adapter.setDirection(RouteListAdapter.RouteDirection.REVERSE);
                if (isPositiveRoute()) {
                    setOptionMenuId(ActionBarMenu.ACTION_KMPT_REVERSE_WAY);
                } else {
                    setOptionMenuId(ActionBarMenu.ACTION_KMPT_REVERSE_WAY2);
                }

                break;
            case ActionBarMenu.ACTION_KMPT_REVERSE_WAY:
            case ActionBarMenu.ACTION_KMPT_REVERSE_WAY2:
                adapter.setDirection(RouteListAdapter.RouteDirection.TWO_WAY);
                setOptionMenuId(ActionBarMenu.ACTION_KMPT_TWO_WAY);
                break;
        }

        // Redraws rows for the new direction and rebuilds the menu so it shows the new state; the
        // press is always reported as handled.
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();

        return true;
    }

    /**
     * Parses the cached road list on every call and looks up the current route id in it. The
     * result chooses between the two sets of direction labels and menu ids.
     */
    private boolean isPositiveRoute() {
        String routeListData = SettingsUtil.KmptCacheStore.getRoadListData(this);
        GetKmptRoadResult kmptListResult = new GetKmptRoadResult(routeListData);
        return GetKmptRoadResult.findTopDownOrLeftRightByRoadId(kmptListResult.getKmptRouteList(), routeListId);

    }

    private void refreshDirectionLabels() {
        setDirectionLabels(isPositiveRoute());
    }

    /**
     * true selects the first pair of direction strings, false the 2 variants.
     */
    void setDirectionLabels(boolean isInKmptList) {
        if (isInKmptList) {
            positiveWayText.setText(R.string.acton_bar_item_kmpt_positive_way);
            reverseWayText.setText(R.string.acton_bar_item_kmpt_reverse_way);
        } else {
            positiveWayText.setText(R.string.acton_bar_item_kmpt_positive_way2);
            reverseWayText.setText(R.string.acton_bar_item_kmpt_reverse_way2);
        }
    }

    public void restoreFromLastInstance(boolean restoreLastState) {

        if (!restoreLastState) {
            return;
        }

        // Only reached when savedInstanceState was non-null and a retained host exists; it assumes
        // the retained host is an instance of this class whose adapter was already set up.
        UiKmptUrbanRoadRouteList lastState = (UiKmptUrbanRoadRouteList) getRetainedHost();
        // Reuses the previous instance's section list and parsed data, so this path needs no cache
        // read or fetch.
        ArrayList<RouteSection> data = lastState.routeAdapter.getItems();
        selectedRoad = lastState.selectedRoad;
        routeListId = lastState.routeListId;
        routeData = lastState.routeData;
        bindRouteList(data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Extras written here are read back under the same keys by restoreState.
     */
    public static Intent createIntent(Context context, KmptRoad kmptRoad, int routeListId) {
        Intent intent = new Intent(context, UiKmptUrbanRoadRouteList.class);

        intent.putExtra("kmptSelectedRoad", kmptRoad);
        intent.putExtra("kmptRouteListId", routeListId);

        return intent;
    }

    /**
     * Runs the full non-restore path, re-reading the cache and fetching again for the current
     * routeListId.
     */
    void reloadData() {
        loadData(false);
    }
}
