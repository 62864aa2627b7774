/*
 * Shows the saved phone number of a user the server reports as a member and lets the user send
 * that user an invite through the web service. onEnter reads the number that UIAddGotcha stored in
 * shared preferences and displays it. Pressing join runs the SEND_INVITE command in a
 * BackgroundTask, then either shows a confirmation dialog and clears the number on the add_gotcha
 * screen, or goes to the connecting screen on failure.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIAddGotchaMember extends UIControl
{
	/**
	 * Number loaded in onEnter from the shared preferences UIAddGotcha writes; it is "" if nothing
	 * was stored.
	 */
	private String phoneId;
	/**
	 * The add_gotcha controller, kept so resetNumber can clear its label after a successful
	 * invite.
	 */
	private UIAddGotcha mControl;
	/**
	 * Result of syncStart, set by exec and checked by postExec; 1 means success.
	 */
	private byte	 mWsResult;
	@Override
	protected void loadSubViews() { }
  
	@Override
	protected void unloadSubViews() {}
	
	@Override
	protected void onEnter() 
	{
        super.onEnter();
        
        // Opens the same preferences name and key that UIAddGotcha commits to before switching
        // here.
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("AddGotcha2AddMember", Context.MODE_PRIVATE);
        phoneId = prefs.getString("Str_PhoneID", "");
        TextView tvName = (TextView) view.findViewById(R.id.new_gotcha_info);
        mControl = (UIAddGotcha) SceneManager.getController(R.layout.add_gotcha);
        tvName.setText(phoneId);
        
         
    }

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        CompositeButton btnJoinGotcha = (CompositeButton) view.findViewById(R.id.join_gotcha);
        CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
                SceneManager.setUIView(R.layout.home);
            }
        });

        btnJoinGotcha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
            	// Fetched again on every click, so postExec always resets the current add_gotcha
            	// controller.
            	mControl = (UIAddGotcha) SceneManager.getController(R.layout.add_gotcha);
                // Captured as a final local so the exec runnable can use the number loaded in
                // onEnter.
                final CharSequence number = phoneId;
                
                
                BackgroundTask bgTask = new BackgroundTask(activity);
                
                Runnable exec = new Runnable() {
                    public void run() {
                        GeoBotWSClient client = new GeoBotWSClient();
                    	// The invite command carries the number exactly as stored, leading zero
                    	// included.
                    	WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SEND_INVITE, number.toString());
                        client.setCommand(cmd);
                        mWsResult = client.syncStart();
                    }
                };
                Runnable postExec = new Runnable() {
                    public void run() {
                    	// On success the dialog appears and resetNumber runs right after show();
                    	// leaving to gotcha_function waits until the dialog's negative button is
                    	// pressed.
                    	if( mWsResult == 1)
                    	{
                    		//show SMS message dialog
	    					Resources res = activity.getResources();
	    					final UIMessage msgDialog = new UIMessage(activity, 4);
	    					msgDialog.setMessageTitle(res.getString(R.string.invite_friends));
	    					msgDialog.setMessageBody(res.getString(R.string.gotcha_invite_sms_sent));
	    					msgDialog.setMessageBodyText(res.getString(R.string.gotcha_invite_sms_sent_desc));
	    		        	msgDialog.setNegativeButtonListener(new View.OnClickListener() {
	    		                public void onClick(View v) {
	    		                	NaviKingService.beepValneVelHome();
	    		                	
	    		                    SceneManager.setUIView(R.layout.gotcha_function);
	    		                    msgDialog.dismiss();
	    		                }
	    		            });
	    		        	msgDialog.show();
	    		        	
	    		        	mControl.resetNumber();
                    	}
                    	else
                    		SceneManager.setUIView(R.layout.weblocation_webdb_connecting );
                    }
                };
                bgTask.execute(exec, postExec);
            }
        });
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View ar0) {
            	NaviKingService.beepValneVelHome();
            	
                // Back goes to the previous screen, normally add_gotcha with its number still set.
                returnToPrevious();
            } 
        });
	}
             
 
	/**
	 * Back acts like the back button and DPAD center like join, each only if shown and enabled;
	 * every other key goes to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
    	
		boolean	bRet = true;

    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            if( btnBack.isShown() && btnBack.isDisabled() == false){
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if(ClickListener != null) ClickListener.onClick(btnBack);
            }
    	}
    	else if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
    		CompositeButton btnJoinGotcha = (CompositeButton) view.findViewById(R.id.join_gotcha);
            if( btnJoinGotcha.isShown() && btnJoinGotcha.isDisabled() == false){
                View.OnClickListener ClickListener = btnJoinGotcha.getOnClickListener();
                if(ClickListener != null) ClickListener.onClick(btnJoinGotcha);
            }
    	}
    	else {
    		bRet = super.onKeyPressed(keyCode, event);
    	}

		return bRet;
	}
 
	
}
