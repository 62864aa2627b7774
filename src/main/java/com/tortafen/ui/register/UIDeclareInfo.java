/*
 * Shows a declaration the user must agree to or decline. The checkbox state lives in
 * isNeverShowAgain. Agree stores it through SettingsManager.setSafeUse as 1 or 0 and goes home.
 * Disagree hands off to the activity's closeSystemGPSAndProcess, and Home goes straight home.
 * Hardware keys reuse the same button listeners, and every button plays a beep before acting.
 */
package com.tortafen.ui.register;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIDeclareInfo extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnAgree;
	private CompositeButton mBtnDisagree;
	private CheckBox mCheckBox;
	private boolean isNeverShowAgain = false;
	private boolean isAfterRegistration;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnAgree = (CompositeButton) view.findViewById(R.id.btn_agree);
		mBtnDisagree = (CompositeButton) view.findViewById(R.id.btn_disagree);
		mCheckBox = (CheckBox) view.findViewById(R.id.declare_info_checkbox);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnAgree.setOnClickListener(onBtnAgree);
		mBtnDisagree.setOnClickListener(onBtnDisagree);
		
		mCheckBox.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				isNeverShowAgain = checked;
			}
		});
		
		// The after-registration flag is set false on each init and is otherwise changed only by
		// isShowedAfterRegistration.
		isAfterRegistration = false;
	}

	@Override
	protected void onEnter() {
		// Re-applies the stored choice so the box shows the user's last selection when the screen
		// is entered again.
		mCheckBox.setChecked(isNeverShowAgain);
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
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			NaviKing.showUIHome();
		}
	};
	
	private View.OnClickListener onBtnAgree = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			
			if (isNeverShowAgain) {
				SettingsManager.setSafeUse(1);
			} else {
				SettingsManager.setSafeUse(0);
			}
			
			NaviKing.showUIHome();
		}
	};
	
	private View.OnClickListener onBtnDisagree = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			// The close call needs an activity that is a NaviKing; with no activity attached,
			// nothing happens beyond the beep.
			if (activity != null)
				((NaviKing) activity).closeSystemGPSAndProcess();
		}
	};
	
	public void isShowedAfterRegistration(boolean isAfterRegistration) {
		this.isAfterRegistration = isAfterRegistration;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// BACK, MENU and DPAD center/right are always reported as handled, even when their control
		// is hidden or disabled and nothing runs; other keys take the base class result.
		boolean result = true;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (mBtnDisagree.isShown() && !mBtnDisagree.isDisabled()) {
				// BACK acts as Disagree by invoking the button's own listener, so the key and the
				// touch run the same code.
				View.OnClickListener ClickListener = mBtnDisagree.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnDisagree);
				}
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			
			if (mCheckBox.isShown() && !mCheckBox.isDisabled()) {
				// MENU flips the field and the box together, so Agree later saves what the box
				// shows.
				isNeverShowAgain = !isNeverShowAgain;
				mCheckBox.setChecked(isNeverShowAgain);
			}
			
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

			if (mBtnAgree.isShown() && !mBtnAgree.isDisabled()) {
				View.OnClickListener ClickListener = mBtnAgree.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnAgree);
				}
			}
			
		} else {
			result = super.onKeyPressed(keyCode, event);
		}
		
		
		return result;
	}
}
