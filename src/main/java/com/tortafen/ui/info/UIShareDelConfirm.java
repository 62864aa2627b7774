/*
 * Asks the user to confirm deleting a shared entry. On entry it copies the selected row index from
 * the share list controller. Confirming removes that row from the SMS file database and returns to
 * the share list. Cancel goes back to the previous screen and home goes to the home layout.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSFileDBAdapter;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIShareDelConfirm extends UIControl {
	
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnConfirm;
	/**
	 * The row index taken from UIShareList on each entry, so it follows the latest selection made
	 * there.
	 */
	private int mSelRowIndex;

	@Override
	protected void init() {
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		
		mBtnCancel.setOnClickListener(onBtnCancel);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnConfirm.setOnClickListener(onBtnConfirm);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Read in onEnter rather than init, so a new selection is picked up each time this screen
		// opens.
		UIShareList uiControl = (UIShareList)SceneManager.getController(R.layout.info_share_list);
		mSelRowIndex = uiControl.getSelRowIndex();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnCancel = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();
		}
	};

	private View.OnClickListener onBtnConfirm = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			// The database is opened for this single removal and closed before switching back to
			// the share list.
			SMSFileDBAdapter db = new SMSFileDBAdapter(activity.getApplicationContext());
			db.open();
			db.removeEntry(mSelRowIndex);
			db.close();
			SceneManager.setUIView(R.layout.info_share_list);
		}
	};
	
	/**
	 * Back is forwarded to btn_back and D-pad center to btn_confirm, each only when shown and
	 * enabled. Both keys are consumed and all other keys go to the base class.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		// Starts true so the back and center branches report the key as consumed. Only the
		// fallback branch replaces it with the base class result.
		boolean b = true;

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}

		} 
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			CompositeButton btnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
			if (btnConfirm.isShown() && !btnConfirm.isDisabled()) {
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnConfirm);
				}
			}
		}
		else {
			b = super.onKeyPressed(keyCode, event);
		}

		return b;
	}
}
