/*
 * Shows the route nodes of one road as a list that can be filtered by direction, filled first from
 * a local cache and then from the server. initRoute drives loading. After recreation it restores
 * fields from the retained instance; otherwise it fills the list from the cache and starts a
 * background server fetch. The server reply rebuilds routeDataModel, refreshes the cache, and
 * selects and scrolls to the nearest node. Switching to another road from a list item resets the
 * road fields and runs initRoute again, and a road-id check drops replies for a road no longer
 * shown. The adapter is created once and reused, and the menu cycles its direction mode.
 */
package com.tortafen.ui.info;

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
import com.tortafen.model.webdata.request.KmptRoadId;
import com.tortafen.model.webdata.response.kmpt.GetKmptRoadResult;
import com.tortafen.model.webdata.response.kmpt.KmptOtherRoadInfo;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;
import com.tortafen.model.webdata.response.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.widget.MultiDirectionListView;
import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.kmpt.KmptMergeNode;
import com.tortafen.utility.kmpt.KmptNodeManager;
import com.tortafen.web.WebAgent;
import com.tortafen.widget.KmptRouteNodeAdapter;

import java.util.ArrayList;

public class UiKmptRouteList extends BaseActivity {

    TextView positiveWayText, reverseWayText;
    MultiDirectionListView routeListContainer;
    KmptRouteNodeAdapter routeAdapter;
    Button currentButton, refreshButton;
    /**
     * Road shown in the title and passed to the adapter; it is replaced when the user switches
     * roads.
     */
    KmptRoad selectedRoad;
    int roadId;
    /**
     * Section to scroll to after a server load; when null, the node nearest the device location is
     * used instead.
     */
    String sectionId;
    /**
     * Built from the latest server reply; it is null before one arrives and after a road switch,
     * and findNearestIndex then returns 0.
     */
    KmptNodeManager routeDataModel;
    /**
     * True while a server fetch is in flight; a recreated activity restarts the fetch when the
     * retained instance had this set.
     */
    boolean routeLoading;
    String TAG = "UiKmptRouteList";

    private void saveRawWebData(final String rawData) { KmptCacheStore.saveRouteData(this, roadId, rawData); }

    private void updateTitle() {
        if (selectedRoad == null)
            return;

        setTitle(selectedRoad.getName());
    }

    /**
     * Returns 0 when there is no route model or no last known location.
     */
    private int findNearestIndex() {
        if (routeDataModel == null)
            return 0;

        Location location = MyLocationManager.getLastKnowLocation(this);

        if (location == null)
            return 0;

        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();

        return routeDataModel.findClosestIndex(latitude, longitude);
    }

    public static Intent createIntent(Context context, KmptRoad selectedRoad, int roadId) {
        Intent intent = new Intent(context, UiKmptRouteList.class);
        intent.putExtra("kmptSelectedRoad", selectedRoad);
        intent.putExtra("kmptRouteListId", roadId);
        return intent;
    }

    /**
     * Parses the cached road list and looks up the current roadId in it. The answer picks the
     * direction label texts and which menu modes the filter steps through.
     */
    private boolean hasRoadInLocalList() {
        String rawData = KmptCacheStore.getRoadList(this);
        GetKmptRoadResult list = new GetKmptRoadResult(rawData);
        return GetKmptRoadResult.findTopDownOrLeftRightByRoadId(list.getKmptRouteList(), roadId);
    }

    /**
     * Fetches the road's nodes off the UI thread unless delayLoad is set. The progress indicator
     * shows in between, and a null or incomplete reply shows a failure toast.
     */
    private void loadRouteFromServer(boolean delayLoad) {

        if (delayLoad)
            return;

        new AsyncTask<Object, Object, KmptRoadByRoudIdMainResult>() {

            // Road captured when the task is created; it is compared with roadId on completion, so
            // a reply for a road the user has switched away from is discarded.
            final int requestRoadId = roadId;

            @Override
            protected KmptRoadByRoudIdMainResult doInBackground(Object... params) {
                // A roadId of -1 makes the fetch count as a failure, which shows the toast.
                if (roadId == -1)
                    return null;
                KmptRoadId request = new KmptRoadId(roadId);
                KmptRoadByRoudIdMainResult result = WebAgent.Kmpt.getKmptNodeByRoadId(getApplicationContext(), request);
                // A reply lacking either direction list also counts as a failure.
                if (result == null || result.getPositiveRouteList() == null || result.getReverseRouteList() == null)
                    return null;

                return result;
            }

            // Scrolls to the section given by the intent or a road switch when one is set,
            // otherwise to the nearest node.
            void scrollToRoadPosition(final int nearest) {
                if (sectionId != null) {
                    int position = routeDataModel.findClosestIndexBySectionId(sectionId);
                    scrollToPosition(position);
                }
                else
                    scrollToPosition(nearest);
            }


            @Override
            protected void onPostExecute(KmptRoadByRoudIdMainResult result) {
                super.onPostExecute(result);

                if (requestRoadId != roadId)
                    return;
                routeLoading = false;

                setProgressBarIndeterminate(false);
                setProgressBarIndeterminateVisibility(false);

                if (result == null) {
                    showRequestFailure();
                    return;
                }

                // The new model is built before the nearest-node lookup because findNearestIndex
                // reads routeDataModel.
                routeDataModel = new KmptNodeManager(result);
                saveRawWebData(result.getRawWebData());
                setRouteList(routeDataModel.getMergeNodeList());

                int nearest = findNearestIndex();
                updateAdapterSelection(nearest);
                scrollToRoadPosition(nearest);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                routeLoading = true;
                setProgressBarIndeterminate(true);
                setProgressBarIndeterminateVisibility(true);
            }
        }.execute();
    }



