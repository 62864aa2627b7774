/*
 * Settings screen for choosing the around search distance from six fixed values, 500 m to 20 km,
 * stored through SettingsManager in meters. init finds the buttons, records the orientation once
 * and attaches the listeners. Each distance listener saves its value, returns to the previous
 * screen and resets every distance button to the off background. onEnter reads the stored distance
 * back and paints the matching button with the highlight background, choosing the wide or normal
 * drawable by orientation. Because each selection clears the highlight and each entry reapplies
 * it, onEnter alone decides which button looks selected.
 */
package com.tortafen.ui.settings;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UIAroundDstSetting extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnAround500m, mBtnAround1km, mBtnAround3km, mBtnAround5km, mBtnAround10km, mBtnAround20km;
	
	private int iOrientation;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnAround500m = (CompositeButton) view.findViewById(R.id.around_btn_500m);
		mBtnAround1km = (CompositeButton) view.findViewById(R.id.around_btn_1km);
		mBtnAround3km = (CompositeButton) view.findViewById(R.id.around_btn_3km);
		mBtnAround5km = (CompositeButton) view.findViewById(R.id.around_btn_5km);
		mBtnAround10km = (CompositeButton) view.findViewById(R.id.around_btn_10km);
		mBtnAround20km = (CompositeButton) view.findViewById(R.id.around_btn_20km);
		
		// Read once here, so later drawables follow the orientation at init time. The values 2 and
		// 1 are Configuration's landscape and portrait, and any other value leaves backgrounds
		// unchanged.
		iOrientation = activity.getResources().getConfiguration().orientation;

		// Built from the same fields the listeners use, so index 0 is 500 m and index 5 is 20 km;
		// both reset helpers depend on this order.
		final CompositeButton arrBtnAround[] = {mBtnAround500m,mBtnAround1km,mBtnAround3km,mBtnAround5km,mBtnAround10km,mBtnAround20km};

		mBtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});

		mBtnAround500m.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// The identity test always holds, because arrBtnAround holds these same
				// references, so the store depends only on v being non-null. For example, a tap
				// saves 500, logs around-value=500 and then leaves the screen.
				if (v != null && mBtnAround500m == arrBtnAround[0]) {
					SettingsManager.setAroundDst(500);
				}
				Log.d("GeoBot", "around-value=" + SettingsManager.getAroundDst());
				returnToPrevious();
				// Resetting after returnToPrevious clears the highlight, so the next onEnter
				// starts from off backgrounds; landscape uses the _l drawables.
				if(iOrientation==2) {
					btnAroundWiderOff(arrBtnAround);
				}else if(iOrientation==1){
					btnAroundOff(arrBtnAround);
				}
			}
		});
		
		mBtnAround1km.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (v != null && mBtnAround1km == arrBtnAround[1]) {
					// Same flow as the 500 m button with the value 1000; the later listeners
					// differ only in value and array index.
					SettingsManager.setAroundDst(1000);
				}
				Log.d("GeoBot", "around-value=" + SettingsManager.getAroundDst());
				returnToPrevious();
				if(iOrientation==2) {
					btnAroundWiderOff(arrBtnAround);
				}else if(iOrientation==1){
					btnAroundOff(arrBtnAround);
				}
			}
		});
		
		mBtnAround3km.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (v != null && mBtnAround3km == arrBtnAround[2]) {
					SettingsManager.setAroundDst(3000);
				}
				Log.d("GeoBot", "around-value=" + SettingsManager.getAroundDst());
				returnToPrevious();
				if(iOrientation==2) {
					btnAroundWiderOff(arrBtnAround);
				}else if(iOrientation==1){
					btnAroundOff(arrBtnAround);
				}
			}
		});
		
		mBtnAround5km.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (v != null && mBtnAround5km == arrBtnAround[3]) {
					SettingsManager.setAroundDst(5000);
				}
				Log.d("GeoBot", "around-value=" + SettingsManager.getAroundDst());
				returnToPrevious();
				if(iOrientation==2) {
					btnAroundWiderOff(arrBtnAround);
				}else if(iOrientation==1){
					btnAroundOff(arrBtnAround);
				}
			}
		});
		
		mBtnAround10km.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (v != null && mBtnAround10km == arrBtnAround[4]) {
					SettingsManager.setAroundDst(10000);
				}
				Log.d("GeoBot", "around-value=" + SettingsManager.getAroundDst());
				returnToPrevious();
				if(iOrientation==2) {
					btnAroundWiderOff(arrBtnAround);
				}else if(iOrientation==1){
					btnAroundOff(arrBtnAround);
				}
			}
		});
		
		mBtnAround20km.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if (v != null && mBtnAround20km == arrBtnAround[5]) {
					SettingsManager.setAroundDst(20000);
				}
				Log.d("GeoBot", "around-value=" + SettingsManager.getAroundDst());
				returnToPrevious();
				if(iOrientation==2) {
					btnAroundWiderOff(arrBtnAround);
				}else if(iOrientation==1){
					btnAroundOff(arrBtnAround);
				}
			}
		});
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// An exact match highlights its own button; any other stored value, including 5000, falls
		// through to the last branch.
		int iAroundDst = SettingsManager.getAroundDst();
		CompositeButton arrBtnAround[] = {mBtnAround500m,mBtnAround1km,mBtnAround3km,mBtnAround5km,mBtnAround10km,mBtnAround20km};
		if (iAroundDst == 500) {
			if(iOrientation==2) {
				mBtnAround500m.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==1){
				mBtnAround500m.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		} else if (iAroundDst == 1000) {
			if(iOrientation==2) {
				mBtnAround1km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==1){
				mBtnAround1km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		} else if (iAroundDst == 3000) {
			if(iOrientation==2) {
				mBtnAround3km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==1){
				mBtnAround3km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		} else if (iAroundDst == 10000) {
			if(iOrientation==2) {
				mBtnAround10km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==1){
				mBtnAround10km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		} else if (iAroundDst == 20000) {
			if(iOrientation==2) {
				mBtnAround20km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==1){
				mBtnAround20km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
		} else {
			// The fallback first resets all six buttons and then highlights 5 km, so an unlisted
			// stored distance such as 2000 shows 5 km as selected.
			if(iOrientation==2) {
				btnAroundWiderOff(arrBtnAround);
				mBtnAround5km.setBackgroundNormal(R.drawable.button_03_highlite_l);
			}else if(iOrientation==1){
				btnAroundOff(arrBtnAround);
				mBtnAround5km.setBackgroundNormal(R.drawable.button_03_highlite);
			}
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
	 * Portrait reset: all six buttons get the off background, so the array must hold at least six
	 * elements.
	 */
	private void btnAroundOff(CompositeButton[] btnAround){
		btnAround[0].setBackgroundNormal(R.drawable.button_03_off);
		btnAround[1].setBackgroundNormal(R.drawable.button_03_off);
		btnAround[2].setBackgroundNormal(R.drawable.button_03_off);
		btnAround[3].setBackgroundNormal(R.drawable.button_03_off);
		btnAround[4].setBackgroundNormal(R.drawable.button_03_off);
		btnAround[5].setBackgroundNormal(R.drawable.button_03_off);
	}
	
	/**
	 * Landscape counterpart of btnAroundOff, using the wide off drawable.
	 */
	private void btnAroundWiderOff(CompositeButton[] btnAround){
		btnAround[0].setBackgroundNormal(R.drawable.button_03_off_l);
		btnAround[1].setBackgroundNormal(R.drawable.button_03_off_l);
		btnAround[2].setBackgroundNormal(R.drawable.button_03_off_l);
		btnAround[3].setBackgroundNormal(R.drawable.button_03_off_l);
		btnAround[4].setBackgroundNormal(R.drawable.button_03_off_l);
		btnAround[5].setBackgroundNormal(R.drawable.button_03_off_l);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK looks the button up from the view again and runs its listener, which returns to
			// the previous screen. The key is reported as handled even when no listener is set.
			CompositeButton backButton = (CompositeButton)view.findViewById(R.id.btn_back);
			View.OnClickListener ClickListener = backButton.getOnClickListener();
			if (ClickListener != null)
				ClickListener.onClick(backButton);
			handled = true;
		}
		else
			handled = super.onKeyPressed(keyCode, event);
		
		return handled;
	}

}
