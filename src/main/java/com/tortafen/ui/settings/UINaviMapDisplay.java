/*
 * Edits navigation map display settings through a TextSelector for the view mode (3D, 2D up, 2D
 * north) and four checkboxes for the display, info, line and direction-line flags. Each control
 * has its own listener that writes straight to SettingsManager when changed: the mode as 0 to 2
 * and each checkbox as 1 or 0. onEnter reads all five values back and sets the controls from them,
 * using the views found in init. Home and back buttons switch scenes, and the back key reuses the
 * back button's listener.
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
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

public class UINaviMapDisplay extends UIControl {
	/**
	 * Mode codes as saved in SettingsManager; each equals the position of its matching entry in
	 * navi_map_display.
	 */
	private static final int MODE_3D = 0;
	private static final int MODE_2D_UP = 1;
	private static final int MODE_2D_NORTH = 2;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorDisplayMode;
	private CheckBox checkDisplay;
	private CheckBox checkInfo;
	private CheckBox checkLine;
	private CheckBox checkDirLine;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		selectorDisplayMode = (TextSelector)view.findViewById(R.id.car_selector_display);
		checkDisplay = (CheckBox)view.findViewById(R.id.car_checkbox_display);
		checkInfo = (CheckBox)view.findViewById(R.id.car_checkbox_info);
		checkLine = (CheckBox)view.findViewById(R.id.car_checkbox_line);
		checkDirLine = (CheckBox)view.findViewById(R.id.car_checkbox_dirline);
		
		mBtnHome.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
				
			}
			
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.car_navi_setting);
				
			}
			
		});
		
		// The listeners are field initializers, so they already exist when init registers them
		// here.
		selectorDisplayMode.setTextSelectorEventListener(selectDisplayMode);
		checkDisplay.setCheckBoxEventListener(checkDisplayModeDisplay);
		checkInfo.setCheckBoxEventListener(checkDisplayModeInfo);
		checkLine.setCheckBoxEventListener(checkDisplayModeLine);
		checkDirLine.setCheckBoxEventListener(checkDisplayModeDirLine);
		
		
	}
	
	private TextSelector.TextSelectorEventListener selectDisplayMode = new TextSelector.TextSelectorEventListener() {
	
		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {
			
			// The array is reloaded on every change, and the new text is compared by equals
			// against its first three entries in order.
			String[] arry = activity.getResources().getStringArray(R.array.navi_map_display);
			
			// A null value, or text matching no entry, leaves the stored mode unchanged.
			if(newValue != null){
				if(newValue.equals(arry[0]))
				{	// 3d
					SettingsManager.setDisplayMode(MODE_3D);
				}
				else if(newValue.equals(arry[1]))
				{
					SettingsManager.setDisplayMode(MODE_2D_UP);
				}
				else if(newValue.equals(arry[2]))
				{
					SettingsManager.setDisplayMode(MODE_2D_NORTH);
				}
				
			}
			
		}

		@Override
		public void onTextLeftClick() {
			
			
		}

		@Override
		public void onTextRightClick() {
			
		}
		
	};
	
	private CheckBox.CheckBoxEventListener checkDisplayModeDisplay = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view,boolean checked) {
			// Each checkbox listener stores 1 for checked and 0 for unchecked, and ignores a call
			// with a null view.
			if (view != null) {

				if(checked){
					SettingsManager.setDisplayCheck(1);
				}else{
					SettingsManager.setDisplayCheck(0);
				}
			}
				
		}
	};
	
	private CheckBox.CheckBoxEventListener checkDisplayModeInfo = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view,boolean checked) {
			if (view != null) {

				if(checked){
					SettingsManager.setInfoCheck(1);
				}else{
					SettingsManager.setInfoCheck(0);
				}
			}
				
		}
	};
	
	private CheckBox.CheckBoxEventListener checkDisplayModeLine = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view,boolean checked) {
			if (view != null) {

				if(checked){
					SettingsManager.setLineCheck(1);
				}else{
					SettingsManager.setLineCheck(0);
				}
			}
				
		}
	};
	
	private CheckBox.CheckBoxEventListener checkDisplayModeDirLine = new CheckBox.CheckBoxEventListener() {
		
		@Override
		public void OnCheckStateChanged(CheckBox view,boolean checked) {
			if (view != null) {

				if(checked){
					SettingsManager.setDirLineCheck(1);
				}else{
					SettingsManager.setDirLineCheck(0);
				}
			}
				
		}
	};
	
	
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		int dm = SettingsManager.getDisplayMode();
		int dc = SettingsManager.getDisplayCheck();
		int ic = SettingsManager.getInfoCheck();
		int lc = SettingsManager.getLineCheck();
		int dl = SettingsManager.getDirLineCheck();
		
		// A mode of 0 to 2 selects the same index; any other stored mode leaves the selector where
		// it was.
		switch (dm)
		{
		case 0:
			selectorDisplayMode.setTextContent(0);
			break;
		case 1:
			selectorDisplayMode.setTextContent(1);
			break;
		case 2:
			selectorDisplayMode.setTextContent(2);
			break;
		}
		
		// Any non-zero flag shows as checked, so a stored 2 also checks the box, not just the 1
		// the listeners write.
		if(dc == 0){
		checkDisplay.setChecked(false);
		}else{
		checkDisplay.setChecked(true);
		}
		
		if(ic == 0){
		checkInfo.setChecked(false);
		}else{
		checkInfo.setChecked(true);
		}
		
		if(lc == 0){
		checkLine.setChecked(false);
		}else{
		checkLine.setChecked(true);
		}
		
		if(dl == 0){
		checkDirLine.setChecked(false);
		}else{
		checkDirLine.setChecked(true);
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
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = " + keyCode);
		
		// Back returns true after replaying the back button's listener, which goes to
		// car_navi_setting; other keys return the UIControl result.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			// Looks the back button up by id again rather than using mBtnBack; both refer to
			// R.id.btn_back in the same view.
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = btnBack.getOnClickListener();
			if (null != ClickListener)
				ClickListener.onClick(btnBack);
		}
		break;
		default:
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
	
}
