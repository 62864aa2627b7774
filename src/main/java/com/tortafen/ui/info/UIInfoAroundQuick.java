/*
 * Shows nearby-search shortcuts: three buttons whose label text is used as the search keyword, and
 * a grid of kinds read from the Near_Category file in the data folder. onCreate sets the column
 * count and then builds the grid, so categoryGrid must already be found by then. The grid depends
 * on the static KindManager, which is read once and then shared by every instance and by callers
 * of getKindManager. A grid tap opens the result screen for the tapped kind, or the all-kinds
 * screen for the appended "more" cell; both use the coordinates that createIntent stores and
 * getBundle reads back.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.tortafen.R;
import com.tortafen.model.GridViewItem;
import com.tortafen.ui.BaseActivity;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.CateogryAdapter;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.KindManager;
import com.tortafen.utility.gas.GasStationRealTimeManager;
import com.tortafen.utility.park.ParkingRealTimeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Quick "around" screen: three shortcut buttons plus a grid of kinds from the Near_Category file. Every
 * search it starts carries projectLat and projectLon unchanged.
 */
public class UIInfoAroundQuick extends BaseActivity {

    /**
     * isMoreItem compares grid names against this literal, while addMoreItem and isNotMore use the
     * grid_name_more string resource.
     */
    private final String moreText = "更多";

    /** The kinds of the Near_Category file; null until read, and while the file can't be read. */
    static KindManager mKindManager;

