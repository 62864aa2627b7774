/*
 * Shows the contacts that have addresses in a list, lets the user filter them through the shared
 * keyboard screen, and turns a tapped contact into a map location. A main cursor over all such
 * contacts is opened on first entry and kept, while a search swaps a filtered cursor into
 * mActiveCursor. mListStatus records which of three views refreshContactList draws on every
 * onEnter. The search runs in the keyboard listener before the keyboard returns here, so its
 * result is drawn by the next onEnter. A tap geocodes the address on a worker thread, then opens
 * either the POI info page or the address-not-found page on the UI thread.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.jni.KwnPosition;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.ContactDBAdapter;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;

public class UIContactList extends UIControl {
	public static final String TAG = "UIContactList";
	final int IC_FRIEND = R.drawable.icon_small_friends_online_off;
	final int IC_FRIEND_HL = R.drawable.icon_small_friends_online_off;
	private CompositeButton mBtnSearch, mBtnAll;
	private TextView mTvIndexCount;
	private TextView mTvNotList;
	private ListBox mList;
	/**
	 * Static, so the last unmatched search text is shared by every instance and feeds the
	 * no-result message.
	 */
	private static String mSearchName = "";

	private boolean needRefresh;

	/**
	 * List position of the last tapped contact; onEnter scrolls back to it.
	 */
	private int mSelIndex = 0; // save selected index

	private POIInfo mPOIInfo;
	private SPOIData mSPOIData;

	private ContactDBAdapter mContactAdapter;
	private Cursor mMainCursor; // entire contact list
	/**
	 * Null until a search runs or after needRefresh(); refreshContactList treats null as a request
	 * to show the main list.
	 */
	private Cursor mActiveCursor; // filtered contact list

	/**
	 * Picks the branch taken by refreshContactList; it is set by the search listener, the All
	 * button and needRefresh().
	 */
	private byte mListStatus = LIST_STATUS_SHOW_LIST;
	private static final byte LIST_STATUS_SHOW_LIST = 0;
	private static final byte LIST_STATUS_SEARCH_NO_RESULT = 1;
	private static final byte LIST_STATUS_SHOW_SEARCH_RESULT = 2;

	private AdapterView.OnItemClickListener mListener;

	
	/**
	 * Strips every single quote, underscore and percent sign, the quote and wildcard characters of
	 * SQL LIKE patterns, before the text reaches the contact search; for example O'Ne_il% becomes
	 * ONeil. Null input returns null.
	 */
	public static String FilterInputString(String inputString)
	{
		if(inputString == null)
			return null;
		String s = inputString.replace("'", "");
		String s2 = s.replace("_", "");
		s = s2.replace("%", "");
		
		return s;
	}

	@Override
	protected void init() {
		needRefresh = true;

		// POI header handed to the info page when a tapped contact resolves; the instance
		// initializer sets its type and takes its title from resources.
		mPOIInfo = new POIInfo() {
			{
				poiType = 5;
				poiTitle = activity.getResources().getString(R.string.contact_info);
			}
		};
		
		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view
				.findViewById(R.id.btn_back);
		
		mBtnSearch = (CompositeButton) view.findViewById(R.id.btn_contact_search);
		mBtnAll = (CompositeButton) view.findViewById(R.id.btn_all);

		mTvIndexCount = (TextView) view.findViewById(R.id.contact_list_index_count);
		mTvNotList = (TextView) view.findViewById(R.id.label_contact_no_list);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}

		});
		
		
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// The keyboard screen is a shared controller, so every option is set again before
				// each use.
				UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
				control.setInputType(InputType.TYPE_CLASS_TEXT);
				control.setInputCondition(1, 0);
				control.setSupportedInputs(14);
				control.setActiveInputType(2);
				control.setSaveKeyboardInputMode(false);
				control.EnableConfirmToPrevious(true); // When enabled,
														// UIKeyboardInput will
														// return to the previous
														// page when [OK] button
														// is pressed.
				
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					// Runs when input is confirmed and only updates cursors and mListStatus; the
					// list is redrawn when this page is entered again.
					public void OnInputDone(CharSequence str) {
					
						needRefresh = true;		
						String searchString = FilterInputString(str.toString());
						
						mListStatus = LIST_STATUS_SHOW_LIST;

						if(searchString != null && searchString.length() >= 0)
						{							
							int count = 0;
							
							// Text that filters down to nothing, such as %%, skips the query and
							// leaves count at 0, so it is reported as no result with an empty
							// name.
							if (searchString.length() > 0)
							{
								Cursor filterCursor = mContactAdapter.searchEntryWithAddr(searchString);
								activity.startManagingCursor(filterCursor);
								// The previous filtered cursor is closed before it is replaced,
								// but the main cursor is never closed here because the All view
								// reuses it.
								if (mActiveCursor != null && mActiveCursor != mMainCursor)
									mActiveCursor.close();
								mActiveCursor = filterCursor;
								count = filterCursor.getCount();
								activity.stopManagingCursor(filterCursor);
							}
								
							if (count == 0)
							{
								// Kept for the no-result message built in refreshContactList.
								mSearchName = searchString;
								mListStatus = LIST_STATUS_SEARCH_NO_RESULT;
							}
							else
							{
								mListStatus = LIST_STATUS_SHOW_SEARCH_RESULT;
							}
						} else {
							mList.refreshContactsData(mMainCursor);
							mActiveCursor = mMainCursor;
						}
					}
				});
				SceneManager.setUIView(R.layout.keyboard_input);
			}

		});
		

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}

		});
		
		// Returns straight to the full list; mActiveCursor is left as it is because the SHOW_LIST
		// branch reads mMainCursor.
		mBtnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				needRefresh = true;
				mListStatus = LIST_STATUS_SHOW_LIST;
				mList.refreshContactsData(mMainCursor);
				mList.setVisibility(View.VISIBLE);
				mBtnAll.setVisibility(View.INVISIBLE);
				mTvNotList.setVisibility(View.INVISIBLE);
				mTvIndexCount.setVisibility(View.VISIBLE);
			}

		});


		mList = (ListBox) view.findViewById(R.id.contact_list);
		// Starts with no data; refreshContactList supplies the cursor on the first onEnter.
		mList.initContactsData(null);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
				NaviKingService.beepValneVelHome();
				mSelIndex = position;
				// The indeterminate dialog stays up until the UI-thread callback at the end of the
				// lookup dismisses it.
				final ProgressDialog dialog = ProgressDialog.show(activity,  "", activity.getString(R.string.data_loading), true);
				
				// The lookups run on a worker thread, and the scene changes are posted back
				// through runOnUiThread.
				Thread t = new Thread( new Runnable() {
					public void run() {
						boolean bAddrFound = false;
						final TextView tvName = (TextView)itemView.findViewById(R.id.layout_text1);
						final TextView tvAddr = (TextView)itemView.findViewById(R.id.layout_text2);
						// The item's tag, if any, becomes the phone number of the resulting POI.
						final Object numberTag = itemView.getTag();
						
						final KwnPosition lonLat;
					
						
						String searchAddr = KwnEngine.ProcessAddressString(tvAddr.getText().toString(), true, true);
						
						// The engine is initialised and its previous position cleared before each
						// road search.
						KwnEngine.engineInit();
						KwnEngine.roadClearPosition();
						lonLat = KwnEngine.roadFindPositionV3(searchAddr);
						KwnPosition lonLat2 = null;
						int smsLat = 0, smsLon = 0;
						boolean bSmsFound = false;
						boolean bHasDoorPlateNo;
						
						// The address counts as found only when the engine returns a position and
						// the processed address contains character 0x863f; a position without that
						// character still falls through to the SMS lookup.
						if (searchAddr.indexOf(0x863f) >= 0) {
							bHasDoorPlateNo = true;
						} else {
							bHasDoorPlateNo = false;
						}
						
						if (lonLat != null && bHasDoorPlateNo) {
							bAddrFound = true;
						} else {
						// Fall back to the addresses stored from received SMS files
						SMSFileDBAdapter db = new SMSFileDBAdapter(activity.getApplicationContext());
						Cursor c = null;
						int size = 0;
						
						// Each entry's column 4 is compared with the processed address; on the
						// first exact match, columns 6 and 7 are scaled by 1,000,000 and
						// truncated, so 121.5 becomes 121500000.
						db.open();
						try{
							c = db.getAllEntries();
							c.requery();
							size = c.getCount();
						}catch(SQLException e){
							e.printStackTrace();
						}
						
						// size stays 0 when the query throws, so the cursor is never read in that
						// case.
						if(size != 0) {
							c.moveToFirst();
							
							do{
								String poiAddr = c.getString(4);
								
								if (poiAddr.length()>0) {
									if (poiAddr.equals(searchAddr)) {
										// Found
										smsLat = (int)(c.getFloat(6)*1000000);
										smsLon = (int)(c.getFloat(7)*1000000);
										bSmsFound = true;
										bAddrFound = true;
											
										break;
									} 
								}
							}while (c.moveToNext());
						}		
						if (c != null)
							c.close();
						db.close();
						}

						// Second attempt: the address is passed through
						// ReplacedAddressCityTownName, and the same test of a position plus
						// character 0x863f is applied to the processed result.
						if (!bAddrFound) {
							searchAddr = KwnEngine.ReplacedAddressCityTownName(searchAddr);
							
							KwnEngine.engineInit();
							KwnEngine.roadClearPosition();
							lonLat2 = KwnEngine.roadFindPositionV3(KwnEngine.ProcessAddressString(searchAddr, true, true));
							
							if (KwnEngine.ProcessAddressString(searchAddr, true, true).indexOf(0x863f) >= 0) {
								bHasDoorPlateNo = true;
							} else {
								bHasDoorPlateNo = false;
							}
							
							if (lonLat2 != null && bHasDoorPlateNo) {
								bAddrFound = true;
							}
						}

						final String mAddress = searchAddr;
						// Coordinates come first from the initial lookup. They are overwritten by
						// an SMS match, or by the second lookup when it succeeds; both cannot
						// apply, because the second lookup runs only when no SMS match was found.
						mSPOIData = new SPOIData(){{
								Name = tvName.getText().toString();
								SubBranch = new String("");
								address = mAddress;
								if (numberTag != null)
									tel = numberTag.toString();
								else
									tel = "";
								price = new String("");
								SPOI_NO = 1;
								if (lonLat != null) {
									Lat = lonLat.latitude;
									Lon = lonLat.longitude;
								}
							}
						};
						if (bSmsFound) {
							mSPOIData.Lat = smsLat;
							mSPOIData.Lon = smsLon;
						}
						if ((lonLat2 != null) && bAddrFound) {
							try {
								mSPOIData.Lat = lonLat2.latitude;
								mSPOIData.Lon = lonLat2.longitude;
								mSPOIData.address = searchAddr;
							} catch (NullPointerException e) {
								e.printStackTrace();
								bAddrFound = false;							
							}
						}
						
						final boolean bFinalAddrFound = bAddrFound;
						activity.runOnUiThread(new Runnable() {
							public void run() {

							    // When found, the POI info page gets the shared header and the new
							    // data. When not found, the address-result page shows the raw item
							    // text and the coordinates are zeroed.
							    if (bFinalAddrFound) {		
									final UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
									mPOIInfoControl.setPOIInfo(mPOIInfo);
									mPOIInfoControl.setSPOIData(mSPOIData);
									SceneManager.setUIView(R.layout.info_poi_info);
									
								} else {		
									final UIAddrDBResult mCtrlDBResult = (UIAddrDBResult) SceneManager.getController(R.layout.info_addr_db_result);
							        mCtrlDBResult.setNotFoundRoadName(tvAddr.getText().toString());
									mCtrlDBResult.setActiveUser(2);
									SceneManager.showUIView(R.layout.info_addr_db_result);	
									mSPOIData.Lat = 0;
									mSPOIData.Lon = 0;
								}
								dialog.dismiss();
							}	
						});
					}
				});
				t.start();			
			}
		});	

	}

	/**
	 * Replaces the tap handler set in init, so it must be called after init has created mList.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		mListener = l;
		mList.setOnItemClickListener(mListener);
	}
	
	public void showAddrUnknownPOIInfo()
	{
		SceneManager.setUIView(R.layout.info_contact_list);
	}
	
	@Override
	protected void onEnter() {
		Log.v(TAG, "onEnter()");
		super.onEnter();
		
		// Redraws according to mListStatus, then restores the last tapped position.
		refreshContactList();
		
		if (mList != null)
			mList.setSelection(mSelIndex);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	private void refreshContactList() {

		Log.v(TAG, "refreshContactList()");
		if (mContactAdapter == null || mMainCursor == null) { // only open main cursor in first time
			mContactAdapter = new ContactDBAdapter(activity).open();
			mMainCursor = mContactAdapter.getEntryWithAddr();

			// The adapter is opened once, and the main cursor is handed to the activity to manage.
			activity.startManagingCursor(mMainCursor);
			
		}

		// SHOW_LIST and SHOW_SEARCH_RESULT share one path. With no active cursor it shows the main
		// list, or the empty label and a disabled search button when there are no contacts, and
		// then breaks early. Otherwise it draws the main or the filtered cursor and shows All only
		// for search results.
		switch(mListStatus) {
		case LIST_STATUS_SHOW_LIST:		
		case LIST_STATUS_SHOW_SEARCH_RESULT:
					
		Log.v(TAG, "LIST_STATUS_SHOW_LIST");
		
		if (mActiveCursor == null) {
			if (mMainCursor.getCount() == 0) {
				mBtnSearch.setDisabled(true);
				mList.setVisibility(ListBox.INVISIBLE);
				mTvNotList.setVisibility(TextView.VISIBLE);
				mTvIndexCount.setVisibility(TextView.INVISIBLE);
			} else {
				mBtnSearch.setDisabled(false);
				mList.setVisibility(ListBox.VISIBLE);
				mTvNotList.setVisibility(TextView.INVISIBLE);
				mTvIndexCount.setVisibility(TextView.VISIBLE);

				mList.refreshContactsData(mMainCursor);
			}
			
			mBtnAll.setVisibility(View.INVISIBLE);
			break;
		}
		
		
		Cursor mCurrentCursor = null;
		
		if (mListStatus == LIST_STATUS_SHOW_LIST)
		{
			mCurrentCursor = mMainCursor;
			mBtnAll.setVisibility(View.INVISIBLE);
		} 
		else if (mListStatus == LIST_STATUS_SHOW_SEARCH_RESULT)
		{
			mCurrentCursor = mActiveCursor;
			mBtnAll.setVisibility(View.VISIBLE);
		}
			
		mList.refreshContactsData(mCurrentCursor);	
		
		if (mCurrentCursor.getCount() == 0)
		{
			mList.setVisibility(ListBox.INVISIBLE);
			mTvNotList.setVisibility(TextView.VISIBLE);
			mTvIndexCount.setVisibility(TextView.INVISIBLE);
		} else {
			mList.setVisibility(ListBox.VISIBLE);
			mTvNotList.setVisibility(TextView.INVISIBLE);
			mTvIndexCount.setVisibility(TextView.VISIBLE);
		}
	
			
				break;
			case LIST_STATUS_SEARCH_NO_RESULT:
			
		Log.v(TAG, "LIST_STATUS_SEARCH_NO_RESULT");
		mList.setVisibility(ListBox.INVISIBLE);
		mTvNotList.setVisibility(TextView.VISIBLE);
		mTvIndexCount.setVisibility(TextView.INVISIBLE);
		// The literal word Name in the resource text is replaced by the quoted search text, so abc
		// gives "abc".
		mTvNotList.setText(activity.getResources().getString(R.string.contact_no_search_result).replace("Name", "\"" + mSearchName + "\""));
		mBtnAll.setVisibility(View.VISIBLE);
				break;

		}
	}

	@Override
	protected void onExit() {
		Log.v(TAG, "onExit()");
		super.onExit();

	}
	
	/**
	 * Resets to the full list: the next onEnter takes the no-active-cursor path and draws
	 * mMainCursor.
	 */
	public void needRefresh() {
		needRefresh = true;
		mActiveCursor = null;
		mListStatus = LIST_STATUS_SHOW_LIST;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean consumed;
		// Back is routed to the on-screen back button's listener when that button is shown and
		// enabled, and the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);						
			if (btnBack.isShown() && !btnBack.isDisabled())
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();				
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			consumed = true;
		}
		else 
		{
			consumed = super.onKeyPressed(keyCode, event);
		}

		return consumed;
	}
}
