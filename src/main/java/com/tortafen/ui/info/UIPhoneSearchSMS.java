/*
 * Shows a two-state screen that sends a number-lookup SMS for the phone number set through
 * setPhoneNum. One state is the info group, with Cancel and Send visible, and the other is the
 * sent group, with only Close visible. setActiveGroupId is the one place that switches these
 * views. Send checks SMSSender.isSimReady and isCHTUser and shows a message dialog if either
 * fails; otherwise it sends and moves to the sent group. onExit resets the state to the info
 * group, and the Back and D-pad center keys are routed to the click listeners of whichever buttons
 * are visible.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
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

public class UIPhoneSearchSMS extends UIControl {

	private ViewGroup mvgSearchSmsInfo;
	private ViewGroup mvgSearchSmsSent;
	
	private CompositeButton btnHome;
	private CompositeButton btnClose;
	private CompositeButton btnCancel;
	private CompositeButton btnSend;
	
	/**
	 * Starts at -1, which matches neither case in setActiveGroupId, so until the first onExit the
	 * first entry leaves the groups and buttons as the layout defines them.
	 */
	private int activeGroupId = -1;
	
	//sms properties
	private String mPhoneNum;
	
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void init() {
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnClose = (CompositeButton)view.findViewById(R.id.btn_close);
		btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
		btnSend = (CompositeButton)view.findViewById(R.id.btn_send);			
		
		mvgSearchSmsInfo = (ViewGroup)view.findViewById(R.id.vg_phone_search_sms_info);			
		mvgSearchSmsSent = (ViewGroup)view.findViewById(R.id.vg_phone_sms_search_sent);
		
		btnHome.setOnClickListener(buttonHome_onClick);
		btnClose.setOnClickListener(buttonClose_onClick);
		btnCancel.setOnClickListener(buttonCancel_onClick);
		btnSend.setOnClickListener(buttonSend_onClick);
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		
		TextView tvPhoneInfo = (TextView)view.findViewById(R.id.label_phone_sms_search_info);
		// The number is shown in quotes after the fixed prefix, and it is refreshed on every entry
		// because the number can change between visits.
		tvPhoneInfo.setText("查詢\""+mPhoneNum+"\"");
		
		// Re-applies the stored state so the visible views always match activeGroupId when the
		// screen appears.
		setActiveGroupId(this.activeGroupId);
		
	}

	@Override
	protected void onExit() {
		super.onExit();
		
		// Resets the state to the info group so that the next entry starts at Send and Cancel,
		// even if the last visit ended on the sent view.
		setActiveGroupId(R.id.vg_phone_search_sms_info);
		
	}
	
	public void setActiveGroupId(int viewGroupId){
		this.activeGroupId = viewGroupId;
		
		// An id other than the two group ids is stored but changes no visibility.
		switch (this.activeGroupId){
		case R.id.vg_phone_search_sms_info:
			btnClose.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			
			mvgSearchSmsInfo.setVisibility(View.VISIBLE);
			mvgSearchSmsSent.setVisibility(View.INVISIBLE);
			
			break;
		case R.id.vg_phone_sms_search_sent:
			btnClose.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);
			btnSend.setVisibility(View.INVISIBLE);			
			
			mvgSearchSmsInfo.setVisibility(View.INVISIBLE);
			mvgSearchSmsSent.setVisibility(View.VISIBLE);
			
			break;
		}		
	}
	
	public void setPhoneNum(String phoneNum){
		this.mPhoneNum = phoneNum;
	}
	
	private View.OnClickListener buttonHome_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 NaviKingService.beepValneVelHome();
			 SceneManager.setUIView(R.layout.home);
		}		
	};
	
	private View.OnClickListener buttonClose_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
            NaviKingService.beepValneVelHome();
            // Goes to the phone result layout rather than the previous screen.
            SceneManager.setUIView(R.layout.info_phone_result);

		}
	};
	
	private View.OnClickListener buttonCancel_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
            NaviKingService.beepValneVelHome();
			returnToPrevious();

		}
	};
	
	private View.OnClickListener buttonSend_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            NaviKingService.beepValneVelHome();

            final UIPhoneSearchSMS thisController = UIPhoneSearchSMS.this;

            Context ctx = thisController.activity.getApplicationContext();

            boolean isSimReady = SMSSender.isSimReady(ctx);
            boolean isCHTUser = SMSSender.isCHTUser(ctx);

            // For example, with no SIM ready the dialog shows the lost-SIM message; with a ready
            // SIM but isCHTUser false it shows the not-user message. In both cases the method
            // returns and nothing is sent.
            if (!isSimReady || !isCHTUser) {
                UIMessage dialog = new UIMessage(thisController.activity, 4);
                dialog.setMessageTitle(ctx.getString(R.string.info_phone_sms_query_number));
                dialog.setMessageBody(isSimReady ? ctx.getString(R.string.sms_not_cht_user) :
                        ctx.getString(R.string.getlocation_sms_lostsim), Gravity.CENTER_VERTICAL);
                dialog.show();
                return;
            }

            
            SMSSender smsSender = new SMSSender(ctx);
        	smsSender.sendSmsQueryNumber(mPhoneNum);
            
            // The switch happens only after the send call, and from here Back maps to Close
            // because Cancel becomes invisible.
            thisController.setActiveGroupId(R.id.vg_phone_sms_search_sent);

		}		
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true;
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Close is checked first because it is visible only in the sent state. Otherwise
            // Cancel handles Back. The key is reported as handled even when neither button acts.
            if (btnClose.isShown() && !btnClose.isDisabled()) {
            	View.OnClickListener ClickListener = btnClose.getOnClickListener();
            	if (ClickListener != null) {
            		ClickListener.onClick(btnClose);
            	}
            } else if (btnCancel.isShown() && !btnCancel.isDisabled()) {
            	View.OnClickListener ClickListener = btnCancel.getOnClickListener();
            	if (ClickListener != null) {
            		ClickListener.onClick(btnCancel);
            	}
            }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // D-pad center acts as Send, but only while the info group shows the button.
            if (btnSend.isShown() && !btnSend.isDisabled()) {
            	View.OnClickListener ClickListener = btnSend.getOnClickListener();
            	if (ClickListener != null) {
            		ClickListener.onClick(btnSend);
            	}
            }
            break;
        default:
        	// Other keys go to the base handling, and its return value is passed through.
        	result = super.onKeyPressed(keyCode, event);
            break;
        }

		return result;
	}
}
