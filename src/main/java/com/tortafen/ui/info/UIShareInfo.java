/*
 * Shows a confirmation page for sending a place's details by SMS and moves the user through four
 * page states. onEnter takes the receiver from the UIPOIShare controller and the place data from
 * the UIPOIInfo controller, fills the text fields, and starts in SHARE_INFO. The send button
 * checks the SIM state, sends the message, and switches to SHARE_SENT or SHARE_SIM_MISSING. Cancel
 * leads to SHARE_CANCEL, where the user either confirms leaving or goes back. setActiveGroupId
 * decides which labels and buttons each state shows, and onKeyPressed maps hardware keys onto
 * whichever of those buttons are visible.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ShareData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIShareInfo extends UIControl {
	
	private CompositeButton 	mBtnHome,
								mBtnSend,
								mBtnConfirm,
								mBtnCancel,
								mBtnClose, 
								mBtnBack ;
	
	private TextView 			mInfoReceiver,
								mInfoContent,
								mInfoHint,
								mInfoSimMissing,
								mShareTitle;
	
	/**
	 * Page states for setActiveGroupId, each selecting one set of visible labels and buttons;
	 * being compile-time constants lets them serve as switch case labels.
	 */
	private final int 			SHARE_INFO 			= 1, 
								SHARE_SENT 			= 2, 
								SHARE_CANCEL 		= 3,
								SHARE_SIM_MISSING	= 4;
	
	private UIPOIShare 			mCtrlPoiShare ;
	/**
	 * Starts at -1, which matches no state, so nothing is laid out until onEnter calls
	 * setActiveGroupId(SHARE_INFO).
	 */
	private int 				mActiveGroupId 	= -1;
	private ShareData           shareData;
	private UIPOIInfo 			mPOIInfoControl;

	@Override
	protected void init() {
		// Gives shareData a non-null value from the start; onEnter replaces it with the place from
		// UIPOIInfo, and the send handler reads its fields.
		this.shareData = new ShareData(); 
		// Initialize your view controls here.
		mBtnHome 		= (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnSend 		= (CompositeButton) view.findViewById(R.id.btn_info_send);
		mBtnConfirm		= (CompositeButton) view.findViewById(R.id.btn_info_confirm);
		mBtnCancel 		= (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnClose 		= (CompositeButton) view.findViewById(R.id.btn_close);
		mBtnBack 		= (CompositeButton) view.findViewById(R.id.btn_back);
		
		//分享的聯絡人與選單內容 
		mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		// Both controllers are looked up by layout id: UIPOIShare supplies the receiver's name and
		// number, and UIPOIInfo supplies the place data.
		mCtrlPoiShare 	= (UIPOIShare) SceneManager.getController(R.layout.poi_share);
		mInfoReceiver 	= (TextView) view.findViewById(R.id.info_receiver) ;
		mInfoContent 	= (TextView) view.findViewById(R.id.info_content_desc) ;
		mInfoHint		= (TextView) view.findViewById(R.id.info_hint) ;
		mInfoSimMissing = (TextView) view.findViewById(R.id.info_sim_missing);
		mShareTitle 	= (TextView) view.findViewById(R.id.info_share_title) ;
		
		// Add your logic here.
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		// 送出分享內容
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// send sms only when the SIM card is ready
				TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				// Only a SIM in the ready state lets the message go out; any other SIM state
				// switches to the SIM-missing page and nothing is sent.
				if(telManager.getSimState() == TelephonyManager.SIM_STATE_READY ){
					// The number is read from UIPOIShare at send time, not from the receiver
					// label, so the label's name-or-number choice does not change where the
					// message goes.
					String phone =  mCtrlPoiShare.getReceiverNumber();
					Context context = activity.getApplicationContext();
					SMSSender smsSender = new SMSSender( context );
					smsSender.sendSmsSharePoi(shareData.name, shareData.tel, 
							shareData.address, shareData.lat , shareData.lon , phone );
					setActiveGroupId( SHARE_SENT );
				}else{
					setActiveGroupId( SHARE_SIM_MISSING );
				}
					
			}
		});
		// 確認中止分享並返回
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		// 分享中止
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Cancelling does not leave yet; it shows the cancel state, where confirm leaves
				// the page and back returns to SHARE_INFO.
				setActiveGroupId(SHARE_CANCEL);
			}
		});
		// 關閉按鈕
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		// 返回按鈕
		mBtnBack.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				setActiveGroupId(SHARE_INFO);
			}	
		});

	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}
	
	/**
	 * Stores the state, then sets the title, the message text and the visibility of every label
	 * and button for it. Hidden text fields use INVISIBLE and keep their space, while unused
	 * buttons use GONE. SHARE_INFO shows send and cancel, SHARE_SENT and SHARE_SIM_MISSING show
	 * only close, and SHARE_CANCEL shows confirm and back. A value outside the four states is
	 * stored but changes nothing on screen.
	 */
	public void setActiveGroupId(int viewGroupId) {
		mActiveGroupId = viewGroupId;
		// 依照groupView設定對應的UIView
		switch(mActiveGroupId){
		case SHARE_INFO:
			mShareTitle.setText(activity.getResources().getString(R.string.info_share_content));
			mInfoReceiver.setVisibility(View.VISIBLE);
			mInfoContent.setVisibility(View.VISIBLE);
			mInfoHint.setVisibility(View.INVISIBLE);
			mInfoSimMissing.setVisibility(View.INVISIBLE);
			mBtnSend.setVisibility(View.VISIBLE);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnClose.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.GONE);
			break;
		case SHARE_SENT:
			mShareTitle.setText(activity.getResources().getString(R.string.info_share_info));
			mInfoHint.setText(activity.getResources().getString(R.string.info_share_info_sent));
			mInfoReceiver.setVisibility(View.INVISIBLE);
			mInfoContent.setVisibility(View.INVISIBLE);
			mInfoHint.setVisibility(View.VISIBLE);
			mInfoSimMissing.setVisibility(View.INVISIBLE);
			mBtnSend.setVisibility(View.GONE);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
			mBtnClose.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.GONE);
			break;
		case SHARE_CANCEL:
			mShareTitle.setText(activity.getResources().getString(R.string.info_share_content));
			mInfoHint.setText(activity.getResources().getString(R.string.info_cancel_share_info));
			mInfoReceiver.setVisibility(View.INVISIBLE);
			mInfoContent.setVisibility(View.INVISIBLE);
			mInfoHint.setVisibility(View.VISIBLE);
			mInfoSimMissing.setVisibility(View.INVISIBLE);
			mBtnSend.setVisibility(View.GONE);
			mBtnConfirm.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.GONE);
			mBtnClose.setVisibility(View.GONE);
			mBtnBack.setVisibility(View.VISIBLE);
			break;
		case SHARE_SIM_MISSING:
			mShareTitle.setText(activity.getResources().getString(R.string.info_share_content));
			mInfoSimMissing.setText(activity.getResources().getString(R.string.getlocation_sms_lostsim));
			mInfoReceiver.setVisibility(View.INVISIBLE);
			mInfoContent.setVisibility(View.INVISIBLE);
			mInfoHint.setVisibility(View.INVISIBLE);
			mInfoSimMissing.setVisibility(View.VISIBLE);
			mBtnSend.setVisibility(View.GONE);
			mBtnConfirm.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
			mBtnClose.setVisibility(View.VISIBLE);
			mBtnBack.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// Code here will be executed before entering this page.
		String name = mCtrlPoiShare.getReceiverName();
		String number = mCtrlPoiShare.getReceiverNumber();
		StringBuilder sbReceiver = new StringBuilder();
		sbReceiver.append(activity.getResources().getString(R.string.receiver));
		// Shows the contact name when UIPOIShare has one, otherwise falls back to the phone
		// number.
		sbReceiver.append(name != null ? name : number);
		mInfoReceiver.setText(sbReceiver.toString());
		StringBuilder sbInfoContent = new StringBuilder();
		// Refreshed on every entry so the send handler uses the place currently held by UIPOIInfo.
		shareData = mPOIInfoControl.getShareData();
		// Builds four labelled blocks separated by blank lines; the location puts longitude first,
		// so lon 121.5 and lat 25.0 read as "121.5E, 25.0N".
		sbInfoContent .append(activity.getResources().getString(R.string.info_name)).append(shareData.name).append("\n\n")
					  .append(activity.getResources().getString(R.string.info_address)).append(shareData.address).append("\n\n")
					  .append(activity.getResources().getString(R.string.info_telnumber)).append(shareData.tel).append("\n\n")
					  .append(activity.getResources().getString(R.string.info_location)).append(shareData.lon + "E, " +  shareData.lat + "N");
		mInfoContent.setText(sbInfoContent.toString());
		
		// Each entry restarts at the share-content state, even if the page was last left in the
		// sent or cancel state.
		setActiveGroupId( SHARE_INFO);
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Code here will be executed before exiting this page.
	}

	/**
	 * Routes keys to the on-screen buttons by calling their click listeners, so a key acts only on
	 * a button that is shown and enabled. Back tries cancel, then close, then back: it cancels in
	 * SHARE_INFO, closes in SHARE_SENT or SHARE_SIM_MISSING, and returns to SHARE_INFO from
	 * SHARE_CANCEL. The centre key sends in SHARE_INFO and confirms in SHARE_CANCEL. In the other
	 * states it does nothing but still reports the key as handled.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean isHandled = true;
		// Add code here to handle special key clicks when needed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {	// Back key
			if (mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnCancel);
			} else if (mBtnClose.isShown() && !mBtnClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnClose.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnClose);
			} else if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnBack);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { // OK button
			if (mBtnSend.isShown() && !mBtnSend.isDisabled()) {
				View.OnClickListener ClickListener = mBtnSend.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnSend);
			} else if (mBtnConfirm.isShown() && !mBtnConfirm.isDisabled()) {
				View.OnClickListener ClickListener = mBtnConfirm.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnConfirm);
			}
		} else {
			// Fall back to default handler.
			isHandled = super.onKeyPressed(keyCode, event);
		}
		return isHandled;
	}
}
