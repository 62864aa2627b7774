/*
 * Shows the saved phone number of someone the server reports as not registered, and lets the user
 * invite them by SMS. onEnter reads the number UIAddGotcha stored in shared preferences and
 * displays it with a not-registered note. The invite button opens a preview dialog; its positive
 * button checks the SIM and operator, sends the SMS through SMSSender, shows a sent notice and
 * clears the number on the add_gotcha screen.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.widget.CompositeButton;

public class UIAddGotchaOther extends UIControl
{
	/**
	 * Number read in onEnter from the shared preferences; it is "" if nothing was stored.
	 */
	String number;
	/**
	 * The add_gotcha controller, looked up once in init and used to call resetNumber after the SMS
	 * goes out.
	 */
	UIAddGotcha mControl;
	
	@Override
	protected void loadSubViews(){}
	
	@Override
	protected  void unloadSubViews(){}
	
	@Override
	protected  void onEnter() 
	{
        super.onEnter();
        
        SharedPreferences prefs = activity.getSharedPreferences("AddGotcha2AddMember", Context.MODE_PRIVATE);
        number = prefs.getString("Str_PhoneID", "");
        
        StringBuilder sbGcInfo = new StringBuilder();
        // Displays the number on one line and the not-registered text on the next.
        sbGcInfo.append(number).append("\n"). append(activity.getResources().getString(R.string.not_yet_register_gotcha));
        TextView tvGotchaInfo = (TextView) view.findViewById(R.id.new_gotcha_info_nr);
        tvGotchaInfo.setText(sbGcInfo.toString());
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void init()
	{        
        CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
        CompositeButton btnSmsInvite = (CompositeButton) view.findViewById(R.id.sms_invite);
        CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

        mControl = (UIAddGotcha) SceneManager.getController(R.layout.add_gotcha);
        
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
                SceneManager.setUIView(R.layout.home);
            }
        });

        btnSmsInvite.setOnClickListener(new View.OnClickListener() { 	
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
        		final UIMessage msgDialogSmsInfo = new UIMessage(activity, 2);
	        	msgDialogSmsInfo.setMessageTitle(activity.getString(R.string.sms_invite));
	        	
                // The preview dialog shows the receiver and the invite text; the SMS itself is
                // only sent from its positive button.
                StringBuilder sbReceiver = new StringBuilder();
                sbReceiver.append(activity.getString(R.string.receiver)).append(number);
                msgDialogSmsInfo.setMessageBody(sbReceiver.toString(), Gravity.CENTER_VERTICAL);
 
                StringBuilder sbSmsContent = new StringBuilder();
                // The user's friend ID is stored without its leading zero, so it is put back here;
                // an ID of "912345678" is shown as "(0912345678)".
                sbSmsContent.append(GotchaDataManager.getMyInfo().getNickName())
                			.append("(0"+GotchaDataManager.getMyInfo().getFriendID()+")")
                			.append(activity.getString(R.string.sms_invite_desc));
	        	msgDialogSmsInfo.setMessageBodyText(sbSmsContent.toString());
	        	
	        	msgDialogSmsInfo.setPositiveButtonListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                	NaviKingService.beepValneVelHome();
		                	
		                	Context ctx = activity.getApplicationContext();
		                	boolean isSimReady = SMSSender.isSimReady(ctx);
		                	boolean isCHTUserReady = SMSSender.isCHTUser(ctx);
		                	// Sending needs both a ready SIM and isCHTUser to pass; otherwise an
		                	// error dialog is shown and the method returns before any SMS is sent.
		                	if(!isSimReady || !isCHTUserReady) { 	
		    					//show SMS message dialog
		    					final UIMessage dialog = new UIMessage(activity, 4);
		    		        	dialog.setMessageTitle(ctx.getString(R.string.sms_invite));
		    		        	
		    		        	String OKMessage = "";
		    		        	// A missing SIM is reported first; the operator message shows only
		    		        	// when the SIM is ready.
		    		        	if(!isSimReady) 
		    		        		OKMessage = ctx.getString(R.string.getlocation_sms_lostsim);
		    		        	else 
		    		        		OKMessage = ctx.getString(R.string.sms_not_cht_user);
		    					
		    		        	dialog.setMessageBody(OKMessage, Gravity.CENTER_VERTICAL);
		    		        	dialog.setNegativeButtonListener(new View.OnClickListener() {
		    		                public void onClick(View v) {
		    		                	NaviKingService.beepValneVelHome();
		    		                	
		    		                    SceneManager.setUIView(R.layout.gotcha_function);
		    		                    // Closing the error dialog also closes the preview dialog
		    		                    // under it and moves to gotcha_function.
		    		                    msgDialogSmsInfo.dismiss();
		    		                    dialog.dismiss();
		    		                }
		    		            });
		    		        	dialog.show();
		    		        	return;
		    				}
		                	
		                	SMSSender smsSender = new SMSSender(ctx);
		                	// Only the number and nickname are passed to the sender; the preview
		                	// text built above is not.
		                	smsSender.sendSmsGotchaInvitation(number.toString(), GotchaDataManager.getMyInfo().getNickName());
		                	
		    				//show SMS message dialog
		    				final UIMessage msgDialogSmsSent = new UIMessage(activity, 4);
		    				msgDialogSmsSent.setMessageTitle(activity.getString(R.string.sms_invite));
		    	        	msgDialogSmsSent.setMessageBody(activity.getString(R.string.sms_sent));
		    	        	msgDialogSmsSent.setNegativeButtonListener(new View.OnClickListener() {
		    	                public void onClick(View v) {
		    	                	NaviKingService.beepValneVelHome();
		    	                	
		    	                    SceneManager.setUIView(R.layout.gotcha_function);
		    	                    msgDialogSmsSent.dismiss();
		    	                    // Both the sent notice and the preview dialog are dismissed,
		    	                    // and the screen switches to gotcha_function.
		    	                    msgDialogSmsInfo.dismiss();
		    	                }
		    	            });
		    	        	msgDialogSmsSent.show();
		    	        	// Clears the add_gotcha number right after the notice is shown, before
		    	        	// the user closes it.
		    	        	mControl.resetNumber();
		                }
		            });

	        	msgDialogSmsInfo.show();
            }
        });
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View ar0) {
            	NaviKingService.beepValneVelHome();
            	
                returnToPrevious();
            } 
        }) ;
	}
	
	/**
	 * Back runs the back button's click if it is shown and enabled and always returns true; every
	 * other key, DPAD center included, goes to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		if(keyCode == KeyEvent.KEYCODE_BACK){
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if( btnBack.isShown() && btnBack.isDisabled() == false){
	            View.OnClickListener ClickListener = btnBack.getOnClickListener();
	            if(ClickListener != null) ClickListener.onClick(btnBack);
	        }
			return true;
		}
		else return super.onKeyPressed(keyCode, event);
	}
}
