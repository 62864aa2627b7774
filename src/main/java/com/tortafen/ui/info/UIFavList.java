/*
 * Shows the saved favorites as a list screen and opens a POI info screen when an entry is clicked.
 * init wires the buttons, the sort selector and the click handler. When needRefresh is set,
 * onEnter either switches to the empty screen or runs fillFavList on a worker thread. It then
 * copies the result into the displayed list on the UI thread. fillFavList leaves poiDataArray and
 * rowIndexArray in the same sorted order as the rows it builds in mBackup, so a click at position
 * n reads all of them at index n. needRefresh is cleared by a click and set again by refreshList,
 * by a sort change, or by a click made while sorting by frequency.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UIFavList extends UIControl{

	private static final String TAG="UIFavList";
	
	/**
	 * FavListSort switches on these values. The selector's position is saved directly as the sort
	 * key, so positions 0, 1 and 2 mean time, frequency and distance.
	 */
	public static final int SORT_BY_TIME=0;
	public static final int SORT_BY_FREQUENCY=1;
	public static final int SORT_BY_DISTANCE=2;
	
	private CompositeButton btnHome;
	private CompositeButton btnBack;
	private CompositeButton btnFavManager;
	private CompositeButton btnSortDirection;	
	
	private ListBox mFavList;
	/**
	 * The ListBox shows this list. It is rebuilt from mBackup only on the UI thread.
	 */
	private ArrayList<ListItem> mFavListArray;
	/**
	 * The worker thread fills this list, so it never touches the list that is being displayed.
	 */
	private ArrayList<ListItem> mBackup;
	private FavoriteDBAdapter mAdapter;
	
	/**
	 * Holds the database _id for each list position, in the same sorted order as poiDataArray.
	 */
	private ArrayList<Long> rowIndexArray;
	private ArrayList<POIData> poiDataArray;
	
	private TextView textIndexCount;
	private TextSelector selectorSortBy;
	
	/**
	 * mSelIndex is restored as the list selection after a reload. mClickIndex is the row that
	 * UpdateClickItem renames.
	 */
	private int mSelIndex=0;
	private int mClickIndex=0;
	private boolean needRefresh=true;
	private boolean bEditPOIName=false;

	/**
	 * These are the return codes of syncResIcon, which choose where an entry's icon comes from.
	 */
	private final int GETICONBYENGINE=1;
	private final int GETICONBYIMAGEID=2;
	
	@Override
	protected void init() {
		Log.v(TAG, "init()");

		rowIndexArray=new ArrayList<Long>();
		poiDataArray=new ArrayList<POIData>();
		mFavListArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();

		mAdapter = new FavoriteDBAdapter(activity);
		// Makes sure the first onEnter loads the list from the database.
		needRefresh=true;
		
		textIndexCount=(TextView)view.findViewById(R.id.info_fav_sort_index_count);
		btnHome=(CompositeButton)view.findViewById(R.id.btn_home);
		btnBack=(CompositeButton)view.findViewById(R.id.btn_back);
		btnFavManager=(CompositeButton)view.findViewById(R.id.btn_fav_manager);
		mFavList=(ListBox)view.findViewById(R.id.info_fav_list);
		selectorSortBy=(TextSelector)view.findViewById(R.id.selector_sort_by);
		btnSortDirection=(CompositeButton)view.findViewById(R.id.btn_direction);
		
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);				
			}			
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);				
			}			
		});
		
		btnFavManager.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				NaviKingService.beepValneVelHome();
				returnToPrevious();
				SceneManager.setUIView(R.layout.info_fav_manager);
			}
		});

		// Starts with an empty list; onEnter fills it.
		mFavList.initListData(new ArrayList<ListItem>());
		mFavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				NaviKingService.beepValneVelHome();
				
				//mark: on rare cases, POI's index may out of range.
				if(poiDataArray.size()==position)
					return;
				
				// Clearing the flag means that coming back from the info screen keeps the loaded
				// list and its position without a reload. The frequency check below can set it
				// again.
				needRefresh=false;
				mSelIndex=position;
				mClickIndex=position;
				UIPOIInfo ctrl=(UIPOIInfo)SceneManager.getController(R.layout.info_poi_info);
				
				final POIData poiData=poiDataArray.get(position);
				final POIInfo poiInfo = new POIInfo () {
					{
						poiTitle=activity.getResources().getString(R.string.info_fav_title);
						poiType=poiData.basicOption;
						poiDetailInfoType=poiData.extraOption;
						if (poiDetailInfoType==6)
							poiDetailInfoType=0;
						gpsPhotoPath=poiData.poiPhotoPath;
						subBranch=poiData.categoryName;
						returnType=0; // from fav-list
					}
				};
				
				// put 'fav icon' to poiInfo, icon now sync from engine ListItem
				if (syncResIcon(poiData)==GETICONBYENGINE)
					poiInfo.poiIcon=KwnEngine.getEngineBmp(poiData.poiImageName);
				else {
					// Fallback icon chosen by getImageId from basicOption and bufferIndex. For
					// example, basicOption 0 with bufferIndex 2 gives icon_small_around03_off.
					int resIdNormal=0;
					resIdNormal=getImageId(poiData.basicOption,poiData.bufferIndex);
					// if MyHome, set as home icon
					if(poiData.poiImageName!=null&&poiData.poiImageName.equals("icon_small_pin.png")){
						// A pin image name overrides the getImageId result. It becomes the home
						// icon when the name equals the info_fav_myhome string.
						resIdNormal=R.drawable.icon_small_pin;
						if (poiData.poiName.compareTo(activity.getResources().getString(R.string.info_fav_myhome))==0) 
							resIdNormal=R.drawable.icon_small_home;
					}
					
					poiInfo.poiIcon=NaviKingUtils.readBitmap(activity.getResources(),
							resIdNormal);
				}
				
				// updae useFrequency and set list refresh
				poiData.useFrequency++;
				mAdapter.open();
				// The incremented count is written back under spareInt, which fillFavList set to
				// the row's _id.
				mAdapter.updateEntry(poiData.spareInt, poiData);
				mAdapter.close();
				
				// Under frequency sort the new count can move this entry, so the list reloads on
				// return.
				if (SettingsManager.getFavoriteSortBy()==SORT_BY_FREQUENCY)
					needRefresh=true;
				
				ctrl.setPOIInfo(poiInfo);

				// Passes the _id that sits at the same position as the clicked POIData.
				ctrl.setPOIDataAndIndex(poiData,rowIndexArray.get(position));
				
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});

		// Sets the selector's starting position from the saved sort key.
		selectorSortBy.setTextContent(SettingsManager.getFavoriteSortBy());
		selectorSortBy.setTextSelectorEventListener(new TextSelector.TextSelectorEventListener() {
			
			public void onTextLeftClick() {}
			
			public void onTextRightClick() {}
			
			public void OnTextContentChanged(int position, CharSequence originalContent,CharSequence currentContent) {
				if (currentContent!=null){
					// refreshList only sets the flag; the reload itself runs in onEnter.
					SettingsManager.setFavoriteSortBy(position);
					refreshList();
					SceneManager.showUIView(R.layout.info_fav_list);
				}
			}
		});
		
		btnSortDirection.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				NaviKingService.beepValneVelHome();
				// Toggles the stored direction. A negative value becomes 1 with the sort-down
				// icons, and zero or a positive value becomes -1 with the sort-up icons.
				int s=SettingsManager.getFavoriteSortDirection();
				if (s<0) {
					SettingsManager.setFavoriteSortDirection(1);
					btnSortDirection.setBackgroundNormal(R.drawable.button_sortdown_off);
					btnSortDirection.setBackgroundHighlite(R.drawable.button_sortdown_on);
					btnSortDirection.setBackgroundDisable(R.drawable.button_sortdown_off);
				}				
				else{
					SettingsManager.setFavoriteSortDirection(-1);
					btnSortDirection.setBackgroundNormal(R.drawable.button_sortup_off);
					btnSortDirection.setBackgroundHighlite(R.drawable.button_sortup_on);
					btnSortDirection.setBackgroundDisable(R.drawable.button_sortup_off);
				}
				
				refreshList();
				SceneManager.showUIView(R.layout.info_fav_list);
			}			
		});
		
		// Picks the icons for the stored direction at startup, using the same mapping as the
		// toggle: negative shows sort-up, anything else shows sort-down.
		if (SettingsManager.getFavoriteSortDirection()<0) {
			btnSortDirection.setBackgroundNormal(R.drawable.button_sortup_off);
			btnSortDirection.setBackgroundHighlite(R.drawable.button_sortup_on);
			btnSortDirection.setBackgroundDisable(R.drawable.button_sortup_off);
		}
		else{
			btnSortDirection.setBackgroundNormal(R.drawable.button_sortdown_off);
			btnSortDirection.setBackgroundHighlite(R.drawable.button_sortdown_on);
			btnSortDirection.setBackgroundDisable(R.drawable.button_sortdown_off);			
		}
	}

	@Override
	protected void loadSubViews() {		
		
		
	}
	
	@Override
	protected void onEnter(){
		Log.v(TAG, "onEnter()");
		super.onEnter();
		if (needRefresh) {
			// The list and its controls stay hidden while loading, so old rows are not shown.
			mFavList.setVisibility(View.INVISIBLE);
			textIndexCount.setVisibility(View.INVISIBLE);
			if (btnFavManager!=null)
				btnFavManager.setVisibility(View.INVISIBLE);
			String title = activity.getResources().getString(	R.string.info_fav_title);
			String msg = activity.getResources().getString(	R.string.info_kw_querying_msg);
			
			// The empty check runs on the UI thread before any dialog appears. An empty table
			// jumps to info_fav_empty and no thread is started.
			if (IsFavListEmpty()) {
				showNoFavStates();
			}else
			{
				final ProgressDialog dialog = ProgressDialog.show(activity, title, msg);
				new Thread(new Runnable() {				
					public void run() {
						// A NullPointerException from fillFavList is caught, so the UI step below
						// still runs and dismisses the dialog.
						if (needRefresh) {
							try{
								fillFavList();
							}catch(NullPointerException np){
								np.printStackTrace();
							}						
						}
						activity.runOnUiThread(new Runnable() {
							
							public void run() {
								// If fillFavList failed after its clear, mBackup holds only the
								// rows built so far. If none were built, the no-favorites state is
								// shown.
								mFavListArray.clear();
								mFavListArray.addAll(mBackup);
								if( mFavListArray.size() > 0)
								{
									mFavList.refreshListData(mFavListArray);
									// Restores the last clicked position, or 0 after
									// resetSelection.
									mFavList.setSelection(mSelIndex);							
									mFavList.setVisibility(View.VISIBLE);
									textIndexCount.setVisibility(View.VISIBLE);
									view.findViewById(R.id.info_fav_list_nodata_suggest).setVisibility(View.INVISIBLE);
									if (btnFavManager!=null)
										btnFavManager.setVisibility(View.VISIBLE);
								}
								else
								{
									showNoFavStates();
								}
								dialog.dismiss();
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Hides the count and manager button, shows the suggestion text and switches to the
	 * info_fav_empty layout.
	 */
	private void showNoFavStates() {
		textIndexCount.setVisibility(View.INVISIBLE);
		view.findViewById(R.id.info_fav_list_nodata_suggest).setVisibility(View.VISIBLE);
		if (btnFavManager!=null)
			btnFavManager.setVisibility(View.INVISIBLE);
		UIFavEmpty controller = (UIFavEmpty) SceneManager.getController(R.layout.info_fav_empty);
		SceneManager.setUIView(R.layout.info_fav_empty);
	}
	
	@Override
	protected void onExit(){
		Log.v(TAG, "onExit()");
		super.onExit();
	}
	
	/**
	 * Counts the rows from getAllEntries. If an IllegalStateException is thrown it returns false,
	 * so onEnter takes the loading path.
	 */
	private boolean IsFavListEmpty() {
		boolean bEmpty=false;
		try{			
			Cursor cursor=mAdapter.open().getAllEntries();
			int count = cursor.getCount();
			cursor.close();
			if (count==0)
				bEmpty=true;
			else
				bEmpty=false;
			mAdapter.close();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		return bEmpty;
	}
	
	@Override
	protected void unloadSubViews() {


	}
	
	/**
	 * Reloads everything from the database. The home row comes first and then every entry from
	 * getAllEntries. Each is given a running createTimeIndex, so a home row plus three entries get
	 * 0 to 3.
	 */
	private void fillFavList() throws NullPointerException {
		
		rowIndexArray.clear();
		poiDataArray.clear();
		mBackup.clear();

		POIData poiData;
		long rowIndex;
		Cursor cursor;
		
		int index = 0;
		
		mAdapter.open();
		
		// get myhome poi data first
		
		cursor = mAdapter.getHome();
		activity.startManagingCursor(cursor);
		if (cursor.moveToFirst()) {
			final int columnIdx = cursor.getColumnIndexOrThrow("_id");
			rowIndex = cursor.getLong(columnIdx);

			poiData = mAdapter.getPOIData(cursor);
			
			// spareInt carries the row _id as an int; the click handler uses it for updateEntry.
			poiData.spareInt=(int) rowIndex;
			// The load order is used by the time sort, and after sorting it is used to find each
			// entry's _id again.
			poiData.createTimeIndex=index;
			index++;
			
			rowIndexArray.add(rowIndex);			
			poiDataArray.add(poiData);
			
		}
		activity.stopManagingCursor(cursor);
		cursor.close();
				
		// then, others
		cursor = mAdapter.getAllEntries();
		activity.startManagingCursor(cursor);
		
		if (cursor.moveToFirst()) {
			final int columnIdx = cursor.getColumnIndexOrThrow("_id");
			
			do {
				rowIndex = cursor.getLong(columnIdx);
				
				poiData = mAdapter.getPOIData(cursor);
				
				poiData.spareInt=(int) rowIndex;
				poiData.createTimeIndex=index;
				index++;
				
				rowIndexArray.add(rowIndex);			
				poiDataArray.add(poiData);
			
			}while (cursor.moveToNext());
			
		}

		activity.stopManagingCursor(cursor);
		cursor.close();
		mAdapter.close();
		
		//auto update icons of category
		CategoryMappingHelper.CheckUpdateCatogoryIcon(mAdapter, rowIndexArray, poiDataArray);		
		
		
		// Keeps a snapshot of the _ids in load order. After sorting,
		// loadedRows.get(createTimeIndex) gives each entry's _id. For example, the entry loaded at
		// index 2 and sorted to the top puts loadedRows.get(2) at position 0.
		ArrayList<Long> loadedRows = new ArrayList<Long>(rowIndexArray);
		FavListSort(poiDataArray);
		rowIndexArray.clear();
		 // fill into mBackup
		for (int i = 0 ; i < poiDataArray.size() ; i++) {
			ListItem item;
			poiData = poiDataArray.get(i);
			rowIndexArray.add(loadedRows.get(poiData.createTimeIndex));
			// Distance text from the engine with argument 2. The distance sort parses the same
			// call as a float.
			String poiDist=KwnEngine.getDistByXY(poiData.lon, poiData.lat, 2);
			
			// get correct icon
			int getIconfrom=syncResIcon(poiData);
			
			if (getIconfrom==GETICONBYENGINE) { // by engine
				// Slashes in the region become commas, so "A/B" is shown as "A,B".
				item = new ListItem(KwnEngine.getEngineBmp(poiData.poiImageName),poiData.poiName, poiData.region.replaceAll("/", ","),poiDist,"公里");
            }
            else { //by poiImageId
            	int resIdNormal=0;
    			int resIdHighlight=0;
    			resIdNormal=getImageId(poiData.basicOption, poiData.bufferIndex);
    			// In every branch the highlight icon ends up equal to the normal icon.
    			if (resIdNormal==R.drawable.icon_small_pin)
    				resIdHighlight=R.drawable.icon_small_pin;
    			else if (resIdNormal==R.drawable.icon_small_friends_online_off)
    				resIdHighlight=resIdNormal;
    			else
    				resIdHighlight=resIdNormal;
    			
    			
    			// if MyHome, set as home icon
    			if (poiData.poiName.compareTo(activity.getResources().getString(R.string.info_fav_myhome))==0){
    				resIdNormal=R.drawable.icon_small_home;
    				resIdHighlight=R.drawable.icon_small_home;
    			}    			
    			
    			item = new ListItem(resIdNormal, resIdHighlight, poiData.poiName, poiData.region.replaceAll("/", ","),poiDist,"公里");
            }
            mBackup.add(item);						
		}
		
		
	}

	/**
	 * Uses the engine icon only when poiImageName is non-empty and poiImageId is -1 or 1. A name
	 * of "x.png" with poiImageId 3 goes by image id.
	 */
	public int syncResIcon(POIData poiData){
		
		if (poiData.poiImageName==null || poiData.poiImageName.length()<=0 || (poiData.poiImageId!=-1 && poiData.poiImageId!=1) )
			return GETICONBYIMAGEID;
		else
			return GETICONBYENGINE;
	}
	
	/**
	 * Maps a POI type to a drawable. Type 0 is refined further by spoiNo, and any type not listed
	 * gets the pin.
	 */
	public static int getImageId(int poiType, int spoiNo){
		int poiImageId = R.drawable.icon_small_pin;
	
		switch(poiType){
		case 7:
		case 8:
		case 10:
			poiImageId = R.drawable.icon_small_search_off;
			break;

		case 5:
			poiImageId = R.drawable.icon_small_friends_online_off;
			break;
		
		case 9:
			poiImageId = R.drawable.icon_small_pin;
			break;
			
		case 6:
			poiImageId = R.drawable.icon_small_gpsphoto_off;
			break;
		
		case 0:
			// 根據bufferIndex更新周邊搜尋的icon
			switch(spoiNo)
			{
				case 1:poiImageId = R.drawable.icon_small_around15_off;break;
				case 2:poiImageId = R.drawable.icon_small_around03_off;break;
				case 3:poiImageId = R.drawable.icon_small_around16_off;break;
				default:poiImageId = R.drawable.icon_small_favorite_off;break;
			}			
			
			break;
			
		case 11:
		case 14:
			poiImageId=R.drawable.icon_small_trip_point_normal;
			break;

		default:
			poiImageId = R.drawable.icon_small_pin;
			break;
		}
	
		return poiImageId;
	}
	
	/**
	 * Renames the row at the last clicked position. Null and index exceptions are caught and
	 * printed, so a position that no longer exists leaves the list unchanged.
	 */
	public void UpdateClickItem(String _mPoiName){
		
		try{
			mFavListArray.get(mClickIndex).setText(_mPoiName);
			mFavList.refreshListData(mFavListArray);
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(IndexOutOfBoundsException iofe){
			iofe.printStackTrace();
		}
		
	}

	/**
	 * The next reload selects the first row.
	 */
	public void resetSelection() {
		mSelIndex = 0;
	}
	
	/**
	 * Only marks the list for reload; the data is read again at the next onEnter.
	 */
	public void refreshList() {
		needRefresh=true;
	}

	/**
	 * The back key runs btnBack's listener when the button is shown and enabled. The key counts as
	 * handled either way, so it never reaches super.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString()  + ".onKeyPressed(), keyCode = " + keyCode);

		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ( btnBack.isShown() && !btnBack.isDisabled() )
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if ( ClickListener != null )
					ClickListener.onClick(btnBack);
			}
	
			handled = true;
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}

		return handled;
	}
	
		
	/**
	 * Sorts in place using the stored key and direction. For time, d < 0 reverses the load order
	 * and any other d leaves it as loaded. For frequency, d < 0 puts the lowest count first with
	 * ties by higher createTimeIndex; otherwise the highest count comes first with ties by lower
	 * createTimeIndex. An unknown key leaves the list unchanged.
	 */
	public static void FavListSort(ArrayList<POIData> FavList) {
		
		// no need to sort if only one or none at all
		if (FavList.size()>=2){			
			int s=SettingsManager.getFavoriteSortBy();
			int d=SettingsManager.getFavoriteSortDirection();
			switch(s){
			case SORT_BY_TIME:
				if (d<0)
					Collections.sort(FavList, new Comparator<POIData>() {
						public int compare(POIData object1, POIData object2) {
							// For example, createTimeIndex values 0, 1, 2 end up ordered 2, 1, 0.
							return (object2.createTimeIndex - object1.createTimeIndex);
						}
					});
				break;
			case SORT_BY_FREQUENCY:
				
				if (d<0) //ascending
					Collections.sort(FavList, new Comparator<POIData>() {			
						public int compare(POIData object1, POIData object2) {				
							// For example, counts 3 and 1 put the entry with count 1 first. Equal
							// counts put the higher createTimeIndex first.
							return (object1.useFrequency>object2.useFrequency?1:(object1.useFrequency<object2.useFrequency)?-1:(object2.createTimeIndex - object1.createTimeIndex));
						}
					});
				else //descending
					Collections.sort(FavList, new Comparator<POIData>() {			
						public int compare(POIData object1, POIData object2) {				
							return (object1.useFrequency<object2.useFrequency?1:(object1.useFrequency>object2.useFrequency)?-1:(object1.createTimeIndex - object2.createTimeIndex));
						}
					});						
				break;
			case SORT_BY_DISTANCE:
				if (d<0) //descending
					Collections.sort(FavList, new Comparator<POIData>() {
						public int compare(POIData object1, POIData object2) {
							
							int compare_result = 0 ; 
							// Each comparison computes the distance strings again and parses them.
							// Here the larger distance sorts first. Equal distances return 0, and
							// Collections.sort is stable, so those entries keep their load order.
							String poiDist1=KwnEngine.getDistByXY(object1.lon, object1.lat, 2);
							String poiDist2=KwnEngine.getDistByXY(object2.lon, object2.lat, 2);
							
							if(Float.parseFloat(poiDist1)<Float.parseFloat(poiDist2))	
								compare_result = 1 ; 			
							else if(Float.parseFloat(poiDist1)>Float.parseFloat(poiDist2))	
								compare_result = -1 ; 
							
							return compare_result;							
						}
					});
				else //ascending
					Collections.sort(FavList, new Comparator<POIData>() {
						public int compare(POIData object1, POIData object2) {
							
							int compare_result = 0 ; 
							String poiDist1=KwnEngine.getDistByXY(object1.lon, object1.lat, 2);
							String poiDist2=KwnEngine.getDistByXY(object2.lon, object2.lat, 2);
	
							// The mirror of the comparator above: the smaller distance sorts
							// first.
							if(Float.parseFloat(poiDist1)>Float.parseFloat(poiDist2))	
								compare_result = 1 ; 			
							else if(Float.parseFloat(poiDist1)<Float.parseFloat(poiDist2))	
								compare_result = -1 ; 
							
							return compare_result;							
						}
					});
				
				break;
			default:
			}
		}
		
	}
	
	/**
	 * Asks for confirmation with a UIMessage. Only the positive button deletes every row, marks
	 * the list for reload and shows the screen again.
	 */
	private View.OnClickListener onClickDelAll = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			final UIMessage dialog = new UIMessage(activity, 0);
			dialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
			dialog.setMessageBody(activity.getString(R.string.share_delete_all));
			dialog.setPositiveButtonListener(new View.OnClickListener() {								
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					// open() returns the adapter, so the delete is chained the same way as in
					// IsFavListEmpty.
					mAdapter.open().removeAllEntries();
					mAdapter.close();
					refreshList();
					SceneManager.showUIView(R.layout.info_fav_list);
					dialog.dismiss();
				}
			});	
			dialog.show();
		}
	};
}
