/*
 * Shows the text from a version check that found nothing to update, with Home and Back buttons.
 * setCheckResult stores element 1 of the given array, and onEnter copies it into the label, so the
 * result must be set before the screen is entered. Back returns home or to the check screen,
 * depending on the group recorded by UIVersionUpdateCheck.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIVersionUpdateYes2 extends UIControl {	
	
	private TextView tvCheckVersion;
	private String mCheckResult;

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		tvCheckVersion = (TextView)view.findViewById(R.id.update_label_yes2);
		TextView Web_address = (TextView)view.findViewById(R.id.update_label_website);

		// The website label is always shown empty.
		Web_address.setText("");

		// Set Listener
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				int resLayout = -1;
				// Back follows the group recorded by UIVersionUpdateCheck: home when opened from
				// home, otherwise the check screen.
				switch (UIVersionUpdateCheck.getActiveGroup()) {
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
						resLayout = R.layout.home;
						break;		
					case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
						resLayout = R.layout.version_update_check;
						break;
				}
				SceneManager.setUIView(resLayout);
			}
		});

		// When opened from home, Home is hidden and Back is relabelled, since Back already leads
		// home.
		switch (UIVersionUpdateCheck.getActiveGroup()) {
			case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_HOME:
				btnHome.setVisibility(View.INVISIBLE);
				btnBack.setLabelString(activity.getResources().getString(R.string.pass));
				break;		
			case UIVersionUpdateCheck.ACTIVE_GROUP_FROM_UPDATE_CHECK:
				break;
		}
	}
	
	/**
	 * Only the second element is kept, so the array needs at least two entries; a shorter one
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setCheckResult(String[] result) {
		mCheckResult = result[1];
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The label is set on each entry, so a result set while the screen is away is shown the
		// next time it is entered.
		tvCheckVersion.setText(mCheckResult);
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

				// The Back key runs the same listener as the on-screen Back button.
				View.OnClickListener listener = btnBack.getOnClickListener();
				if (listener != null) {
					listener.onClick(btnBack);
				}
				break;
			default:
				isHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isHandled;
	}
}
