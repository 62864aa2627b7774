/*
 * Shows a screen where the user picks one of two opposite travel directions on a highway, then
 * fetches that route's node data through a web service and opens the realtime status screen.
 * Callers must supply the highway ID, name and route array through setHighwayRouteInfo, and a
 * direction through setDirection, before the view loads. loadSubViews then gives the first button
 * that direction and the second button its opposite. The clicked button's tag decides which of the
 * first two route IDs is requested. The request runs inside the internet-connecting screen's
 * runnables, and a field carries the result from the execute step to the post step.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;

public class UIHighwayDirectionSelect extends UIControl {

	private static final String TAG = "UIHighwayDirectionSelect";

	private TextView mTitle;
	private CompositeButton mBtnFirst;
	private CompositeButton mBtnSecond;
	
	private int mHighwayID;
	private CharSequence mHighwayName;
	private JSONArray mHighwayRouteData;
	private int mFirstRouteID;
	private int mSecondRouteID;
	
	/**
	 * Direction given by the caller. Its button requests the route at index 0 of the route array,
	 * and the opposite button requests index 1.
	 */
	private int mDirection;
	/**
	 * Tag of the last clicked button, kept so postExec can choose the direction and route after
	 * the request.
	 */
	private int mSelDirectionTag;
	
	/**
	 * Indexes into mStrBtnText and mIconRes, also stored as button tags. The pairs 0/1 and 2/3 are
	 * opposites.
	 */
	static final int TAG_SOUTH = 0;
	static final int TAG_NORTH = 1;
	static final int TAG_EAST = 2;
	static final int TAG_WEST = 3;
	
	static String[] mStrBtnText;
	static int[] mIconRes;
	
	/**
	 * Result code from syncStart, written by the execute runnable and read by the post runnable.
	 * Only 1 is treated as success.
	 */
	private int mWsResult;
	
	static{
		mStrBtnText = new String[4];
		mStrBtnText[TAG_SOUTH] = "南　下";
		mStrBtnText[TAG_NORTH] = "北　上";
		mStrBtnText[TAG_EAST] = "東　向";
		mStrBtnText[TAG_WEST] = "西　向";
		
		mIconRes = new int[4];
		mIconRes[TAG_SOUTH] = R.drawable.icon_middle_south_off;
		mIconRes[TAG_NORTH] = R.drawable.icon_middle_north_off;
		mIconRes[TAG_EAST] = R.drawable.icon_middle_east_off;
		mIconRes[TAG_WEST] = R.drawable.icon_middle_west_off;
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			mSelDirectionTag = (Integer)v.getTag();
			
			// Example: with mDirection TAG_EAST (2), the first button carries tag 2 and requests
			// mFirstRouteID, while the second carries tag 3 and requests mSecondRouteID.
			if(mDirection==mSelDirectionTag){
				loadNodeDataFromWeb(mFirstRouteID);
			}else{
				loadNodeDataFromWeb(mSecondRouteID);
			}
		}
	};

	@Override
	protected void init() {
		
    	// Buttons about navigation frame.  		
		CompositeButton btn = (CompositeButton) view.findViewById(R.id.btn_home);    		
		btn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);		
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		mTitle = (TextView)view.findViewById(R.id.title);
		mBtnFirst =  (CompositeButton) view.findViewById(R.id.btn_direction_1);		
		mBtnSecond =  (CompositeButton) view.findViewById(R.id.btn_direction_2);
		// Both direction buttons share one listener, which tells them apart by the tag set in
		// setBtnType.
		mBtnFirst.setOnClickListener(mOnClickListener);		
		mBtnSecond.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void loadSubViews() {		
		// Needs setHighwayRouteInfo called first, because setTitleAndButtons reads the route
		// array.
		setTitleAndButtons(mDirection);
	}

	@Override
	protected void unloadSubViews() {

	}

	/**
	 * The field holds the same array object the caller passed, and route IDs are read from it each
	 * time the sub-views load.
	 */
	public void setHighwayRouteInfo(int id, CharSequence strName, JSONArray array) {		
		mHighwayID = id;
		mHighwayName = strName;	
		mHighwayRouteData = array;
	}
	
	public void setDirection(int direction){
		mDirection = direction;
	}
	

	private void setTitleAndButtons(int direction) {
		
		mTitle.setText(mHighwayName);
		try {
			// Needs at least two entries. A JSONException here is caught, and the IDs keep
			// whatever values they held before.
			mFirstRouteID = mHighwayRouteData.getJSONObject(0).getInt("route_Id");
			mSecondRouteID = mHighwayRouteData.getJSONObject(1).getInt("route_Id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A value outside 0 to 3 matches no case, so the buttons keep their earlier labels, icons
		// and tags.
		switch(direction){
		case TAG_SOUTH:
			setBtnType(mBtnFirst, TAG_SOUTH);
			setBtnType(mBtnSecond, TAG_NORTH);
			break;
		case TAG_NORTH:
			setBtnType(mBtnFirst, TAG_NORTH);
			setBtnType(mBtnSecond, TAG_SOUTH);
			break;
		case TAG_EAST:
			setBtnType(mBtnFirst, TAG_EAST);
			setBtnType(mBtnSecond, TAG_WEST);
			break;
		case TAG_WEST:
			setBtnType(mBtnFirst, TAG_WEST);
			setBtnType(mBtnSecond, TAG_EAST);
			break;
		}
		
	}
	
	/**
	 * Uses the same icon for the normal and highlighted states. The tag is boxed as an Integer,
	 * which the shared click listener casts back.
	 */
	private void setBtnType(CompositeButton aBtn, int type){
		aBtn.setLabelString(mStrBtnText[type]);
		aBtn.setIconNormal(mIconRes[type]);
		aBtn.setIconHighlite(mIconRes[type]);
		aBtn.setTag(type);
	}
	
	
	private void loadNodeDataFromWeb(final int routeID) {
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		// GET_KMPT_NODE command
		final WebServiceCommand cmd = new WebServiceCommand(62);
		
		Runnable Exec = new Runnable() {
			public void run() {				
				// Set command to client and execute
				cmd.setKmptID(routeID);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};

		// Reads mWsResult and the command's response, both filled by Exec.
		Runnable postExec = new Runnable() {
			public void run() {

				if (mWsResult == 1) {
					try {
						JSONArray jsonArray = cmd.getRespJsonArray()
								.getJSONObject(0).getJSONArray("KMPT_Node");
						
						UIHighwayRealtimeStatus ctrl = (UIHighwayRealtimeStatus) SceneManager.getController(R.layout.info_highway_realtime_status);
						ctrl.reset();						
						
						// Maps each tag to the same number, so the status screen receives the
						// direction the user chose.
						switch (mSelDirectionTag) {
						case TAG_SOUTH:
							ctrl.setDirection(0);
							break;
						case TAG_NORTH:
							ctrl.setDirection(1);
							break;
						case TAG_EAST:
							ctrl.setDirection(2);
							break;
						case TAG_WEST:
							ctrl.setDirection(3);
							break;

						default:
							break;

						}
						
						// Repeats the click listener's rule, so the route ID passed along matches
						// the one that was requested.
						if (mDirection == mSelDirectionTag) {
							ctrl.setHighwayInfo(mHighwayID, mFirstRouteID, mHighwayName, jsonArray);
						} else {
							ctrl.setHighwayInfo(mHighwayID, mSecondRouteID, mHighwayName, jsonArray);
						}
												
						SceneManager.setUIView(R.layout.info_highway_realtime_status);

					} catch (JSONException e) {
						Log.e("HighwayRealtimeStatus", "JSON array parse error!");
						// The failure message goes through runOnUiThread, so the connecting screen
						// is updated on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webConn.showConnFailedMsg();
							}
						});
					}

				} else {
					Log.e("HighwayRealtimeStatus", "GET_KMPT_NODE web service error!");
					activity.runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							webConn.showConnFailedMsg();
						}
					});					
				}
				
				// Reached after success and after both error branches, so the connecting overlay
				// is hidden in each of those outcomes.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		// Used as the cancel action. It only hides the connecting overlay and opens no status
		// screen.
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		// The connecting screen decides when each runnable runs, and start begins that sequence.
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();	
		
	}


	@Override
	protected void onEnter() {
		super.onEnter();
	}	
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	// ==============================================================================================
	// Hardware key processing.
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
		
		// Only the key press triggers the back action, not the release, so one stroke goes back
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			CompositeButton btnBack = ((CompositeButton)view.findViewById(R.id.btn_back));
			if (btnBack != null) {				
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					// Handle the key through the back button's click action.
					ClickListener.onClick(btnBack);
					// Returning true marks the key as handled, so the superclass handling is
					// skipped.
					return true;
				}
			}
		}
		return super.onKeyPressed(keyCode, event);
	}

}