    /**
     * Lets the adapter ask for the activity's current orientation.
     */
    private KmptRouteNodeAdapter.IListViewDirection createFavoriteChecker() {
        return new KmptRouteNodeAdapter.IListViewDirection(){
            @Override
            public boolean isPortraitDirection() {
                return isPortrait();
            }
        };
    }


    private void scrollToPosition(final int nearest) {
        routeListContainer.setSelection(nearest);
    }

    /**
     * Marks nearest as the closest node in the adapter and redraws; the cast expects the container
     * to hold a KmptRouteNodeAdapter.
     */
    private void updateAdapterSelection(final int nearest) {

        if (routeListContainer == null)
            return;

        KmptRouteNodeAdapter adapter = (KmptRouteNodeAdapter) routeListContainer.getAdapter();
        adapter.setCloesetIndex(nearest);
        adapter.notifyDataSetChanged();
    }

    /**
     * Item callbacks from the adapter; both only show a toast when the network is down.
     */
    private KmptRouteNodeAdapter.KmptSwitchRouteClick routeItemListener = new KmptRouteNodeAdapter.KmptSwitchRouteClick() {
        @Override
        public void onCameraClick(int cameraNodeId) {
            if (ensureDownloaded())
                return;

            Intent intent = UiKmptCameraViewer.createIntent(UiKmptRouteList.this, cameraNodeId);
            startActivity(intent);
        }

        @Override
        public void onSwitchToOtherRoute(KmptOtherRoadInfo kmptOtherRoadInfo) {
            if (ensureDownloaded())
                return;
            try {
                String roadName = kmptOtherRoadInfo.getRoadName();
                String roadNum = kmptOtherRoadInfo.getRoadNum();
                // Takes the road id, road and section from the chosen entry, empties the list,
                // drops the old model and reloads as on a first start; any exception is logged,
                // and the switch stops where it failed.
                roadId = kmptOtherRoadInfo.getRoadId();
                selectedRoad = new KmptRoad(roadName, roadNum, roadId);
                sectionId = kmptOtherRoadInfo.getSectionId();
                routeAdapter.setMergeNodeList(new ArrayList<KmptMergeNode>());
                routeAdapter.notifyDataSetChanged();

                routeListContainer.setSelection(0);
                routeDataModel = null;
                reloadRoute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills the list from cached raw data for roadId, or from createEmptyMergeNodeList when
     * nothing is cached, so an adapter is in place before the server replies.
     */
    private void loadRouteFromCache(boolean delayLoad) {

        if (delayLoad)
            return;

        final String rawCache = loadRawCache();

        setRouteList(rawCache != null ? KmptNodeManager.createCacheRouteList(rawCache).getMergeNodeList() : KmptNodeManager.createEmptyMergeNodeList());
    }

    private void refreshWayLabels()
    {
        final boolean hasRoadInList = hasRoadInLocalList();
        setWayLabels(hasRoadInList);
    }


    @Override
    public void findViews() {
        super.findViews();

        // Both list views are registered with one wrapper, which the rest of the class uses as the
        // list.
        routeListContainer = new MultiDirectionListView();
        routeListContainer.putView(findViewById(R.id.listView));
        routeListContainer.putView(findViewById(R.id.horizontal_listView));
        positiveWayText = (TextView) findViewById(R.id.text_route_direction_positive);
        reverseWayText = (TextView) findViewById(R.id.text_route_direction_reverse);

        currentButton = (Button) findViewById(R.id.btnCurrent);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
    }


    @Override
    public void getBundle(Bundle extras) {

        if (extras == null)
            return;

        roadId = extras.getInt("kmptRouteListId");
        selectedRoad = extras.getParcelable("kmptSelectedRoad");
        // The section id is optional and createIntent never sets it, so it is null unless the
        // caller adds it.
        sectionId = extras.getString("kmptSelectedSectionId", null);
    }


    @Override
    public void setListener() {
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to the node nearest the device without reloading.
                int nearest = findNearestIndex();

                updateAdapterSelection(nearest);
                scrollToPosition(nearest);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureDownloaded())
                    return;

                loadRouteFromServer(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_route_list;
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_kmpt_list);
    }

    String loadRawCache() {
        return KmptCacheStore.getRouteData(this, roadId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state with a retained instance means the activity is being recreated; fields
        // then come from the retained instance.
        boolean delayLoad = savedInstanceState != null && getLastCustomNonConfigurationInstance() != null;
        // Starts the direction menu in the first mode of its cycle; onOptionsItemSelected moves it
        // on from here.
        setActionMenuMode(536870912);
        initRoute(savedInstanceState, delayLoad);
        stopAppendCallingActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        KmptRouteNodeAdapter adapter = (KmptRouteNodeAdapter) routeListContainer.getAdapter();

        // Without an adapter the tap is consumed with no change.
        if (adapter == null)
            return true;

        // each tap switches the direction filter: positive, then reverse, then both ways
        switch (item.getItemId()) {
            case 536870912:
                adapter.setRouteDisplayMode(KmptRouteNodeAdapter.RouteDisplayMode.POSITIVE);
                // The follow-up mode depends on hasRoadInLocalList, but both modes lead to the
                // same REVERSE step on the next tap.
                if (hasRoadInLocalList())
                {
                    setActionMenuMode(536870913);
                }
                else
                {
                    setActionMenuMode(536870915);
                }
                break;

            case 536870913:
            case 536870915:
                adapter.setRouteDisplayMode(KmptRouteNodeAdapter.RouteDisplayMode.REVERSE);
                if (hasRoadInLocalList()) {
                    setActionMenuMode(536870914);
                }
                else
                {
                    setActionMenuMode(536870916);
                }
                break;

            case 536870914:
            case 536870916:
                adapter.setRouteDisplayMode(KmptRouteNodeAdapter.RouteDisplayMode.TWO_WAY);
                // After two-way mode the cycle starts again at the first mode.
                setActionMenuMode(536870912);
                break;
        }

        adapter.notifyDataSetChanged();
        // Rebuilds the action bar menu so it reflects the new mode.
        invalidateOptionsMenu();

        return true;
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
     * The adapter is created on first use; after that only its road and node list are swapped, so
     * the list keeps one adapter across reloads and road switches.
     */
    void setRouteList(ArrayList<KmptMergeNode> list) {
        if (routeAdapter == null) {
            routeAdapter = new KmptRouteNodeAdapter(this, selectedRoad, list, createFavoriteChecker(), routeItemListener);
            routeListContainer.setAdapter(routeAdapter);
        }
        else
        {
            routeAdapter.updateKmptSelectedRoad(selectedRoad);
            routeAdapter.setMergeNodeList(list);
            routeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands this whole instance to the recreated activity, which copies its road, model, node
        // list and loading flag in restoreFields.
        return this;
    }

    public void showRequestFailure() {
        Utility.showToast(this, R.string.web_request_fail);
    }

    /**
     * Returns true, after showing a toast, when the network is not working, so callers abort on
     * true.
     */
    public boolean ensureDownloaded() {
        if (!Utility.isNetworkWorking(this))
        {
            Utility.showToast(this, R.string.error_download_favorite);
            return true;
        }
        return false;
    }

    /**
     * Runs only for a recreation with a retained instance. It copies state from that instance and
     * reuses the old adapter's node list. It restarts the server fetch if the old one was still
     * running, because that task reports back to the old instance.
     */
    public void restoreFields(Bundle savedInstanceState, boolean delayReload) {

        if (!delayReload)
            return;

        UiKmptRouteList activity = (UiKmptRouteList) getLastCustomNonConfigurationInstance();
        selectedRoad = activity.selectedRoad;
        roadId = activity.roadId;
        sectionId = activity.sectionId;
        routeDataModel = activity.routeDataModel;
        KmptRouteNodeAdapter adapter = activity.routeAdapter;

        if (adapter != null)
        {
            setRouteList(adapter.getMergeNodeList());
        }

        if (activity.routeLoading)
            loadRouteFromServer(false);

    }

    /**
     * Used by the road switch: a null state and no delay make restoreFields return at once, so
     * both loads run.
     */
    void reloadRoute() {
        initRoute(null,false);
    }

    /**
     * Fields are restored before loading, and the title and labels are set last from whatever road
     * fields restore or the switch left.
     */
    void initRoute(Bundle savedInstanceState, boolean delayLoad) {
        restoreFields(savedInstanceState, delayLoad);
        loadRouteFromCache(delayLoad);
        loadRouteFromServer(delayLoad);

        updateTitle();
        refreshWayLabels();
    }

    /**
     * Uses the alternative label pair when the road is missing from the cached road list.
     */
    void setWayLabels(boolean hasRoadInList) {
        if (hasRoadInList) {
            positiveWayText.setText(R.string.acton_bar_item_kmpt_positive_way);
            reverseWayText.setText(R.string.acton_bar_item_kmpt_reverse_way);
        }
        else
        {
            positiveWayText.setText(R.string.acton_bar_item_kmpt_positive_way2);
            reverseWayText.setText(R.string.acton_bar_item_kmpt_reverse_way2);
        }
    }



}
