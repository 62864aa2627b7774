/*
 * Screen for a friend's SMS location request, with home, reply and close keys. Reply hands the
 * request's reply address to the location screen and switches to it, with this screen as its
 * target and previous scene; sendMyLocation answers that same address directly. The hardware back
 * key behaves like the close key.
 */
package com.tortafen.ui.sms;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSCommand;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.gotcha.UIGotMyLocation;
import com.tortafen.widget.CompositeButton;

/**
 * A friend has asked for my location by SMS: reply with it, picked on the map or found by SMS, or
 * close the request.
 */
public class UIFriendGotchaRequest extends UIControl {

	protected void init() {

		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnReply = (CompositeButton)view.findViewById(R.id.btn_reply);
		CompositeButton btnClose = (CompositeButton)view.findViewById(R.id.btn_close);

		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				// The target and reply address are set before the switch to the location screen;
				// its previous scene is set after it.
				UIGotMyLocation ctrl = (UIGotMyLocation)SceneManager.getController(R.layout.gotcha_got_my_location);
				ctrl.setTarget(R.layout.friend_gotcha_request);
				ctrl.replyMyLocToFriend(SMSCommand.getRelyAddr(activity));
				SceneManager.setUIView(R.layout.gotcha_got_my_location);
				ctrl.setPrevious(R.layout.friend_gotcha_request);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				// -1 means no previous scene is recorded, so the screen falls back to home.
				if (getPrevious() != -1)
					returnToPrevious();
				else
					SceneManager.setUIView(R.layout.home);
			}
		});
	}

	/** Replies to the friend who asked, at the address the request came from. */
	public void sendMyLocation(double lon, double lat) {
		// The parameters arrive longitude first, but the sender is given latitude first.
		new SMSSender(activity).sendSmsReplyMyLocation(SMSCommand.getRelyAddr(activity), lat, lon);
	}

	protected void loadSubViews() {

	}

	protected void onEnter() {

		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	protected void unloadSubViews() {

	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_close);

			// A hidden or disabled close key still consumes back, so back then does nothing.
			if (!btnBack.isShown() || btnBack.isDisabled())
				return true;

			final View.OnClickListener clickListener = btnBack.getOnClickListener();

			// Back runs the close key's own listener, so both ways out stay the same.
			if (clickListener != null)
				clickListener.onClick(btnBack);

			return true;
		}

		return super.onKeyPressed(keyCode, event);
	}
}
