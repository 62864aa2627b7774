/*
 * Shows the remaining route as a turn-by-turn list and opens a map page for a tapped row. On
 * create, loadRouteItems copies the stored route items from the engine's current position onward
 * and interleaves city-event rows through mergeRouteItems. setupAdapter then binds the result to
 * the list. A road id passed in the extras picks the row to scroll to; pendingSelection carries
 * that position from loadRouteItems to setupAdapter.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.RouteItem;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;

import com.tortafen.navi.PathManager;
import com.tortafen.utility.adapter.RouteListAdapter;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

public class RouteListActivity extends BaseActivity {

    /**
     * Road id from the select_road_id extra, with 0 meaning none; it is cleared at the first
     * matching item, so only one row is picked.
     */
    private int selectRoadId = 0;

    ListView listView = null;
    ArrayList<RouteItem> routeItems = null;
    RouteListAdapter adapter;

    // 回到路線清單時要停留的位置，0 表示不需要
    private int pendingSelection =
            0;

    /**
     * Rebuilds dst from src so that each item carrying a city event is preceded by an event row.
     * For src [A, B with event e], dst becomes [A, e-row, B]. A null dst leaves everything
     * unchanged.
     */
    public static void mergeRouteItems(final ArrayList<RouteItem> dst, final ArrayList<RouteItem> src) {
        if (dst == null) {
            return;
        }

        dst.clear();
        for (int i = 0; i < src.size(); i++) {
            RouteItem rItem = src.get(i);

            if (i == 0) {
                appendTmcDataIfExist(dst, rItem);
            }

            dst.add(rItem);

            int nextIdx = i + 1;
            if (nextIdx < src.size()) {
                rItem = src.get(nextIdx);
                appendTmcDataIfExist(dst, rItem);
            }
        }
    }

    /** Puts a row for the city event on the item's road, if it has one, before the item. */
    private static void appendTmcDataIfExist(ArrayList<RouteItem> dst, RouteItem item) {
        if (item.getCityEvent() != null) {
            dst.add(RouteItem.createByCityEvent(item.getCityEvent()));
        }
    }

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, RouteListActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_route_list;
    }

    @Override
    public void findViews() {
        listView = (ListView) this.findViewById(R.id.listViewTbt);
    }

    @Override
    protected void getBundle(Bundle aExtras) {
        if (aExtras == null) {
            return;
        }
        selectRoadId = aExtras.getInt("select_road_id", 0);
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 進入第二頁 UIRouteListMapActivity
                RouteItem pHead = routeItems.get(position);
                // A row counts as a path when it is the last row.
                Boolean isPath = position == routeItems.size() - 1;

                TextView vDist = (TextView) view.findViewById(R.id.tbtTextDistance);
                // The distance text is taken from the tapped cell as displayed and passed on to
                // the map page.
                String keyDist = vDist.getText().toString();

                Intent intent = UIRouteListMapActivity.createIntent(RouteListActivity.this, pHead, mCallingActivity, isPath, keyDist);
                startActivityForResult(intent, 999);
            }
        });
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_routing_list);
    }

    // -------------------------------------------------------------------------------------------

    void loadRouteItems() {
        ArrayList<RouteItem> readyItems = new ArrayList<RouteItem>();

        ArrayList<RouteItem> routeDatas = PathManager.getStorageRouteList();
        try {
            synchronized (routeDatas) {
                RG_GUIDE_INFO vCurGuideInfo = new RG_GUIDE_INFO();
                int curPartIdx = EngineApi.RG_GetCurrentPart();
                // Only when the engine reports a current part with guide info is anything copied;
                // otherwise readyItems stays empty and the merge clears routeItems.
                if (curPartIdx >= 0 && EngineApi.RG_GetGuideInfo(curPartIdx, vCurGuideInfo, false, true)) {
                    int srchIdx = -1;

                    if (routeDatas.size() == 0) {
                        return;
                    }

                    // Binary Search
                    int minIdx = 0, maxIdx = routeDatas.size() - 1;
                    while (minIdx <= maxIdx) {
                        int curIdx = (minIdx + maxIdx) / 2;
                        RouteItem curItem = routeDatas.get(curIdx);
                        if (curItem.part_idx == vCurGuideInfo.targIdx) {
                            srchIdx = curIdx;
                            // From the match, step back over earlier items whose part_idx does not
                            // exceed the current part, so the copy starts at the first of them.
                            while (srchIdx - 1 >= 0 && routeDatas.get(srchIdx - 1).part_idx <= curPartIdx) {
                                srchIdx--;
                            }
                            break;
                        } else if (curItem.part_idx > vCurGuideInfo.targIdx) {
                            minIdx = curIdx + 1;
                        } else {
                            maxIdx = curIdx - 1;
                        }
                    }

                    if (srchIdx >= 0) {
                        for (; srchIdx < routeDatas.size(); srchIdx++) {
                            RouteItem vRouteItem = routeDatas.get(srchIdx);

                            if (selectRoadId != 0) {
                                if (vRouteItem.getRoadId() == selectRoadId) {
                                    // Stored 1-based so that 0 keeps meaning no selection; the
                                    // item is added next, at index readyItems.size().
                                    pendingSelection = readyItems.size() + 1;
                                    selectRoadId = 0;
                                }
                            }

                            readyItems.add(vRouteItem);
                        }

                    }
                }
            }
            if (routeItems == null) {
                routeItems = new ArrayList<RouteItem>();
            }
            mergeRouteItems(routeItems, readyItems);
            if (pendingSelection != 0) {
                // Remap to the item's place in the merged list, which event rows shift. With
                // readyItems [A, B], B selected (2) and merged [A, e-row, B], this gives 3.
                pendingSelection = routeItems.indexOf(readyItems.get(pendingSelection - 1)) + 1;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    void setupAdapter() {
        if (routeItems == null) {
            routeItems = new ArrayList<RouteItem>();
        }
        adapter = new RouteListAdapter(this, routeItems, R.layout.routing_path_cell);
        listView.setAdapter(adapter);
        listView.requestLayout();
        adapter.notifyDataSetInvalidated();
        // Scroll to the preselected row converted back to 0-based, then clear it so it is applied
        // once.
        if (pendingSelection != 0) {
            listView.setSelection(pendingSelection - 1);
            pendingSelection = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the map page opened by a row tap leads on to the main map
        // view.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            startActivity(MapViewActivity.createIntentNoStack(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupAdapter reads the routeItems and pendingSelection that loadRouteItems fills, so
        // loading must come first; both rely on selectRoadId and listView already being set.
        loadRouteItems();
        setupAdapter();
    }
}
