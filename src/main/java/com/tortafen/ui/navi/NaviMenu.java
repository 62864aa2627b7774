/*
 * Runs the menu shown during navigation. init wires the back, home and stop buttons, builds one
 * CompositeButtonData per grid entry, and fills namesList once, based on device, version and
 * licence checks. On each entry, onEnter reads route and guidance state from the shared
 * NaviManager and PathManager. It uses that state to enable or disable entries, relabel and show
 * or hide the stop button, and rebind the grid. Stopping guidance passes through a confirmation
 * dialog into OnCancelNavi, and onKeyPressed maps hardware keys onto the same button listeners.
 */
package com.tortafen.ui.navi;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.model.POIData;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.NaviJniAgentTest;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.settings.UIWhatsNew;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CMSHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.MenuAdapter;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class NaviMenu extends UIControl {

	private final String TAG = "NaviMenu";

	CompositeButton m_btnBack;

	CompositeButton m_btnHome;

	GridView mGridView;

	CompositeButtonData mBtnQurey;
	CompositeButtonData mBtnGoHome;
	CompositeButtonData mBtnLocRecord;
	CompositeButtonData mBtnAlongSight;
	CompositeButtonData mBtnRouteList;
	CompositeButtonData mBtnVolumeSetting;
	CompositeButtonData mBtnCMS;
	CompositeButtonData mBtnGPSstatus;
	CompositeButtonData mBtnSettingData;
	CompositeButtonData mBtnVR;
	CompositeButtonData mBtnUserManual;

	CompositeButton m_btnStop;

	/**
	 * Grid entries in display order; the tapped grid position indexes straight into this list. It
	 * is filled only while empty, so calling init again does not add duplicates.
	 */
	ArrayList<CompositeButtonData> namesList = new ArrayList<CompositeButtonData>();

	private NaviManager naviMgr;

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void init() {
		// Cached here and read by onEnter and every listener, so init must run before onEnter.
		naviMgr = NaviKing.naviManager;

		m_btnBack = (CompositeButton) view.findViewById(R.id.btn_back_navi);
		m_btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		m_btnStop = (CompositeButton) view.findViewById(R.id.menu_btn_stop);

		m_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		// On some versions this listener is replaced further down by a quit action.
		m_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_main_dialog);
			}
		});
		m_btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// The body depends on the guide mode: mode 1 gets the disable-GPS confirmation,
				// mode 2 the cancel-simulation text, and any other mode leaves the body empty.
				String msgText = "";
				if (naviMgr.g_GuideMode == 1) {
					msgText = activity.getString(R.string.navi_disable_gps_confirm);
				} else if (naviMgr.g_GuideMode == 2) {
					msgText = activity.getString(R.string.navi_cancel_simulation);
				}

				// Only one dialog at a time: a tap while mMsgDialog is set does nothing. Both
				// buttons clear the field, so the next tap builds a new dialog with the text for
				// the guide mode at that moment.
				if (mMsgDialog == null) {
					mMsgDialog = new UIMessage(activity);
					mMsgDialog.setMessageTitle(activity.getString(R.string.app_name));
					mMsgDialog.setMessageBody(msgText);
					mMsgDialog.setPositiveButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							// Guidance is cancelled before the dialog is dismissed, and
							// OnCancelNavi may already switch scenes.
							OnCancelNavi();
							if (mMsgDialog != null) {
								mMsgDialog.dismiss();
								mMsgDialog = null;
							}
						}
					});
					mMsgDialog.setNegativeButtonListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							if (mMsgDialog != null) {
								mMsgDialog.dismiss();
								mMsgDialog = null;
							}
						}
					});
					mMsgDialog.show();
				}
			}

		});

		// The only entries given a disable drawable in the fourth argument are record, along-route
		// and route list, which are the three onEnter can disable; the others pass -1.
		mBtnQurey = new CompositeButtonData("查    詢", R.drawable.icon_middle_search_off, R.drawable.icon_middle_search_off, -1, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		mBtnGoHome = new CompositeButtonData("回    家", R.drawable.icon_middle_home_off, R.drawable.icon_middle_home_off, -1, false, onClickGoHome);
		mBtnLocRecord = new CompositeButtonData("記錄現地", R.drawable.icon_middle_addfavorite_off, R.drawable.icon_middle_addfavorite_off,
				R.drawable.icon_middle_addfavorite_disable, false, onClickRecord);
		mBtnAlongSight = new CompositeButtonData("沿途景點", R.drawable.icon_middle_alongroute_off, R.drawable.icon_middle_alongroute_off,
				R.drawable.icon_middle_alongroute_disable, false, onClickAlongSight);
		mBtnRouteList = new CompositeButtonData("路徑清單", R.drawable.icon_middle_route_off, R.drawable.icon_middle_route_off,
				R.drawable.icon_middle_route_disable, false, onClickRouteList);
		mBtnVolumeSetting = new CompositeButtonData("音量控制", R.drawable.icon_middle_volume_off, R.drawable.icon_middle_volume_off, -1, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.volume_settting);
					}
				});
		mBtnCMS = new CompositeButtonData("沿途事件", R.drawable.icon_middle_tmc_off, R.drawable.icon_middle_tmc_off, -1, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						boolean bInNavi = false;
						// The pathManager null check lets the event list open before any route
						// manager exists; in that case group 2 is used.
						if (NaviKing.pathManager != null && NaviKing.pathManager.getRoutingPath().size() > 0) {
							bInNavi = true;
						}
						UICMSList ctrl = (UICMSList) SceneManager.getController(R.layout.navi_cms_list);
						if (bInNavi) {
							// The group is set before loadCMSListEvent so the load uses it: group
							// 1 while a routing path has points, group 2 otherwise.
							ctrl.setActiveGroupId(1);
						} else {
							ctrl.setActiveGroupId(2);
						}
						CMSHelper.loadCMSListEvent();
					}
				});
		mBtnGPSstatus = new CompositeButtonData("GPS狀態", R.drawable.icon_middle_gps_off, R.drawable.icon_middle_gps_off, -1, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						SceneManager.setUIView(R.layout.navi_gpsstatus_dialog);
					}
				});
		mBtnVR = new CompositeButtonData("聲控", R.drawable.icon_middle_vr_off, R.drawable.icon_middle_vr_off, -1, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				VRUtils.CheckVREntrance(activity, 1);
			}
		});

		// The settings and manual entries are created only under the same checks that later add
		// them to namesList, so a null entry is never added.
		if (DeviceHelper.IsTrywin3DX_Device(activity) || DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)) {
			mBtnSettingData = new CompositeButtonData("設    定", R.drawable.icon_middle_settings_off, R.drawable.icon_middle_settings_off, -1,
					false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							SceneManager.setUIView(R.layout.setting_main);
						}
					});
		}
		if (DeviceHelper.IsPigBearVersion(activity)) {
			mBtnUserManual = new CompositeButtonData("使用手冊", R.drawable.icon_middle_manual_off, R.drawable.icon_middle_manual_off, -1, false,
					new View.OnClickListener() {
						@SuppressLint({ "NewApi", "SdCardPath" })
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							SceneManager.setUIView(R.layout.user_manual);
						}
					});
		}

		/**
		 * 須判斷目前版本再決定是否開啟特定功能
		 */
		if (namesList.size() == 0) {
			namesList.add(mBtnQurey);
			namesList.add(mBtnGoHome);
			namesList.add(mBtnLocRecord);
			namesList.add(mBtnAlongSight);
			namesList.add(mBtnRouteList);
			namesList.add(mBtnVolumeSetting);
			namesList.add(mBtnGPSstatus);
			// The events entry is listed only when the online version check passes.
			if (DeviceHelper.IsInternetOnline_VersionSet(activity)) {
				namesList.add(mBtnCMS);
			}
			if (mBtnVR != null) {
				// The voice entry needs voice-navigation authorization; on one version family it
				// also needs an extra licence flag from Device1License.
				int mVRstatus = AuthManager.CheckVoiceNavi(activity) ? View.VISIBLE : View.GONE;
				if (DeviceHelper.IsSamsungVersion(activity)) {
					if (Device1License.getSamsungVROpen() && (mVRstatus == View.VISIBLE)) {
						namesList.add(mBtnVR);
					}
				} else if (mVRstatus == View.VISIBLE) {
					namesList.add(mBtnVR);
				}
			}
			/** 設定頁開放判斷 */
			if (DeviceHelper.IsTrywin3DX_Device(activity) || DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)) {
				namesList.add(mBtnSettingData);
			}
			if (DeviceHelper.IsPigBearVersion(activity)) {
				namesList.add(mBtnUserManual);
			}
		}

		mGridView = (GridView) view.findViewById(R.id.gridview);
		// The adapter is bound here and again in setGridView on every onEnter, so disable changes
		// made there are picked up.
		mGridView.setAdapter(new MenuAdapter(activity, namesList));

		/** 部分版本返回鍵改為退出 */
		if (DeviceHelper.IsTrywin3DX_Device(activity) || DeviceHelper.IsWifi_OBU_PND_VersionSet(activity)) {
			// On these versions the back button becomes a quit button with its own label, icons
			// and listener.
			m_btnBack.setLabelString(activity.getString(R.string.quit));
			m_btnBack.setIconNormal(R.drawable.button_leave_off);
			m_btnBack.setIconHighlite(R.drawable.button_leave_on);
			m_btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					// On this version the coupon dialog is cancelled while the quit confirmation
					// is up. Confirming closes GPS and the process, and declining shows the coupon
					// dialog again before dismissing.
					if (DeviceHelper.IsDCBPVersion(activity)) {
						UIWhatsNew.cancelCouponDlg(true);
						final UIMessage dialog = new UIMessage(activity, 0);
						dialog.setMessageTitle(activity.getString(R.string.app_name));
						dialog.setMessageBody(activity.getString(R.string.home_quit_hint));
						dialog.setPositiveButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								if (activity != null) {
									((NaviKing) activity).closeSystemGPSAndProcess(true);
								}
							}
						});
						dialog.setNegativeButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								UIWhatsNew.showCouponDlg();
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						if (activity != null) {
							((NaviKing) activity).closeSystemGPSAndProcess(true);
						}
					}

				}
			});
		}
	}

	/**
	 * Non-null only while the stop-confirmation dialog is showing; its two buttons reset it to
	 * null.
	 */
	private UIMessage mMsgDialog;

	@Override
	protected void onEnter() {
		PathManager pathMgr = NaviKing.pathManager;

		// Route list and along-route are usable only when the current routing path has at least
		// one point.
		if (pathMgr.getRoutingPathSize() > 0) {
			mBtnRouteList.setDisable(false);
			mBtnAlongSight.setDisable(false);
		} else {
			mBtnRouteList.setDisable(true);
			mBtnAlongSight.setDisable(true);
		}

		// Recording the current spot needs status 0, a car paint object, a nonzero GPS-ok value,
		// and a guide mode other than 2. If any one fails, the entry is disabled.
		if ((naviMgr.g_NaviStatus == 0) && (naviMgr.g_pCarNaviPaint != null)
				&& (LocationEngine.getgpsok() != 0) && (naviMgr.g_GuideMode != 2)) {
			mBtnLocRecord.setDisable(false);
		} else {
			mBtnLocRecord.setDisable(true);
		}

		// Example: status 0 with mode 2 gets the stop-simulation label; status 0 with mode 1, or
		// any nonzero status, gets the stop-navigation label.
		if ((naviMgr.g_NaviStatus == 0) && (naviMgr.g_GuideMode == 2)) {
			m_btnStop.setLabelString(activity.getResources().getString(R.string.navi_stop_simulate));
		} else {
			m_btnStop.setLabelString(activity.getResources().getString(R.string.navi_stop_navi));
		}

		/** 由目前導航模式決定 m_btnStop 是否能見 */
		if ((DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity))
				|| (DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))) {
			// Visibility is only changed on these versions; elsewhere it stays as the layout set
			// it. For example, with free navigation off, modes 1 and 2 show the button and mode 0
			// hides it.
			if (!(naviMgr.g_bFreeNavi)
					&& ((naviMgr.g_GuideMode == 1) || (naviMgr.g_GuideMode == 2))) {
				m_btnStop.setVisibility(View.VISIBLE);
			} else {
				m_btnStop.setVisibility(View.INVISIBLE);
			}
		}

		// The grid is rebound last so it reflects the disable states set above.
		setGridView();
	}

	/**
	 * Stops guidance depending on the current guide mode of NaviManager.<br>
	 * <br>
	 * 1. g_GuideMode = 1 (real-time guidance) <br>
	 * 2. g_GuideMode = 2 (simulation)
	 */
	private void OnCancelNavi() {
		// The status is set to 1 before any branch, so a guide mode other than 1 or 2 changes the
		// status and does nothing else.
		naviMgr.setNaviStatus(1);

		if (naviMgr.g_GuideMode == 1) {
			NaviEngine.ShilftNaviThread((byte) 0);
			naviMgr.StopRouting(true);
			// On these versions guidance drops back to free navigation rather than ending: status
			// 0, free navigation on, type 1, mode 1 and guide on. Other versions end always-on and
			// reset the mode to 0.
			if ((DeviceHelper.IsTrywinVersion(activity) && (DeviceHelper.IsTrywin3DX_Device(activity)))
					|| (DeviceHelper.IsWifi_OBU_PND_VersionSet(activity))) {
				naviMgr.setNaviStatus(0);
				naviMgr.setFreeNavi(true);
				naviMgr.setNaviType(1);
				naviMgr.setGuideMode(1);
				naviMgr.setNaviGuide(true);
			} else {
				NaviKing.endAlwaysOn();
				naviMgr.setGuideMode(0);
			}

			SceneManager.setUIView(R.layout.navi_main_dialog);
		}

		else if (naviMgr.g_GuideMode == 2) {
			// The emulator is stopped only when g_EmulatorMode is not already 1. Setting it to 1
			// first keeps a repeat cancel from stopping it twice, and g_isJustStopSimulat records
			// that a stop just happened.
			if (naviMgr.g_NaviType == 1) {
				NaviEngine.ShilftNaviThread((byte) 0);
				if (naviMgr.g_EmulatorMode != 1) {
					naviMgr.g_EmulatorMode = 1;
					naviMgr.g_isJustStopSimulat = true;
					NaviEngine.stopSimulat();
					NaviPaint.ClearMajorFlag("NaviMenu");
				}

			}
			// Simulation teardown stops the camera service, ends always-on, resets the mode to 0
			// and drops the car paint object, so the next onEnter disables the record entry.
			naviMgr.StopCCTVService();
			NaviKing.endAlwaysOn();
			naviMgr.setGuideMode(0);
			if (naviMgr.g_pCarNaviPaint != null) {
				naviMgr.g_pCarNaviPaint = null;
			}
			// The previous scene is restored first, then navi_main_dialog is shown explicitly.
			returnToPrevious();
			SceneManager.setUIView(R.layout.navi_main_dialog);
		}

	}

	@Override
	protected void onExit() {

	}

	View.OnClickListener onClickAlongSight = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			RoutePOIDialog ctrl = (RoutePOIDialog) SceneManager.getController(R.layout.navi_route_poi_dialog);
			// needRefresh is called before the scene switch so the dialog reloads its points for
			// the current route.
			ctrl.needRefresh();
			SceneManager.setUIView(R.layout.navi_route_poi_dialog);
		}
	};

	View.OnClickListener onClickRouteList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.navi_routing_path_dialog);
		}
	};

	View.OnClickListener onClickGoHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			FavListDBAdapter mAdapter = new FavListDBAdapter(activity);
			Cursor cursor = mAdapter.open().getHome();
			activity.startManagingCursor(cursor);
			// Only the first home row is used. Its _id is looked up through getPOIData; a null
			// result quietly does nothing, while an empty cursor opens the home-not-set dialog
			// instead.
			if (cursor.moveToFirst()) {
				POIData poiData = null;
				long rowIndex = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				if ((poiData = mAdapter.getPOIData(rowIndex)) != null)
					NaviKing.naviManager.GoNaviPrepare(poiData.lat, poiData.lon, poiData.poiName, poiData.road_id);
			} else {
				// if there is no home, pop the dialog asking for "home setting"
				SceneManager.setUIView(R.layout.navi_home_not_set_dialog);
			}

			// Cleanup runs after both branches: the adapter is closed, then the cursor is
			// unmanaged and closed.
			mAdapter.close();
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
	};

	View.OnClickListener onClickRecord = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();

			// These checks repeat the onEnter conditions because the listener can also run without
			// going through the grid. In simulation (mode 2) the GPS-ok check is skipped.
			if (naviMgr.g_NaviStatus == 0 && naviMgr.g_pCarNaviPaint != null) {
				if (naviMgr.g_GuideMode == 2 || LocationEngine.getgpsok() != 0) {
					GPSDATA gpsData = LocationEngine.getGPSDATA();
					// A fix where either coordinate is exactly 0.0 counts as having no position,
					// and the tap is ignored silently.
					if (gpsData.x != 0.0 && gpsData.y != 0.0) {
						final POIData poidata = new POIData();
						poidata.basicOption = 9;

						// set prepared poi data
						poidata.location = naviMgr.g_pCarNaviPaint.m_strNowRoad;
						poidata.poiName = naviMgr.g_pCarNaviPaint.m_strNowRoad;
						if (naviMgr.g_pCarNaviPaint.m_strNowRegion != null)
							poidata.region = naviMgr.g_pCarNaviPaint.m_strNowRegion.replace(',', '/');
						// x is stored as longitude and y as latitude.
						poidata.lon = gpsData.x;
						poidata.lat = gpsData.y;

						// open keyboard input with pre-fill name
						final UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
						control.setTitleString(activity.getString(R.string.info_fav_input_title));
						// The keyboard is pre-filled with the current road name, which the user
						// can edit before saving.
						control.setText(poidata.poiName);
						control.setInputType(InputType.TYPE_CLASS_TEXT);
						control.setInputCondition(1, 0);
						control.setSupportedInputs(14);
						control.setSaveKeyboardInputMode(false);
						control.setActiveInputType(2);
						control.EnableConfirmToPrevious(false);
						control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
							@Override
							public void OnInputDone(CharSequence str) {
								// Empty input saves nothing and shows no dialog. Otherwise the
								// entered name replaces the road name before insertion.
								if (str.length() != 0) {
									poidata.poiName = str.toString();
									FavListDBAdapter FavAdapter = new FavListDBAdapter(activity);
									FavAdapter.open().insertEntry(poidata, true, true);
									FavAdapter.close();

									// open on message dialog
									final UIMessage msgDialog = new UIMessage(activity, 4);
									msgDialog.setMessageTitle(activity.getString(R.string.share_add_favorite));
									msgDialog.setMessageBody(activity.getString(R.string.info_add_favo_done));
									msgDialog.setNegativeButtonListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											NaviKingService.beepValneVelHome();
											SceneManager.setUIView(R.layout.navi_main_dialog);
											msgDialog.dismiss();
										}
									});
									msgDialog.show();
								}
							}
						});
						SceneManager.setUIView(R.layout.keyboard_input);
					}
				}
			}
		}
	};

	private void setGridView() {
		mGridView.setAdapter(new MenuAdapter(activity, namesList));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "mGridView onItemClick() position=" + position);

				// The bounds check guards against positions outside namesList. A disabled entry
				// swallows the tap, so its listener never runs.
				if (position >= 0 && position < namesList.size()) {
					CompositeButtonData btn = namesList.get(position);
					if (!btn.isDisable()) {
						btn.onClickListener.onClick(view);
					}
				}
			}
		});

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());

		// Only ACTION_DOWN of the back key acts. The action is the current listener of the chosen
		// button, so it follows any replacement made in init, and a missing listener falls through
		// to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			CompositeButton btnBack = null;

			// DCBP and Freeway versions map the back key to the home key
			if (DeviceHelper.IsDCBPVersion(activity) || DeviceHelper.IsFreewayVersion(activity)) {
				btnBack = m_btnHome;
			} else {
				btnBack = m_btnBack;
			}

			if (btnBack != null) {

				View.OnClickListener ClickListener = btnBack.getOnClickListener();

				if (ClickListener != null) {
					ClickListener.onClick(btnBack);

					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// With debugging open, the volume keys change simulator speed; volume up uses the
			// no-argument call and volume down passes 5. Otherwise they fall through to super.
			if (DebugHelper.checkOpen()) {
				NaviJniAgentTest.Test_AddSimulatorSpeed();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (DebugHelper.checkOpen()) {
				NaviJniAgentTest.Test_AddSimulatorSpeed(5);
				return true;
			}
		}

		return super.onKeyPressed(keyCode, event);
	}
}
