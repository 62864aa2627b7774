/*
 * Shows a confirmation screen for restoring defaults, with three buttons that each beep before
 * acting: home opens the home layout, cancel returns to the main settings layout, and confirm runs
 * reset(). reset() empties the shared preferences store named "GeoBot_common_settings" and has the
 * activity reload its settings. It then may set the VR purchase flag again, reloads POI settings,
 * and shows a message dialog whose button leads back to the main settings layout. The back and
 * centre keys replay the cancel and confirm listeners, so hardware keys take the same path as
 * taps.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.POISettingManager;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CompositeButton;

public class UIFactorySettingConfirm extends UIControl {

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
		CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		
		btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				reset();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
			}
		});
	}
	
	private void reset(){
		// commit() writes the emptied store synchronously, so the clear is on disk before
		// loadSettings(true) runs on the next line.
		SettingsManager.getSharedPreferences("GeoBot_common_settings").edit().clear().commit();
		((NaviKing)activity).loadSettings(true);		
		// The purchase flag is set only when both checks agree: voice navigation passes its auth
		// check and VR is not hidden on this activity.
		if (AuthManager.CheckVoiceNavi(activity) && !VRUtils.IsNotShowVR(activity))
			PurchaseManager.SetPurchaseVRDone(activity);
		
		POISettingManager poiManager = new POISettingManager(activity);
		poiManager.loadSetting();
		
		final UIMessage ctrl = new UIMessage(activity, 4);
		ctrl.setMessageTitle(activity.getString(R.string.factory_setting_confirm_name));
		ctrl.setMessageBody(activity.getString(R.string.factory_setting_confirm_done), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Only the negative button gets a listener; it returns to the main settings layout and
		// then closes the dialog itself.
		ctrl.setNegativeButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.setting_main);
				ctrl.dismiss();
			}
		});
		ctrl.show();
	}
	
	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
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
		// Defaults to true, so back and centre are consumed here even when the button has no
		// listener; any other key is passed to the superclass.
		boolean isHandled = true;
		
		Log.i("NaviKing", toString() +".onKeyPressed()" + ", keyCode = " + keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The button is found again because init() keeps its buttons only in local variables;
			// its own listener is reused rather than copying its steps.
			CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
			OnClickListener ClickListener = btnCancel.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnCancel);
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			CompositeButton btnConfirm = (CompositeButton)view.findViewById(R.id.btn_confirm);
			OnClickListener ClickListener = btnConfirm.getOnClickListener();
			if (ClickListener != null) {
				ClickListener.onClick(btnConfirm);
			}			
		} else {
			isHandled = super.onKeyPressed(keyCode, event);
		}
		
		return isHandled;
	}
}
