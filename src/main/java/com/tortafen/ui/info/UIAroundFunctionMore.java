/*
 * Shows extra actions for a single POI and runs them: set it as route start, set it as home, add
 * it to favorites or delete it from them, rename a favorite, browse categories around it, delete
 * its history or shared entry, or make it the current location. Before the screen is shown,
 * callers pass in the POI, its database row, its icon and the layout id of the list it came from,
 * using the public setters. onEnter uses that origin layout to pick which buttons are visible and
 * which handler the favorites button gets. It then lays the visible buttons into a table, two per
 * row in portrait and three in landscape. Most actions beep, show a UIMessage dialog and switch
 * screens through SceneManager by layout id.
 */
package com.tortafen.ui.info;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.POIData;
import com.tortafen.model.SmsFileData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.utility.HistoryListDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;


public class UIAroundFunctionMore extends UIControl {

	public static final String TAG = "UIAroundFunctionMore";

	/**
	 * Button references found once in init. onEnter sets their visibility on each entry and
	 * collects the visible ones into btnPool.
	 */
	private CompositeButton btnSetStart, btnSetHome, btnAddDelFavos,
			btnEditFavName, btnAroundInfo, btnDelete, btnSetLoc;
	private TextView mPoiName;
	private ImageView mPoiIcon;

	/**
	 * Visible action buttons in display order, rebuilt on every onEnter and used to fill tLayout.
	 */
	private ArrayList<CompositeButton> btnPool;
	final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * POI this screen acts on, set by setPOIDataAndIndex. Several handlers change its poiName in
	 * place.
	 */
	private POIData mPOIData;
	/**
	 * Row id used by the delete action when the origin is the history list, and handed back to
	 * UIPOIInfo when the user goes back.
	 */
	private long rowIndexOfPOIDataInDB;
	private Drawable mIcon;
	/**
	 * Layout id of the list the POI came from. While it is -1, or while mPOIData is null, onEnter
	 * skips all button setup.
	 */
	private int PreviousBeforeUIPOIInfo = -1;
	private FavoriteDBAdapter mFavAdapter;

	private TableLayout tLayout;

	private NaviManager naviMgr = NaviKing.naviManager;
	private PathManager pathMgr = NaviKing.pathManager;
	private TargetManager targetMgr = NaviKing.targetManager;
	/**
	 * Kept in a field so the confirm handler inside SetStart's dialog can reuse the same Position
	 * after SetStart has returned.
	 */
	private Position mStartPos;
	/**
	 * Cleared whenever guidance or simulation starts, or the user confirms the dialog for result
	 * 0. The "departure set" message appears only when none of these happened.
	 */
	private boolean mbShowSuccess = true;
	/**
	 * Milliseconds to wait before closing the rename-success dialog after the screen switch.
	 */
	int delayTime = 200;

