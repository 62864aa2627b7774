/*
 * Drives a screen that offers to look up, by SMS, a road name that the address database search did
 * not find, then confirms that the message was sent. onEnter takes that name from the
 * UIAddrDBResult controller and shows it. Send checks the SIM and carrier through SMSSender before
 * sending, and on success switches to the sent state through setActiveGroupId. Close and Cancel
 * leave toward the choose-address, contact-list or database-result screens, and the Back and
 * centre keys run these buttons' own listeners.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIAddrSearchSMS extends UIControl {

	private CompositeButton btnHome, btnClose;
	private CompositeButton btnCancel, btnSend;
	private ViewGroup mvgSearchSmsInfo, mvgSearchSmsSent;

	/**
	 * Which of the two view groups is showing; -1 until the first switch, and kept across visits
	 * so onEnter reapplies the last state.
	 */
	private int activeGroupId = -1;
	private String mQueryAddress;


	@Override
	protected void init()
	{		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton)view.findViewById(R.id.btn_close);
		btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		btnSend = (CompositeButton)view.findViewById(R.id.btn_send);
		mvgSearchSmsInfo = (ViewGroup)view.findViewById(R.id.vg_addr_search_sms_info);
		mvgSearchSmsSent = (ViewGroup)view.findViewById(R.id.vg_addr_sms_search_sent);
		
		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Where Close leads depends on the database-result controller: active user 1 opens
				// the choose-address screen, and any other value has the contact list show its
				// unknown-POI info instead.
				UIAddrDBResult mCtrlDBResult = (UIAddrDBResult)SceneManager.getController(R.layout.info_addr_db_result);
				
				if (mCtrlDBResult.getActiveUser() == 1) {
					SceneManager.setUIView(R.layout.info_addr_choose_address);
				} else {
					UIContactList mCtrlContactList =(UIContactList) SceneManager.getController(R.layout.info_contact_list);
					mCtrlContactList.showAddrUnknownPOIInfo();
				}				
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				int preveLayout = R.layout.info_addr_db_result;
				UIControl ctrl = SceneManager.getController(preveLayout);
				// The database-result controller's previous-screen id is read before the switch
				// and written back after it, so switching to that screen does not change its
				// previous value.
				int prevID = ctrl.getPrevious();
				SceneManager.setUIView(preveLayout);
				ctrl.setPrevious(prevID);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				Context ctx = activity.getApplicationContext();
				boolean isSimReady = SMSSender.isSimReady(ctx);
				boolean isCHTUser = SMSSender.isCHTUser(ctx);

				// Sending needs both checks to pass. Otherwise a dialog explains why, naming a
				// missing SIM first, so with a SIM present but isCHTUser false the not-CHT-user
				// text is shown.
				if (isSimReady && isCHTUser) {
					SMSSender smsSender = new SMSSender(ctx);
					smsSender.sendSmsQueryAddress(mQueryAddress);
					
					// Only a successful send moves to the sent state, which hides Send and Cancel
					// and shows Close.
					setActiveGroupId(R.id.vg_addr_sms_search_sent);
					
				} else {
					UIMessage dialog = new UIMessage(activity, 4);
					dialog.setMessageTitle(ctx.getString(R.string.info_addr_sms_query_address));
					String strMsg = !isSimReady ? ctx.getString(R.string.getlocation_sms_lostsim) : ctx.getString(R.string.sms_not_cht_user);
					dialog.setMessageBody(strMsg, 16);
					dialog.show();
				}
			}
		});

	}


	public void setActiveGroupId(int viewGroupId) {
		this.activeGroupId = viewGroupId;

		// Any id other than the two groups, including the initial -1, matches no case and leaves
		// every visibility as it is.
		switch (this.activeGroupId) {
		case R.id.vg_addr_search_sms_info:
			mvgSearchSmsInfo.setVisibility(View.VISIBLE);
			mvgSearchSmsSent.setVisibility(View.INVISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.INVISIBLE);
			break;

		case R.id.vg_addr_sms_search_sent:
			mvgSearchSmsInfo.setVisibility(View.INVISIBLE);
			mvgSearchSmsSent.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		UIAddrDBResult mCtrlDBResult = (UIAddrDBResult)SceneManager.getController(R.layout.info_addr_db_result);
		// The road name is read again on each entry, so the label and the text sent follow the
		// latest database search.
		mQueryAddress = mCtrlDBResult.getNotFoundRoadName();
		TextView tvAddrInfo = (TextView)view.findViewById(R.id.label_addr_sms_search_info);
		tvAddrInfo.setText("查詢\"" + mQueryAddress + "\"");
		
		setActiveGroupId(this.activeGroupId);
	}

	@Override
	protected void onExit() {
		super.onExit();				
	}

	
	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) 
	{
		boolean bProcessed = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back presses Close when it is visible and enabled, else Cancel; the key counts as
		// handled even when neither button applies.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(btnClose.isShown() && !btnClose.isDisabled())
			{
				View.OnClickListener ClickListener = btnClose.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnClose);
			}
			else if(btnCancel.isShown() && !btnCancel.isDisabled())
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnCancel);
			}
			bProcessed = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// The centre key stands for Send and is consumed whether or not Send is available.
			if(btnSend.isShown() && !btnSend.isDisabled())
			{
				View.OnClickListener ClickListener = btnSend.getOnClickListener();
				if(ClickListener != null)
					ClickListener.onClick(btnSend);
			}
			bProcessed = true;
		}
		else 
		{
			bProcessed = super.onKeyPressed(keyCode, keyEvent);
		}
		
		return bProcessed;
	}

}
