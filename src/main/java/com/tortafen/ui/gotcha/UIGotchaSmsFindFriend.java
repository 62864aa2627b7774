/*
 * Screen where the user chooses a phone number, either by typing it on the shared keyboard screen
 * or by tapping a row in the contact selection list, and then forwards it to the SMS confirm
 * screen. The number is held in the enter-number button's label, and mbIsNumberInput tells a real
 * number apart from the prompt text. onEnter enables Send only when that flag is set. onExit saves
 * the label and flag to backup fields and then clears them, and init restores that backup only
 * when this layout is the current one as the view is built. Send requires exactly ten characters.
 */
package com.tortafen.ui.gotcha;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.widget.CompositeButton;

public class UIGotchaSmsFindFriend extends UIControl{

	private CompositeButton btnHome;
	private CompositeButton btnSelectContact;
	private CompositeButton btnEnterNumber;
	private CompositeButton btnSmsSend;
	private CompositeButton btnCancel;
	
	/**
	 * Snapshot written in onExit and read back by init, so rebuilding this layout keeps what was
	 * entered.
	 */
	private String mBackupNumber;
	private boolean mBackupIsNumberInput = false;
	private boolean mbIsNumberInput = false;
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void init() {
		findViews();
		// Cleared before the listeners are set, so a fresh build starts with Send disabled unless
		// the backup below restores the flag.
		mbIsNumberInput = false;
		setListener();
		
		// restore the number entered before the view was rebuilt
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.gotcha_sms_find_friend){
			btnEnterNumber.setLabelString(mBackupNumber);
			mbIsNumberInput = mBackupIsNumberInput;
		}
	}
	
	private void findViews(){
		btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnSelectContact = (CompositeButton) view.findViewById(R.id.gotcha_btn_sms_ff_select_contact);
		btnSmsSend = (CompositeButton) view.findViewById(R.id.btn_sms_send);
		btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		btnEnterNumber = (CompositeButton) view.findViewById(R.id.gotcha_btn_sms_ff_enter_number);
	}
	
	private void setListener(){
		// home 
		btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);			
			}
		});
		
		btnEnterNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				
				// The current label is copied into the keyboard only when it holds a number, so
				// the prompt text is never offered for editing.
				CharSequence orgStr = btnEnterNumber.getLabelString();
				if(orgStr != null && mbIsNumberInput)
					control.setText(orgStr);
				
				control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
				control.setInputType(InputType.TYPE_CLASS_PHONE);
				control.setInputCondition(10, 0);
				control.setNumericDisableKeys(".-");
				
				control.setKeyboardInputListener(new KeyboardInputListener() {
					
					@Override
					public void OnInputDone(CharSequence input) {
						// Empty input restores the prompt and clears the flag, which disables Send
						// on the next onEnter.
						if (input.length() != 0){
							btnEnterNumber.setLabelString(input);
							mbIsNumberInput = true;
						} else {
							mbIsNumberInput = false;
							btnEnterNumber.setLabelString(activity.getResources().getString(R.string.gotcha_sms_ff_enter_number));
						}
					}
				});
				
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		
		btnSelectContact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				UIContactSelectList contact_list = (UIContactSelectList) SceneManager.getController(R.layout.contact_select_list);
				
				contact_list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NaviKingService.beepValneVelHome();
						// The number is read from the clicked row's second text view, and the flag
						// is set with no length check; Send checks the length later.
						TextView tv = (TextView)view.findViewById(R.id.layout_text2);
						btnEnterNumber.setLabelString(tv.getText());
						mbIsNumberInput = true;
						
						SceneManager.setUIView(R.layout.gotcha_sms_find_friend);
					}
				});

				SceneManager.setUIView(R.layout.contact_select_list);
			}
		});
		
		btnSmsSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// only a 10-digit number can be queried
				if (btnEnterNumber.getLabelString().length() == 10){
					// The first character is dropped: "0912345678" becomes "912345678". The SMS
					// uses this 9-character form; the contact lookup uses the full number.
					String gotchaNumber = btnEnterNumber.getLabelString().toString().substring(1);
					
					UIGotchaSmsConfirm control = (UIGotchaSmsConfirm) SceneManager.getController(R.layout.gotcha_sms_confirm);
					control.setSmsNumber(gotchaNumber);
					// getContactName may return null when no contact matches, and the confirm
					// screen then uses the SMS number as the name.
					control.setPhoneUser(getContactName(btnEnterNumber.getLabelString().toString()));
					// Makes Cancel and Back on the confirm screen come back to this screen.
					control.setPreviousPage(R.layout.gotcha_sms_find_friend);
					SceneManager.setUIView(R.layout.gotcha_sms_confirm);	
				} else { // show hint toast
					// A shorter or longer entry stays on this screen and only shows the length
					// hint.
					Toast.makeText(activity, R.string.str_tel_lenth, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_function);
			}
		});
	}
	
	protected void onEnter(){
		super.onEnter();
	
		// Send is usable only after a typed or selected number, not while the prompt text is
		// showing.
		if (mbIsNumberInput){
			btnSmsSend.setDisabled(false);
		} else {
			btnSmsSend.setDisabled(true);
		}
			
	}
	
	protected void onExit(){
		super.onExit();
		
		// The label is saved before it is reset below, so the backup holds whichever was showing,
		// the number or the prompt text.
		mBackupNumber = btnEnterNumber.getLabelString().toString();
		mBackupIsNumberInput = mbIsNumberInput;
		
		mbIsNumberInput = false;	// don't carry the input over to next time
		btnEnterNumber.setLabelString(activity.getString(R.string.gotcha_sms_ff_enter_number));
	}
	
	/**
	 * Scans every row of Contacts.People and returns the name of the first row whose number, with
	 * separators stripped, exactly equals the given string. Rows missing a name or a number are
	 * skipped, and null is returned when nothing matches or the table is empty. For example, a
	 * stored "0912-345-678" strips to "0912345678" and matches that input.
	 */
	private String getContactName(String number){
		String contactName = null;
		
		ContentResolver cr = activity.getApplicationContext().getContentResolver();
		Cursor cursor = 
			cr.query(Contacts.People.CONTENT_URI,null, null, null, null);

		// The activity takes over the cursor's lifecycle, so this method does not close it on
		// either return path.
		activity.startManagingCursor(cursor);
		// Throws if the provider lacks either column, before any row is read.
		final int nNameIdx = cursor.getColumnIndexOrThrow(Contacts.People.NAME);
		final int nPhoneIdx = cursor.getColumnIndexOrThrow(Contacts.People.NUMBER);
		if(cursor.moveToFirst())
		{
			do
			{
				final String strName = cursor.getString(nNameIdx);
				if(strName == null)
					continue;
				final String strNumber = 
					cursor.getString(nPhoneIdx);
				if(strNumber == null)
					continue;
				
				final String strStripNumber = PhoneNumberUtils.stripSeparators(strNumber);
				if(number.compareTo(strStripNumber) == 0)
				{
					return strName;
				}
			} while(cursor.moveToNext());
		}
		
		return contactName;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Same key mapping as the confirm screen: Back replays Cancel and D-pad center replays
		// Send, each only while shown and enabled, and both keys are consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( btnCancel.isShown() && !btnCancel.isDisabled() ){   
				OnClickListener ClickListener = btnCancel.getOnClickListener();
		        if (ClickListener != null) ClickListener.onClick(btnCancel);
			}
			ret = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if( btnSmsSend.isShown() && !btnSmsSend.isDisabled() ){   
				OnClickListener ClickListener = btnSmsSend.getOnClickListener();
		        if (ClickListener != null) ClickListener.onClick(btnSmsSend);
			}
			ret = true;
		} 
		else
			ret = super.onKeyPressed(keyCode, event);
		
		return ret;
	}
}
