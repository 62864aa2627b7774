/*
 * Lets the user rename and delete favourites, either all of them or only those matching favFilter.
 * refreshList loads favItems and builds listItems and the adapter from them, and both lists are
 * read at the same position. A tap opens the name editor, whose result renames that row. A long
 * press starts select mode, where taps toggle rows and the delete menu item removes the checked
 * ones after a confirmation. Clear-all removes everything under the filter. Whenever no favourites
 * are left, the screen finishes and goes back to UIInfoFav.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.tortafen.R;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.ListItem;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.FavoriteEditListAdapter;


import java.util.ArrayList;

public class UIInfoFavManager extends BaseListActivity {

    /**
     * Built from favItems in refreshList; getSelectedItems and the tap listener use one position
     * to read both lists, so they are expected to line up index for index.
     */
    ArrayList<ListItem> listItems;
    FavoriteEditListAdapter adapter;
    private ArrayList<FavItemN3> favItems;
    Button clearAllButton;

    /**
     * Set by a long press and cleared by exitSelectMode. It decides whether a tap toggles a row or
     * opens the rename screen, and it enables the menu items.
     */
    boolean selectMode = false;

    private FavoriteHelper favDb;
    /**
     * Row id saved when a row is tapped and used by onActivityResult to rename that row; it stays
     * 0 until the first tap.
     */
    private int editFavId = 0;
    /**
     * An empty string means all favourites; getBundle can replace it with a saved "fav_filter".
     */
    private String favFilter = "";

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (selectMode) {
                toggleItemSelection(position);
            } else {
                // spareInt is the value later passed to editEntryNameByRawId as the row id.
                editFavId = favItems.get(position).spareInt;
                Intent intent = new Intent();
                intent.setClass(UIInfoFavManager.this, UiInfoFavNameEdit.class);
                Bundle bundle = new Bundle();
                bundle.putString("fav_name", listItems.get(position).getTextLeftTop());
                intent.putExtras(bundle);
                // Request code 0 is the one onActivityResult checks before renaming.
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * The current screen finishes first; with FLAG_ACTIVITY_CLEAR_TOP, an instance of UIInfoFav
     * already in the task is brought forward and the screens above it are closed.
     */
    private void returnToFavList() {
        finish();

        Intent intent = new Intent(UIInfoFavManager.this, UIInfoFav.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Walks listItems and takes the favourite at the same index for each selected row. Any
     * exception, such as a null list or favItems being shorter, is printed and the items gathered
     * so far are returned.
     */
    private ArrayList<FavItemN3> getSelectedItems() {
        ArrayList<FavItemN3> res = new ArrayList<FavItemN3>();
        try {
            for (int i = 0; i < listItems.size(); i++) {
                ListItem item = listItems.get(i);
                if (item.getSelected()) {
                    res.add(favItems.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void showClearAllDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.dilog_clear_all_title));
        dialog.setMessage(getResources().getString(R.string.dilog_clear_all_msg));
        // The positive slot carries the cancel label and only dismisses; the clearing action is on
        // the negative button.
        dialog.setPositiveButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // dismiss
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.dialog_btn_clear), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reads the favourites under the current filter. An empty filter means all of them.
                ArrayList<FavItemN3> items = (favFilter == null || favFilter.length() == 0)
                        ? favDb.getFavoriteAdapter().getAllFavItemN3()
                        : FavDatabase.getInstance(UIInfoFavManager.this).searchFavorites(favFilter);

                // Everything matching the filter is removed, so nothing is left to list and the
                // screen leaves at once instead of refreshing.
                FavDatabase.getInstance(UIInfoFavManager.this).removeFavorites(items);
                FavoriteHelper.SyncTime.updateLastEditClientTime();
                returnToFavList();

            }
        });
        dialog.show();
    }

    private void deleteSelectedFavs() {
        // With nothing checked, select mode simply ends and no dialog is shown.
        final ArrayList<FavItemN3> selected = getSelectedItems();
        if (selected.size() < 1) {
            exitSelectMode();
            return;
        }

        buildConfirmDialog(R.string.dialog_delete_selected_tag_title, R.string.dialog_delete_selected_tag_msg, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // delete fav

                FavDatabase.getInstance(UIInfoFavManager.this).removeFavorites(selected);
                FavoriteHelper.SyncTime.updateLastEditClientTime();
                // Reloading before choosing lets an emptied list go straight back to the favourite
                // list; otherwise refreshList rebuilds the adapter.
                loadFavItems();
                exitSelectMode();
                if(favItems == null || favItems.size() == 0)
                    returnToFavList();
                else
                    refreshList();
            }
        }).show();
    }

    /**
     * Every menu item is enabled only in select mode, and item 0 swaps between the active and
     * disabled delete icons. The menu is expected to have at least one item.
     */
    private void updateMenuState() {
        if (mMenu == null) {
            return;
        }

        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            item.setEnabled(selectMode);
        }

        if (selectMode) {
            mMenu.getItem(0).setIcon(R.drawable.head_icon_delete);
        } else {
            mMenu.getItem(0).setIcon(R.drawable.head_icon_delete_disable);
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        clearAllButton = ((Button) findViewById(R.id.btn_clear_all));
    }

    @Override
    public void setListener() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav_manager;
    }

    /**
     * selectMode is set before the tap listener is called, so the pressed row becomes the first
     * selected one. Further long presses are turned off until exitSelectMode.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectMode = true;
            listView.setLongClickable(false);
            itemClickListener.onItemClick(parent, view, position, id);
            updateMenuState();
            return true;
        }
    };

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_favorite_manger);
    }

    @Override
    public void initFavoriteHelper() {
        // Created once and kept; loadFavItems and onActivityResult need it.
        if (favDb == null) {
            favDb = FavoriteHelper.getInstance(this);
        }
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        // Only a non-null saved filter replaces the default empty string.
        if (savedInstanceState != null && savedInstanceState.getString("fav_filter") != null)
            favFilter = savedInstanceState.getString("fav_filter");
    }

    /**
     * Returns the builder without showing it. The positive button runs the given listener under
     * the delete label, and the negative only dismisses.
     */
    AlertDialog.Builder buildConfirmDialog(int title, int msg, DialogInterface.OnClickListener postive) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(title));
        dialog.setMessage(getResources().getString(msg));
        dialog.setPositiveButton(getResources().getString(R.string.dialog_btn_delete), postive);
        dialog.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // dismiss
            }
        });
        return dialog;
    }

    /**
     * Flips the row's flag, redraws the list and puts the new count in the title. A bad position
     * or null list is printed and ignored.
     */
    void toggleItemSelection(int position) {
        try {
            ListItem item = listItems.get(position);
            item.toggleSelected();
            adapter.notifyDataSetChanged();
            updateTitleWithSelectedCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename screen's OK result counts; a blank name changes nothing. The database is
        // opened only around the single rename, then the list is rebuilt.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String favName = data.getExtras().getString("fav_name");
            if (favName != null && !Utility.isStringEmptyOrNull(favName)) {
                FavoriteDBAdapter favoriteAdapter = favDb.getFavoriteAdapter();
                favoriteAdapter.open();
                favoriteAdapter.editEntryNameByRawId(favName, editFavId);
                favoriteAdapter.close();

                refreshList();
                FavoriteHelper.SyncTime.updateLastEditClientTime();
            }
        }
    }

    public void onClickBtnClearAll(View view) {
        showClearAllDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // favDb must exist before refreshList, because loadFavItems reads through it; refreshList
        // may already finish the screen when nothing is found.
        initFavoriteHelper();
        refreshList();
        updateClearAllButtonText();
        stopAppendCallingActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu handed in is kept in mMenu for updateMenuState.
        if (this.mMenu == null) {
            this.mMenu = menu;
        }

        // 268435456 is the id of the delete menu item
        OptionMenuHelper.setMenuOptionsByMenuEvent(menu, 268435456);
        updateMenuState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The base handler runs first. Delete acts only in select mode, and true is returned for
        // every item.
        super.onOptionsItemSelected(menuItem);
        if (menuItem.getItemId() == 268435456) {
            if (selectMode) {
                deleteSelectedFavs();
            }
        }
        return true;
    }

    void exitSelectMode() {
        selectMode = false;
        listView.setLongClickable(true);
        setTitle(R.string.info_fav_manager);
        updateMenuState();
    }

    /**
     * clearAllButton comes from findViews. With a filter set, the label says only the current list
     * will be cleared.
     */
    void updateClearAllButtonText() {
        if (favFilter.length() == 0) {
            clearAllButton.setText(R.string.btn_text_clean_all_fav);
        } else {
            clearAllButton.setText(R.string.btn_text_clean_all_fav_of_current_list);
        }
    }

    /**
     * favItems can be left null, in which case the info update and sort are skipped and
     * refreshList leaves the screen.
     */
    void loadFavItems() {
        boolean ignoreFilter = favFilter == null || favFilter.length() == 0;
        if (ignoreFilter) {
            favItems = favDb.getFavoriteAdapter().getAllFavItemN3();
        } else {
            favItems = FavDatabase.getInstance(this).searchFavorites(favFilter);
        }

        if (favItems == null) {
            return;
        }

        FavoriteHelper.updateFavInfo(this, favItems);
        UIInfoFav.sortItems(favItems, SettingsManager.getFavoriteSortBy());
    }

    public void refreshList() {
        loadFavItems();

        // For example, a filter that matches no favourites gives an empty list, and the screen
        // returns to UIInfoFav instead of showing nothing.
        if (favItems == null || favItems.size() <= 0) {
            debugLog(TAG, "此分類無任何我的最愛, 返回上一層");
            returnToFavList();
            return;
        }

        FavoriteHelper.updateFavInfo(this, favItems);
        listItems = FavoriteHelper.convertToListItmeN3(favItems);
        if (listItems != null && listItems.size() == 0) {
            setContentView(R.layout.info_fav_empty);
        }

        // A new adapter is built on every refresh, so any row selection is lost.
        adapter = new FavoriteEditListAdapter(this, listItems);
        listView.setAdapter(adapter);
    }

    void updateTitleWithSelectedCount() {
        int count = ListItem.getSelectedCountOfArray(listItems);
        // The count goes into the string resource as text; three checked rows pass "3".
        setTitle(getResources().getString(R.string.select_number_to_delete, count + ""));
    }
}
