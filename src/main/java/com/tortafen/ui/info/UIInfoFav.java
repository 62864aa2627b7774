/*
 * Lists the user's saved favorite places, with a live text filter, three sort orders and optional
 * server sync. reloadFavorites reads either every favorite or a search result from the local
 * database into favItems. loadFavorites then updates, sorts and converts a copy off the UI thread,
 * and swaps it in only if favItems is unchanged. After that, syncRoadIds sends each item's code
 * and road id to the server, and fetchPoiList redraws the rows from the answer. favItems is shared
 * state: its positions index list taps, and showState picks between the list, the empty view and
 * the empty-search view.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.ListItem;
import com.tortafen.model.POISearchListResult;
import com.tortafen.model.json.UKArrayInfo;
import com.tortafen.navi.SearchEngine;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.Utility;
import com.tortafen.utility.adapter.POIListAdapter;
import com.tortafen.web.WebAgent;
import com.tortafen.widget.KEditText;

import android.app.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import kr.co.citus.engine.struct.NDB_RESULT;


public class UIInfoFav extends BaseListActivity
{
	protected FavoriteHelper favController;
	/**
	 * Current favorites in display order. Tap positions index into this list, and loadFavorites
	 * compares it by identity to detect a newer reload.
	 */
	private ArrayList<FavItemN3> favItems;

	private ArrayList<ListItem> displayItems;
	private POIListAdapter favAdapter;

	private LinearLayout listLayout;
	private LinearLayout emptyLayout; // when no data and not search
	private LinearLayout searchEmptyLayout; // when no data and in search mode

	private Button downloadButton;
	private TextView downloadHint;
	private TextView lastUpdateText;
	private TextView footerSyncText;

	/**
	 * First visible row, saved on tap so the next load can scroll back. -1 means nothing to
	 * restore, and 0 is skipped as well.
	 */
	private int scrollPosition;
	private final boolean loadPending = false;

	private EditText searchEdit = null;

	private void openFavManager()
	{
		Intent i = new Intent(this, UIInfoFavManager.class);
		i.putExtra("fav_filter", searchEdit.getText().toString());
		startActivity(i);
	}

	private Intent createLoginIntent()
	{
		return UILoginMain.createIntentFromActivity(this, 7);
	}

	@Override
	public String getPageViewName()
	{
		return getString(R.string.ga_page_view_favorite_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses downloadHint and downloadButton, so these views must already be found by the time
		// super.onCreate returns.
		setDownloadTexts();

		initFavoriteHelper();
		scrollPosition = -1;

		this.setActionMenuMode(68);
		//show sync time in footer view
		addSyncFooter();
		showState(STATE_NORMAL);


		// Both branches turn the spinner on. It goes off when reloadFavorites finds nothing or
		// when loadFavorites finishes.
		if(Utility.isNetworkWorking(this) && SettingsManager.Member.getSyncOnecAtFavoriteList(this))//sync server favorite
		{
			setProgressBarIndeterminateVisibility(true);

			// The list is not loaded in this branch, but onResume, which follows onCreate, calls
			// reloadFavorites either way.
			FavoriteHelper.ServerAgent.syncFavoriteDate(this, 7);
		}
		else
		{
			setProgressBarIndeterminateVisibility(true);
			refreshAll();
		}
		stopAppendCallingActivity();
	}

	public void showSoftKeyboard(View view)
	{
		InputMethodManager keyboard = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		keyboard.showSoftInput(view, 0);

	}		

	/**
	 * Returning false leaves the touch unconsumed, so the field still handles it. The keyboard is
	 * shown on every touch, not only after a clear.
	 */
	private boolean onSearchTouch(MotionEvent e)
	{
		if(KEditText.clearTextIfOnTouchClearFunction(searchEdit, e))
		{
			//clear search keyword and show complete items
			clearSearch();
			reloadFavorites();
		}
		showSoftKeyboard(searchEdit);
		return false;
	}

	private void clearSearch()
	{
		Editable e = searchEdit.getEditableText();
		e.clear();
	}

	private void logFavorites()
	{
		if(!DebugLog.FAVORITE)
			return;

		if(favItems != null)
			for(FavItemN3 item : favItems)
			{
				DebugLog.logD(DebugLog.FAVORITE, "FavoriteHelper", "name:" + item.poiName + ", raw id: " + item.spareInt);
			}
	}

	private void refreshAll()
	{
		reloadFavorites();
		updateSyncTimeText();
	}

	/**
	 * Enables the first two entries, sort and edit by their icons, only when at least one favorite
	 * exists. A menu of any size other than three is left untouched.
	 */
	private void updateMenuState()
	{
		if(mMenu == null || favItems == null)
			return;

		boolean t = favItems.size() > 0;
		if(mMenu.size() == 3)
		{
			mMenu.getItem(0).setEnabled(t);
			mMenu.getItem(1).setEnabled(t);

			if(t)
			{
				mMenu.getItem(0).setIcon(R.drawable.head_icon_sort);
				mMenu.getItem(1).setIcon(R.drawable.head_icon_edit);
			}
			else
			{
				mMenu.getItem(0).setIcon(R.drawable.head_icon_sort_disable);
				mMenu.getItem(1).setIcon(R.drawable.head_icon_edit_disable);
			}						
		}		
	}

	private void setDownloadTexts()
	{
		downloadHint.setText(R.string.donwload_fav_info);
		downloadButton.setText(R.string.btn_downaload_favoirte);
	}

	public void onBtnDownloadFav(View view)
	{
		if(!MemberHelper.isLoginLocalMember(this)) // no login
		{
			Intent loginIntent = createLoginIntent();
			startActivity(loginIntent);
		}
	}

	/**
	 * sortKey is the stored setting. 0 orders by createTime descending with ties kept in distance
	 * order, 1 by distance ascending, and 2 by useFrequency descending. Any other key leaves the
	 * order unchanged.
	 */
	static void sortItems(ArrayList<FavItemN3> favItems, int sortKey)
	{
		switch(sortKey)
		{
			case 0:

				//sort by distance first, then stably by create time, so same create time keeps distance order
				Collections.sort(favItems, distanceComparator);
				// Example: A(time 5, dist 300), B(time 5, dist 100) and C(time 9, dist 200) become
				// B, C, A after the first sort. The stable second sort then gives C, B, A.
				Collections.sort(favItems, createTimeComparator);

				break;
			case 2:
				Collections.sort(favItems, useFrequencyComparator);
				break;
			case 1:
				Collections.sort(favItems, distanceComparator);
				break;

		}
	}

	private void openItem(FavItemN3 favItem)
	{
		// Kinds 5, 6, 13, 10 and 9, and items with an empty bufferString, open the simple info
		// page at once. All others are looked up by their code and open the full POI page for the
		// first match.
		if(favItem.basicOption == 5
			|| favItem.basicOption == 6
			|| favItem.basicOption == 13
			|| favItem.basicOption == 10
			|| favItem.basicOption == 9
			|| favItem.bufferString.length() == 0)
		{
			openSimpleInfo(favItem);
		}
		else
		{				
			ArrayList<NDB_RESULT> pois = SearchEngine.getNdbResultByUbcode(favItem.bufferString);			

			if(pois != null && pois.size() > 0)
			{
				Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultThenFavName(this, UIInfoPOIInfo.class, pois.get(0), favItem.poiName);
				startActivity(intent);
			}		
			else
			{
				// With no match, an item whose latitude or longitude is zero opens nothing.
				// Otherwise it falls back to the simple page.
				if(favItem.lat == 0 || favItem.lon == 0)//invalid data
				{
				}
				else
				{
					openSimpleInfo(favItem);
				}				
			}
		}		
	}

	private void openSimpleInfo(FavItemN3 favItem)
	{
		Intent intent = new Intent(this, UIInfoFavSimpleInfo.class);
		intent.putExtra("FavItmeN3", favItem);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);			
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (favItems == null)
			{
				// footView
				DebugLog.logD(DEBUG, "UIInfoFav", "click foot view");
				return;
			}
			else if (position >= favItems.size())
			{
				// Positions past the last favorite, such as the sync footer's, have no item to
				// open.
				DebugLog.logD(DEBUG, "UIInfoFav", "idx error");
				return;
			}

			// Saved before opening, so the reload in onResume can scroll back to the same place.
			scrollPosition = listView.getFirstVisiblePosition();
			FavItemN3 favItem = favItems.get(position);
			if (favItem != null)
			{
				// The count is raised in memory and written to the database before the item opens,
				// so sort key 2 reflects this tap on the next reload.
				favItem.useFrequency++;
				if(DebugHelper.checkOpen())
					Log.i("UIInfoFav", "favItem:" + favItem.useFrequency);

				FavoriteDBAdapter favoriteAdapter = FavoriteHelper.getInstance(UIInfoFav.this).getFavoriteAdapter();
				favoriteAdapter.open();
				favoriteAdapter.updateEntryFrequency(favItem);
				favoriteAdapter.close();

				openItem(favItem);
			}
		}
	};

	/**
	 * Example: createTime 9 sorts before 5. Equal times return 0, so a stable sort keeps their
	 * earlier order.
	 */
	static Comparator<FavItemN3> createTimeComparator = new Comparator<FavItemN3>()
	{
		@Override
		public int compare(FavItemN3 item1, FavItemN3 item2)
		{
			// Deploy time descending order.
			if (item1.createTime == item2.createTime)
			{
				return 0;
			}
			else
			{
				return (item1.createTime > item2.createTime) ? -1 : 1;
			}
		}
	};	

	/**
	 * Same descending pattern on useFrequency: an item opened 4 times sorts above one opened
	 * twice.
	 */
	static Comparator<FavItemN3> useFrequencyComparator = new Comparator<FavItemN3>()
	{
		@Override
		public int compare(FavItemN3 item1, FavItemN3 item2)
		{
			// Deploy frequency descending order
			if (item1.useFrequency == item2.useFrequency)
			{
				return 0;
			}
			else
			{
				return (item1.useFrequency > item2.useFrequency) ? -1 : 1;
			}
		}
	};
	
	/**
	 * Example: dist 100 sorts before 300, and equal distances return 0.
	 */
	static Comparator<FavItemN3> distanceComparator = new Comparator<FavItemN3>()
	{
		@Override
		public int compare(FavItemN3 item1, FavItemN3 item2)
		{
			// Deploy distance ascending order
			if (item1.dist == item2.dist) {
				return 0;
			}
			else
			{
				return (item1.dist > item2.dist) ? 1 : -1;
			}
		}
	};

	/**
	 * Works on a copy, so the background sort never touches the list that taps index into. source
	 * keeps the list this run started from, for the identity check in onPostExecute.
	 */
	private void loadFavorites()
	{
		final ArrayList<FavItemN3> source = favItems;
		final ArrayList<FavItemN3> items = new ArrayList<FavItemN3>(source);
		new AsyncTask<Object, Object, ArrayList<ListItem>>()
		{
			@Override
			protected ArrayList<ListItem> doInBackground(Object... nothings)
			{
				// Update, sort and conversion all run off the UI thread. The sort key is read at
				// this step, so a change made later applies only to the next reload.
				FavoriteHelper.updateFavInfo(UIInfoFav.this, items);
				
				sortItems(items, SettingsManager.getFavoriteSortBy());
				
				return FavoriteHelper.convertToListItmeN3(items);
			}

			@Override
			protected void onPostExecute(ArrayList<ListItem> result)
			{
				super.onPostExecute(result);

				// A newer reload replaced the list while this one was running, so its result is dropped.
				if(favItems != source)
					return;
				// favItems becomes the sorted copy, so tap positions line up with the new rows.
				favItems = items;
				displayItems = result;

				favAdapter = new POIListAdapter(UIInfoFav.this, displayItems);
				favAdapter.notifyDataSetChanged();
				listView.setAdapter(favAdapter);

				// Restores the scroll only when it is past the top and still inside the new list.
				// For example, a saved 12 with 10 rows is skipped.
				if(scrollPosition > 0 && displayItems !=null && displayItems.size() > scrollPosition)
					listView.setSelectionFromTop(scrollPosition, 0);

				// Called only after favItems holds the new list, because the request is built from
				// it.
				syncRoadIds();

				showState(UIInfoFav.STATE_NORMAL);

				setProgressBarIndeterminateVisibility(false);
			}
		}.execute();
	}

	private void syncRoadIds()
	{
		if(!Utility.isNetworkWorking(this))
			return;

		ArrayList<UKArrayInfo.UKInfo> ukInfoList = new ArrayList<UKArrayInfo.UKInfo>();

		// Each entry pairs a favorite's bufferString code with its road id. With no favorites, no
		// request is sent.
		if(favItems != null && favItems.size() > 0)
		{
			for(FavItemN3 favItem : favItems)
			{
				ukInfoList.add(new UKArrayInfo.UKInfo(favItem.bufferString, favItem.road_id));
			}						

			fetchPoiList(ukInfoList);
		}
	}

	//refresh the list with the server's POI data for the given items
	public void fetchPoiList(final ArrayList<UKArrayInfo.UKInfo> infos)
	{
		if(!Utility.isNetworkWorking(this))
			return;

		if(favItems == null || favItems.size() == 0)
			return;

		new AsyncTask<Object, Object, POISearchListResult>()
		{
			@Override
			protected POISearchListResult doInBackground(Object... nothings)
			{
				UKArrayInfo ukArrayInfo = new UKArrayInfo("", infos);
				return WebAgent.getPOISearchList(UIInfoFav.this, ukArrayInfo);
			}

			@Override
			protected void onPostExecute(POISearchListResult result)
			{
				super.onPostExecute(result);
				// Only result code 1 replaces the rows; any other code keeps the list already
				// shown. The merge reads favItems as it is now, not as it was when the request
				// started.
				if(result.getResultCode() == 1)
				{
					displayItems = FavoriteHelper.convertToListItmeN3(favItems, result.getPOISearchList());

					favAdapter = new POIListAdapter(UIInfoFav.this, displayItems);
					favAdapter.notifyDataSetChanged();
					listView.setAdapter(favAdapter);			
				}
			}
		}.execute();
	}

	void updateSyncHint()
	{
		// With the sync-once setting on, the download prompt is hidden and the last sync time is
		// shown. With it off, the prompt is shown instead.
		if(SettingsManager.Member.getSyncOnecAtFavoriteList(this))
		{
			downloadHint.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);

			lastUpdateText.setVisibility(View.VISIBLE);
			lastUpdateText.setText(getSyncTimeText());
		}
		else
		{
			downloadHint.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.GONE);
		}
	}

	String getSyncTimeText()
	{
		// Both times are in seconds, as the multiplication by 1000 below shows. Only serverTimeA
		// is displayed; serverTimeB only decides whether to fall back to the file time.
		long serverTimeA = FavoriteHelper.SyncTime.getLastSyncServerTime();
		long serverTimeB = FavoriteHelper.SyncTime.getLastUpdateClientTime();

		if(serverTimeA == 0 && serverTimeB == 0)
		{
			// When neither time is set, the favorites database file's modification time is shown
			// instead.
			File file = new File(DataDirectoryHelper.getUserDataFolderPath(this) + "favorites.db");

			if(file.exists())
			{
				// lastModified is in milliseconds. For example, 5,000,123 becomes 5,000 seconds
				// and is formatted as 5,000,000 ms, dropping the 123.
				long fileModifyStartTime = file.lastModified() / 1000;
				serverTimeA = fileModifyStartTime;
			}
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return getString(R.string.sync_server_favorite_time, format.format(new Date(serverTimeA * 1000)));
	}

	void updateSyncTimeText()
	{
		String timeStr = getSyncTimeText();

		if(footerSyncText != null)
		{
			footerSyncText.setText(timeStr);
		}

		if(lastUpdateText != null)
		{
			lastUpdateText.setText(timeStr);
		}
	}

	/**
	 * Runs on every edit of the search field, on resume, after a sort is confirmed and after a
	 * clear. Each call re-reads the database from scratch.
	 */
	public void reloadFavorites()
	{
		boolean emptyQuery = false;
		String query = searchEdit.getText().toString();
		if(query == null || query.length() == 0)
			emptyQuery = true;

		if(emptyQuery)
			favItems = FavoriteHelper.getInstance(this).getFavoriteAdapter().getAllFavItemN3();
		else
			favItems = FavDatabase.getInstance(this).searchFavorites(query);

		logFavorites();
		updateMenuState();

		// A non-empty result goes to the background load. An empty one stops the spinner and shows
		// the empty or empty-search view, depending on whether a query was typed.
		if(notNullNotEmpty(favItems))
		{
			loadFavorites();
		}
		else
		{
			setProgressBarIndeterminateVisibility(false);
			if(emptyQuery)
				showState(STATE_EMPTY);
			else
				showState(STATE_SEARCH_EMPTY);
		}			
	}

	/**
	 * Normal shows only the list, and each empty state shows only its own view. An unknown state
	 * hides all three. The sync hint is refreshed on every call.
	 */
	public void showState(int state)
	{
		int list = View.VISIBLE;
		int empty = View.GONE;
		int searchEmpty = View.GONE;

		switch (state)
		{
			case STATE_NORMAL:
				break;

			case STATE_EMPTY:

				list = View.GONE;
				empty = View.VISIBLE;
				searchEmpty = View.GONE;
				break;

			case STATE_SEARCH_EMPTY:

				list = View.GONE;
				empty = View.GONE; 
				searchEmpty = View.VISIBLE;
				break;

			default:
				list = View.GONE;
		}

		updateSyncHint();

		searchEmptyLayout.setVisibility(searchEmpty);
		emptyLayout.setVisibility(empty);
		listLayout.setVisibility(list);
	}

	@Override
	public void initFavoriteHelper()
	{
		favController = FavoriteHelper.getInstance(this);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.info_fav;
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {

	}

	@Override
	public void setListener()
	{
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void findViews()
	{
		super.findViews();
		listLayout = (LinearLayout) findViewById(R.id.linearlayout_fav_list);
		emptyLayout = (LinearLayout) findViewById(R.id.linearlayout_fav_empty);
		searchEmptyLayout = (LinearLayout) findViewById(R.id.linearlayout_fav_search_empty);
		downloadButton = (Button) findViewById(R.id.btn_download_fav);
		downloadHint = (TextView) findViewById(R.id.donwloadFavHint);
		lastUpdateText = (TextView) findViewById(R.id.lastUpdateTime);


		searchEdit = (EditText)findViewById(R.id.parse_edt);
		// Every text change re-runs reloadFavorites, so filtering happens as the user types.
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				KEditText.setCanclableOnAfterTextChanged(UIInfoFav.this, searchEdit);

				reloadFavorites();
			}
		});

		searchEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				return onSearchTouch(e);
			}
		});
	}

	public void addSyncFooter()
	{
		// Added only with the sync-once setting on and a list present; otherwise footerSyncText
		// stays null, which is why updateSyncTimeText checks it.
		if(SettingsManager.Member.getSyncOnecAtFavoriteList(this) && listView!=null)
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.fav_listview_footer_update_time, null,false);

			TextView timeView = (TextView)footerView.findViewById(R.id.synctime);
			footerSyncText = timeView;

			timeView.setText(getSyncTimeText());

			listView.addFooterView(footerView);
		}
	}

	@Override
	public void onResume()
	{
		// Reloads on every return to this screen, which also restores the scroll position saved on
		// the last tap.
		super.onResume();
		reloadFavorites();
		updateSyncTimeText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The menu only exists from this point, so its enabled state is set here as well as after
		// each reload.
		updateMenuState();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);

		switch (item.getItemId())
		{
			case 64: 			
				openFavManager();
				break;		
			case 4:
				// The setting in force when the dialog opens. Cancel restores it, because each
				// choice is saved the moment it is picked.
				final int temp = SettingsManager.getFavoriteSortBy();
				showSortDialog(temp, 
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								SettingsManager.setFavoriteSortBy(which);
							}
						},
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{	
								// OK only reloads, since the choice listener has already saved the
								// chosen key.
								setProgressBarIndeterminateVisibility(true);
								reloadFavorites();
							}
						},
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								SettingsManager.setFavoriteSortBy(temp);
							}
						});
				break;
		}

		return true;							
	}

	/** The three sort orders as a single-choice list; OK keeps the choice, Cancel puts the old one back. */
	private void showSortDialog(int checked, DialogInterface.OnClickListener onSelect,
			DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel)
	{
		new AlertDialog.Builder(this).setTitle(R.string.acton_bar_item_sort)
				.setSingleChoiceItems(R.array.favorite_sort_by_array, checked, onSelect)
				.setPositiveButton(android.R.string.ok, onConfirm)
				.setNegativeButton(android.R.string.cancel, onCancel).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateSyncTimeText();
	}
	
	private static final int STATE_NORMAL = 130;
	private static final int STATE_EMPTY = 131;
	private static final int STATE_SEARCH_EMPTY = 133;
}