    /** Reads the Near_Category file of the data folder (BIG5) once. */
    public static void initKindManager(Activity activity) {
        // The early return means the file is read at most once per process after a successful
        // read; after a failed read mKindManager stays null, so the next call reads the file
        // again.
        if (mKindManager != null) return;
        // The file name is joined to the path without a separator, so the returned data path must
        // already end with one.
        File file = new File(DataDirectoryHelper.GetNaviKingDataPath() + "Near_Category");
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it lands in
            // the catch below.
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "BIG5");
            StringBuilder data = new StringBuilder();
            char[] buffer = new char[4096];
            // Copies the file in chunks of up to 4096 chars and stops when read returns -1 at end
            // of file.
            for (int n; (n = reader.read(buffer)) > 0; ) data.append(buffer, 0, n);
            reader.close();
            // Removes carriage returns so the parser sees the same lines whether the file uses
            // CRLF or LF endings.
            mKindManager = KindManager.createByFileContent(data.toString().replace("\r", ""));
        } catch (IOException e) {
            // The failure is only printed; setupGrid then finds a null manager and leaves the grid
            // without an adapter.
            e.printStackTrace();
        }
    }

    /**
     * Loads the kinds on first use; the result is null when the file could not be read.
     */
    public static KindManager getKindManager(Activity activity) {
        initKindManager(activity);
        return mKindManager;
    }

    /**
     * The extra keys must match the ones getBundle reads.
     */
    public static Intent createIntent(Activity activity, int projectLat, int projectLon) {
        Intent intent = new Intent(activity, UIInfoAroundQuick.class);
        intent.putExtra("mProjectLat", projectLat);
        intent.putExtra("mProjectLon", projectLon);
        return intent;
    }

    /**
     * Stay -1 when the intent carries no extras or lacks these keys.
     */
    int projectLat = -1;
    int projectLon = -1;
    Button fuelButton, toiletButton, parkingButton;
    GridView categoryGrid;

    private void addMoreItem(ArrayList<GridViewItem> items) {
        // Precondition: items must not be empty, or get(size - 1) throws
        // IndexOutOfBoundsException; the check keeps a second "more" cell from being added.
        GridViewItem lastItem = items.get(items.size() - 1);
        String lastItemName = lastItem.getIconName();
        if (isNotMore(lastItemName)) {
            GridViewItem moreItem = new GridViewItem(getMoreName(), R.drawable.icon_near_more);
            items.add(moreItem);
        }
    }

    private boolean isMoreItem(int position) {
        GridViewItem item = (GridViewItem) ((CateogryAdapter) categoryGrid.getAdapter()).getItem(position);
        String tag = item.getIconName();
        return (tag.equals(moreText)) ? true : false;
    }

    private void setGridColumns() {
        // A smallest width of 600dp or more sets 3 columns; for example, a 360dp phone gets 4.
        boolean isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        int addedColumns = (isTablet) ? 3 : 4;
        categoryGrid.setNumColumns(addedColumns);
    }

    @Override
    public void findViews() {
        super.findViews();

        fuelButton = (Button) findViewById(R.id.button_around_fuel);
        toiletButton = (Button) findViewById(R.id.button_around_toilet);
        parkingButton = (Button) findViewById(R.id.button_around_parking);

        categoryGrid = (GridView) findViewById(R.id.group_gridview_category);
    }

    @Override
    public void getBundle(Bundle extras) {

        if (extras == null) return;

        projectLat = extras.getInt("mProjectLat", -1);
        projectLon = extras.getInt("mProjectLon", -1);
    }

    @Override
    public void setListener() {

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View clickedView, int position, long id) {
                // With 8 kinds, positions 0 to 7 open their kind, and the appended cell at
                // position 8 gives 9 > 8, so it opens the full list. With no manager, every
                // position counts as out of range.
                int availablePosition = mKindManager == null ? 0 : mKindManager.getKind1List().size();
                // Positions beyond the kind list belong to the appended "more" item
                boolean isOutOfIndex = position + 1 > availablePosition;
                if (isMoreItem(position) || isOutOfIndex) {
                    openMoreAll();
                } else {
                    openCategory(position);
                }
            }

        });

        // For all three buttons, the label text is both the analytics label and the search
        // keyword, so changing the text changes the search.
        fuelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaClickEvent(getString(R.string.ga_category_around), fuelButton.getText().toString());
                String keyword = fuelButton.getText().toString();
                Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(UIInfoAroundQuick.this, keyword, projectLat, projectLon);
                startActivity(intent);
            }

        });

        toiletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaClickEvent(getString(R.string.ga_category_around), toiletButton.getText().toString());
                String keyword = toiletButton.getText().toString();
                Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(UIInfoAroundQuick.this, keyword, projectLat, projectLon);
                startActivity(intent);
            }

        });

        parkingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gaClickEvent(getString(R.string.ga_category_around), parkingButton.getText().toString());
                String keyword = parkingButton.getText().toString();
                Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(UIInfoAroundQuick.this, keyword, projectLat, projectLon);
                startActivity(intent);
            }
        });
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_event_around_page);
    }

    public String getMoreName() {
        return getString(R.string.grid_name_more);
    }

    /**
     * If the adapter is not a CateogryAdapter, the cast fails, the exception is only printed, and
     * no screen opens.
     */
    void openCategory(int position) {
        try {
            CateogryAdapter adapter = (CateogryAdapter) categoryGrid.getAdapter();
            // The adapter maps the grid position to the kind name, which becomes both the
            // analytics label and the search keyword.
            String name = adapter.getIconNameByIndex(position);
            gaClickEvent(getString(R.string.ga_category_around), name);

            // Both lookups are always evaluated
            boolean showAdButton = (ParkingRealTimeManager.getInstance().isShowParkingMap(this, name) | GasStationRealTimeManager.getInstance().isShowGasStationMap(this, name));
            // The flag from the parking and gas lookups tells the result screen whether to show
            // its extra button.
            Intent intent = UIInfoSearchKindResult.IntentAgent.getIntentByKind1NameQuickSelect(this, name, projectLat, projectLon, showAdButton);
            startActivity(intent);

        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    void openMoreAll() {
        // Logs the "more" tap, then opens the all-kinds screen with the same coordinates.
        gaClickEvent(getString(R.string.ga_category_around), R.string.ga211_action_around_click_more);
        startActivity(UIInfoAroundAll.createIntent(this, projectLat, projectLon));
    }


    boolean isNotMore(String tag) {
        return !(tag.equals(getMoreName()));
    }

    void setupGrid() {
        boolean shouldEnable = true;
        initKindManager(this);
        // Without kinds the grid keeps no adapter and shows nothing, so no grid clicks can arrive.
        if (mKindManager == null) return;
        ArrayList<GridViewItem> items = SearchEngine.GridConvert.convertKind1OfKindManagerToGridViewItem(mKindManager.getKind1List(), shouldEnable);
        addMoreItem(items);
        // The adapter is given both the grid and the items, including the appended "more" cell.
        CateogryAdapter adapter = new CateogryAdapter(this, categoryGrid, items);
        categoryGrid.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The column count is set before the adapter is attached.
        setGridColumns();
        setupGrid();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_around_quick;
    }
}
