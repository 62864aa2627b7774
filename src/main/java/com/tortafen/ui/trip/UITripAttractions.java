/*
 * Lets the user put attractions on each day of a trip plan and then save it. onCreate fills
 * dailyPlans, one list per day, from one of three sources chosen by sourceFrom. It then builds one
 * TabHost tab and one TabContent per day, and each TabContent gets planChangeListener so it can
 * refresh the action-bar Done item after a delete. Done saves the numbered attractions through
 * PlanStore and uploads them when the network works and the plan record exists, with
 * uploadCallback showing a progress dialog; the upload's success and failure and the offline
 * branch all end in openNextPage. An empty plan opens a give-up dialog instead, and Home removes
 * temporary plan data before finishing.
 */
package com.tortafen.ui.trip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ActionBarMenu;
import com.tortafen.utility.TripManager;
import com.tortafen.model.PlanDetails;
import com.tortafen.model.PlanMainData;
import com.tortafen.model.TripPoiDetail;
import com.tortafen.model.UploadPlanData;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.ui.info.UIInfoMainA5i;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the attraction lists of a plan, one tab per day. The tab with tag "i" shows the TabContent
 * at index i in tabs.
 */
public class UITripAttractions extends BaseActivity implements TabHost.TabContentFactory {
    TabHost tabHost;
    /**
     * Rebuilt by setupTabs; the position of a TabContent in this list must equal its tab's tag,
     * because createTabContent looks the content up by that tag.
     */
    ArrayList<TabContent> tabs;

    /**
     * Built by createChangeListener; its only action is to re-run updateMenuState.
     */
    UITripAttractions.RefreshMeunCallBack planChangeListener;

    // 0: 新建行程
    // 1: 已存在的行程
    // 2: 由暫存的行程內容取回
    int sourceFrom = 0;

    /**
     * When true, setupTabs opens the tab whose index the add button saved in SettingsManager
     * instead of tab 0.
     */
    boolean getPosFromTab = false;

    // {planId, planName, ""}
    String[] planParams = {"", "", ""};

    /**
     * Set only for an existing plan (sourceFrom 1) with a non-empty planParams[0].
     */
    String planId;
    /**
     * Outer index is the day (0-based) and inner index is the attraction's order in that day. Each
     * inner list is handed to that day's TabContent.
     */
    ArrayList<ArrayList<UploadPlanData>> dailyPlans;

    Button newAttractionButton;
    TextView addOneAtLeastText;

    /**
     * Index of the day tab that was selected when the add button was last pressed; it is clamped
     * to 0 or more.
     */
    int currentTab;

    /**
     * Created once by the upload callback's onStart and reused for later uploads.
     */
    ProgressDialog progressDialog;
    PlanUploadCallback uploadCallback;
    UploadPlanData uploadPlanData;

    /**
     * params is read as {planId, planName, ""} and from as a sourceFrom value. The extra keys
     * match the ones read in getBundle.
     */
    public static Intent createIntent(Context context, int from, String[] params) {
        Intent intent = new Intent(context, UITripAttractions.class);
        intent.putExtra("trip_plan_params", params);
        intent.putExtra("bundle_from", from);
        return intent;
    }

    /**
     * Order matters: setupTabs iterates dailyPlans, so loadPlanData must run before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshMenu();
        // This must run before setupTabs, because each TabContent gets planChangeListener when it
        // is built.
        createChangeListener();

        loadPlanData();
        setupTabs();

        // Created last because uploadCallback is only needed once savePlan runs.
        createUploadCallback();
    }

    /**
     * 依來源載入每日的景點資料 dailyPlans
     */

