/*
 * Presents a choice screen whose message button opens the SMS location layout and whose done
 * button returns home, each after the service beep. The DPAD center key acts as done when that
 * button is shown and enabled; other keys go to the base class.
 */
package com.tortafen.ui.register;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGetLocationSelect extends UIControl {
	
	private CompositeButton mBtnMessage;
	private CompositeButton mBtnDone;

	@Override
	protected void init() {
		mBtnMessage = (CompositeButton) view.findViewById(R.id.getlocation_btn_message);
		mBtnDone = (CompositeButton) view.findViewById(R.id.btn_done);
		
		mBtnDone.setOnClickListener(onBtnDone);
		mBtnMessage.setOnClickListener(onBtnMessage);
	}

	@Override
	protected void onEnter() {
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}
	
	private View.OnClickListener onBtnMessage = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			// Opens the get_location_sms layout, whose Cancel and lost-SIM close set
			// get_location_select back.
			SceneManager.setUIView(R.layout.get_location_sms);
		}
	};
	
	private View.OnClickListener onBtnDone = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = false;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			
			if (mBtnDone.isShown() && !mBtnDone.isDisabled()) {
				View.OnClickListener ClickListener = mBtnDone.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnDone);
				}
			}
			
			// The center key is reported as handled even if done is hidden or disabled and nothing
			// ran.
			result = true;
			
		} else {
			result = super.onKeyPressed(keyCode, event);
		}
		
		return result;
	}
	
}
