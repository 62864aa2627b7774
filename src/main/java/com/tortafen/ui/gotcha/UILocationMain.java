/*
 * Shows a location menu screen with four buttons: home and back both switch to the home layout,
 * the gotcha button opens the gotcha welcome layout, and the camera button launches the UICamera
 * activity. That launch passes the current position from LocationEngine as "Lat" and "Lon" doubles
 * in the intent extras. The back key is routed through the back button's listener, so it behaves
 * exactly like tapping that button when the button is usable.
 */
package com.tortafen.ui.gotcha;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UICamera;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UILocationMain extends UIControl {

	private CompositeButton mBtnHome, mBtnBack, mBtnCamera, mBtnGotcha;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnCamera = (CompositeButton) view.findViewById(R.id.location_btn_GPSCamera);
		mBtnGotcha = (CompositeButton) view.findViewById(R.id.location_btn_Gotcha);
		
		mBtnHome.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		SceneManager.setUIView(R.layout.home);
		     }
	    }); 
		
		// Back leads to the home layout, the same target as the home button.
		mBtnBack.setOnClickListener( new OnClickListener() { 
		   	 public void onClick(View arg0) {
		   		NaviKingService.beepValneVelHome();
		   		SceneManager.setUIView(R.layout.home);
		     }
	    });
		
		mBtnGotcha.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_location_welcome);
			}
		});

		mBtnCamera.setOnClickListener(onBtnCamera);
		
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
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK: {
	            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
	            // Even when the back button is hidden or disabled, the key is still reported as
	            // handled, so it never reaches the superclass.
	            if (btnBack.isShown() && !btnBack.isDisabled()) {
	                OnClickListener ClickListener = btnBack.getOnClickListener();
	                if (ClickListener != null) ClickListener.onClick(btnBack);
	            }
	            handled = true;
	            break;
	        }
	        default:
	            handled = super.onKeyPressed(keyCode, event);
	    }
	    return handled;
	}
	
	private OnClickListener onBtnCamera = new OnClickListener() {
		
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			
			Bundle _bundle = new Bundle();
			// The position is read at tap time, so the camera receives wherever LocationEngine
			// placed the device at that moment.
			_bundle.putDouble("Lat", LocationEngine.currPos.Lat);
			_bundle.putDouble("Lon", LocationEngine.currPos.Lon);
			
			Intent _intent= new Intent();
			_intent.setClass(UILocationMain.this.activity, UICamera.class);
			_intent.putExtras(_bundle);
			// Request code 0 identifies this launch when the result comes back to the host
			// activity.
			UILocationMain.this.activity.startActivityForResult(_intent, 0);
			
		}
		
	};

}
