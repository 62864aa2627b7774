/*
 * Confirm screen for sending a find-friend SMS. Another screen hands it a number, a contact name
 * and the page to return to. The user may attach a safe code through the shared keyboard screen,
 * and Send dispatches one of two SMS forms through SMSSender before a result dialog leads to the
 * gotcha list. The safe code and its flag are shared by the keyboard callback, onEnter,
 * setSafeCode and the send path, and onEnter re-derives the flag from whether a code is stored.
 * The return page is held in a static field, so all instances share it.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsConfirm extends UIControl {
	private CompositeButton btnHome;
	private CompositeButton btnSmsSafeCode;
	private CompositeButton btnSend;
	private CompositeButton btnCancel;

	/**
	 * Chooses both the SMS form and the dialog text at send time. It is set by the keyboard
	 * callback and by setSafeCode, and recomputed from mUserSafeCode on each onEnter.
	 */
	private boolean isInputSafeCode;
	
	private LinearLayout lGroup1;
	private LinearLayout lGroup2;
	
	private String mUserSafeCode = null;
	/**
	 * Static, so a call to setPreviousPage on any instance changes where Cancel and Back return
	 * for every instance.
	 */
	private static int prevlayoutId;
	
	/**
	 * Filled through setPhoneUser and setSmsNumber before this screen is shown; strUsername may be
	 * null here and is then replaced by the number at send time.
	 */
	String strUsername;
	String strSmsNum;
	
	@Override
	protected void init() {
		findViews();
		setListener();
	}
	
	private void findViews(){
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSmsSafeCode = (CompositeButton) view.findViewById(R.id.btn_gotcha_sms_safecode);
		btnSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);

		lGroup1 = (LinearLayout) view.findViewById(R.id.group1);
		lGroup2 = (LinearLayout) view.findViewById(R.id.group2);
	}
	
	private void setListener(){
		// home 
		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);			
			}
		});
		
		btnSmsSafeCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();

				// The keyboard screen's controller is configured before switching to it, and its
				// listener runs later with the typed text, so the result is written into this
				// screen's fields after the user finishes typing.
				UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				control.setTitleString(activity.getResources().getString(R.string.safenet_input_pw_title));
				
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setInputCondition(4, 0);
				control.setNumericDisableKeys(".-");
				control.setKeyboardInputListener(new KeyboardInputListener() {
					
					@Override
					public void OnInputDone(CharSequence input) {
						String strCode = input.toString();
						
						// Longer input is cut to its first six characters, e.g. "12345678" is
						// stored as "123456".
						if (strCode.length() > 6)
							strCode = strCode.substring(0, 6);
						
						// Empty input clears the flag, the stored code and restores the prompt label.
						if (strCode.length() != 0){
							btnSmsSafeCode.setLabelString(strCode);
							
							mUserSafeCode = strCode;// Store the entered code (at most 6 digits) as safe code.
							isInputSafeCode = true;
						} else {
							btnSmsSafeCode.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
							mUserSafeCode = null;
							isInputSafeCode = false;
						}
					}
				});
				
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		
		btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
			
				// The hint dialog is shown by sendSMS only when a message was actually sent.
				sendSMS();
			}
			
			private void sendSMS(){
				// This overwrites the field, so the number stays as the name for later sends until
				// setPhoneUser is called again.
				if(strUsername == null)
					strUsername = strSmsNum;	// no contact name: use the number instead
				
				// A message goes out, and the hint dialog is shown, only when both checks pass.
				// Otherwise nothing is sent and the user is not told.
				boolean simReady = SMSSender.isSimReady(activity);
				boolean shouldSend = SMSSender.isCHTUser(activity);
				
				if ( simReady && shouldSend){
					SMSSender smsSender = new SMSSender(activity);
					
					Log.v("SafeCode", "SafeCode is:"+isInputSafeCode);
					
					// Both senders get the same name and number; only the safe-code form also
					// carries mUserSafeCode.
					if (isInputSafeCode)
						smsSender.sendSmsQueryFriendLocationWithSafeCode(strUsername, strSmsNum, mUserSafeCode);
					else
						smsSender.sendSmsQueryFriendLocation(strUsername, strSmsNum);
					
					showHintDialog();
				}
			}
			
			private void showHintDialog(){
				final UIMessage msgDialog = new UIMessage(activity, 4);
				msgDialog.setMessageTitle( activity.getString(R.string.gotcha_bf_sms_find_friend));
				
				// The dialog text follows the same flag that chose the SMS form, so the message
				// matches what was sent.
				if (isInputSafeCode){
					msgDialog.setMessageBody(activity.getString(R.string.gotcha_sms_safenet_sent));
					msgDialog.setMessageBodyText(activity.getString(R.string.gotcha_sms_safenet_sent_desc));
				} else {
					msgDialog.setMessageBody(activity.getString(R.string.gotcha_sms_sent));
					msgDialog.setMessageBodyText(activity.getString(R.string.gotcha_sms_sent_desc));
				}
				
				msgDialog.setNegativeButtonListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						
						// The list's previous page is read before the switch and written back
						// after it, so after this jump the list keeps the back target it had
						// before, whatever the switch itself records.
						int backPage = SceneManager.getController(R.layout.gotcha_list_main).getPrevious();
						SceneManager.setUIView(R.layout.gotcha_list_main);
						SceneManager.getController(R.layout.gotcha_list_main).setPrevious(backPage);
						
						msgDialog.dismiss();
					}
				});
				
				msgDialog.show();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// Returns to whichever page was last passed to setPreviousPage.
				SceneManager.setUIView(prevlayoutId);
			}
		});
	}
	
	protected void onEnter(){
		super.onEnter();
		
		// A stored code, whether typed or given through setSafeCode, shows group2 and forces the
		// flag on; with no code, group1 is shown and the flag is cleared, so a flag left true
		// without a code does not survive re-entry.
		if (mUserSafeCode != null){
			lGroup2.setVisibility(View.VISIBLE);
			lGroup1.setVisibility(View.GONE);
			
			isInputSafeCode = true;
		} else {
			lGroup2.setVisibility(View.GONE);
			lGroup1.setVisibility(View.VISIBLE);
			
			isInputSafeCode = false;
		}
	}
	
	public void setPreviousPage(int _resId) {
		prevlayoutId = _resId;
	}
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}
	
	protected void onExit(){
		super.onExit();
		
		// Only the button label is reset here; mUserSafeCode is kept, so the next onEnter still
		// finds the code and shows group2.
		btnSmsSafeCode.setLabelString(activity.getString(R.string.str_btn_Insert));
	}
	
	public void setSmsNumber(String number){
		strSmsNum = number;
	}
	
	public void setPhoneUser(String userName){
		strUsername = userName;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Back and D-pad center replay the Cancel and Send clicks only while those buttons are
		// shown and enabled, yet the key is reported as handled either way; all other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( btnCancel.isShown() && !btnCancel.isDisabled() ){   
				OnClickListener ClickListener = btnCancel.getOnClickListener();
		        if (ClickListener != null) ClickListener.onClick(btnCancel);
			}
			ret = true;
		}
		
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if( btnSend.isShown() && !btnSend.isDisabled() ){   
				OnClickListener ClickListener = btnSend.getOnClickListener();
		        if (ClickListener != null) ClickListener.onClick(btnSend);
			}
			ret = true;
		}
		else
			ret = super.onKeyPressed(keyCode, event);
		
		return ret;
	}
	
	/**
	 * The flag is set directly, but the next onEnter keeps it true only if the code given here is
	 * not null.
	 */
	public void setSafeCode(String _userSafeCode){
		mUserSafeCode = _userSafeCode;
		isInputSafeCode = true;
	}
}
