/*
 * Edits navigation reminder settings with four TextSelectors (speed picture, intersection picture,
 * over-speed voice and travel detail) plus home and back buttons. init finds the views and then
 * wires the listeners, in that order, because setListener dereferences the fields that findViews
 * assigns. Each listener converts the chosen text or index into a SettingsManager code, and the
 * over-speed listener also pushes the choice to NaviEngine. onEnter maps the stored codes back to
 * selector indexes, and the back key replays the back button's listener.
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
import com.tortafen.widget.TextSelector;

public class UINaviMapRemind extends UIControl {

	/**
	 * Stored codes for each reminder; the speed and real-picture codes do not equal the selector
	 * index (a stored 1 shows index 0).
	 */
	private static final int SPEED_PIC_VOICE_SCREEN = 0;
	private static final int SPEED_PIC_DISABLE = 1;
	private static final int REAL_PIC_ENABLE = 0;
	private static final int REAL_PIC_DISABLE = 1;
	private static final int OVER_SPEED_VOICE_ENABLE = 1;
	private static final int OVER_SPEED_VOICE_DISABLE = 2;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextSelector selectorSpeedPic;
	private TextSelector selectorRealPic;
	private TextSelector selectorOverSpeed;
	private TextSelector selectorTravelDetial;

	@Override
	protected void init() {
		findViews();
		setListener();
		
	}

	private void setListener() {
		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);

			}

		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.car_navi_setting);

			}

		});

		// The four listeners are fields built at construction, so they exist before this
		// registration.
		selectorSpeedPic.setTextSelectorEventListener(selectSpeedPic);
		selectorRealPic.setTextSelectorEventListener(selectRealPic);
		selectorOverSpeed.setTextSelectorEventListener(selectOverSpeed);
		selectorTravelDetial.setTextSelectorEventListener(selectTravelDetial);
	}

	private void findViews() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		selectorSpeedPic = (TextSelector) view
				.findViewById(R.id.car_selector_speed);
		selectorRealPic = (TextSelector) view
				.findViewById(R.id.car_selector_intersection);
		selectorOverSpeed = (TextSelector) view
				.findViewById(R.id.car_navi_speed_voice_sw);
		selectorTravelDetial = (TextSelector) view
				.findViewById(R.id.car_navi_setting_travel_detial);
		
	}

	private TextSelector.TextSelectorEventListener selectSpeedPic = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {

			String[] arry = activity.getResources().getStringArray(
					R.array.navi_map_speed);

			// The first entry stores SPEED_PIC_DISABLE (1) and the second stores 2; a null or
			// unmatched value saves nothing.
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setSpeedPic(SPEED_PIC_DISABLE);
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setSpeedPic(2);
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
	private TextSelector.TextSelectorEventListener selectRealPic = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {

			String[] arry = activity.getResources().getStringArray(
					R.array.navi_map_intersection);

			// The order is reversed from the constants: the first entry stores REAL_PIC_DISABLE
			// (1) and the second REAL_PIC_ENABLE (0).
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setRealPic(REAL_PIC_DISABLE);
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setRealPic(REAL_PIC_ENABLE);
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
	private TextSelector.TextSelectorEventListener selectOverSpeed = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {

			String[] arry = activity.getResources().getStringArray(
					R.array.navi_map_intersection);

			// The setting and the engine receive the same value, 1 for the first entry and 2 for
			// the second.
			if (newValue != null) {
				if (newValue.equals(arry[0])) {
					SettingsManager.setOverSpeed(OVER_SPEED_VOICE_ENABLE);
					NaviEngine.setwarnvoice(1);
				} else if (newValue.equals(arry[1])) {
					SettingsManager.setOverSpeed(OVER_SPEED_VOICE_DISABLE);
					NaviEngine.setwarnvoice(2);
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
	private TextSelector.TextSelectorEventListener selectTravelDetial = new TextSelector.TextSelectorEventListener() {

		@Override
		public void OnTextContentChanged(int selectIndex,
				CharSequence origialValue, CharSequence newValue) {

			// Stores the raw selector index, which onEnter feeds straight back to setTextContent,
			// so the value round-trips without any mapping.
			if (newValue != null) {
				SettingsManager.setTravelDetial(selectIndex);
			}

		}

		@Override
		public void onTextLeftClick() {

		}

		@Override
		public void onTextRightClick() {

		}

	};

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		int s = SettingsManager.getSpeedPic();
		int r = SettingsManager.getRealPic();
		int sv = SettingsManager.getOverSpeed();
		int td = SettingsManager.getTravelDetial();
		// Only the disable code picks index 0; every other stored value, including
		// SPEED_PIC_VOICE_SCREEN (0) and 2, shows index 1.
		if (s == SPEED_PIC_DISABLE) {
			selectorSpeedPic.setTextContent(0);
		} else {
			selectorSpeedPic.setTextContent(1);
		}
		// A stored 1 shows index 0 and anything else shows index 1, the inverse of the listener.
		if (r == REAL_PIC_DISABLE) {
			selectorRealPic.setTextContent(0);
		} else {
			selectorRealPic.setTextContent(1);
		}
		
		// Only code 1 selects the first entry; 2 or any other value shows the second.
		if (sv == OVER_SPEED_VOICE_ENABLE) {
			selectorOverSpeed.setTextContent(0);
		} else {
			selectorOverSpeed.setTextContent(1);
		}
		// Travel detail needs no mapping because its stored value is the index.
		selectorTravelDetial.setTextContent(td);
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
		// Back returns true after replaying the back button's listener, which goes to
		// car_navi_setting; other keys return the UIControl result.
		boolean result = true;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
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
