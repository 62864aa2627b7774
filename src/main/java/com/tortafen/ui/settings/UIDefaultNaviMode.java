/*
 * A settings screen where a TextSelector chooses the default navigation mode. onEnter pushes the
 * stored setting into the selector, and the content-change listener writes the user's choice back
 * through SettingsManager. The stored value and the selector index are swapped: stored
 * NAVI_TRANSFER shows entry 0, and picking entry 0 stores NAVI_TRANSFER. The listener and onEnter
 * must therefore be changed together.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UIDefaultNaviMode extends UIControl {
	
	private CompositeButton mBtnHome, mBtnBack;
	private TextSelector selectorDefaultNavi;
	
	/**
	 * Used both as values stored by SettingsManager and as indices into the default_navi_mode
	 * string array.
	 */
	private static final int NAVI_AUTOMOBILE =  0;
	private static final int NAVI_TRANSFER= 1;
	

	/**
	 * Only content changes act; left and right clicks are ignored.
	 */
	private TextSelector.TextSelectorEventListener selectDefaultNavi = new TextSelector.TextSelectorEventListener() {
		
		@Override
		public void onTextLeftClick() {}
		
		@Override
		public void onTextRightClick() {}
		
		@Override
		public void OnTextContentChanged(int shapeType, CharSequence str1, CharSequence str2) {
			
			// Matches the selector's text against the localized array entries, so the comparison
			// follows the current locale's strings.
			String[] arry  = activity.getResources().getStringArray(R.array.default_navi_mode);
			
			// A null new text is ignored. Text matching neither array entry leaves the stored
			// setting unchanged.
			if(str2 != null){			
				// Trace: picking arry[0] stores 1 (NAVI_TRANSFER), and picking arry[1] stores 0
				// (NAVI_AUTOMOBILE).
				if(str2.equals(arry[NAVI_AUTOMOBILE])){
					SettingsManager.setDefaultNavi(NAVI_TRANSFER);
				}else if(str2.equals(arry[NAVI_TRANSFER])){
					SettingsManager.setDefaultNavi(NAVI_AUTOMOBILE);
				}
			}			
		}
	};

	@Override
	protected void init() {
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		selectorDefaultNavi = (TextSelector) view.findViewById(R.id.default_navi_selector_navimode);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);				
			}
			
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
			}
		});

		// Without this listener, selector changes would never reach SettingsManager.
		selectorDefaultNavi.setTextSelectorEventListener(selectDefaultNavi);
	}

	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		
		super.onEnter();
		
		// Trace: a stored 1 selects index 0. Any other stored value, including 0 or an unexpected
		// number, selects index 1.
		int defaultNavi = SettingsManager.getDefaultNavi();
		
		if(defaultNavi == NAVI_TRANSFER){
			selectorDefaultNavi.setTextContent(NAVI_AUTOMOBILE);
		}else{
			selectorDefaultNavi.setTextContent(NAVI_TRANSFER);	
		}
		
	}

	@Override
	protected void onExit() {
		
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent KeyEvent) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bHandled = false;

		// The back key replays the on-screen back button's listener, so both return to
		// setting_main with a beep.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			CompositeButton.OnClickListener ClickListener = btnBack
					.getOnClickListener();

			if (ClickListener != null) {
				ClickListener.onClick(btnBack);
			}

			// Consumed even when no listener is set; other keys go to UIControl.
			bHandled = true;
		} else {
			bHandled = super.onKeyPressed(keyCode, KeyEvent);
		}
		return bHandled;
	}
}
