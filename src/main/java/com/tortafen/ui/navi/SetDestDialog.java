/*
 * Menu for choosing a navigation destination, with buttons for search, the saved home, points
 * along the route, the home screen and cancel. The home-navigation button runs a chain of steps.
 * An authorization check comes first, then an optional INS setup screen, and last a lookup of the
 * saved home in the favourites database before navigation is prepared. The along-route button is
 * enabled on each onEnter only while a routing path exists, and it marks RoutePOIDialog for
 * refresh before opening it. The back key forwards to the cancel button's handler.
 */
package com.tortafen.ui.navi;

import android.database.Cursor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.POIData;
import com.tortafen.navi.PathManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.FavListDBAdapter;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

//設定目的地選單
public class SetDestDialog extends UIControl{

	private CompositeButton mBtnHome, mBtnCancel, mBtnNaviSearch, mBtnNaviHome, mBtnNaviAlongroute;
	
	@Override
	protected void init() {

		mBtnHome   			= (CompositeButton) this.view.findViewById(R.id.btn_home);
		mBtnCancel 			= (CompositeButton) this.view.findViewById(R.id.btn_cancel);
		mBtnNaviSearch		= (CompositeButton) this.view.findViewById(R.id.navi_btn_search);
		mBtnNaviHome		= (CompositeButton) this.view.findViewById(R.id.navi_btn_home);
		mBtnNaviAlongroute 	= (CompositeButton) this.view.findViewById(R.id.navi_btn_alongroute);
		
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				returnToPrevious();
			}
		});
		
		mBtnNaviSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		mBtnNaviHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// Outer step of the home-navigation chain; it either runs directly on the UI
				// thread or is handed to the lite-version check.
				final Runnable mRunnable = new Runnable() {
					
					@Override
					public void run() {
						// INS counts as enabled only when the setting equals 1.
						boolean isINSEnable = (SettingsManager.getNaviINS() == 1) ? true
								: false;
						
						// Final step; it reads the saved home, if any, and starts navigation
						// preparation.
						final Runnable rNavi = new Runnable() {
							
							@Override
							public void run() {
								FavListDBAdapter mAdapter = new FavListDBAdapter(activity);
								Cursor cursor = mAdapter.open().getHome();
								activity.startManagingCursor(cursor);

								// Uses only the first row's id; with no row, the home-not-set
								// dialog opens instead.
								if (cursor.moveToFirst()) {
									long rowIndex = cursor.getLong(
											cursor.getColumnIndexOrThrow("_id"));
									POIData poiData = mAdapter.getPOIData(rowIndex);
									// A null POIData for an existing row silently skips
									// navigation.
									if (poiData != null) {
										NaviKing.naviManager.GoNaviPrepare(poiData.lat, poiData.lon, poiData.poiName, poiData.road_id);
									}
								}
								else
								{
									SceneManager.setUIView(R.layout.navi_home_not_set_dialog);
								}
								mAdapter.close();
								activity.stopManagingCursor(cursor);
								cursor.close();
								
							}
						};
						
						// Navigation runs at once if INS is off or its setup step has been passed;
						// otherwise rNavi is stored on the INS setting controller, which runs it
						// after setup.
						if (isINSEnable == false || UINaviCarINSSetting.getPassStep() == true) {
							rNavi.run();
						} else {		
							UINaviCarINSSetting ctrl = (UINaviCarINSSetting) SceneManager.getController(
									R.layout.navi_car_ins_setting);
							ctrl.setRunnableAfterSetting(rNavi);
							
							SceneManager.showUIView(R.layout.navi_car_ins_setting);				
						}
					}
				};
				
				// When CheckNavigation fails, the lite-version check receives mRunnable and
				// decides whether it runs.
				if(!AuthManager.CheckNavigation()) {
					AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
				} else {
					activity.runOnUiThread(mRunnable);
				}

			}
		});
		mBtnNaviAlongroute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				RoutePOIDialog ctrl = (RoutePOIDialog) SceneManager.getController(
						R.layout.navi_route_poi_dialog);
				// Sets the flag so RoutePOIDialog rebuilds its list on entry instead of showing
				// stale data.
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.navi_route_poi_dialog);
				
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		try {
			PathManager pathMgr = NaviKing.pathManager;

			// The button is usable only when the current route has at least one path entry; the
			// icon is swapped to match.
			if(pathMgr.getRoutingPathSize() > 0)
			{
				mBtnNaviAlongroute.setDisabled(false);
				mBtnNaviAlongroute.setIconNormal(R.drawable.icon_middle_alongroute_off);
			}
			else
			{
				mBtnNaviAlongroute.setDisabled(true);
				mBtnNaviAlongroute.setIconNormal(R.drawable.icon_middle_alongroute_disable);
			}
		} catch (Exception e) {
			// If the path manager throws, the button keeps whatever state it had from the previous
			// entry.
			e.printStackTrace();
		}
	}

	@Override
	protected void onExit() {

	}

	@Override
	protected void unloadSubViews() {
		
	}


	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		boolean handled = false;
		// The back key is always consumed; it triggers the cancel handler only when that button is
		// shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_cancel);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack
						.getOnClickListener();

				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			handled = true;
		} else {
			handled = super.onKeyPressed(keyCode, event);
		}

		return handled;
	}

}
