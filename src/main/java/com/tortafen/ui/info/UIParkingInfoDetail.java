/*
 * Shows a parking entry's detail screen: a name label, a description text and a parking category
 * icon drawn by the engine, with home and back buttons. Callers set the title, the UK code and the
 * description through the setters. onEnter applies the stored title and shows the stored
 * description only when a UK code has been set.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CategoryMappingHelper;
import com.tortafen.widget.CompositeButton;

import java.util.Timer;
import java.util.TimerTask;

public class UIParkingInfoDetail extends UIControl{

	private Timer mTimer;
	private String strTitleLabel;
	private TextView mLabelName;
	private TextView mLabelDesc;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	/**
	 * Gate for showing the description in onEnter. While it is null, the description label is left
	 * unchanged.
	 */
	private String mUKCode = null;
	private String mDescription = null;
	private ImageView busIcon;
	
	//	 home button listener
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}			
	};
	
	// back button listener
	private View.OnClickListener onBtnBack = new View.OnClickListener() {   
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();
		}
	};
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mLabelName = (TextView)view.findViewById(R.id.parking_name);
		mLabelDesc = (TextView)view.findViewById(R.id.parking_info_detail);
		// The icon bitmap comes from the engine, keyed by the category ID that
		// CategoryMappingHelper returns for parking.
		String CATEID_PARKING = CategoryMappingHelper.GetParkingCateID(activity);
		busIcon = (ImageView)view.findViewById(R.id.img_traffic);
		busIcon.setImageBitmap(KwnEngine.getEngineBmp(CATEID_PARKING));
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		Log.d("GeoBot", "UIParkingInfoDetail mUKCode=" + mUKCode);
		setTitleLabel(strTitleLabel);

		if(mUKCode != null) {
			setDescription(mDescription);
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
	 * Runs on the timer thread. The detail lookup and the removal of dialog 0 are posted to the UI
	 * thread, and cancelling mTimer stops any further runs on that timer.
	 */
	class GetParkingDetailTask extends TimerTask 
	{
		@Override
		public void run() {
			activity.runOnUiThread(new Runnable(){
				public void run() {
					getParkingDetails(mUKCode);
					activity.removeDialog(0);
				}
			});
			
			mTimer.cancel();
		}//run
	}
	
	private void getParkingDetails(String UKCode) {
		
	}
	
	// The defined key was pressed 
	public boolean onKeyPressed(int keyCode, KeyEvent event) {	
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean b = false;
			
		// Back is always reported as handled, but the back listener fires only if the button is
		// shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			CompositeButton btnB = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnB.isShown() && !btnB.isDisabled()) {
				View.OnClickListener l = btnB.getOnClickListener();
				if (l != null)
					l.onClick(btnB);
			}
			
			b = true;
		} else 
			b = super.onKeyPressed(keyCode, event);
	
		return b;
	}
	
	/**
	 * Stores the title so onEnter can apply it again, and writes the label only if init has
	 * already found it.
	 */
	public void setTitleLabel(String title) {
		strTitleLabel = title;

		if(mLabelName != null) {
			mLabelName.setText(title);
		}	
	}
	
	/**
	 * The description is not stored here, so before init the text is dropped.
	 * setParkingDescription keeps the value until onEnter applies it.
	 */
	public void setDescription(String description) {

		if(mLabelDesc != null) {
			mLabelDesc.setText(description);
		}
	}
	
	public String getUKCode() {
		return mUKCode;
	}
	
	public void setParkingDescription(String description) {
		mDescription = description;
	}
	
	public void setUKCode(String UKCode) {
		mUKCode = UKCode;
	}	
}