	@Override
	protected void init() {

		// One adapter for the whole screen. Each use opens it and closes it straight after the
		// call.
		mFavAdapter = new FavoriteDBAdapter(activity);

		btnPool = new ArrayList<CompositeButton>();

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mPoiIcon = (ImageView) view.findViewById(R.id.label_poi_icon);
		mPoiName = (TextView) view.findViewById(R.id.label_poi_name);
		btnSetStart = (CompositeButton) view.findViewById(R.id.btn_set_departure);
		btnSetHome = (CompositeButton) view.findViewById(R.id.btn_set_home);
		btnAddDelFavos = (CompositeButton) view.findViewById(R.id.btn_add_del_favorites);
		btnEditFavName = (CompositeButton) view.findViewById(R.id.btn_edit_fav_name);
		btnAroundInfo = (CompositeButton) view.findViewById(R.id.btn_around_info);
		btnDelete = (CompositeButton) view.findViewById(R.id.btn_delete);
		btnSetLoc = (CompositeButton) view.findViewById(R.id.btn_set_curr_loc);

		tLayout = (TableLayout) view.findViewById(R.id.around_me_table);			

		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Back puts this POI and row index back onto the POI info controller before
				// returning, so that screen shows the same entry again.
				UIPOIInfo poiInfo = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
				poiInfo.setPOIDataAndIndex(mPOIData, rowIndexOfPOIDataInDB);
				returnToPrevious();
			}

		});

		btnSetStart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Rerouting is switched off before the start point changes, whichever branch
				// follows.
				NaviEngine.AllowReRoute(false);

				// If navigation is idle, guiding or in back status, and either guide mode is 0 or
				// a start already exists, the user must confirm replacing the route start. The
				// early return leaves SetStart to the dialog.
				if (naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviGuide || naviMgr.g_NaviStatusBack) {
					if (naviMgr.g_GuideMode == 0 || targetMgr.StartAvailable()) {
						final UIMessage msgDialog = new UIMessage(activity, 0);
						msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
						msgDialog.setMessageBody(activity.getString(R.string.navi_set_new_start_route));
						msgDialog.setPositiveButtonListener(new View.OnClickListener() {
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();

								SetStart();
								msgDialog.dismiss();
							}
						});

						msgDialog.show();

						return;
					}
					// Reached only when the outer condition holds but the inner one does not. The
					// start type is set before falling through to SetStart.
					naviMgr.setStartType(5);
				}
				// just setStart
				SetStart();

			}
		});

		btnSetHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// The name is swapped for the home label only while the home entry is stored, then
				// restored so the in-memory POI keeps its own name.
				String oldName = mPOIData.poiName;
				mPOIData.poiName = activity.getString(R.string.info_fav_myhome);
				mFavAdapter.open().setHome(mPOIData);
				mFavAdapter.close();
				mPOIData.poiName = oldName;

				UIMessage msgDialog = new UIMessage(activity, 4);
				msgDialog.setMessageTitle(activity.getString(R.string.share_set_home));
				msgDialog.setMessageBody(activity.getString(R.string.info_set_home_done));
				msgDialog.setMessageBodyText(activity.getString(R.string.info_set_home_hint));
				msgDialog.show();
			}
		});

		btnAroundInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();

				// This setting is written before both category controllers receive the POI
				// coordinates, which are narrowed to float.
				SettingsManager.setIsPOIArround(1);

				UIAroundSubcgy subCgyControl = (UIAroundSubcgy) 
					SceneManager.getController(R.layout.info_around_subcgy);
				
				subCgyControl.setPOILocation((float) mPOIData.lat , (float) mPOIData.lon);
				
				UIAroundCgy cgyControl = (UIAroundCgy) 
				SceneManager.getController(R.layout.info_around_cgy);
				
				cgyControl.setPOILocation((float) mPOIData.lat, (float) mPOIData.lon);

				// The category screen is told to refresh and given info_main as its previous
				// screen, so backing out of it goes to info_main rather than here.
				cgyControl.needRefresh();

				SceneManager.setUIView(R.layout.info_around_cgy);
				SceneManager.getController(R.layout.info_around_cgy).setPrevious(R.layout.info_main);
			}

		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
				msgDialog.setMessageBody(activity.getString(R.string.share_delete_desc));
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {

					public void onClick(View v) {
						NaviKingService.beepValneVelHome();

						// From the history list the row rowIndexOfPOIDataInDB is removed. Any
						// other origin is treated as the share list: the row comes from
						// UIShareList's selected index and is rewritten with its first field set
						// to 1, with every other field copied, instead of being deleted.
						if (PreviousBeforeUIPOIInfo == R.layout.info_history_list) {
							HistoryListDBAdapter mAdapter = new HistoryListDBAdapter(activity);
							mAdapter.open().removeEntry(rowIndexOfPOIDataInDB);
							mAdapter.close();
						} else {
							UIShareList ctrl = (UIShareList) SceneManager.getController(R.layout.info_share_list);
							long rowIndex = ctrl.getSelRowIndex();
							SMSFileDBAdapter mAdapter = new SMSFileDBAdapter(activity);
							SmsFileData data = mAdapter.open().getSmsFileData(rowIndex);
							SmsFileData newData = new SmsFileData(1, data.getSenderPhoneNum(), data.getPoiName(), 
									data.getPoiAddress(), data.getPoiPhone(), data.getLat(), data.getLon(), data.getDataType(), data.getReceiveTime());
							mAdapter.updateEntry(rowIndex, newData);
							mAdapter.close();
						}
						// The origin list's previous link is read before setUIView and written
						// back afterwards, so the list keeps the back target it had before this
						// screen.
						UIControl ctrl = SceneManager.getController(PreviousBeforeUIPOIInfo);
						int previous = ctrl.getPrevious();
						// Only the history and share lists are refreshed; their two refresh calls
						// differ.
						if (PreviousBeforeUIPOIInfo == R.layout.info_history_list)
							((UIHistoryList)ctrl).refreshList();
						else if (PreviousBeforeUIPOIInfo == R.layout.info_share_list)
							((UIShareList)ctrl).needRefresh();

						SceneManager.setUIView(PreviousBeforeUIPOIInfo); 

						ctrl.setPrevious(previous);
						msgDialog.dismiss();

					}
				});
				msgDialog.show();
			}
		});

		btnSetLoc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();
				// Overwrites the shared current position with the POI's coordinates and PosType
				// 16, then pushes it to GotchaDataManager.
				LocationEngine.currPos.Lon = mPOIData.lon;
				LocationEngine.currPos.Lat = mPOIData.lat;
				LocationEngine.currPos.PosType = 16;

				GotchaDataManager.syncMyCurrPosToGotcha(true);

				UIMessage msgDialog = new UIMessage(activity, 4);
				msgDialog.setMessageTitle(activity.getString(R.string.share_set_as_current));
				msgDialog.setMessageBody(activity.getString(R.string.info_set_curr_loc_done));
				msgDialog.show();
			}
		});
	}

	private void SetStart() {

		// Builds the start Position from new user point and name ids for the POI, then calls
		// targetMgr.SetStart with true. Result 0 asks for confirmation; on confirm SetStart is
		// repeated with false and the destination with the same point id is removed. Result 1
		// shows the duplicate-destination message. Any other result commits the start, and if a
		// destination exists it starts guidance or the simulator.
		mStartPos = new Position();
		mStartPos.pointID = pathMgr.GetNewUserPOIID2(mPOIData.lat, mPOIData.lon);
		mStartPos.nameID = pathMgr.GetNewUserPOINameID(mPOIData.poiName);
		mStartPos.roadID = mPOIData.road_id;
		// A road id of 0 is passed to the target manager as -1.
		if (mStartPos.roadID == 0) {
			mStartPos.roadID = -1;
		}

		int result = targetMgr.SetStart(mStartPos, true);
		mbShowSuccess = true;

		if (result == 0) {
			final UIMessage msgDialog = new UIMessage(activity, 0);
			msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
			msgDialog.setMessageBody(activity.getString(R.string.navi_qs_dest_to_start));
			msgDialog.setPositiveButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					targetMgr.SetStart(mStartPos, false);
					targetMgr.RemoveDestID(mStartPos.pointID);
					mbShowSuccess = false;
					msgDialog.dismiss();
				}
			});

			msgDialog.show();

		} else if (result == 1) {
			final UIMessage msgDialog = new UIMessage(activity, 4);
			msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
			msgDialog.setMessageBody(activity.getString(R.string.navi_duplicate_dest));
			msgDialog.show();
		} else {
			naviMgr.setStartType(5);
			NaviEngine.AllowReRoute(false);
			// Example: navigation is idle and a destination is set, so guide mode becomes 2 and
			// GoNavi runs with no success dialog. If navigation is in any other status,
			// CallSimulator runs instead, again with no dialog.
			if (targetMgr.DestAvailable()) {
				if (naviMgr.g_NaviStatus == 0 || naviMgr.g_NaviGuide
						|| naviMgr.g_NaviStatusBack) {
					naviMgr.setGuideMode(2);
					mbShowSuccess = false;
					naviMgr.GoNavi();
				} else {
					naviMgr.CallSimulator();
					mbShowSuccess = false;
				}
			}

			if (mbShowSuccess) {
				final UIMessage msgDialog = new UIMessage(activity, 4);
				msgDialog.setMessageTitle(activity.getString(R.string.share_set_start));
				msgDialog.setMessageBody(activity.getString(R.string.info_set_depart_done));
				msgDialog.show();
			}
		}
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {

		super.onEnter();
		// Both the POI and its origin must have been set through the setters before entering.
		// Otherwise the previous button layout is left as it was.
		if (mPOIData != null && PreviousBeforeUIPOIInfo != -1) {
			mPoiName.setText(mPOIData.poiName);
			mPoiIcon.setImageDrawable(mIcon);
			// For a favorite whose spareInt is 0, the home and favorite buttons are hidden.
			// spareInt is the favorite row id used by the delete and rename actions below.
			if (PreviousBeforeUIPOIInfo == R.layout.info_fav_list && mPOIData.spareInt == 0) {
				btnSetHome.setVisibility(View.GONE);
				btnAddDelFavos.setVisibility(View.GONE);
			} else {
				btnSetHome.setVisibility(View.VISIBLE);
				btnAddDelFavos.setVisibility(View.VISIBLE);
			}
			// The favorites button's label, icons and listener are replaced on every entry. From
			// the favorites list it deletes; from anywhere else it adds.
			if (PreviousBeforeUIPOIInfo == R.layout.info_fav_list) {
				btnAddDelFavos.setLabelString(activity.getString(R.string.share_delete_favorite));
				btnAddDelFavos.setIconNormal(R.drawable.icon_middle_delete_off);
				btnAddDelFavos.setIconHighlite(R.drawable.icon_middle_delete_off);
				btnAddDelFavos.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						final UIMessage msgDialog = new UIMessage(activity);
						msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
						msgDialog.setMessageBody(activity.getString(R.string.share_delete_desc));
						msgDialog.setPositiveButtonListener(new View.OnClickListener() {

							public void onClick(View v) {

								NaviKingService.beepValneVelHome();
								// Deletes favorite row spareInt, refreshes the list and returns to
								// it, keeping the list's previous link.
								mFavAdapter.open().removeEntry(mPOIData.spareInt);
								mFavAdapter.close();

								UIFavList ctrl = (UIFavList) SceneManager.getController(R.layout.info_fav_list);

								int previous = ctrl.getPrevious();

								ctrl.refreshList();
								SceneManager.setUIView(R.layout.info_fav_list); 

								ctrl.setPrevious(previous);
								msgDialog.dismiss();
							}
						});
						msgDialog.show();
					}
				});
			} else {
				btnAddDelFavos.setLabelString(activity.getString(R.string.share_add_favorite));
				btnAddDelFavos.setIconNormal(R.drawable.icon_middle_addfavorite_off);
				btnAddDelFavos.setIconHighlite(R.drawable.icon_middle_addfavorite_off);
				btnAddDelFavos.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						NaviKingService.beepValneVelHome();
						// The keyboard opens prefilled with the POI name. The keyboard's
						// confirm-to-previous option is turned off here and again when input
						// finishes.
						final UIKeyboardInput control = (UIKeyboardInput) SceneManager
								.getController(R.layout.keyboard_input);
						control.setTitleString(activity.getString(R.string.info_fav_input_title));
						control.setText(mPOIData.poiName);
						control.setInputType(InputType.TYPE_CLASS_TEXT);
						control.setInputCondition(1, 0);
						control.setSupportedInputs(14);
						control.setSaveKeyboardInputMode(false);
						control.setActiveInputType(2);
						control.EnableConfirmToPrevious(false);
						control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

							public void OnInputDone(CharSequence str) {
								control.EnableConfirmToPrevious(false);
								// Empty input does nothing. Otherwise the in-memory POI takes the
								// typed name, and that stays after the favorite is inserted.
								if (str.length() != 0) {
									mPOIData.poiName = str.toString();
									mFavAdapter.open().insertEntry(mPOIData, true, true);
									mFavAdapter.close();

									final UIMessage msgDialog = new UIMessage(activity, 4);
									msgDialog.setMessageTitle(activity.getString(R.string.share_add_favorite));
									msgDialog.setMessageBody(activity.getString(R.string.info_add_favo_done));
									msgDialog.setNegativeButtonListener(new View.OnClickListener() {
										public void onClick(View v) {
											NaviKingService.beepValneVelHome();

											// After the dialog closes, the screen comes back here
											// with its own previous link kept.
											int previous = SceneManager.getController(R.layout.info_around_function_more).getPrevious();
											SceneManager.setUIView(R.layout.info_around_function_more);
											SceneManager.getController(R.layout.info_around_function_more).setPrevious(previous);
											msgDialog.dismiss();
										}
									});
									msgDialog.show();
								}
							}
						});
						SceneManager.setUIView(R.layout.keyboard_input);
					}
				});
			}
			// Renaming is offered only for a favorites-list entry with a nonzero spareInt.
			// Confirmed text updates that favorite row.
			if (PreviousBeforeUIPOIInfo == R.layout.info_fav_list && mPOIData.spareInt != 0) {
				btnEditFavName.setVisibility(View.VISIBLE);
				btnEditFavName.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						final UIKeyboardInput control = (UIKeyboardInput) SceneManager
								.getController(R.layout.keyboard_input);
						control.setTitleString(activity.getString(R.string.info_fav_input_title));
						control.setText(mPOIData.poiName);
						control.setInputType(InputType.TYPE_CLASS_TEXT);
						control.setInputCondition(1, 0);
						control.setSupportedInputs(14);
						control.setSaveKeyboardInputMode(false);
						control.setActiveInputType(2);
						control.EnableConfirmToPrevious(false);
						control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

							public void OnInputDone(CharSequence str) {
								control.EnableConfirmToPrevious(false);
								if (str.length() != 0) {
									mPOIData.poiName = str.toString();
									mFavAdapter.open().updateEntry(mPOIData.spareInt, mPOIData);
									mFavAdapter.close();

									final UIMessage msgDialog = new UIMessage(activity, 4);
									msgDialog.setMessageTitle(activity.getString(R.string.info_edit_fav_name));
									msgDialog.setMessageBody(activity.getString(R.string.info_fav_edit_name_success));
									msgDialog.setNegativeButtonListener(new View.OnClickListener() {
										public void onClick(View v) {
											NaviKingService.beepValneVelHome();
											
											// The favorites list is told the new name for its
											// clicked item. The null check covers getController
											// returning nothing.
											final UIFavList mFavList = (UIFavList) SceneManager.getController(R.layout.info_fav_list);
											if (mFavList != null) {
												mFavList.UpdateClickItem(mPOIData.poiName);
											}
											
											int previous = SceneManager.getController(R.layout.info_around_function_more).getPrevious();
											SceneManager.setUIView(R.layout.info_around_function_more);
											SceneManager.getController(R.layout.info_around_function_more).setPrevious(previous);
											// The Handler posts to the current thread's looper, so
											// the dialog closes delayTime ms after the switch back
											// to this screen.
											Handler h = new Handler();
											h.postDelayed(new Runnable() {

												public void run() {

													msgDialog.dismiss();

												}

											}, delayTime);
										}
									});
									msgDialog.show();
								}
							}
						});
						SceneManager.setUIView(R.layout.keyboard_input);
					}
				});
			} else
				btnEditFavName.setVisibility(View.GONE);
			// Delete is offered only when the POI came from the history list or the share list,
			// the two origins its handler writes to.
			if (PreviousBeforeUIPOIInfo == R.layout.info_history_list || PreviousBeforeUIPOIInfo == R.layout.info_share_list)
				btnDelete.setVisibility(View.VISIBLE);
			else
				btnDelete.setVisibility(View.GONE);

			// Example: a fix updated 30000 ms ago gives tmDiff 30000, which is under 60000, so
			// set-location is hidden. An Updatetime of 0 always leaves the button visible.
			long tmDiff = System.currentTimeMillis() - LocationEngine.currPos.Updatetime;

			if (LocationEngine.currPos.Updatetime != 0 && tmDiff < 60000)
				btnSetLoc.setVisibility(View.INVISIBLE);
			else
				btnSetLoc.setVisibility(View.VISIBLE);
			// The pool keeps a fixed button order, and only buttons that are VISIBLE at this point
			// are placed in the table.
			btnPool.clear();
			if (btnSetStart.getVisibility() == View.VISIBLE)
				btnPool.add(btnSetStart);
			if (btnSetHome.getVisibility() == View.VISIBLE)
				btnPool.add(btnSetHome);
			if (btnAddDelFavos.getVisibility() == View.VISIBLE)
				btnPool.add(btnAddDelFavos);
			if (btnEditFavName.getVisibility() == View.VISIBLE)
				btnPool.add(btnEditFavName);
			if (btnAroundInfo.getVisibility() == View.VISIBLE)
				btnPool.add(btnAroundInfo);
			if (btnDelete.getVisibility() == View.VISIBLE)
				btnPool.add(btnDelete);
			if (btnSetLoc.getVisibility() == View.VISIBLE)
				btnPool.add(btnSetLoc);
			// An Android View can have only one parent, so the buttons must leave their old rows
			// before InsertToTable adds them to new ones.
			removeFromParent();
			InsertToTable();
		}

	}

	private void removeFromParent() {
		// Each pooled button is detached from whatever row still holds it, then every row is
		// dropped from the table.
		for (int i = 0; i < btnPool.size(); i++) {
			CompositeButton myBtn = btnPool.get(i);
			if (myBtn.getParent() != null)
				((ViewGroup) myBtn.getParent()).removeView(myBtn);
		}
		tLayout.removeAllViews();
	}

	private void InsertToTable() {

		TableRow.LayoutParams lParams = new TableRow.LayoutParams(WC, WC);		
		
		// Portrait uses two buttons per row. Example: 5 buttons give rows [0,1], [2,3], [4]; the j
		// check stops the odd last index from reaching past the end.
		if (NaviKing.getOrientation()==Configuration.ORIENTATION_PORTRAIT){
			for (int i=0;i< btnPool.size();i += 2){
				int j = i+1;
				TableRow tRow = new TableRow(activity);
				tRow.addView(btnPool.get(i), lParams);
				if (j != btnPool.size())
					tRow.addView(btnPool.get(j), lParams);
				tLayout.addView(tRow, new TableLayout.LayoutParams(WC, WC));
			}
		} else {
			// Landscape uses three buttons per row. Example: 5 buttons give [0,1,2], [3,4]; k is
			// checked only when j exists, so the size is never passed.
			for (int i=0;i< btnPool.size();i += 3){
				int j = i+1, k = i+2;
				TableRow tRow = new TableRow(activity);
				tRow.addView(btnPool.get(i), lParams);
				if (j != btnPool.size()) {
					tRow.addView(btnPool.get(j), lParams);
					if (k != btnPool.size())
						tRow.addView(btnPool.get(k), lParams);
				}
				tLayout.addView(tRow, new TableLayout.LayoutParams(WC, WC));
			}
		}
	}

	@Override
	protected void onExit() {

		super.onExit();

	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * Origin layout id; it must be set before entering, since onEnter keys visibility and handlers
	 * on it.
	 */
	public void setPreviousBeforeUIPOIInfo(int previous) {
		PreviousBeforeUIPOIInfo = previous;
	}

	/**
	 * Holds a reference to the caller's POI, which this screen's handlers may rename.
	 */
	public void setPOIDataAndIndex(POIData poiData, long rowIndex) {
		mPOIData = poiData;
		rowIndexOfPOIDataInDB = rowIndex;
	}

	public void setPoiIcon(Drawable icon) {
		mIcon = icon;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		boolean ret = true;
		Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode
				+ ", getAction() = " + event.getAction());


		// The hardware back key runs the back button's click listener, but only when that button
		// is shown and enabled. Other keys go to super, and back returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnBack);
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{			

			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null)
					clickListener.onClick(btnBack);
			}
		}
		else
			ret = super.onKeyPressed(keyCode, event);

		return ret;
	}

}
