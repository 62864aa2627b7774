/*
 * Static instruction screen for the highway toll feature. Home returns to the home scene, and both
 * Back and the hardware back key return to the toll result scene.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIHighwayCostInstruction extends UIControl {
	private final static String TAG = "UIHighwayCostInstruction";
	private CompositeButton mBtnHome, mBtnBack;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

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
				SceneManager.setUIView(R.layout.info_highway_cost_result);
			}
		});
	}

	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		Log.d(TAG, "onEnter");
	}

	@Override
	protected void onExit() {
		super.onExit();
		Log.d(TAG, "onExit");
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i(TAG, this.toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
		// Only ACTION_DOWN of the back key triggers the back button's listener. The key is
		// consumed only when that listener exists; any other key, or a missing listener, goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack != null) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
					return true;
				}
			}
		}
		return super.onKeyPressed(keyCode, event);
	}
}
