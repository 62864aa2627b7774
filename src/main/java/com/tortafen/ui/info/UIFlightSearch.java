/*
 * Lets the user choose arrivals or departures for an airport and fetches that airport's flight
 * schedule. Another controller must call setUKCode first, since both the request and the
 * short-name lookup use that code. A button press records the mode and hands three runnables to
 * the internet-connecting controller. One performs the request off the screen flow, one acts on
 * its result and one handles cancel. The request result and response are passed from the first
 * runnable to the second through fields. The mode and short name are read later by the list and
 * detail screens.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIFlightSearch extends UIControl {

	private static final String TAG = "UIFlightSearch";

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnDepartures;
	private CompositeButton mBtnArrivals;

	/**
	 * Set as soon as a button is pressed and read by the list and detail screens, so it reflects
	 * the last button pressed, whether or not the request succeeded.
	 */
	private boolean mIsArrival = false;
	private String mUKCode;	
	/**
	 * Written by the exec runnable and read by postExec.
	 */
	private String mWsRespStr;
	private byte mbWsResult;
	private byte mWsResult2;
	private String mWsStringResult2;
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDepartures = (CompositeButton) view.findViewById(R.id.btn_departures);
		mBtnArrivals = (CompositeButton) view.findViewById(R.id.btn_arrivals);

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		mBtnArrivals.setOnClickListener(mOnBtnArrivals);
		mBtnDepartures.setOnClickListener(mOnBtnDepartures);
	}
	
	private View.OnClickListener mOnBtnArrivals = new View.OnClickListener() {
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			getAirlineTime(true);
		}
	};
	
	private View.OnClickListener mOnBtnDepartures = new View.OnClickListener() {
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			getAirlineTime(false);
		}
	};
	
	/**
	 * The type sent is 0 for arrivals and 1 for departures.
	 */
	private void getAirlineTime(boolean bArrivals){
		mIsArrival = bArrivals;
		int type = (bArrivals==true)?0:1;
		final UIInternetConnecting mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final int type2 = type;
		Runnable exec = new Runnable() {
			public void run() {
				GeoBotWSClient client = new GeoBotWSClient();
				WebServiceCommand cmd = new WebServiceCommand(41);
				cmd.setUKCode(mUKCode);
				cmd.setIntType(type2);
				client.setCommand(cmd);
				// The result code is stored before the response string; postExec treats only 1 as
				// success.
				mbWsResult = client.syncStart();
				mWsRespStr = cmd.getRespString();
				
				// A nonzero first result, together with a sync-table check, triggers a second
				// request (command 44) sent from the last recorded sync time.
				if (mbWsResult != 0 && SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.AIRPORT_SYNC)) {
					String LatestTime = SyncTableManager.GetLatestTime(SyncTableManager.AIRPORT_SYNC);
					WebServiceCommand cmd1 = new WebServiceCommand(44);
					cmd1.setDate(LatestTime);
					cmd1.setSyncType(3);
					client.setCommand(cmd1);
					mWsResult2 = client.syncStart();
					// Result 1 stores the returned data in the sync table. Results 1 and 2 both
					// update the sync record, while any other value leaves it unchanged.
					if (mWsResult2 == 1) {
						mWsStringResult2 = cmd1.getRespString();
						SyncTableManager.UpdateSyncTable(SyncTableManager.AIRPORT_SYNC, mWsStringResult2);
					}
					if (mWsResult2 == 1 || mWsResult2 == 2) {
						SyncTableManager.UpdateSyncTableRecord(SyncTableManager.AIRPORT_SYNC);
					}
				}
			}
		};
		Runnable postExec = new Runnable() {// runs after the request has finished
			public void run() {
				if (mbWsResult == 1){
					UIFlightCompanySelect mCtrlflightSelect = (UIFlightCompanySelect)SceneManager.getController(R.layout.info_flight_company_select);
					// On success the response is split on ';' into one string per record, which
					// the list and detail screens then index and split on ','. A null response
					// passes null on.
					if(mWsRespStr!=null){
						mCtrlflightSelect.setFlightData(mWsRespStr.split(";"));						
					}else{
						mCtrlflightSelect.setFlightData(null);						
					}
					SceneManager.setUIView(R.layout.info_flight_company_select);
				}
				else{
					mWebConn.showConnFailedMsg();
				}
			}
		};
		// Cancel just shows the search screen again.
		Runnable cancel = new Runnable() {
			public void run() {
				SceneManager.showUIView(R.layout.info_flight_search);
			}
		};
		mWebConn.setRunnables(exec, postExec, cancel);
		mWebConn.start();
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
	
	public boolean getIsArrival(){
		return mIsArrival;
	}
	
	public void setUKCode(String strUKCode){
		mUKCode = strUKCode;
	}
	
	/**
	 * Finds the POI branch for the stored code, looks up the city/town name at its coordinates and
	 * keeps the first two characters. If no branch is found the result is "". A name shorter than
	 * two characters makes substring throw, which is caught and also gives "".
	 */
	public String getAirportShortName(){
		Log.v(TAG,  " getAirportShortName");
		KwnBranch branch = KwnEngine.GetPOIBranchByUbcode(mUKCode);
		String shortname="";
		if (branch != null) {
			try{
				String cityTownName = KwnEngine.GetCityTownNameFromPosition(branch.longitude, branch.latitude);
				shortname = cityTownName.substring(0, 2);
				Log.v(TAG,  " shortname= " + shortname);
			}catch(IndexOutOfBoundsException e){
				shortname = "";
			}
		}
		return shortname;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			return true;
		} else return super.onKeyPressed(keyCode, event);
	}
}
