/*
 * Lets the user pick a daytime map colour from six buttons, each labelled from a string array.
 * Tapping a button passes its index to the preview controller, applies that colour to the engine
 * and opens a map dialog showing the current position. In the dialog, confirm stores the index as
 * the day colour. Cancel puts the stored colour back and returns here, and home applies the stored
 * colour as map style before going home. onEnter resets every button's background and then
 * highlights the one matching the stored colour, using the orientation captured in init().
 */
package com.tortafen.ui.settings;

import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class UIMapColorDay extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnColorday01;
	private CompositeButton mBtnColorday02;
	private CompositeButton mBtnColorday03;
	private CompositeButton mBtnColorday04;
	private CompositeButton mBtnColorday05;
	private CompositeButton mBtnColorday06;
	private UIMapColorPreview control;
	/**
	 * Read once in init(), so backgrounds follow the orientation at that time, not the orientation
	 * when onEnter() runs.
	 */
	private int iOrientation;

	String[] mapSettingNames;
	private ArrayList<CompositeButton> mBtnList;
	
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnColorday01 = (CompositeButton)view.findViewById(R.id.colorday_btn_01);
		mBtnColorday02 = (CompositeButton)view.findViewById(R.id.colorday_btn_02);
		mBtnColorday03 = (CompositeButton)view.findViewById(R.id.colorday_btn_03);
		mBtnColorday04 = (CompositeButton)view.findViewById(R.id.colorday_btn_04);
		mBtnColorday05 = (CompositeButton)view.findViewById(R.id.colorday_btn_05);
		mBtnColorday06 = (CompositeButton)view.findViewById(R.id.colorday_btn_06);
		
		control = (UIMapColorPreview)SceneManager.getController(R.layout.map_color_preview);
		iOrientation = activity.getResources().getConfiguration().orientation;
		
		// Loaded only once; it needs at least six entries, or labelling the sixth button below
		// fails with an index error.
		if (mapSettingNames == null)
			mapSettingNames = activity.getResources().getStringArray(R.array.map_color_settings);
		
			
		mBtnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.map_color_setting);
			}
		});

		// The list is cleared and refilled, so running init() again does not add the buttons
		// twice.
		if (mBtnList == null)
			mBtnList = new ArrayList<CompositeButton>();
		
		mBtnList.clear();

		mBtnList.add(mBtnColorday01);
		mBtnList.add(mBtnColorday02);
		mBtnList.add(mBtnColorday03);
		mBtnList.add(mBtnColorday04);
		mBtnList.add(mBtnColorday05);
		mBtnList.add(mBtnColorday06);

		int idx = 0;		
		for(CompositeButton btn : mBtnList) {
			// Each listener needs its own final copy of the index; for example, the third button
			// captures 2 while idx moves on to 3.
			final int buttonIndex = idx;
			btn.setLabelString(mapSettingNames[idx++]);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					control.setPreferenceValue(buttonIndex);
					mapPreview(buttonIndex);
				}				
			});
		}		
	}
	
	private void mapPreview(final int colorIndex) {
		// The engine colour changes before the dialog opens so the preview draws with it; cancel
		// and home both set the stored colour again.
		NaviEngine.setmapcolor(colorIndex);
		MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
		mapDlg.clearCache();
		mapDlg.setPosition(LocationEngine.currPos.Lon, LocationEngine.currPos.Lat);
		mapDlg.setTitle(activity.getResources().getString(R.string.map_color_setting_preview));
		mapDlg.setPositionText(activity.getResources().getString(R.string.navi_map_point));
		mapDlg.mBtnLSK.setVisibility(View.VISIBLE);
		mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.confirm));
		mapDlg.mBtnLSK.setIconNormal(R.drawable.button_ok_off);
		mapDlg.mBtnLSK.setIconHighlite(R.drawable.button_ok_on);
		mapDlg.mBtnLSK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Only confirm writes the chosen index to storage.
				SettingsManager.setMapDay(colorIndex);
				SceneManager.setUIView(R.layout.map_color_setting);
			}
		});
		mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.cancel));
		mapDlg.mBtnRSK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				NaviEngine.setmapcolor(SettingsManager.getMapDay());
				SceneManager.setUIView(R.layout.map_color_day);
			}
		});
		mapDlg.mBtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				NaviEngine.SetMapStyle(SettingsManager.getMapDay());
				SceneManager.setUIView(R.layout.home);
			}
		});
		SceneManager.setUIView(R.layout.navi_map_dialog);
	}	

	@Override
	protected void loadSubViews() {}
	
	/**
	 * Resets all six buttons to the normal background, so only the button highlighted afterwards
	 * in onEnter() stands out.
	 */
	private void rotateScreen() {
		if(mBtnList != null) {
			for(CompositeButton btn : mBtnList){
				setBtnBackground(btn);
			}
		}
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		rotateScreen();
		
		int mapDay = SettingsManager.getMapDay();
		// Stored values 1 to 5 highlight buttons 2 to 6; 0 or any value outside that range
		// highlights button 1. For example, 3 highlights the fourth button.
		if (mapDay == 1) {
			setBtnBackgroundHighlight(mBtnColorday02);
		}else if(mapDay == 2){
			setBtnBackgroundHighlight(mBtnColorday03);
		} else if(mapDay == 3){
			setBtnBackgroundHighlight(mBtnColorday04);
		} else if(mapDay == 4){
			setBtnBackgroundHighlight(mBtnColorday05);
		} else if(mapDay == 5){
			setBtnBackgroundHighlight(mBtnColorday06);
		} else {
			setBtnBackgroundHighlight(mBtnColorday01);
		}
	}
	
	private void setBtnBackground(CompositeButton btn) {
		// In orientations other than landscape or portrait the background is left unchanged, and
		// the same holds for the highlight below.
		if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			btn.setBackgroundNormal(R.drawable.button_03_off_l);
		} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
			btn.setBackgroundNormal(R.drawable.button_03_off);
		}
	}
	
	private void setBtnBackgroundHighlight(CompositeButton btn) {
		if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			btn.setBackgroundNormal(R.drawable.button_03_highlite_l);
		} else if (iOrientation == Configuration.ORIENTATION_PORTRAIT) {
			btn.setBackgroundNormal(R.drawable.button_03_highlite);
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		
		Log.i("NaviKing", toString() +".onKeyPressed()" + ", keyCode = " + keyCode);
		
		// Back replays the back button's listener, which opens the map colour settings layout;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			OnClickListener ClickListener = btnBack.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}
		} else {
			isHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isHandled;
	}

}
