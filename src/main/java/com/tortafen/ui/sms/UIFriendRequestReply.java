/*
 * Screen with home and close buttons whose listeners first play the service beep and then switch
 * screens through SceneManager. Home always loads the home layout. Close goes back to the previous
 * screen, or to home when none is recorded. onKeyPressed sends the Back key through the close
 * button's own listener, so both routes share one path.
 */
package com.tortafen.ui.sms;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIFriendRequestReply extends UIControl {

	protected void init() {

		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnClose = (CompositeButton)view.findViewById(R.id.btn_close);

		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.home);
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				// A previous value of -1 means no earlier screen is known, so the home layout is
				// loaded instead of calling returnToPrevious.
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
			
			// A hidden or disabled close button still consumes Back, so the key does nothing
			// rather than reaching the superclass.
			if (!btnBack.isShown() || btnBack.isDisabled())
				return true;
			
			final View.OnClickListener clickListener = btnBack.getOnClickListener();
			
			if (clickListener != null)
				clickListener.onClick(btnBack);
			
			return true;
		}
		
		return super.onKeyPressed(keyCode, event);
	}
}
