/*
 * Shows search results as a list, either as a flat list of NDB_RESULT or as named groups held in a
 * LinkedHashMap, and routes a tap to the right follow-up screen. getBundle fills the fields from
 * the intent extras, setListener builds the rows through buildListItems, and onCreate sets the
 * title from titleName. A tap goes through openItem. A group with one member is handled at once,
 * and a bigger group opens a new instance of this screen listing just that group. A single result
 * goes through handleResult, which chooses a group search, POI info, address or intersection info,
 * or a choice dialog.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ListItem;
import com.tortafen.search.ListDbConverter;
import com.tortafen.search.SearchResult;
import com.tortafen.ui.info.BaseListActivity;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.info.UIInfoIntersection;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIInfoSearchByGroupId;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.POIListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * POI搜尋結果
 */
public class UiInfoPoiSearchList extends BaseListActivity {

    /**
     * Flat result list. It stays null when the screen is opened through createMapSearchIntent,
     * because that intent carries no "ndbResultArray" extra.
     */
    ArrayList<NDB_RESULT> results;
    boolean searchCrossroad;
    boolean searchIsPoi;
    /**
     * Set only when the map extra is present. It then takes priority over results, both when
     * building rows and when handling taps.
     */
    LinkedHashMap<String, ArrayList<NDB_RESULT>> resultMap;
    String searchCityTown;
    TextView hintView;
    String titleName;
    String highlightText;

    /**
     * Builds the list-mode intent. The results are resorted first (brands
     * by group size ahead of the rest), so the new screen shows them in that order. The extra keys here must match the
     * ones readArguments reads.
     */
    public static Intent createSearchIntent(Activity activity, String title,
                                            String highlight, ArrayList<NDB_RESULT> resultList, boolean isPoi, String cityTown) {

        ArrayList<NDB_RESULT> filtered = SearchResult.SearchListConverter.resortDataResults(resultList);

        Intent newIntent = new Intent(activity, UiInfoPoiSearchList.class);
        newIntent.putExtra("ndbResultArray", filtered);
        newIntent.putExtra("search_is_poi", isPoi);
        newIntent.putExtra("titleName", title);
        newIntent.putExtra("hightlight_text", highlight);
        newIntent.putExtra("search_city_town", cityTown);

        return newIntent;
    }

    /**
     * Map-mode intent. Unlike createSearchIntent, nothing is resorted here. readResultMap later
     * hands sortKeys together with the map to
     * SearchResult.convertBdResultMapToNdbResultLinkedListMap.
     */
    public static Intent createMapSearchIntent(Activity activity, String title,
           String highlight, String[] sortKeys, LinkedHashMap<String, ArrayList<NDB_RESULT>> map, boolean isPoi, String cityTown) {

        Intent newIntent = new Intent(activity, UiInfoPoiSearchList.class);
        newIntent.putExtra("ndbResultLinkedMapArray", map);
        newIntent.putExtra("linkedKeySortArray", sortKeys);
        newIntent.putExtra("search_is_poi", isPoi);
        newIntent.putExtra("titleName", title);
        newIntent.putExtra("hightlight_text", highlight);
        newIntent.putExtra("search_city_town", cityTown);

        return newIntent;
    }

    @Override
    public void findViews() {
        super.findViews();
        listView = (ListView) findViewById(R.id.listView);
        hintView = (TextView) findViewById(R.id.textView_hint);
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // Without a bundle, both sources stay null and both flags stay false, so the list shows
        // only the empty hint.
        if (bundle == null) return;
        searchCityTown = bundle.getString("search_city_town");
        titleName = bundle.getString("titleName");
        highlightText = bundle.getString("hightlight_text");
        searchIsPoi = bundle.getBoolean("search_is_poi");
        results = bundle.getParcelableArrayList("ndbResultArray");
        resultMap = readResultMap(bundle);
        // Absent unless the sender added it; openResultGroup adds it when it passes a crossroad
        // group on to a child screen.
        searchCrossroad = bundle.getBoolean("search_crossroad");
    }

