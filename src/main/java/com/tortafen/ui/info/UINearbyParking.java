/*
 * Shows the parking lots near the current position in a list and, on request, fills in each lot's
 * free-space count from a web service. `init` binds the buttons and list, and `onEnter` runs
 * `refreshList`, which searches the engine through `getNearParkingDatas` and builds one row per
 * lot, tagged with its ubcode. The available-spaces button sends the ubcodes that also appear in
 * the local park sync table to `retrieveAvailableParkings`. Its background runnable fills the
 * shared result fields, and its post runnable parses them and rewrites rows through
 * `updateAvailableParkings`. `clearCache` drops the search results when the screen is left by the
 * home or back button.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UINearbyParking extends UIControl {

	private static final String TAG = "UINearbyParking";

	/**
	 * Engine search results, shared by the list builder, the available-spaces request and
	 * `clearCache`. The array is allocated only while null, so it keeps its length until
	 * `clearCache` resets it.
	 */
	private KwnBranch[] mKwnDataArrays;
	private ArrayList<ListItem> mArrayList;
	private ListBox mListList;
	private POIInfo mPOIInfo;

	/**
	 * When set, the next `onEnter` rebuilds or redraws the list; `onEnter` clears it after one
	 * refresh.
	 */
	private boolean needRefresh;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnListBack;
	private CompositeButton mBtnAvailableParkings;

	/**
	 * Written by the background runnable and read by the post runnable of the same request. A
	 * status of 1 means the matching string field holds the response.
	 */
	private byte mWsResult, mWsResult2;
	private int mbWsResult;
	private String mWsStringResult, mWsStringResult2;

	private int activeGroupId = -1;
	/**
	 * Set by the cancel runnable so that a response arriving after cancellation does not change
	 * the list.
	 */
	private boolean isCancel;

	/**
	 * Pairs a lot's ubcode with its parsed free-space count and its distance, which is the already
	 * divided value truncated to int, so 1.5 becomes 1.
	 */
	private class ParkSpaceCount implements Comparable<ParkSpaceCount> {
		String ubcode;
		int space;
		int distance;

		@Override
		public int compareTo(ParkSpaceCount obj) {

			// Orders by descending distance, farthest first. Each update with a known count moves
			// its row to the top, so processing farthest first leaves the nearest lot with known
			// spaces at the very top. Equal truncated distances compare as equal.
			return obj.distance - distance;
		}
	}

	@Override
	protected void init() {

		Log.v(TAG, " init");

		needRefresh = true;

		final String CATEID_PARKING = CategoryMappingHelper
				.GetParkingCateID(activity);

		// One shared descriptor is passed with every tapped lot to the POI info screen; its icon
		// is the engine bitmap for the parking category.
		mPOIInfo = new POIInfo() {
			{
				poiType = 1;
				poiDetailInfoType = 1;
				poiTitle = activity.getResources().getString(
						R.string.parking_poi_title);
				subBranch = activity.getResources().getString(
						R.string.nearby_type_parking);
				poiIcon = KwnEngine.getEngineBmp(CATEID_PARKING);
			}
		};

		// Control Binding
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnListBack = (CompositeButton) view.findViewById(R.id.list_btn_back);
		mBtnAvailableParkings = (CompositeButton) view.findViewById(R.id.list_btn_immediate);

		// Without an internet-enabled device setting, the available-spaces request cannot be
		// started from this screen.
		if(!DeviceHelper.IsInternetOnline_VersionSet(activity)){
			
			mBtnAvailableParkings.setVisibility(View.GONE);
		}

		mListList = (ListBox) view.findViewById(R.id.nearby_parking_list_list);
		mListList.initListData(new ArrayList<ListItem>());

		// List Click
		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {

				NaviKingService.beepValneVelHome();
				// A click whose position equals the item count has no matching entry in
				// `mArrayList`, so it is ignored.
				if (mArrayList.size() != position) {
					ListItem item = (ListItem) arg0.getItemAtPosition(position);
					KwnBranch kwnBranchData = KwnEngine.GetPOIBranchByUbcode(item.getTagStr());

					if (kwnBranchData != null) {
						UIParkingInfoDetail _detailInfo = (UIParkingInfoDetail) SceneManager.getController(R.layout.info_parking_info_detail);
						
						UIPOIInfo _poiInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
						
						_detailInfo.setTitleLabel(kwnBranchData.name);

						// Null phone and address are replaced with empty strings before the branch
						// is handed to the info screens.
						kwnBranchData.phone = ((kwnBranchData.phone == null) ? ""
								: kwnBranchData.phone);
						kwnBranchData.address = ((kwnBranchData.address == null) ? ""
								: kwnBranchData.address);

						_detailInfo.setUKCode(kwnBranchData.ubcode);
						_poiInfo.setUKCode(kwnBranchData.ubcode);

						_poiInfo.setKwnBranchData(kwnBranchData, mPOIInfo);

						SceneManager.setUIView(R.layout.info_poi_info);
					}
				}
			}
		});

		// Button Click
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnListBack.setOnClickListener(onBtnBack);
		mBtnAvailableParkings.setOnClickListener(onBtnGetAvailableParkings);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		if (needRefresh) {			
			// When this screen is already the current layout and rows exist, the rows are redrawn
			// without a new engine search, keeping any space counts already shown.
			if (SceneManager.getCurrentViewLayoutResId() == R.layout.info_nearby_parking
					&& mArrayList != null) {
				mListList.refreshListData(mArrayList);
			} else {
				refreshList();
			}
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	public void needRefresh() {
		needRefresh = true;
	}

	/**
	 * get near parking place from engine
	 * 
	 * @return
	 */
	private KwnBranch[] getNearParkingDatas() {

		KwnEngine.engineInit();
		KwnEngine.poiClearBranches();

		String CATEID_PARKING = CategoryMappingHelper
				.GetParkingCateID(activity);

		// Searches the parking category around the current position, which is converted to integer
		// microdegrees. For example, a longitude of 121.5 becomes 121500000. The returned count is
		// how many branches can be read back by index.
		int PoiReternCount = KwnEngine.poiFindBranches("", true, 0,
				CATEID_PARKING, (int) (LocationEngine.currPos.Lon * 1E6),
				(int) (LocationEngine.currPos.Lat * 1E6), 10000, 280, 0);

		if (mKwnDataArrays == null) {
			mKwnDataArrays = new KwnBranch[PoiReternCount];
		}

		if (PoiReternCount > 0) {
			for (int i = 0; i < PoiReternCount; i++) {
				mKwnDataArrays[i] = KwnEngine.poiGetNthBranch(i);
			}
		}

		return mKwnDataArrays;
	}

    private void refreshList() {

		mArrayList = new ArrayList<ListItem>();
		mKwnDataArrays = getNearParkingDatas();
		
		// Sorted by `KwnBranch`'s natural order before the rows are built, so row order follows
		// that order.
		Arrays.sort(mKwnDataArrays);
		String name, area;
		float dist;
		NumberFormat nf;
		nf = NumberFormat.getInstance();
		for (int i = 0; i < mKwnDataArrays.length; i++) {
			// Only the first 70 branches get a row.
			if (i < 70) {
				name = mKwnDataArrays[i].getFullName();
				// The stored distance is divided by 1000 and written back into the branch. The
				// later threshold test and the `ParkSpaceCount` distance both see this divided
				// value: 1500 becomes 1.5 and is shown as "1.50".
				dist = (float) mKwnDataArrays[i].distance / (float) 1000.0;
				mKwnDataArrays[i].distance = dist;
				if (mKwnDataArrays[i].distance >= 100000) {
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
				} else {
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
				}
				
				area = CityTownManager.GetCityTownName(mKwnDataArrays[i].citycode, ",");
				// The last argument is the unit label shown after the formatted distance.
				ListItem item = new ListItem( mPOIInfo.poiIcon, name, area, nf.format(dist), "公里" );

				// The ubcode tag is how click handling and `updateAvailableParkings` find the lot
				// behind a row.
				item.setTagStr(mKwnDataArrays[i].ubcode);

				mArrayList.add(item);
			}
		}

		
		mListList.refreshListData(mArrayList);
	}

	public int getActiveGroupId() {
		return activeGroupId;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			clearCache();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			clearCache();
			SceneManager.setUIView(R.layout.info_main);
		}
	};

	private View.OnClickListener onBtnGetAvailableParkings = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();

			StringBuilder sb = new StringBuilder();

			// Only lots listed in the local park sync table are queried, and the order of
			// `mKwnDataArrays` is kept. The service answer is matched back to lots by this order.
			List<String> UBCodes = getCachedUBCode();

			mKwnBranchPOIList = new ArrayList<KwnBranch>();
			for (KwnBranch nearPOI : mKwnDataArrays) {
				if (UBCodes.contains(nearPOI.ubcode)) {
					mKwnBranchPOIList.add(nearPOI);
					sb.append(nearPOI.ubcode + ",");
				}
			}

			isCancel = false;

			String ubcodeArray = sb.toString();
			// Strips the trailing comma: lots A and B give "A,B". When no lot matches, an empty
			// string is sent.
			if (!ubcodeArray.equals("")) {
				ubcodeArray = ubcodeArray.substring(0, ubcodeArray.length() - 1);
			}
			retrieveAvailableParkings(ubcodeArray);
		}
	};

	/**
	 * Lots included in the current request, in the order their ubcodes were sent. The post
	 * runnable pairs the response entries with this list by index.
	 */
	List<KwnBranch> mKwnBranchPOIList;

	private int[] retrieveAvailableParkings(final String ubCodeArrayData) {
		Log.v(TAG, "retrieveAvailableParkings");

		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
				.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		Runnable Exec = new Runnable() {
			@Override
			public void run() {
				// Command 31 asks for free spaces for the comma-joined ubcodes.
				WebServiceCommand cmd = new WebServiceCommand(31);
				cmd.setUKCode(ubCodeArrayData);

				client.setCommand(cmd);

				mWsResult = client.syncStart();
				if (mWsResult == 1) {
					mWsStringResult = cmd.getRespString();
				}

				// After any non-zero first status, the park sync table may be refreshed with
				// command 44 from its latest time. The table's record is updated on status 1 or 2,
				// but new data is stored only on 1.
				if (mWsResult != 0) {
					if (SyncTableManager
							.IsNeedUpdateSyncTable(SyncTableManager.PARK_SYNC)) {
						String latestTime = SyncTableManager
								.GetLatestTime(SyncTableManager.PARK_SYNC);

						cmd = new WebServiceCommand(44);
						cmd.setDate(latestTime);
						cmd.setSyncType(2);

						client.setCommand(cmd);
						mWsResult2 = client.syncStart();
						if (mWsResult2 == 1) {
							mWsStringResult2 = cmd.getRespString();
							SyncTableManager
									.UpdateSyncTable(
											SyncTableManager.PARK_SYNC,
											mWsStringResult2);
						}

						if (mWsResult2 == 1
								|| mWsResult2 == 2) {
							SyncTableManager
									.UpdateSyncTableRecord(SyncTableManager.PARK_SYNC);
						}
					}
				}
			}
		};

		Runnable postExec = new Runnable() {
			@Override
			public void run() {
				if (mWsResult == 1) {
					try {
						// The limit of -1 keeps trailing empty entries, so a lot with an empty
						// answer still has its own slot.
						String[] spaces = mWsStringResult.split(";", -1);
						// ubcode sequence is same to result sequence.

						int count = 0;
						ParkSpaceCount psc;
						List<ParkSpaceCount> pscList = new ArrayList<ParkSpaceCount>();
						for (KwnBranch _kwnData : mKwnBranchPOIList) {
							psc = new ParkSpaceCount();
							psc.ubcode = _kwnData.ubcode;
							psc.distance = (int) _kwnData.distance;
							// An empty entry gives 9999. An entry containing the marker text gives
							// -1, which is shown as no information. Any other entry is parsed as
							// the count.
							if (spaces[count].compareTo("") != 0) {
								if (spaces[count].contains("錯誤")
										|| spaces[count] == null
										|| spaces[count].equals("")) {
									psc.space = -1;
								} else {
									psc.space = Integer
											.parseInt(spaces[count]);
								}
							} else {
								psc.space = 9999;
							}

							pscList.add(psc);
							count++;
						}

						// See `compareTo`: farthest first, so the nearest lot with known spaces
						// ends up on top after the updates.
						Collections.sort(pscList);

						// Every row is first reset to the no-information text, so lots missing
						// from the response show it too.
						if (!isCancel) {
							updateAvailableParkings();
						}

						for (ParkSpaceCount _psc : pscList) {
							if (!isCancel) {
								updateAvailableParkings(_psc.ubcode, _psc.space);
							}
						}
					} catch (Exception e) {
						// Any exception while parsing, such as a non-numeric entry or fewer
						// entries than queried lots, shows a dialog containing the raw response.
						UIMessage dialog = new UIMessage(activity, 4);
						dialog.setMessageTitle(activity
								.getString(R.string.nearby_parking_title));
						dialog.setMessageBody(activity
								.getString(R.string.nearby_parking_update_title));
						dialog.setMessageBodyText(mWsStringResult, 1, 0);

						dialog.show();
					}
				} else if (mWsResult == 2) {
					// Status 2 marks every row as having no parking information.
					updateAvailableParkings();
				} else {
					webConn.showConnFailedMsg();
				}

				// hide view
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		// Hides both connection screens and flags the request as cancelled, so a late post run
		// leaves the rows alone.
		Runnable cancel = new Runnable() {
			@Override
			public void run() {
				SceneManager
						.hideUIView(R.layout.weblocation_internet_remind);
				SceneManager
						.hideUIView(R.layout.weblocation_internet_connecting);

				isCancel = true;
			}
		};

		// The connecting screen runs `Exec`, then `postExec`, or runs `cancel` if the user aborts.
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();

		return null;
	}

	/**
	 * Returns the first space-separated token of each line of the park sync table, read as BIG5. A
	 * missing file gives an empty list; on a read error, the lines read so far are returned.
	 */
	public List<String> getCachedUBCode() {
		List<String> ubArray = new ArrayList<String>();
		try {
			String fileName = DataDirectoryHelper.GetNaviKingDataPath()
					+ "Table_Park_Sync";
			File f = new File(fileName);
			if (f.exists()) {
				InputStreamReader read = new InputStreamReader(
						new FileInputStream(f), "BIG5");
				BufferedReader reader = new BufferedReader(read);
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] st = line.split(" ");

						String ubCode = st[0];
						ubArray.add(ubCode);
					}
				} finally {
					reader.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ubArray;
	}

	/**
	 * Sets the second text of every row to the no-information label and redraws once.
	 */
	private void updateAvailableParkings() {
		for (int i = 0; i < mArrayList.size(); i++) {
			ListItem item = mArrayList.get(i);
			String space = "無停車資訊";
			item.setText2(space);
		}

		mListList.refreshListData(mArrayList);
	}

	private void updateAvailableParkings(String ubcode, int numberOfSpace) {

		try {
			for (int i = 0; i < mArrayList.size(); i++) {
				ListItem item = mArrayList.get(i);

				String itemUbcode = item.getTagStr();
				if (itemUbcode.equals(ubcode)) {
					// Only lots with a known count, zero included, move to the top. A -1 count
					// keeps the row in place.
					if (numberOfSpace >= 0) {
						mArrayList.remove(item);
						mArrayList.add(0, item);
					}
					String strSpaceHint = "";
					if (numberOfSpace >= 0) {
						strSpaceHint = "尚有 " + numberOfSpace + " 個空位";
					} else {
						strSpaceHint = "無停車資訊";
					}

					item.setText2(strSpaceHint);
					item.setTagStr(ubcode);
					// The loop stops right after the row moves, so the shifted indexes are never
					// read.
					break;
				}
			}

			mListList.refreshListData(mArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * clear cached data
	 */
	@Override
	public void clearCache()
	{
		// Dropping both the filtered request list and the search array makes the next search
		// allocate a fresh array sized to its results.
		if(mKwnBranchPOIList != null)
		{
			mKwnBranchPOIList.clear();
			mKwnBranchPOIList = null;
		}	
		mKwnDataArrays = null;
	}

	@SuppressWarnings("unused")
	private KwnBranch getNearPOIByUbcode(String ubcode) {
		KwnBranch branch = null;
		for (KwnBranch _branch : mKwnDataArrays) {
			if (_branch.ubcode.equals(ubcode)) {
				branch = _branch;
				break;
			}
		}
		return branch;
	}
	
	/********************** 當鍵盤「返回」鍵被按下時的呼叫此函數 *************************/
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled = false;
	   	// The back key runs the back button's own listener, and only when that button is shown and
	   	// enabled. The key counts as handled either way, so it never reaches `super`.
	   	if (keyCode == KeyEvent.KEYCODE_BACK)  {
	   		CompositeButton mBtnBack = (CompositeButton) view.findViewById(R.id.list_btn_back);
	   		if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {	   			
	   			View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
	   			if (ClickListener != null) {
	   				ClickListener.onClick(mBtnBack);
	   			}
	   		}
	   		
	        handled = true;
	    }	 
	   
	    if (!handled) {
	        return super.onKeyPressed(keyCode, event);
	    }
	   
	    return handled;	
	 }
}
