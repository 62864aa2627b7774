/*
 * Runs the get-location-by-SMS screen, which shows one of three panels. The request panel has
 * Confirm and Cancel, the sent panel has a close button back home, and the lost-SIM panel has a
 * close button back to the select layout. setActiveGroupId switches panels and records the choice
 * in activeGroupId. Confirm checks the SIM and carrier, sends the query if both pass, and picks
 * the sent or lost-SIM panel. onExit resets to the request panel, so each later entry starts
 * there.
 */
package com.tortafen.ui.register;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIGetLocationSMS extends UIControl {

	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnCloseSMS;
	private CompositeButton mBtnCloseLostSim;
	private ViewGroup mGroupLocationSMS;
	private ViewGroup mGroupSMSMylocation;
	private ViewGroup mGroupLostSim;
	/**
	 * Holds -1 until the first setActiveGroupId call; while it is -1, onEnter leaves the layout's
	 * own visibility in place.
	 */
	private int activeGroupId = -1;

	@Override
	protected void init() {
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.sms_btn_cancel);
		mBtnCloseSMS = (CompositeButton) view.findViewById(R.id.sms_btn_close);
		mBtnCloseLostSim = (CompositeButton) view
				.findViewById(R.id.lost_btn_close);
		mGroupLocationSMS = (ViewGroup) view
				.findViewById(R.id.content_getlocation_sms);
		mGroupSMSMylocation = (ViewGroup) view
				.findViewById(R.id.content_sms_mylocation);
		mGroupLostSim = (ViewGroup) view.findViewById(R.id.content_lost_sim);

		mBtnConfirm.setOnClickListener(onBtnConfirm);
		// Cancel and the lost-SIM close share one listener that returns to the select layout,
		// while the sent panel's close goes home.
		mBtnCancel.setOnClickListener(onBtnClose);

		mBtnCloseSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnCloseLostSim.setOnClickListener(onBtnClose);
	}

	@Override
	protected void onEnter() {
		if (activeGroupId != -1) {
			setActiveGroupId(activeGroupId);
		}
	}

	@Override
	protected void onExit() {
		// Example: after a sent query activeGroupId holds content_sms_mylocation; leaving sets it
		// back to content_getlocation_sms, and onEnter then re-applies that request panel.
		setActiveGroupId(R.id.content_getlocation_sms);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	private View.OnClickListener onBtnConfirm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			Context ctx = activity.getApplicationContext();
			boolean isSimReady = SMSSender.isSimReady(ctx);
			boolean isCHTUser = SMSSender.isCHTUser(ctx);

			// The query is sent only when the SIM is ready and isCHTUser holds; each press builds
			// a fresh SMSSender from the application context.
			if (isSimReady && isCHTUser) {
				SMSSender smsSender = new SMSSender(ctx);
				smsSender.sendSmsQueryMyLocation();
				setActiveGroupId(R.id.content_sms_mylocation);	
				
			} else {
				setActiveGroupId(R.id.content_lost_sim);

				// The label is looked up through the activity, not this screen's view, and left
				// unchanged if not found. A SIM that is not ready takes precedence over the
				// carrier check in picking the message.
				TextView tv = (TextView) activity
						.findViewById(R.id.sms_label_lostsim);
				if (tv != null) {
					
					if (!isSimReady) {
						tv.setText(activity.getString(R.string.getlocation_sms_lostsim));
					} else {
						tv.setText(activity.getString(R.string.sms_not_cht_user));
					}
					
				}
			}
		}
	};

	private View.OnClickListener onBtnClose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.get_location_select);
		}
	};

	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * 
	 * @param viewGroupId
	 *            Id of GroupView that set to visible
	 */
	public void setActiveGroupId(int viewGroupId) {
		activeGroupId = viewGroupId;

		// Each case shows exactly one content group and only its own buttons; any other id is
		// stored but changes no visibility.
		switch (activeGroupId) {
		case R.id.content_getlocation_sms:
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnCloseSMS.setVisibility(View.INVISIBLE);
			mBtnCloseLostSim.setVisibility(View.INVISIBLE);
			mGroupLocationSMS.setVisibility(View.VISIBLE);
			mGroupSMSMylocation.setVisibility(View.INVISIBLE);
			mGroupLostSim.setVisibility(View.INVISIBLE);
			break;

		case R.id.content_sms_mylocation:
			mBtnConfirm.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
			mBtnCloseSMS.setVisibility(View.VISIBLE);
			mBtnCloseLostSim.setVisibility(View.INVISIBLE);
			mGroupLocationSMS.setVisibility(View.INVISIBLE);
			mGroupSMSMylocation.setVisibility(View.VISIBLE);
			mGroupLostSim.setVisibility(View.INVISIBLE);
			break;

		case R.id.content_lost_sim:
			mBtnConfirm.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
			mBtnCloseSMS.setVisibility(View.INVISIBLE);
			mBtnCloseLostSim.setVisibility(View.VISIBLE);
			mGroupLocationSMS.setVisibility(View.INVISIBLE);
			mGroupSMSMylocation.setVisibility(View.INVISIBLE);
			mGroupLostSim.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = false;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// BACK triggers the first of Cancel, sent close or lost-SIM close that is shown and
			// enabled; with panels set by setActiveGroupId, only the active panel's button is
			// visible.
			if (mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnCancel);
				}
			} else if (mBtnCloseSMS.isShown() && !mBtnCloseSMS.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCloseSMS
						.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnCloseSMS);
				}
			} else if (mBtnCloseLostSim.isShown()
					&& !mBtnCloseLostSim.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCloseLostSim
						.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnCloseLostSim);
				}
			}

			// BACK and DPAD center are consumed even when no button was shown.
			result = true;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			if (mBtnConfirm.isShown() && !mBtnConfirm.isDisabled()) {
				View.OnClickListener ClickListener = mBtnConfirm.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnConfirm);
				}
			}

			result = true;

		} else {
			result = super.onKeyPressed(keyCode, event);
		}

		return result;
	}
}
