/*
 * Shows a previewed map color with confirm, cancel and home buttons, keeping the candidate color
 * index in mPreferenceValue, which is set from outside through setPreferenceValue. Confirm writes
 * that index to SettingsManager's map-day setting and returns to the color settings screen. Home
 * re-applies the stored map-day color to NaviEngine before going home, and cancel calls
 * returnToPrevious. onExit clears the candidate to -1, and the back and center keys replay the
 * cancel and confirm click listeners.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIMapColorPreview extends UIControl {
	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnHome;
	/**
	 * Candidate map color index; it is -1 after onExit to mark no choice, but before the first
	 * exit it holds Java's default 0.
	 */
	private int mPreferenceValue;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		mBtnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		
		mBtnHome.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Pushes the saved map-day value, not the candidate, to the engine, so leaving by
				// home shows the stored color.
				NaviEngine.setmapcolor(SettingsManager.getMapDay());
				SceneManager.setUIView(R.layout.home);
			}
			
		});
		mBtnConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Store the previewed map color, -1 means nothing was chosen
				if (mPreferenceValue != -1)
					SettingsManager.setMapDay(mPreferenceValue);
				SceneManager.setUIView(R.layout.map_color_setting);
			}
			
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
			
		});
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Clearing here means a later confirm stores nothing unless setPreferenceValue runs again
		// first.
		mPreferenceValue = -1;
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	public int getPreferenceValue() {
		return mPreferenceValue;
	}
	
	public void setPreferenceValue(int preferenceValue) {
		mPreferenceValue = preferenceValue;
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = " + keyCode);
		
		// Back and center run the same listeners as the on-screen buttons, so the beep and
		// navigation match a tap; other keys go to UIControl and its result is returned.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			{
				CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (null != ClickListener)
					ClickListener.onClick(btnCancel);
				break;
			}
		case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				CompositeButton btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
				if (null != ClickListener)
					ClickListener.onClick(btnConfirm);
				break;
			}
		default:
			{
				result = super.onKeyPressed(keyCode, event);
				break;
			}
		}
		
		return result;
	}
}
