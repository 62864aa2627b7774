/*
 * Lists the update items found by a version check, lets the user tick which ones to fetch, and
 * passes the ticked items to the download-process screen. setCheckResult must supply the items
 * before the screen is entered. onEnter then runs refresh, which filters and enables items and
 * fills the list box, and then checkUpdateBtnEnable, which sets the label and the Update button
 * from the ticked items and the free space. Each tap on an enabled item toggles its tick and
 * reruns that check. mArray is shared by all of these steps, and refresh may remove items from it.
 */
package com.tortafen.ui.settings;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FileUtility;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UIVersionUpdateYes1 extends UIControl {
	/**
	 * Items from setCheckResult, sorted by download size; refresh removes items from this same
	 * list on PND devices.
	 */
	private ArrayList<ListItem> mArray;
	private String mMapDBVersion;
	private String mVersionDescription;
	private int mTotalSizeInMB;
	
	private ListBox mListBox;
	private CompositeButton btnUpdate;
	private TextView tvCheckVersion;
	
	/**
	 * Set by refresh when a large item was dropped on a PND device; checkUpdateBtnEnable then
	 * shows the map-database hint instead of the normal label.
	 */
	private boolean mHintMapDownload = false;

	/**
	 * Disabled items ignore taps; an enabled item flips its tick, the list redraws from mArray,
	 * and the button and label are recomputed.
	 */
	AdapterView.OnItemClickListener onSelectListBox = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			NaviKingService.beepValneVelHome();
			ListItem mClickItem = (ListItem) parent.getItemAtPosition(position);
			if (mClickItem.getEnable()) {
				boolean isCheck = mClickItem.getCheck();
				if (isCheck) 
					mClickItem.setCheck(false);
				else 
					mClickItem.setCheck(true);
				// The redraw rebuilds the rows, so the scroll position is restored afterwards.
				mListBox.refreshCheckListData(mArray);
				mListBox.setToCurrentPosition();
				
				checkUpdateBtnEnable();
			}
		}
	};

	protected void loadSubViews() {
		
	}

	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnUpdate = (CompositeButton) view.findViewById(R.id.update_btn_yes1);
		tvCheckVersion = (TextView)view.findViewById(R.id.update_label_yes1);
		mListBox = (ListBox)view.findViewById(R.id.update_select_listbox);
	
		// Set Listener
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				int resLayout = -1;
				switch (UIVersionUpdateCheck.getActiveGroup()) {
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
						resLayout = R.layout.home;
						break;		
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
						resLayout = R.layout.version_update_check;
						break;
				}
				SceneManager.setUIView(resLayout);
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// Only items that are both enabled and ticked are collected, and each one is
				// switched to the waiting text and icon before it is handed over.
				ArrayList<ListItem> selectedArray = new ArrayList<ListItem>();
				
				for(int i = 0; i < mArray.size(); i ++){
					ListItem item = mArray.get(i);
					if(item.getEnable() && item.getCheck()){
						item.setText2(activity.getResources().getString(R.string.version_update_check_waiting));
						item.setNormalResId(R.drawable.icon_wait);
						item.setHighlightResId(R.drawable.icon_wait);
						selectedArray.add(item);
					}
				}
				
				// The download list is given to the target controller before switching to it, so
				// that screen already has its items when it is entered.
				UIUpdateDownloadProcess control = (UIUpdateDownloadProcess) SceneManager.getController(R.layout.update_download_process);
				control.setDownloadList(selectedArray);
				SceneManager.setUIView(R.layout.update_download_process);
			}
		});
		
		// When the screen is opened from home, Home is hidden and Back is relabelled, since Back
		// already returns home.
		switch (UIVersionUpdateCheck.getActiveGroup()) {
			case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
				btnHome.setVisibility(View.INVISIBLE);
				btnBack.setLabelString(activity.getResources().getString(R.string.pass));
				break;		
			case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
				break;
		}
	}	
	
	/**
	 * Takes the list itself rather than a copy, and clears the hint state left from any earlier
	 * result.
	 */
	public void setCheckResult(ArrayList<ListItem> resultList) {
		mArray = resultList;
		mHintMapDownload = false;
		mMapDBVersion = null;
		
		// Sorts in ascending order of getDownloadSize; lists with fewer than two items are left as
		// they are.
		if(mArray.size() >= 2){
			Collections.sort(mArray, new Comparator<ListItem>() {
				public int compare(ListItem object1, ListItem object2) {
					return (object1.getDownloadSize() - object2.getDownloadSize());			
				}
			});
		}
		
		// The normal label embeds the item count as it is before refresh drops anything.
		mVersionDescription = String.format(activity.getString(R.string.version_update_check_yes1),
				mArray.size());
	}

	public void refresh() {
		if (mListBox != null)
			mListBox.removeAllViews();

		if(mArray != null){
			// Large items count as downloadable whenever an active network is available; the debug
			// switch below forces this to true.
			boolean isWIFI = false;
			ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(activity.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if(networkinfo != null){
				isWIFI = networkinfo.isAvailable();
			}
			
			if(DebugHelper.checkNoRuleDownloadOpen()==true){
				isWIFI = true;
			}
			
			for(int i = 0; i < mArray.size(); i ++){
				ListItem item = mArray.get(i);
				// Only items whose shown size is over 100 and whose unit string is exactly "   MB"
				// are affected; all other items keep their enable state.
				if((Float.parseFloat(item.getTextDist()) > 100) && (item.getTextUnit().equals("   MB"))){
					if(DeviceHelper.IsPNDDevice(activity)){
						mMapDBVersion = item.getText2();
						// Stepping i back after the removal keeps the item that slides into slot i
						// from being skipped.
						mArray.remove(i);
						i--;
						mHintMapDownload = true;
					}else{
						// On other devices a large item stays in the list but can be ticked only
						// while a network is available.
						if(isWIFI){
							item.setEnable(true);
						}else{
							item.setEnable(false);
						}
					}
				}
			}
			
			mListBox.initCheckListData(mArray);
			mListBox.setOnItemClickListener(onSelectListBox);
		}
	}
	
	/**
	 * The Update button is shown only when at least one enabled item is ticked and there is enough
	 * space.
	 */
	private void checkUpdateBtnEnable(){
		boolean downloadEnable = false;
		for(int i = 0; i < mArray.size(); i ++){
			ListItem item = mArray.get(i);
			if(item.getEnable() && item.getCheck()){
				downloadEnable = true;
				break;
			}
		}
		
		// For example, ticked items of 300 MB need 900 MB; with 700 MB free plus 50 MB already in
		// the temp folder, 150 is returned and the label turns red.
		int shortOfSize = CheckAvailSpaceEnough();
		if(shortOfSize > 0){
			tvCheckVersion.setTextColor(Color.RED);
			tvCheckVersion.setText(
					String.format(activity.getString(R.string.version_update_check_msg_available_space_not_enough1), DataDirectoryHelper.GetDataPath())
					 + "，" +
					 String.format(activity.getString(R.string.version_update_check_msg_available_space_not_enough2), (mTotalSizeInMB*3))
			);
		}else{
			tvCheckVersion.setTextColor(Color.BLACK);
			tvCheckVersion.setText(mVersionDescription);
		}
		
		// Runs after the space check, which updated mTotalSizeInMB for the message above.
		btnUpdate.setVisibility((downloadEnable && (shortOfSize==0))?View.VISIBLE:View.INVISIBLE);

		// On PND devices with a dropped item, the hint overrides both the normal label and the red
		// space warning, and the button is hidden when no items remain.
		if(DeviceHelper.IsPNDDevice(activity) && mHintMapDownload){
			if(mArray.size() == 0){
				btnUpdate.setVisibility(View.INVISIBLE);
			}
			
			tvCheckVersion.setTextColor(Color.BLACK);
			tvCheckVersion.setText(
					String.format(activity.getString(R.string.version_update_check_msg_mio_hint_mapdb), mMapDBVersion)
			);
		}
	}
	
	/**
	 * Returns how many MB are missing, or 0 when there is enough. Files already in the download
	 * temp folder count as free, and three times the ticked size is required.
	 */
	private int CheckAvailSpaceEnough(){
		File root = new File(DataDirectoryHelper.GetDataPath());
	    final StatFs sf = new StatFs(root.getPath());
	    long blockSize = sf.getBlockSize();
	    long availCount = sf.getAvailableBlocks();
	    long tempSize = FileUtility.GetFolderSize(DataDirectoryHelper.GetDownloadTempPath(false)) / (1024*1024);
	    long availSpace = availCount*blockSize/(1024*1024) + tempSize;
	    int mSize = 0;
	    for(int i = 0; i < mArray.size(); i ++){
			ListItem item = mArray.get(i);
			if(item.getEnable() && item.getCheck()){
				mSize += item.getDownloadSize();
			}
		}
	    
	    // Integer division rounds down to whole MB, so an item of 1.5 MB counts as 1.
	    mTotalSizeInMB = mSize / (1024*1024); 
	    int shortOfSize = (int) ((3L*mTotalSizeInMB) - availSpace);
	    return (shortOfSize>0)?shortOfSize:0;
	}

	protected void unloadSubViews() {

	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// refresh must run first, because the button check reads the enable state that refresh
		// sets.
		refresh();
		checkUpdateBtnEnable();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

				// The Back key reuses the Back button's listener, so both follow the same route.
				View.OnClickListener listener = btnBack.getOnClickListener();
				if (listener != null) {
					listener.onClick(btnBack);
				}
				break;
			default:
				isHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isHandled;
	}
}
