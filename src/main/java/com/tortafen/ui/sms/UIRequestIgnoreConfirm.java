/*
 * Confirmation screen with three buttons, each beeping through the service first: home loads the
 * home layout, skip loads the gotcha_request_ignore layout, and return calls returnToPrevious.
 * onKeyPressed maps Back to the return button and the D-pad center key to the skip button by
 * calling their stored click listeners. Every other key goes to the superclass.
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

public class UIRequestIgnoreConfirm extends UIControl {

	protected void init() {

		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnSkip = (CompositeButton)view.findViewById(R.id.btn_skip);
		CompositeButton btnReturn = (CompositeButton)view.findViewById(R.id.btn_return);
		
		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				NaviKingService.beepValneVelHome();

				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnSkip.setOnClickListener(new View.OnClickListener() {
		
			
			public void onClick(View v) {
				
				NaviKingService.beepValneVelHome();
				
				// Skip moves forward to the ignore screen, whose close button in turn returns
				// using the gotcha request controller's history.
				SceneManager.setUIView(R.layout.gotcha_request_ignore);
				
			}
		});
		
				
		btnReturn.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View v) {
				
				NaviKingService.beepValneVelHome();

				returnToPrevious();
				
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
			
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_return);
			
			// A hidden or disabled button swallows the key: true is returned without running the
			// listener.
			if (!btnBack.isShown() || btnBack.isDisabled())
				return true;
			
			final View.OnClickListener clickListener = btnBack.getOnClickListener();
			
			if (clickListener != null)
				clickListener.onClick(btnBack);
				
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			
			CompositeButton btnOption = (CompositeButton)view.findViewById(R.id.btn_skip);
			
			if (!btnOption.isShown() || btnOption.isDisabled())
				return true;
			
			final View.OnClickListener clickListener = btnOption.getOnClickListener();
			
			if (clickListener != null)
				clickListener.onClick(btnOption); 
			
		}
		else 
			return super.onKeyPressed(keyCode, event);
		
		// Both handled keys end here, so Back and D-pad center are always reported as consumed,
		// even when no listener is set.
		return true;
	}
}