    void loadPlanData() {
        // 新建行程: 空的資料
        if ( sourceFrom == 0 ) {
            // A new plan starts with no days, which makes setupTabs add a single empty day tab.
            dailyPlans = new ArrayList<ArrayList<UploadPlanData>>();
        }
        // 已存在的行程: 讀取完整 poilist
        else if ( sourceFrom == 1 ) {
            if ( planParams != null && planParams.length > 0 && !planParams[0].equals("") ) {
                planId = planParams[0];

                // Loads the stored attractions grouped by day and converts them to the upload
                // model, keeping one inner list per day.
                ArrayList<ArrayList<TripPoiDetail>> poislist = TripManager.getAllOfDailyPois(this, planId);

                dailyPlans = new ArrayList<ArrayList<UploadPlanData>>();
                dailyPlans = PlanStore.PlanPoisMapper.toUploadPlanData(poislist);
            }

        } else if ( sourceFrom == 2 ){
            // Restores the plan detail JSON kept in SettingsManager for the plan being edited.
            String oldDetail = SettingsManager.Trip.getCurrentEditPlanDetail(this);

            PlanDetails plan = null;
            if ( oldDetail != null && oldDetail.length() > 0 ) {
                JSONObject jsonObject;

                // A malformed JSON string is swallowed here, leaving plan null, so the result is
                // an empty day list as for a new plan.
                try {
                    jsonObject = new JSONObject(oldDetail);
                    plan = new PlanDetails(jsonObject);
                } catch (JSONException e) {
                }
            }

            dailyPlans = new ArrayList<ArrayList<UploadPlanData>>();
            if (plan != null) {
                ArrayList<ArrayList<TripPoiDetail>> poislist = plan.getAllOfDailyPoisData();
                dailyPlans = PlanStore.PlanPoisMapper.toUploadPlanData(poislist);
            }
        }
    }

    /**
     * 增加 day tab to the tabHost
     */

    private void addDefaultTab() {
        // Puts the empty TabContent at index 0 before its tab is added, so createTabContent can
        // find it when the tab is shown.
        addDayTab(new ArrayList<UploadPlanData>());

        TabHost.TabSpec tabSpec;

        if ( DeviceHelper.Edition.isA5i2D(this) ) {
            tabSpec = tabHost.newTabSpec(String.valueOf(0))
                    .setIndicator(String.format("第%s天", 1)).setContent(this);
            tabHost.addTab(tabSpec);
        } else {
            tabSpec = tabHost.newTabSpec(String.valueOf(0))
                    .setIndicator(String.format("第%s天", 1)).setContent(this);
            tabHost.addTab(tabSpec);
        }

        TextView tag_text = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        // getDimension returns pixels, and dividing by density turns them back into dp for
        // COMPLEX_UNIT_DIP. For example, 24 px at density 2.0 gives 12 dip, which renders as 24 px
        // again.
        tag_text.setTextSize( TypedValue.COMPLEX_UNIT_DIP,  getResources().getDimension(R.dimen.tag_font_text_size)/getResources().getDisplayMetrics().density);
        tag_text.setTextColor(getResources().getColor(R.color.text_main));
    }

    /**
     * Only appends the TabContent; the matching TabSpec is added by the caller with the tag equal
     * to this new index.
     */
    private void addDayTab (ArrayList<UploadPlanData> tripList) {

        TabContent tab = new TabContent(this, tripList, planChangeListener);
        tabs.add(tab); // only add tab to tabs
    }

    /**
     * TabContentFactory callback: returns the view of the day's tab.
     */

