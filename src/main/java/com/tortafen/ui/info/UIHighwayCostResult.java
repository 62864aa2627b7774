/*
 * Shows the result of a highway cost query as three blocks, labelled cheaper, best and dist, each
 * with spend time, cost, mileage and routing list. Other code fills three static string arrays
 * through the set...Info methods, and onEnter copies them into the text views, so values set
 * before the screen is entered appear on it. Home, back and instruction buttons beep and switch
 * scenes through SceneManager, and the hardware back key replays the back button's listener.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIHighwayCostResult extends UIControl {

	private static final String TAG = "UIHighwayCostResut";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnInstruction;
	
	private TextView mTvCheaperSpendTime;
	private TextView mTvCheaperSpendCost;
	private TextView mTvCheaperMile;
	private TextView mTvCheaperRoutingList;
	
	private TextView mTvBestSpendTime;
	private TextView mTvBestSpendCost;
	private TextView mTvBestMile;
	private TextView mTvBestRoutingList;
	
	private TextView mTvDistSpendTime;
	private TextView mTvDistSpendCost;
	private TextView mTvDistMile;
	private TextView mTvDistRoutingList;
	
	/**
	 * Static, so the values are shared by every instance and outlive the views; each array holds
	 * four entries in the order spend time, cost, mileage, routing list, the same order reFreashUI
	 * reads them back.
	 */
	private static String[] mCheaperInfo;
	private static String[] mBestInfo;
	private static String[] mDistInfo;
	
	ScrollView scrollviewText;
	
	@Override
	protected void init() {
		// initial layout
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnInstruction = (CompositeButton) view.findViewById(R.id.info_btn_instruction);

		mTvCheaperSpendTime =		(TextView) view.findViewById(R.id.cheaper_spend_time);
		mTvCheaperSpendCost =		(TextView) view.findViewById(R.id.cheaper_spend_cost);
		mTvCheaperMile =			(TextView) view.findViewById(R.id.cheaper_mile);
		mTvCheaperRoutingList =		(TextView) view.findViewById(R.id.cheaper_routing_list);
		
		mTvBestSpendTime =			(TextView) view.findViewById(R.id.best_spend_time);
		mTvBestSpendCost =			(TextView) view.findViewById(R.id.best_spend_cost);
		mTvBestMile =				(TextView) view.findViewById(R.id.best_mile);
		mTvBestRoutingList =		(TextView) view.findViewById(R.id.best_routing_list);
		
		mTvDistSpendTime =			(TextView) view.findViewById(R.id.dist_spend_time);
		mTvDistSpendCost =			(TextView) view.findViewById(R.id.dist_spend_cost);
		mTvDistMile =				(TextView) view.findViewById(R.id.dist_mile);
		mTvDistRoutingList =		(TextView) view.findViewById(R.id.dist_routing_list);
		
		// slide scroll view
		scrollviewText = (ScrollView) view.findViewById(R.id.scrollviewText);
		
		// Home button on click
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();	//beep chirp for View Home
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		// Back button on click
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();	//beep chirp for View Home
				
				SceneManager.setUIView(R.layout.info_highway_cost_main);
			}
		});
		
		// Instruction button on click
		mBtnInstruction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				showInstruction();
			}
		});
		
		// Allocated only when still null, so a second init keeps values already stored by the
		// setters instead of wiping them.
		if(mCheaperInfo==null)
			mCheaperInfo = new String[4];
		
		if(mBestInfo==null)
			mBestInfo = new String[4];
		
		if(mDistInfo==null)
			mDistInfo = new String[4];
	}
	
	/**
	 * Writes into the array allocated in init, so init must have run at least once before any
	 * setter is called; the text views only change on the next onEnter.
	 */
	public void setCheaperInfo(String spendTime, String Cost, String mile, String routingList){
		
		mCheaperInfo[0] = spendTime;
		mCheaperInfo[1] = Cost;
		mCheaperInfo[2] = mile;
		mCheaperInfo[3] = routingList;
	}
	
	public void setBestInfo(String spendTime, String Cost, String mile, String routingList){
		
		mBestInfo[0] = spendTime;
		mBestInfo[1] = Cost;
		mBestInfo[2] = mile;
		mBestInfo[3] = routingList;
	}
	
	public void setDistInfo(String spendTime, String Cost, String mile, String routingList){
		
		mDistInfo[0] = spendTime;
		mDistInfo[1] = Cost;
		mDistInfo[2] = mile;
		mDistInfo[3] = routingList;
	}
	
	public void setScrollviewTop()
	{
		// Does nothing until init has looked up the scroll view; scrollTo jumps to the top and
		// fullScroll with FOCUS_UP also moves focus to the top.
		if (scrollviewText != null) {
			scrollviewText.scrollTo(0, 0);
			scrollviewText.fullScroll(ScrollView.FOCUS_UP);
		}
	}
	
	
	@Override
	protected void loadSubViews() {
		
		Log.d(TAG, "loadSubViews");
	}

	
	@Override
	protected void unloadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		Log.d(TAG, "onEnter");
		
		
		// Reapplies the stored values on every entry, so anything set through the setters while
		// the screen was away shows up here.
		reFreashUI();
		
	}


	@Override
	protected void onExit() {
	    super.onExit();
        
		Log.d(TAG, "onExit");
	}
	
	protected void showInstruction()
	{
		SceneManager.setUIView(R.layout.info_highway_cost_instruction);
	}
	
	/**
	 * Copies indexes 0 to 3 of each array into the matching views; entries no setter has filled
	 * are still null.
	 */
	private void reFreashUI()
	{		
		if (mCheaperInfo != null) {
			// cheaper Information
			mTvCheaperSpendTime.setText(mCheaperInfo[0]);
			mTvCheaperSpendCost.setText(mCheaperInfo[1]);
			mTvCheaperMile.setText(mCheaperInfo[2]);
			mTvCheaperRoutingList.setText(mCheaperInfo[3]);
			
		}
		if (mBestInfo != null) {
			// best Information
			mTvBestSpendTime.setText(mBestInfo[0]);
			mTvBestSpendCost.setText(mBestInfo[1]);
			mTvBestMile.setText(mBestInfo[2]);
			mTvBestRoutingList.setText(mBestInfo[3]);
		}
		
		if (mDistInfo != null) {
			// distance Information
			mTvDistSpendTime.setText(mDistInfo[0]);
			mTvDistSpendCost.setText(mDistInfo[1]);
			mTvDistMile.setText(mDistInfo[2]);
			mTvDistRoutingList.setText(mDistInfo[3]);
		}
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode + 
				", getAction() = " + event.getAction());
		
		// Only ACTION_DOWN runs the back listener, so the key-up of the same press goes to super;
		// when the button or its listener is missing the key also falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack != null) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
					return true;
				}
			}
		}
		return super.onKeyPressed(keyCode, event);
	}

}
