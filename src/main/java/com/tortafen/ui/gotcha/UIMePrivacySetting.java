/*
 * Lets the user choose how their own position is shared: automatic updates, or a point picked by
 * hand on the map. Each onEnter reads the current choice from GotchaDataManager and checks the
 * matching radio button. Choosing automatic stores privacy 0 and syncs the current position at
 * once. Choosing manual opens the shared map dialog, and confirming a point there stores it in the
 * user's info, uploads it through the friend list controller and stores privacy 1.
 */
package com.tortafen.ui.gotcha;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.RadioButton;
import com.tortafen.widget.RadioGroup;
import com.tortafen.widget.RadioGroup.RadioGroupEventListener;

public class UIMePrivacySetting extends UIControl {

	private RadioButton mAutoUpdate;
	private RadioButton mManualUpdate;
	private RadioGroup mRadioGroup;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnReturn;

	/**
	 * Only logs the label of the newly selected item. The privacy change itself is driven by the
	 * click listener on each radio button.
	 */
	private RadioGroupEventListener onItemSelectChanged = new RadioGroupEventListener() {
		public void OnSelectedItemChanged(RadioButton view) {
			Log.d("RadioGroupEventListener", "value=" + view.getLabel().getText());
		}

	};

	private OnClickListener onBtnHome = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private OnClickListener onBtnReturn = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();
		}
	};

	/**
	 * Stores privacy 0 and calls syncMyCurrPosToGotcha(false) before going back to the previous
	 * view.
	 */
	private OnClickListener OnClickListenerAuto = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			GotchaDataManager.setGotchaPrivacy(0);
			GotchaDataManager.syncMyCurrPosToGotcha(false);
			returnToPrevious();
		}

	};

	/**
	 * Reconfigures the shared map dialog. It starts at the user's stored position, the right key
	 * reads cancel, and the left key becomes a confirm button with OK icons.
	 */
	private OnClickListener OnClickListenerManual = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			final FriendInfo userInfo = GotchaDataManager.getMyInfo();
			final MapDialog mapDlg = (MapDialog) SceneManager
					.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			mapDlg.setTitle(activity
					.getString(R.string.sms_point_location_from_map));
			mapDlg.setPosition(userInfo.getLon() / 1000000f,
					userInfo.getLat() / 1000000f);			
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.cancel));
			mapDlg.mBtnLSK.setVisibility(View.VISIBLE);
			mapDlg.mBtnLSK.setIconNormal(R.drawable.button_ok_off);
			mapDlg.mBtnLSK.setIconHighlite(R.drawable.button_ok_on);
			mapDlg.mBtnLSK.setLabelString(activity.getString(R.string.confirm));

			mapDlg.mBtnLSK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					double[] selectedPoint = mapDlg.getSelectedPoint();
					double lon = selectedPoint[0];
					double lat = selectedPoint[1];

					// A selected point of exactly (0, 0) counts as no selection: nothing is stored
					// or uploaded and privacy is unchanged, though the view still returns to the
					// profile screen. Otherwise the degrees are scaled back up, e.g. 25.033
					// becomes 25033000.
					if (lon != 0 || lat != 0) {
						// Set lon/lat to memory
						GotchaDataManager.getMyInfo().setLat(
								new Float(lat * 1000000));
						GotchaDataManager.getMyInfo().setLon(
								new Float(lon * 1000000));
					}

					// The profile screen's previous view is read before the switch and written
					// back after it. Its back target therefore stays what it was before the map
					// dialog opened, whatever setUIView assigns.
					int previous = SceneManager.getController(
							R.layout.gotcha_me_info).getPrevious();

					SceneManager.setUIView(R.layout.gotcha_me_info);
					SceneManager.getController(R.layout.gotcha_me_info)
							.setPrevious(previous);

					if (lon != 0 || lat != 0) {
						// Upload my current location
						UIGotchaListMain control = (UIGotchaListMain) SceneManager
								.getController(R.layout.gotcha_list_main);
						control.syncMyLocToServer();
						GotchaDataManager.setGotchaPrivacy(1);
					}
				}
			});

			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};

	@Override
	protected void init() {
		mBtnReturn = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_privacy);
		mAutoUpdate = (RadioButton) view
				.findViewById(R.id.radio_privacy_auto_update);
		mManualUpdate = (RadioButton) view
				.findViewById(R.id.radio_privacy_manual_update);

		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);

		mRadioGroup.setRadioGroupEventListener(onItemSelectChanged);

		mAutoUpdate.setOnClickListener(OnClickListenerAuto);
		mManualUpdate.setOnClickListener(OnClickListenerManual);
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		int privacy = GotchaDataManager.getGotchaPrivacy();

		// 0 checks automatic, and any other stored value checks manual.
		if (privacy == 0) {
			mAutoUpdate.setChecked(true);
			mManualUpdate.setChecked(false);
		} else {
			mManualUpdate.setChecked(true);
			mAutoUpdate.setChecked(false);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}
	
	/**
	 * Back triggers the cancel button's listener, which returns to the previous view, but only
	 * while that button is shown and enabled. The key is consumed in every case.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean ret;
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
			if(btnBack.isShown() && !btnBack.isDisabled()) 
			{
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}

			ret = true;
		}	
		else
		{
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;
	}
	
}