    @Override
    public void setListener() {

        ArrayList<ListItem> items = buildListItems();

        POIListAdapter adapter = new POIListAdapter(this, items, highlightText);
        listView.setAdapter(adapter);
        // hintView takes the list's place whenever the adapter has no rows.
        listView.setEmptyView(hintView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position is used directly as an index into results, or into the map's key
                // order, so rows must match one to one.
                openItem(position);
            }
        });
    }

    /**
     * Returns null when there is no map extra, which makes hasResultMap false and puts the screen
     * in flat-list mode.
     */
    LinkedHashMap<String, ArrayList<NDB_RESULT>> readResultMap(Bundle bundle) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> map = null;

        Map linkedHashMap = (Map) bundle.getSerializable("ndbResultLinkedMapArray");

        if (linkedHashMap != null) {
            map = new LinkedHashMap<>();
            String[] nameSort = bundle.getStringArray("linkedKeySortArray");
            map = SearchResult.convertBdResultMapToNdbResultLinkedListMap(nameSort, linkedHashMap);
        }

        return map;
    }

    /**
     * Picks one of four converters: crossroad or not, crossed with map or flat list. The flat
     * converters get the range 0 to size, so for 5 results all 5 become rows. With neither source,
     * an empty list is returned.
     */
    ArrayList<ListItem> buildListItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        if (searchCrossroad) {
            if (hasResultMap()) {
                items = ListDbConverter.NdbResultsToListItems.convertCorssRoad(resultMap, highlightText,
                        R.drawable.poi_cat_folder);
            } else if (results != null) {
                int count = results.size();
                items = ListDbConverter.NdbResultsToListItems.convertCrossRoadToListItemArray(results, 0, count, highlightText);
            }
        } else
            if (hasResultMap()) {
            items = ListDbConverter.NdbResultsToListItems.convert(resultMap,
                    highlightText, searchIsPoi, R.drawable.poi_cat_folder);
        } else if (results != null) {
            int count = results.size();
            items = ListDbConverter.NdbResultsToListItems.convertToListItemArray(results, 0, count, searchIsPoi, highlightText);
        }

        return items;
    }

    boolean hasResultMap() {
        return resultMap != null;
    }

    void openItem(int position) {
        if (hasResultMap()) {
            openResultGroup(position);
        } else if (results != null) {
            NDB_RESULT result = results.get(position);
            openResult(result);
        }
    }

    /**
     * The key is found by walking the key set to the tapped index. For example, a group of one
     * result goes straight to handleResult, with the key as title. A group of three opens this
     * screen again, resorted and in flat mode, listing those three. An
     * ArrayIndexOutOfBoundsException is only printed and nothing opens.
     */
    void openResultGroup(int position) {
        try {
            Set<String> keys = resultMap.keySet();
            String key = SearchResult.LinkedHashMapHelper.getGroupNameByIndex(keys, position);
            ArrayList<NDB_RESULT> group = resultMap.get(key);
            boolean singleItem = (group.size() == 1);
            if (singleItem) {
                handleResult(group.get(0), key);
            } else {
                Intent newIntent = createSearchIntent(this,
                        key, highlightText, group, searchIsPoi, searchCityTown);
                if (searchCrossroad) {
                    newIntent.putExtra("search_crossroad", true);
                }
                startActivity(newIntent);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    void openResult(NDB_RESULT result) {
        handleResult(result, titleName);
    }

    /**
     * The checks run in a fixed order. A result with group_count above 0 always opens the group
     * search first, even in POI mode. Only after that does searchIsPoi choose POI info over the
     * address branches.
     */
    void handleResult(final NDB_RESULT result, String title) {

        int groupCount = result.group_count;
        boolean hasChildCount = groupCount > 0;
        if (hasChildCount) {

            String displayName = result.name1;
            int groupIndex = result.group_idx;
            int childCount = result.group_count;

            startActivity(UIInfoSearchByGroupId.newIntent(this, displayName, groupIndex, childCount, title));

        } else if (searchIsPoi) {
            // Launch info activity
            Intent poiIntent = BaseNaviActivity.IntentAgent.getIntentByResultAndType
                    (this, UIInfoPOIInfo.class, result);

            startActivity(poiIntent);

        } else {
            // A numeric title counts only for non-fuzzy results. Crossroad mode alone is also
            // enough to open the info screen directly.
            boolean isFuzzyResult = (result.fuzzy_mode == 1);
            boolean isPositionInputResult = !isFuzzyResult && UiInfoPoiSearch.isNumeric(title);
            boolean isCrossroadResult = searchCrossroad;
            boolean shouldTreatAsAddressInfo = isFuzzyResult || isPositionInputResult || isCrossroadResult;

            if (shouldTreatAsAddressInfo) {
                // A fuzzy result shows the dialog and then still starts the info screen. For
                // example, a fuzzy crossroad result both shows the dialog and opens
                // UIInfoIntersection.
                if (isFuzzyResult) {
                    gaClickEvent("fuzzy result", "fuzzy search result");
                    showFuzzySearchDialog(result);
                }
                if (searchCrossroad) {
                    UIInfoIntersection.startIntersectionInfo(this, result);
                } else {
                    UiInfoPoiSearch.startAddressInfo(this, result);
                }
            } else {
                showAddressDialog(result);
            }
        }
    }

    void showAddressDialog(final NDB_RESULT result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(String.format("查詢  %s", result.name1));
        builder.setItems(R.array.address_lane_number_item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens address info and index 1 opens the lane search, following the
                // order of R.array.address_lane_number_item. Any other index does nothing.
                switch (which) {
                    case 0:
                        UiInfoPoiSearch.startAddressInfo(UiInfoPoiSearchList.this, result);
                        break;

                    case 1:
                        UiInfoPoiSearch.startAddressLaneSearch(UiInfoPoiSearchList.this, result);
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on getBundle having already filled titleName.
        setTitle(titleName);

        showEmptyResultDialog();
    }

    /**
     * Shows a message dialog only when the list is empty, a title exists, and debug mode is on.
     */
    void showEmptyResultDialog() {
        // Builds the rows again instead of reading them from the adapter that setListener set up.
        List<ListItem> listItems = buildListItems();
        boolean emptyResult = (listItems == null || listItems.size() == 0);
        boolean hasTitle = (titleName != null && titleName.length() > 0);
        // Only reported when the search found nothing
        boolean enableLog = emptyResult && hasTitle && DebugHelper.checkOpen();
        if (!enableLog) {
            return;
        }

        // The city/town text is put directly in front of the title, with no separator.
        final String both = searchCityTown + titleName;
        Utility.setDialog(this, both);
    }

    /**
     * The text is city/town + name1 + name2.
     */
    void showFuzzySearchDialog(NDB_RESULT result) {
        // As with the empty-result dialog, the fuzzy dialog text is a plain concatenation with no
        // separators.
        String suffix = result.name1 + result.name2;
        String both = searchCityTown + suffix;
        Utility.setDialog(this, both);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_poi_search_list;
    }
}