    @Override
    public View createTabContent(String tag) {
        // Parses the tag back to an int index into tabs. Tags are only ever "0", "1", … as set in
        // setupTabs and addDefaultTab.
        TabContent tab = tabs.get(Integer.valueOf(tag));
        return tab.mView;
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_trip_create2_2);
    }

    /**
     * schedule tabhost
     */
    private void setupTabs() {
        // A fresh list, so on a rebuild from onConfigurationChanged the indexes start at 0 again
        // to match the new tags.
        tabs = new ArrayList<TabContent>();
        // need to run tabHost.setup() before adding tabs
        tabHost.setup();

        for (int i = 0; i < dailyPlans.size(); i++) {
            // Runs before addTab because TabHost may ask this factory for the content as soon as a
            // tab is added or made current.
            addDayTab(dailyPlans.get(i));

            TabHost.TabSpec tab;

            if ( DeviceHelper.Edition.isA5i2D(this) ) {
                tab = tabHost.newTabSpec(String.valueOf(i))
                        .setIndicator(String.format("第%s天", i + 1)).setContent(this);
                tabHost.addTab(tab);
                // Selecting each tab as it is added creates its content through createTabContent.
                // The final choice is made by the setCurrentTab call after the loop.
                tabHost.setCurrentTab(i);
            } else {
                tab = tabHost.newTabSpec(String.valueOf(i))
                        .setIndicator(String.format("第%s天", i + 1)).setContent(this);
                tabHost.addTab(tab);
                tabHost.setCurrentTab(i);
            }

            // The tab widget's children follow the order of addition, so child i is the label of
            // day i+1.
            TextView tag_text = (TextView) tabHost.getTabWidget().getChildAt( i ).findViewById(android.R.id.title);
            tag_text.setTextSize( TypedValue.COMPLEX_UNIT_DIP,  getResources().getDimension(R.dimen.tag_font_text_size)/getResources().getDisplayMetrics().density);
            tag_text.setTextColor(getResources().getColor(R.color.text_main));
        }

        // Guarantees at least one day tab, so the add button always has a tab to work on.
        if (dailyPlans.size() == 0) {
            addDefaultTab();
        }

        int n = 0;
        // 判斷增加景點回來得tab ID
        if (getPosFromTab) {
            // Example: with three day tabs and a saved index of 2, the third day is shown again on
            // return.
            n = SettingsManager.Trip.getCurrentEditPageIndex(this);
        }

        tabHost.setCurrentTab(n);
    }

    /**
     * 設定 ActionBar menu
     */

    private void refreshMenu() {
        setActionMenuMode(ActionBarMenu.ACTION_TRIP_EDIT_OVER);
        invalidateOptionsMenu();
    }

    /**
     * Appends the id and a trailing comma to the comma-separated list in SettingsManager. With a
     * stored "a," and id "b", this gives "a,b,". Duplicates are not checked, so saving the same
     * plan offline twice lists its id twice.
     */
    private void saveTempPlanId(String id) {

        Context ctx = getApplicationContext();
        String old = SettingsManager.Trip.getTempPlanIds(ctx);
        String tmp = old + id + ",";

        SettingsManager.Trip.setTempPlanIds(ctx, tmp);
    }

    void cleanupTempPlan() {

        // Only ids with this prefix, which UITripCreate gives to plans made here and not yet
        // uploaded, have their database rows deleted. The cache is cleared for every id.
        if (planParams[0].startsWith("temp_crate_plan_id")) {
            ArrayList<String> idLists = new ArrayList<>();
            idLists.add(planParams[0]);

            TripManager.TripDataBase.deleteTripDataByIds(this, idLists);
        }

        PlanStore.clearPlanCache(this, planParams[0]);
    }

    // "新增景點" 按鈕
    private Button.OnClickListener addButtonOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View view) {

            currentTab = tabHost.getCurrentTab();

            // getCurrentTab can report a negative index, so the value is clamped to the first day.
            currentTab = currentTab < 0 ? 0 : currentTab;

            // 判斷第n天最多加到20 個景點

            if (dailyPlans != null) {
                if ( dailyPlans.size() > 0 ) {
                    if ( dailyPlans.get(currentTab) != null ) {
                        // Stops at 20 attractions per day with a toast. The check is skipped when
                        // dailyPlans has no days, as for a new plan.
                        if ( dailyPlans.get(currentTab).size() >= 20 ) {
                            Utility.showToast(UITripAttractions.this, R.string.trip_over_max_number_scene);
                            return;
                        }
                    }
                }
            }

            // Saved so that a later return to this page with getPosFromTab set reopens the same
            // day.
            SettingsManager.Trip.setCurrentEditPageIndex(UITripAttractions.this, currentTab);

            Intent intent = UIInfoMainA5i.createIntent(UITripAttractions.this);
            startActivity(intent);
        }
    };


    // update emptyText
    public void updateEmptyHint() {
        // collectPlans also renumbers every attraction as a side effect, so the hint check keeps
        // the numbering current.
        ArrayList<UploadPlanData> tempList = collectPlans();

        if( tempList == null || tempList.size() <= 0 ) {
            addOneAtLeastText.setVisibility(View.VISIBLE);
        } else {
            addOneAtLeastText.setVisibility(View.GONE);
        }
    }

    // numbers each poi by its day and order and returns all pois in one list
    private ArrayList<UploadPlanData> collectPlans() {
        // Example: the days [[a, b], [c]] give a (order 1, day 1), b (order 2, day 1) and c (order
        // 1, day 2), returned in that order.
        ArrayList<UploadPlanData> result = new ArrayList<>();
        if (dailyPlans == null) {
            return result;
        }
        // Day lists that are null are skipped, but they still use up a day number.
        for (int day = 0; day < dailyPlans.size(); day++) {
            ArrayList<UploadPlanData> dayList = dailyPlans.get(day);
            if (dayList != null) {
                for (int order = 0; order < dayList.size(); order++) {
                    UploadPlanData data = dayList.get(order);
                    // Both numbers are 1-based; the order restarts at 1 on each day.
                    data.mOrderInSequence = order + 1;
                    data.mDaysOfPlan = day + 1;
                    dailyPlans.get(day).get(order).mOrderInSequence = data.mOrderInSequence;
                    dailyPlans.get(day).get(order).mDaysOfPlan = data.mDaysOfPlan;
                    result.add(data);
                }
            }
        }
        return result;
    }

    /**
     * Builds a positional list in the order id, name, extra, status, days, with the two numbers
     * written as decimal strings.
     */
    private ArrayList<String> buildUploadParams(String id, String name, String extra, int status, int days) {
        ArrayList<String> params = new ArrayList<>();
        params.add(id);
        params.add(name);
        params.add(extra);
        params.add(String.valueOf(status));
        params.add(String.valueOf(days));
        return params;
    }

    /**
     * 儲存至本機資料庫, 有網路時再上傳
     */
    protected void savePlan() {
        // Renumbers the attractions before they are saved, so the day and order stored match the
        // current tab contents.
        ArrayList<UploadPlanData> list = collectPlans();
        // The id of the plan being edited or created, which UITripCreate stores before it opens
        // this page.
        String tripId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(this);
        PlanMainData plan = PlanStore.PlanDatabase.getPlan(this, tripId);
        // The attractions are written to the local store first, whether or not the upload below
        // happens.
        PlanStore.savePlanPois(this, tripId, list);

        // Falls back to PlanStore.DEFAULT_STATUS when the stored plan or its detail is missing.
        int status = PlanStore.DEFAULT_STATUS;
        if (plan != null) {
            PlanDetails detailInfo = plan.getDetailInfo();
            if (detailInfo != null) {
                status = detailInfo.mStatus;
            }
        }

        // Uploading needs the stored plan record for its name and day count, so a missing record
        // takes the offline branch even when the network works.
        if (Utility.isNetworkWorking(this) && plan != null) {
            ArrayList<String> params = buildUploadParams(tripId, plan.mPlanName, "", status, plan.mDaysOfPlan);
            PlanStore.PlanUploader.upload(this, uploadCallback, params, list);
        } else {
            // Remembers the plan in the temp-id list kept by SettingsManager, then leaves without
            // showing a progress dialog.
            saveTempPlanId(tripId);
            openNextPage();
        }
    }

    /**
     * Implemented in createChangeListener and handed to every TabContent, which calls it after a
     * delete is confirmed.
     */
    public interface RefreshMeunCallBack {
        void onClickDeleteConfirm();
    }

    /**
     * 取回 Bundle 內的 save state
     * @param savedInstanceState
     */

    @Override
    protected void getBundle (Bundle savedInstanceState) {
        // Keys that are missing keep the field defaults: planParams stays {"", "", ""}, sourceFrom
        // becomes 0 and getPosFromTab becomes false.
        if ( savedInstanceState != null ) {
            if ( savedInstanceState.containsKey("trip_uploadPlanData") )
                uploadPlanData = (UploadPlanData)savedInstanceState.getParcelable("trip_uploadPlanData");

            if ( savedInstanceState.containsKey("trip_plan_params") )
                planParams = savedInstanceState.getStringArray("trip_plan_params");

            sourceFrom = savedInstanceState.getInt("bundle_from", 0);
            // createIntent does not set this key, so it is true only when the bundle carries it
            // from elsewhere.
            getPosFromTab = savedInstanceState.getBoolean( "bundle_get_pos_from_tab", false);
        }
    }

    void createUploadCallback () {
        uploadCallback = new PlanUploadCallback() {
            private void dismissProgressDialog (){
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached. The exception is only logged, so the flow still reaches openNextPage.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch ( IllegalArgumentException e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess () {
                dismissProgressDialog();
                openNextPage();
            }

            // A failed upload moves on exactly like a successful one, because savePlan has already
            // written the attractions locally.
            @Override
            public void onFailure () {
                dismissProgressDialog();
                openNextPage();
            }

            @Override
            public void onStart() {
                if (progressDialog == null) {
                    progressDialog = Utility.buildProgressDialogAndSetCancelIfDismiss(UITripAttractions.this, R.string.trip_upload_plan,R.string.ui_dialog_body_msg_wait, null);
                }
                // Shown only if it is not already visible, and made non-cancelable so the user
                // cannot back out while the upload runs.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                }
            }
        };
    }

    private void openNextPage () {
        String tripId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(this);
        // Plans made offline in UITripCreate carry this prefix and go to the trip list. Other
        // plans go to their preview, and in both cases this page finishes.
        boolean isOfflineId = tripId.startsWith("temp_crate_plan_id");

        if (isOfflineId) {
            openTripMain(isOfflineId);
        } else {
            startPreview(tripId);
        }

        finish();
    }

    private void startPreview(String planId) {
        Intent intent = new Intent(this, UITripPreview.class);
        intent.putExtra("trip_plan_id", planId);
        intent.putExtra("trip_preview_status", 2);
        // CLEAR_TOP makes Android close the activities above an existing preview instance, instead
        // of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openTripMain(boolean isOfflineId) {
        Intent intent = new Intent(this, UiTripMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Opens the trip main page at the member-trip index.
        intent.putExtra("trip_main_page_index", BaseTripFragementActivity.SHOW_MEMBER_TRIP_INDEX);

        startActivity(intent);
    }

    AlertDialog createGiveUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose either give up or continue.
        builder.setCancelable(false);
        builder.setMessage(R.string.trip_need_at_least_one_attraction);
        builder.setNegativeButton(R.string.trip_giveup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tripId = SettingsManager.Trip.getCurrentEditOrCreatePlanID(UITripAttractions.this);
                // Giving up on a plan with the temp prefix deletes its rows and cache and returns
                // to the trip list. An existing plan returns to its preview with status 2, and a
                // missing id returns to the trip list.
                if (tripId != null && !tripId.isEmpty() && tripId.startsWith("temp_crate_plan_id")) {
                    ArrayList<String> idLists = new ArrayList<>();
                    idLists.add(tripId);
                    TripManager.TripDataBase.deleteTripDataByIds(UITripAttractions.this, idLists);
                    PlanStore.clearPlanCache(UITripAttractions.this, tripId);
                    Intent intent = UiTripMain.newIntent(UITripAttractions.this, 1);
                    startActivity(intent);
                } else if (tripId != null && !tripId.isEmpty()) {
                    Intent intent = UITripPreview.newIntent(UITripAttractions.this, tripId, 2);
                    startActivity(intent);
                } else {
                    Intent intent = UiTripMain.newIntent(UITripAttractions.this, 1);
                    startActivity(intent);
                }
                finish();
            }
        });
        // Continue only closes the dialog and keeps the user on this page to add attractions.
        builder.setPositiveButton(R.string.contiue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch ( item.getItemId() ) {
            // Home discards the temporary plan's data before leaving, without saving the tabs.
            case android.R.id.home:
                cleanupTempPlan();
                finish();
                break;
            case ActionBarMenu.ACTION_TRIP_EDIT_OVER:
                // A plan with no attraction on any day cannot be saved, so the user is asked
                // whether to give up. A plan with no days at all also counts as empty.
                if (isPlanEmpty(dailyPlans)) {
                    createGiveUpDialog().show();
                } else {
                    savePlan();
                }
                break;
        }
        // Returns true for every item, so no other handler sees the selection.
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu passed in, so later calls to updateMenuState work on that instance.
        if (mMenu == null) {
            mMenu = menu;
        }

        OptionMenuHelper.setMenuOptionsByMenuEvent(menu, ActionBarMenu.ACTION_TRIP_EDIT_OVER);

        updateMenuState();

        return true;
    }

    public void updateMenuState() {
        if (mMenu == null) {
            return;
        }

        // The enabled state follows the plan detail stored in SettingsManager, not the in-memory
        // dailyPlans.
        String oldDetail = SettingsManager.Trip.getCurrentEditPlanDetail(this);
        PlanDetails plan = null;

        if ( oldDetail != null && oldDetail.length() > 0) {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(oldDetail);
                plan = new PlanDetails(jsonObject);
            } catch (JSONException e) {
            }
        }

        // Enabled only when the stored detail parses and has at least one attraction. Missing or
        // malformed JSON disables every item.
        boolean isMenuEnabled = plan != null && plan.mPoisData != null && plan.mPoisData.size() > 0;

        // iterate all menu to set enabled state
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem mi = mMenu.getItem(i);
            mi.setEnabled(isMenuEnabled);
        }

        // The first item is the Done button, and its icon is switched to match the enabled state.
        if (mMenu.size() > 0) {
            if (isMenuEnabled) {
                mMenu.getItem(0).setIcon(R.drawable.head_icon_ok);
            } else {
                mMenu.getItem(0).setIcon(R.drawable.head_icon_ok_disable);
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // Runs again each time the page comes back to the front, for example after returning from
        // the page the add button opens.
        updateEmptyHint();
    }

    void createChangeListener () {
        planChangeListener = new RefreshMeunCallBack() {
            @Override
            public void onClickDeleteConfirm() {
                updateMenuState();
            }
        };
    }

    /**
     * Adds up the attraction counts of all days; zero days or only empty days count as empty.
     */
    boolean isPlanEmpty (ArrayList<ArrayList<UploadPlanData>>planData) {
        int size = 0;

        for (ArrayList<UploadPlanData> row : planData) {
            size += row.size();
        }

        return size == 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old tabs are cleared before setupTabs adds them again. Otherwise every
        // tab would show twice.
        tabHost.clearAllTabs();
        // The rebuild selects tab 0, or the saved tab when getPosFromTab is set, so a different
        // day that was showing is not kept.
        setupTabs();
    }

    @Override
    public void findViews() {
        tabHost = findViewById(R.id.tabhost);
        addOneAtLeastText = findViewById(R.id.add_one_at_least);
        newAttractionButton = findViewById(R.id.button_new_attraction);
    }

    @Override
    public void setListener() {
        newAttractionButton.setOnClickListener(addButtonOnClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_attractions;
    }
}
