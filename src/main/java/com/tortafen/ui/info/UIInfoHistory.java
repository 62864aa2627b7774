/*
 * Shows the stored history entries in a list, opens an entry when it is tapped, and deletes either
 * every entry or the selected ones. Each onResume reloads the entries from the history database,
 * turns them into list items, and then sends the entries' codes to a web search in the background;
 * a successful reply rebuilds the list with the extra POI data. A long press enters edit mode:
 * taps then toggle selection instead of opening, and the delete action deletes only the selected
 * rows. Selection is kept by position, so favItems, listItems and the database id list must stay
 * index-aligned.
 */
package com.tortafen.ui.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.ListItem;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.navi.SearchEngine;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.POIListAdapter;
import com.tortafen.web.WebAgent;


import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoHistory extends BaseListActivity {

    private ViewFlipper viewFlipper;
	/**
	 * Wraps the history database. It supplies the entries, the row ids used for deleting, and the
	 * delete operations.
	 */
	private AllHistoryHelper<AllHistoryDBAdapter> historyAdapter;
    private ArrayList<FavItemN3> favItems;
    boolean editMode = false;

    private ArrayList<ListItem> listItems;
    private POIListAdapter listAdapter;
    /**
     * Null until the first successful web search. After that, refreshList also merges it into each
     * rebuilt list.
     */
    private HashMap<String,POISearchListResult.POISearchList> poiSearchMap;

    final int STATE_VIEW = 0;
    final int STATE_EDIT = 1;

    @Override
    public int getLayoutId() {
        return R.layout.info_all_history;
    }

    @Override
    public void findViews() {
        super.findViews();
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(longClickListener);
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_view_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // id of the delete button in the options menu
        setActionMenuMode(268435456);
        initAdapter();
        stopAppendCallingActivity();
    }

    private void initAdapter(){
        historyAdapter = new AllHistoryHelper<AllHistoryDBAdapter>(UIInfoHistory.this,new AllHistoryDBAdapter(UIInfoHistory.this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        updateDeleteMenuItem();
        return true;
    }

    /**
     * Does nothing until both the menu and the history list exist, because onCreateOptionsMenu and
     * onResume can run in either order. The code assumes that the delete action is item 0.
     */
    private void updateDeleteMenuItem() {

        if(mMenu != null && favItems != null){
            int size = favItems.size();
            boolean isEnabled = size > 0;
            mMenu.getItem(0).setEnabled(isEnabled);
            if(isEnabled)
                mMenu.getItem(0).setIcon(R.drawable.head_icon_delete);
            else
                mMenu.getItem(0).setIcon(R.drawable.head_icon_delete_disable);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        final int DELETE_BUTTON = 268435456;
        switch (itemId) {
            case  DELETE_BUTTON:
                // In edit mode only the selected rows are deleted. Otherwise the whole history is
                // cleared after confirmation.
                if(editMode){
                    showClearSelectedDialog();
                }else{
                    showClearAllDialog();
                }
                break;
        }
        return  true;
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void showClearAllDialog() {

        AlertDialog.Builder builder = buildConfirmDialog(R.string.history_clear_all_history_title,
                R.string.history_clear_all_history_msg,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                historyAdapter.deleteAllHistory();
                refreshList();
                updateDeleteMenuItem();
            }
        });

        builder.show();

    }

    private void showClearSelectedDialog() {

        AlertDialog.Builder builder = buildConfirmDialog(R.string.history_clear_selected_history_title,
                R.string.history_clear_selected_history_msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ids are collected before refreshList, because refreshList rebuilds
                        // listItems and loses the current selection.
                        ArrayList<Long> selectedIds = getSelectedIds();
                        historyAdapter.deleteMutile(selectedIds);
                        refreshList();
                        exitEditMode();
                        updateDeleteMenuItem();
                    }
                });

        builder.show();
    }

    AlertDialog.Builder buildConfirmDialog(int titleRes, int msgRes, DialogInterface.OnClickListener onClickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(UIInfoHistory.this);

        builder.setTitle(getResources().getString(titleRes));
        builder.setMessage(getResources().getString(msgRes));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete),onClickListener);
        // The negative button does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder;
    }


    /**
     * Pairs each list position with the row id at the same index. For example, with rows selected
     * at positions 0 and 2 and ids [7, 9, 12], the result is [7, 12]. If the lists differ in
     * length, the exception is logged and only the ids found so far are returned.
     */
    public ArrayList<Long> getSelectedIds(){

        ArrayList<Long> ids = historyAdapter.getCurrentRowKeyIdList();
        ArrayList<Long> selectedIds = new ArrayList<Long>();
        try {
            int i = 0;
            for ( ; i < listItems.size(); i++) {
                boolean selected = listItems.get(i).getSelected();
                if(selected){
                    selectedIds.add(ids.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return selectedIds;
    }

    private void openFavItemInfo(FavItemN3 item){

        // A found favourite id is passed on in spareInt; otherwise spareInt is set to -1.
        long id = FavDatabase.getInstance(this).findFavoriteId(item.poiName,item.lon,item.lat);
        if(id >= 0){
            item.spareInt = (int)id;
        }else{
            item.spareInt = -1;
        }

        Intent intent = new Intent(UIInfoHistory.this, UIInfoFavSimpleInfo.class);
        intent.putExtra("FavItmeN3", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openFavItem(FavItemN3 item){

        final int I_TYPE_HOME = 5;
        final int I_TYPE_OFFICE = 6;
        final int I_TYPE_DESTINATION = 13;
        final int I_TYPE_COMPANY = 10;
        final int I_TYPE_INFO_ADDON = 9;


        int fav_type = item.basicOption;
        // Home, office, destination, company and info add-on entries, and entries with an empty
        // code, skip the code search and open the simple info screen. For example, basicOption 5
        // goes straight to openFavItemInfo.
        boolean bypassIfPoiInfoNotFound = (fav_type == I_TYPE_HOME) ||
                                          (fav_type == I_TYPE_OFFICE) ||
                                          (fav_type == I_TYPE_DESTINATION) ||
                                          (fav_type == I_TYPE_COMPANY) ||
                                          (fav_type == I_TYPE_INFO_ADDON) ||
                                          (item.bufferString.length() == 0);

        if(bypassIfPoiInfoNotFound){
            openFavItemInfo(item);
        }else{

            // Only the first search match is used. With no match, the info screen opens only when
            // both lat and lon are non-zero; otherwise the tap does nothing.
            ArrayList<NDB_RESULT> results = SearchEngine.getNdbResultByUbcode(item.bufferString);
            if(results != null && results.size() > 0){

                NDB_RESULT result = results.get(0);
                String name = item.poiName;

                Class<? extends Activity> poiInfoClass = UIInfoPOIInfo.class;

                Intent poiInfoIntent = BaseNaviActivity.IntentAgent.getIntentByResultThenFavName(this, poiInfoClass, result, name);
                startActivity(poiInfoIntent);

            }else{
                if(item.lat != 0 && item.lon != 0){
                    openFavItemInfo(item);
                }
            }

        }

    }


    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            // Edit mode is entered first, so the forwarded click selects the long-pressed row.
            // Long clicks stay off until exitEditMode.
            editMode = true;

            listView.setLongClickable(false);
            itemClickListener.onItemClick(parent, view, position, id);

            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if(editMode){
                toggleItemSelection(position);
            }else{
                onFavItemClick(position);
            }

        }
    };

    void onFavItemClick(int position){

        final FavItemN3 item = favItems.get(position);
        if(item == null)
            return;
        // Increases the use count on the in-memory item before opening it.
        item.useFrequency++;
        debugLog(TAG,"favItem"+item.useFrequency);

        openFavItem(item);
    }

    private static final String TAG = "UIInfoHistory";

    void toggleItemSelection(int position){

        try{
            listItems.get(position).toggleSelected();
            listAdapter.notifyDataSetChanged();
            updateTitleForSelection();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void exitEditMode(){
        editMode = false;
        listView.setLongClickable(true);
        setTitle(R.string.ui_name_info_history);
    }

    public void refreshList(){
        // Reloaded from the database each time, so any change made on another screen shows on
        // return.
        favItems = historyAdapter.getAllHistoryResult();

        boolean hasItems = notNullNotEmpty(favItems);
        if(hasItems){

            FavoriteHelper.updateFavInfo(this, favItems);

            if(poiSearchMap == null)
                listItems = FavoriteHelper.convertToListItmeN3(favItems);
            else
                listItems = FavoriteHelper.convertToListItmeN3(favItems,poiSearchMap);

            listAdapter = new POIListAdapter(this,listItems);

            listAdapter.notifyDataSetChanged();
            listView.setAdapter(listAdapter);

            setFlipperChild(STATE_VIEW);

            sendFavoritesForSearch();
        }else{
            // With no history, the flipper shows child STATE_EDIT (index 1) instead of the list.
            setFlipperChild(STATE_EDIT);
        }
    }

    private void sendFavoritesForSearch(){
        ArrayList<UKArrayInfo.UKInfo> ukList = new ArrayList<UKArrayInfo.UKInfo>();
        if(favItems != null && favItems.size() > 0){
            for(FavItemN3 item : favItems){
                UKArrayInfo.UKInfo uk = new UKArrayInfo.UKInfo(item.bufferString,item.road_id);
                ukList.add(uk);
            }
            searchPoiInfo(ukList);
        }
    }

    public void searchPoiInfo(final ArrayList<UKArrayInfo.UKInfo> list){
        // Returns without a search when the network is down or there are no entries; the list then
        // keeps whatever data it already has.
        if(!Utility.isNetworkWorking(this)) return;

        if(favItems == null  || favItems.size() == 0)
            return;

        AsyncTask<Object,Object,POISearchListResult> task = new AsyncTask<Object, Object, POISearchListResult>(){

            @Override
            protected POISearchListResult doInBackground(Object... params) {

                UKArrayInfo ukArrayInfo = new UKArrayInfo("",list);
                POISearchListResult result = WebAgent.getPOISearchList(UIInfoHistory.this,ukArrayInfo);

                return result;
            }

            @Override
            protected void onPostExecute(POISearchListResult result) {
                super.onPostExecute(result);

                // Only result code 1 updates poiSearchMap and the list. If the user is still
                // selecting, their selection is carried over by position.
                if(result.getResultCode() == 1){
                    poiSearchMap = result.getPOISearchList();
                    ArrayList<ListItem> newList = FavoriteHelper.convertToListItmeN3(favItems, poiSearchMap);

                    if(editMode){
                        listItems = restoreSelection(listItems, newList);
                    }else{
                        listItems = newList;
                    }

                    listAdapter = new POIListAdapter(UIInfoHistory.this, listItems);
                    listAdapter.notifyDataSetChanged();
                    listView.setAdapter(listAdapter);
                }
            }
        };

        task.execute();
    }

    @SuppressLint("StringFormatMatches")
    void updateTitleForSelection(){
        // The count of selected rows is formatted into the title string resource.
        int count = ListItem.getSelectedCountOfArray(listItems);
        String title = getString(R.string.select_number_to_delete, count);
        setTitle(title);
    }

    ArrayList<ListItem> restoreSelection(ArrayList<ListItem> oldList, ArrayList<ListItem> newList){

        // Copies the selection by index only when both lists have the same length. Otherwise the
        // new list is returned without any selection.
        if(oldList == null || newList == null || oldList.size() != newList.size())
            return newList;

        int size = oldList.size();
        for(int i=0; i< size; i++){
            try{
                boolean wasSelected = oldList.get(i).getSelected();
                newList.get(i).setSelected(wasSelected);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return newList;
    }

    public void setFlipperChild(int position){
        viewFlipper.setDisplayedChild(position);
    }

    @Override
    public void getBundle(Bundle savedState) {

    }
}
