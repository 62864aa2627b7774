/*
 * Screen for a yellow pages phone lookup reply delivered by SMS. onEnter builds its text from the
 * gc06SearchResult preference. The view button reads the gc06 coordinates, name and phone from the
 * same smsReceivedMessages preferences, packs them into a POIInfo and an SmsFileData, hands both
 * to the UIPOIInfo controller and switches to that screen. Close goes back or home, and Back and
 * D-pad center call the close and view listeners.
 */
package com.tortafen.ui.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.POIInfo;
import com.tortafen.model.SmsFileData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.info.UIPOIInfo;
import com.tortafen.widget.CompositeButton;

public class UISmsPhoneReply extends UIControl {

	/**
	 * Set through setRealPreviousPage; the close button decides where to go from getPrevious
	 * instead.
	 */
	private int previousPage = -1;

	protected void init() {

		CompositeButton btnView = (CompositeButton) view.findViewById(R.id.btn_view);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);

		btnView.setOnClickListener(onBtnView);

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				if (getPrevious() != -1)
					returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
			}
		});
	}

	protected void loadSubViews() {

	}

	protected void onEnter() {

		super.onEnter();

		final String phoneNumber = activity.getApplicationContext().getSharedPreferences("smsReceivedMessages",
				Context.MODE_PRIVATE).getString("gc06SearchResult", "");

		final StringBuilder sbAddrInfo = new StringBuilder();

		// Text is the reply prefix, the phone number and a full stop. With no stored result it is
		// the prefix followed directly by the full stop.
		sbAddrInfo.append(activity.getResources().getString(R.string.sms_tw_yellowpages_reply)).append(phoneNumber)
				.append(activity.getResources().getString(R.string.sms_fullstop));

		final TextView tvAddrInfo = (TextView) view.findViewById(R.id.content_phone_reply);

		tvAddrInfo.setText(sbAddrInfo.toString());
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	protected void unloadSubViews() {

	}

	public void setRealPreviousPage(int screenId) {

		previousPage = screenId;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_close);
			
			if (!btnBack.isShown() || btnBack.isDisabled())
				return true;
			
			final View.OnClickListener clickListener = btnBack.getOnClickListener();
			
			if (clickListener != null)
				clickListener.onClick(btnBack);
			
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			
			CompositeButton btnOption = (CompositeButton)view.findViewById(R.id.btn_view);
			
			if (!btnOption.isShown() || btnOption.isDisabled())
				return true;
			
			final View.OnClickListener clickListener = btnOption.getOnClickListener();
			
			if (clickListener != null)
				clickListener.onClick(btnOption);
		}
		else
			return super.onKeyPressed(keyCode, event);
		
		// Reached after Back or D-pad center, so both are always reported as handled.
		return true;
	}

	private View.OnClickListener onBtnView = new View.OnClickListener() {
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();

			// Coordinates start at 0 and each is parsed separately. An empty or malformed string
			// leaves only that coordinate at 0, while the other can still be set.
			float lat = 0, lon = 0;

			final SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("smsReceivedMessages",
					Context.MODE_PRIVATE);

			String locStrLat = sp.getString("gc06LocLat", "");
			String locStrLon = sp.getString("gc06LocLon", "");
			String name = sp.getString("gc06SearchTel", "");
			String phone = sp.getString("gc06SearchResult", "");

			try {
				lat = Float.parseFloat(locStrLat);
			} catch (NumberFormatException nfe) {
			}
			try {
				lon = Float.parseFloat(locStrLon);
			} catch (NumberFormatException nfe) {
			}

			// Both objects are given to the info controller before setUIView switches to its
			// layout.
			final UIPOIInfo poiInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
			final POIInfo poiInfo = new POIInfo();

			poiInfo.poiType = 8;
			poiInfo.poiTitle = activity.getResources().getString(R.string.sms_detailed_info);
			poiInfo.returnType = 0;

			// TW yellow pages data
			final SmsFileData data = new SmsFileData();
			data.setDataType(6);
			data.setPoiName(name);
			// Address and sender number are set to empty strings; only name, phone and coordinates
			// come from preferences.
			data.setPoiAddress("");
			data.setPoiPhone(phone);
			data.setLat(lat);
			data.setLon(lon);
			data.setSenderPhoneNum("");

			poiInfoControl.setPOIInfo(poiInfo);
			poiInfoControl.setSMSFileData(data);

			SceneManager.setUIView(R.layout.info_poi_info);
		}
	};
}
