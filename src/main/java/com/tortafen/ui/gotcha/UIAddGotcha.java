/*
 * Drives the screen where the user picks a ten-digit phone number, by typing it on the keyboard
 * screen or taking it from the contact list, and then asks the server whether that number belongs
 * to a member. The number lives in the label of btnEnterNumber, and mbIsNumberInput tells whether
 * that label holds a real number or only the prompt text. On send, the number is checked locally
 * against the user's own ID and the online and offline friend lists; only if none match is it
 * saved to shared preferences and sent to the server. The add_gotcha_member and add_gotcha_other
 * screens read that saved number, and they call resetNumber once an invite has gone out.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

public class UIAddGotcha extends UIControl
{
	/**
	 * Result byte from client.syncStart(), written by the exec runnable and read by postExec; only
	 * the value 1 counts as success.
	 */
	private byte		mWsResult;
    /**
     * True only while the label holds a number the user entered or picked; false while it shows
     * the prompt text.
     */
    private boolean 	mbIsNumberInput;
    /**
     * Label text and flag saved in onExit, so init can restore them when it runs while add_gotcha
     * is the current layout.
     */
    private String		mBackupNumber;
    private boolean		mBackupIsNumberInput;
    /**
     * Set from cmd.getSetResult() only when the search succeeded; otherwise it is forced to false
     * before postExec reads it.
     */
    private boolean		mbGotchaMember; 
    CompositeButton 	btnEnterNumber;
    
    
	@Override
	protected void loadSubViews() {}

	@Override
	protected void unloadSubViews() {}

	@Override
	protected void onEnter() {
		super.onEnter();
        CompositeButton btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
        // Send is enabled only when a number is present, so the prompt text can never be sent.
        if( mbIsNumberInput )
        	btnSmsSend.setDisabled(false);
        else
        	btnSmsSend.setDisabled(true);
        
	}

	@Override
	protected void onExit() { 
		super.onExit(); 
		
		// The snapshot must be taken before the next two lines reset the flag and the label, or
		// the backup would only hold the prompt.
		mBackupNumber 		= btnEnterNumber.getLabelString().toString();
		mBackupIsNumberInput= mbIsNumberInput;
 		mbIsNumberInput 	= false;
 		btnEnterNumber.setLabelString(activity.getString(R.string.gotcha_sms_ff_enter_number)); 
	}

	@Override
	protected void init() 
	{
        CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
        CompositeButton btnSelectContact = (CompositeButton)view.findViewById(R.id.add_gotcha_btn_select_contact); 
        CompositeButton btnSmsSend = (CompositeButton)view.findViewById(R.id.btn_sms_send);
        CompositeButton btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
        btnEnterNumber = (CompositeButton)view.findViewById(R.id.add_gotcha_btn_enter_number);
        

        
        mbIsNumberInput	= false;
 
        // Init buttons
        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
                SceneManager.setUIView(R.layout.home);
            }
        });
        
        
        btnEnterNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
                // Sets up the shared keyboard controller before switching to it; its listener
                // writes the result back into this screen's label and flag.
                UIKeyboardInput control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
                
                CharSequence orgStr = btnEnterNumber.getLabelString();
                // Prefills the keyboard only with a real number, so the prompt text never appears
                // as editable input.
                if( orgStr != null && mbIsNumberInput)
                	control.setText(orgStr);
                

                control.setInputType(InputType.TYPE_CLASS_PHONE);
                // The 10 here equals the exact length the send handler later requires.
                control.setInputCondition(10, 0);
                control.setNumericDisableKeys(".-");
                control.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener()
                {
                    public void OnInputDone(CharSequence str)
                    {
                        // An empty result puts the prompt back and clears the flag, so send stays
                        // disabled when the user returns.
                        if(str.length() != 0)
                        {
                        	btnEnterNumber.setLabelString(str);
                        	mbIsNumberInput 		= true;
                        }
                        else 
                        {
                        	mbIsNumberInput			= false;
                        	btnEnterNumber.setLabelString(UIAddGotcha.this.activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
                        }
                    }
                });

                SceneManager.setUIView(R.layout.keyboard_input);
            }
        });
        
        btnSelectContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	NaviKingService.beepValneVelHome();
            	
            	final UIContactSelectList contact_list = (UIContactSelectList)SceneManager.getController(R.layout.contact_select_list);
                
                contact_list.setOnItemClickListener( new AdapterView.OnItemClickListener()
        		{
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) 
					{	
						NaviKingService.beepValneVelHome();
						
						// Takes the number from the layout_text2 view of the tapped row, marks it
						// as real input and returns to this screen.
						TextView tv= (TextView) arg1.findViewById(R.id.layout_text2);
						btnEnterNumber.setLabelString(tv.getText());
						mbIsNumberInput = true;
						SceneManager.setUIView(R.layout.add_gotcha);
					}
        			
        		});
                SceneManager.setUIView(R.layout.contact_select_list);
                 
                
            }
        });
        
        
        btnSmsSend.setOnClickListener(new View.OnClickListener() {
            
        	public void onClick(View arg0) 
            { 
        		NaviKingService.beepValneVelHome();
        		
        		// Both checks must pass; for example "0912345678" goes on, while "912345678" (nine
        		// characters) only shows the length toast.
        		if( !mbIsNumberInput
        			|| btnEnterNumber.getLabelString().length() != 10)
        		{
        			Toast.makeText(activity, R.string.str_tel_lenth, Toast.LENGTH_SHORT).show();
        			return;
        		}
        		
                boolean check = false;
                
                // friend ID is the phone number without its leading zero
                String userID = btnEnterNumber.getLabelString().toString().substring(1);
                // The label's leading character is dropped before comparing, so "0912345678" is
                // checked as "912345678" against the user's own friend ID.
                if( userID.equals(GotchaDataManager.getMyInfo().getFriendID()) )
                	check = true;
                
                ArrayList<FriendInfo> list;
                
                if( !check )
                {
    				// The online list is searched only if the number is not the user's own, and
    				// the offline list only if neither matched.
    				list = GotchaDataManager.getOnlineFriendInfoArray();
    	            for( FriendInfo info : list ) 
    	               if( info.getFriendID().equals(userID) ) 
    	               {
    	                  check = true;
    	                  break;
    	               }
    	         }
    	           
                if( !check )
                {
	                list = GotchaDataManager.getOfflineFriendInfoArray();
	                for( FriendInfo info : list ) 
	                   if( info.getFriendID().equals(userID) ) 
	                   {
	                      check = true;
	                      break;
	                   }
                }
                if( check )
                {
                	// A number that is the user's own or already a friend only shows this notice;
                	// no preferences are written and no server call is made.
                	UIMessage dialog = new UIMessage(activity, 4);
                	dialog.setMessageTitle(activity.getString(R.string.gotcha_nf_new_gc_member));
                	dialog.setMessageBody(activity.getString(R.string.gotcha_nf_new_member_exist), Gravity.CENTER_VERTICAL);
                	dialog.show();
                	
                
                }
                else
                {
	                // This local shadows the field but finds the same button by the same id.
	                CompositeButton btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
	                
	                // Stores the full ten-digit label, leading zero included, under the name and
	                // key that the member and non-member screens read in onEnter.
	                SharedPreferences prefs = activity.getSharedPreferences("AddGotcha2AddMember", Context.MODE_PRIVATE);
	                prefs.edit().putString("Str_PhoneID", btnEnterNumber.getLabelString().toString()).commit();
	                
	                BackgroundTask bgTask = new BackgroundTask(activity);
	                bgTask.setProgressDialogParams(true, null, activity.getResources().getString(R.string.running_web_service));
	                
	                // exec runs the search and leaves its outcome in mWsResult and mbGotchaMember,
	                // which postExec then reads; these fields are the only link between the two
	                // runnables.
	                Runnable exec = new Runnable() {
	                    public void run() {
	                        GeoBotWSClient client = new GeoBotWSClient();
	                    	WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SERACH_FRIEND);
	                    	// The server gets the whole label text, unlike the local check, which
	                    	// drops the leading character.
	                    	cmd.setPhoneID(btnEnterNumber.getLabel().getText().toString());
	                        client.setCommand(cmd);
	                        mWsResult = client.syncStart();
	                        
	                        mbGotchaMember = false;
	                        if( mWsResult == (byte)1)
	                        	mbGotchaMember = cmd.getSetResult();
	                        
	                    }
	                };
	                Runnable postExec = new Runnable() {
	                    public void run() {
	                    	// On success the server answer picks the member or the non-member
	                    	// screen; any other result goes to the connecting screen.
	                    	if( mWsResult == 1)
	                    	{
	                    		if( mbGotchaMember )
	                    			SceneManager.setUIView(R.layout.add_gotcha_member);
	                    		else
	                    			SceneManager.setUIView(R.layout.add_gotcha_other);
	                    	}
	                    	else
	                    		SceneManager.setUIView(R.layout.weblocation_webdb_connecting );
	                    }
	                };
	                bgTask.execute(exec, postExec);
	                
                }
                
                 
                
            }
        });  
        
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	NaviKingService.beepValneVelHome();
            	SceneManager.setUIView(R.layout.gotcha_function);
            }
        });
        
        // Restores the backup taken in onExit only when this runs while add_gotcha is the current
        // layout.
        if( SceneManager.getCurrentViewLayoutResId() == R.layout.add_gotcha )
        {
        	btnEnterNumber.setLabelString(mBackupNumber);
        	mbIsNumberInput	= mBackupIsNumberInput;
        }
        
        
        
         
	}
	
	/**
	 * Puts the prompt back and clears the flag; the member and non-member screens call this after
	 * an invite so the next visit starts empty.
	 */
	public void resetNumber()
	{
		mbIsNumberInput = false;
		CompositeButton btnEnterNumber = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
		btnEnterNumber.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
	}
	
	/**
	 * Returns whatever the label shows, which is the prompt text when no number is set.
	 */
	public CharSequence getGotchaMemberNumber()
	{
		CompositeButton btnGotcha = (CompositeButton) view.findViewById(R.id.add_gotcha_btn_enter_number);
		return btnGotcha.getLabelString();		
	}
	
	
	/**
	 * Back acts like Cancel and DPAD center like Send, each only if that button is shown and
	 * enabled; both keys return true even when no click runs.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event){
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
    	
		boolean	bRet = true;

    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
            if( btnCancel.isShown() && btnCancel.isDisabled() == false){
                View.OnClickListener ClickListener = btnCancel.getOnClickListener();
                if(ClickListener != null) ClickListener.onClick(btnCancel);
            }
    	}
    	else if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
    		CompositeButton btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
            if( btnSmsSend.isShown() && btnSmsSend.isDisabled() == false){
                View.OnClickListener ClickListener = btnSmsSend.getOnClickListener();
                if(ClickListener != null) ClickListener.onClick(btnSmsSend);
            }
    	}
    	else {
    		bRet = super.onKeyPressed(keyCode, event);
    	}

		return bRet;
	}
}
