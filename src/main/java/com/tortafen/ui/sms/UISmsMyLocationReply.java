/*
 * Screen shown for a location received by SMS or asked for by a friend. onEnter reads coordinates
 * and a friend-query flag from the smsReceivedMessages preferences, stores the coordinates in the
 * lat and lon fields, and sets the title and content text. When the flag is set, it clears the
 * flag and sends the location back by SMS to the stored address. The view button opens the map
 * dialog at those fields, and the close button returns to the page given through
 * setRealPreviousPage. Back and D-pad center reuse the close and view listeners.
 */
package com.tortafen.ui.sms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.widget.CompositeButton;

public class UISmsMyLocationReply extends UIControl {

	/**
	 * Filled in by onEnter and read by the view button; until the first successful parse both are
	 * 0.0.
	 */
	private double lon;
	private double lat;
	/**
	 * Screen id set through setRealPreviousPage; while it is -1, close loads the home layout.
	 */
	private int previousPage = -1;

	protected void init() {

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnView = (CompositeButton) view.findViewById(R.id.btn_view);
		CompositeButton btnClose = (CompositeButton) view.findViewById(R.id.btn_close);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.home);
			}
		});

		btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				/**
				 * move to map preview screen
				 */

				final MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);

				mapDlg.clearCache();
				// setPosition takes longitude before latitude.
				mapDlg.setPosition(lon, lat);
				mapDlg.setTitle(activity.getString(R.string.sms_get_location_from_sms));

				mapDlg.setPositionText(activity.getString(R.string.gotcha_my_default_name));

				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));

				// The dialog's right soft key is given a close that uses this screen's history, so
				// leaving the map goes to the screen before this one, or home when that is -1.
				mapDlg.mBtnRSK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						NaviKingService.beepValneVelHome();

						if (getPrevious() != -1)
							returnToPrevious();
						else
							SceneManager.setUIView(R.layout.home);
					}
				});

				SceneManager.setUIView(R.layout.navi_map_dialog);

				// Set after setUIView, so the dialog's previous value is this screen's previous,
				// whatever the switch itself stored.
				mapDlg.setPrevious(getPrevious());
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				if (previousPage != -1) {

					// The target page's previous value is saved before the switch and written back
					// after it. Whatever value setUIView leaves there is replaced, so that page
					// keeps its own way back.
					final int prePageUp = SceneManager.getController(previousPage).getPrevious();

					SceneManager.setUIView(previousPage);

					SceneManager.getController(previousPage).setPrevious(prePageUp);
				} else
					SceneManager.setUIView(R.layout.home);
			}
		});
	}

	protected void loadSubViews() {

	}

	protected void onEnter() {

		super.onEnter();

		final SharedPreferences pref = activity.getApplicationContext().getSharedPreferences("smsReceivedMessages",
				Context.MODE_PRIVATE);

		// Defaults of "0" parse to 0.0, so a missing key yields coordinate 0 rather than an error.
		String lat = pref.getString("gc04LocLat", "0");
		String lon = pref.getString("gc04LocLon", "0");

		boolean isFriendQueryResponse = pref.getBoolean("queryMyLocToFriend", false);
		String replyAddr = pref.getString("friendAddrQueryingMyLoc", "");

		// If lat parses but lon does not, this.lat is already updated while this.lon keeps its old
		// value. The early return also leaves the title and content text unchanged and skips any
		// reply.
		try {
			this.lat = Double.valueOf(lat);
			this.lon = Double.valueOf(lon);
		} catch (NumberFormatException e) {
			Log.e("SMS", "Invalid location string: " + lon + ", " + lat);
			return;
		}

		TextView title = (TextView) view.findViewById(R.id.sms_myloc_reply_title);
		TextView content = (TextView) view.findViewById(R.id.sms_myloc_reply_content);

		if (isFriendQueryResponse) {
			/**
			 * a friend asked for my location: clear the pending query and reply with the location
			 */
			title.setText(activity.getString(R.string.sms_friend_ask_location));
			content.setText(activity.getString(R.string.sms_get_location_done));

			// The flag and address are cleared and committed before sending. Entering the screen
			// again therefore shows the plain received-location text and does not send a second
			// reply.
			pref.edit().putBoolean("queryMyLocToFriend", false).putString("friendAddrQueryingMyLoc", "").commit();

			final SMSSender sender = new SMSSender(activity);
			sender.sendSmsReplyMyLocation(replyAddr, this.lat, this.lon);
		} else {
			/**
			 * location received from an SMS
			 */
			title.setText(activity.getString(R.string.sms_get_location_from_sms));
			content.setText(activity.getString(R.string.sms_got_location));
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_close);

			if (!btnBack.isShown() || btnBack.isDisabled())
				return true;

			final View.OnClickListener clickListener = btnBack.getOnClickListener();

			if (clickListener != null)
				clickListener.onClick(btnBack);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_view);

			if (!btnOption.isShown() || btnOption.isDisabled())
				return true;

			final View.OnClickListener clickListener = btnOption.getOnClickListener();

			if (clickListener != null)
				clickListener.onClick(btnOption);
		} else
			return super.onKeyPressed(keyCode, event);

		return true;
	}

	public void setRealPreviousPage(int screenId) {

		previousPage = screenId;
	}
}
