/*
 * Drives the settings page for a code-protected safe net feature: it lets the user turn the
 * feature on or off, set, change or clear the code, and open the allow list. Each protected action
 * opens the shared keyboard-input controller through showInputKeyboard, which picks a prompt title
 * and a KeyboardInputListener from an input-state constant. That listener's OnInputDone compares
 * the typed text with SAFE_CODE, then updates stored state through GotchaDataManager, changes the
 * selector or switches scenes. SAFE_CODE is a cached copy that only hasSafeCode refreshes, so
 * listeners depend on an earlier hasSafeCode call. Setting a new code takes two prompts, and the
 * code is saved only when both entries match.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;
import com.tortafen.widget.TextSelector.TextSelectorEventListener;

/**
 * 
 * Safe net settings page
 *
 */

public class UIGotchaSafeNetSetting extends UIControl {

	/**
	 * Header navigation buttons; each click beeps and swaps the scene through SceneManager.
	 */
	CompositeButton btnHome, btnIntro, btnBack;
	CompositeButton btnChange, btnEditList;
	CompositeButton btnClear;
	
	/**
	 * Two-position selector whose index maps to SAFENET_OFF (0) and SAFENET_ON (1); its change
	 * callback starts the code prompts for toggling.
	 */
	TextSelector tsSafeSetting;
	
	/**
	 * Keyboard controller fetched again from SceneManager on every prompt; onKeyboardReturn closes
	 * it and drops this reference.
	 */
	UIKeyboardInput control;
	
	public final int SAFENET_OFF = 0;
	public final int SAFENET_ON = 1;
	
	/**
	 * Input-state codes that showInputKeyboard maps to a prompt title and listener; they are only
	 * passed to that method.
	 */
	private final int INPUT_PASSWORD_NEW = 1;
	private final int INPUT_PASSWORD_NEW_AGAIN = 2;
	private final int INPUT_PASSWORD_HAVE_SAFECODE = 3;
	private final int INPUT_PASSWORD_SWITCH = 4;
	private final int INPUT_PASSWORD_SWITCH_OPEN = 5;
	private final int INPUT_PASSWORD_ENTER_ALLOW_LIST = 6;
	private final int INPUT_PASSWORD_CLEAR = 7;
	
	/**
	 * Cached stored code, reloaded by every hasSafeCode call; null means no code is set.
	 */
	private String SAFE_CODE;
	/**
	 * Hold the first and second entries during new-code setup; SAFT_CODE1 is also reused for the
	 * typed code when unlocking the allow list.
	 */
	private String SAFT_CODE1;
	private String SAFT_CODE2;
	
	public UIGotchaSafeNetSetting(){}
	
	@Override
	protected void init() {
		// Views must be bound before listeners are attached, because setListener dereferences each
		// field.
		findViews();
		setListener();
	}

	private void findViews(){
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnIntro = (CompositeButton)view.findViewById(R.id.btn_intro);
		btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		
		btnChange = (CompositeButton)view.findViewById(R.id.btn_safenet_pw_change);
		btnEditList = (CompositeButton)view.findViewById(R.id.btn_safenet_edit_list);
		
		btnClear = (CompositeButton)view.findViewById(R.id.btn_clear);
		
		tsSafeSetting = (TextSelector)view.findViewById(R.id.gotcha_me_more_selector);

	}
	
	private void setListener(){
		
		btnHome.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnIntro.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_safenet_intro);
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_me_info);
			}
		});
		
		
		// With a stored code, clearing asks for it first; otherwise it clears at once and
		// refreshes the label and selector.
		btnClear.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if(hasSafeCode()){
					showInputKeyboard(INPUT_PASSWORD_CLEAR,null);
				}else{
					GotchaDataManager.clearOwnerSafeCode();
					// Called only for its side effect of reloading SAFE_CODE after the clear.
					hasSafeCode();
					checkPasswordState();
				}
			}
		});
		
		
		tsSafeSetting.setTextSelectorEventListener(new TextSelectorEventListener() {
			
			@Override
			public void onTextRightClick() {}
			
			@Override
			public void onTextLeftClick() {}
			
			@Override
			public void OnTextContentChanged(int index,
					CharSequence orgStr, CharSequence newStr) {
				// The index is the new selector position; turning on with no stored code starts
				// new-code setup instead of asking for a code that does not exist.
				switch (index) {
					case SAFENET_ON:
						
						if(!hasSafeCode()){
							showInputKeyboard(INPUT_PASSWORD_NEW,null);
						}else{
							showInputKeyboard(INPUT_PASSWORD_SWITCH_OPEN,null);
						}
						
						break;
					case SAFENET_OFF:
						showInputKeyboard(INPUT_PASSWORD_SWITCH,null);
						break;
				}
				
			}
		});
		
		btnChange.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// Changing first verifies the current code, and that listener then chains to
				// new-code entry; with no stored code it goes straight to new-code entry.
				if(hasSafeCode() ){
					showInputKeyboard(INPUT_PASSWORD_HAVE_SAFECODE,null);
				}else{
					showInputKeyboard(INPUT_PASSWORD_NEW,null);
				}
				
			}
			
		});
		
		btnEditList.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				if(hasSafeCode()){
					// The edit flag lets the user skip the prompt after one successful unlock,
					// until onExit resets it.
					if(!GotchaDataManager.hasEnterEditSafeNet()){
						showInputKeyboard(INPUT_PASSWORD_ENTER_ALLOW_LIST,null);
					}else{
						SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
					}
				}else{
					// With no code set, the allow list stays locked and a one-button dialog tells
					// the user to set a password first.
					final UIMessage msgDialog = new UIMessage(activity, 4);
					msgDialog.setMessageTitle(activity.getString(
							R.string.gotcha_safenet_please_setting_pwd_first_title));
					msgDialog.setMessageBody(activity.getString(
							R.string.gotcha_safenet_please_setting_pwd_first));
					msgDialog.setNegativeButtonListener(new OnClickListener(){
						public void onClick(View v) {
							
							NaviKingService.beepValneVelHome();
							msgDialog.dismiss();
						}
					});
					msgDialog.show();
				}
				
			}
			
		});
		
	}

	/**
	 * Configures the shared keyboard controller, then switches to it; the chosen listener gets the
	 * entered text later through OnInputDone. Only the chained setup steps pass onReturnClick, so
	 * their return button leads back to this page.
	 */
	private void showInputKeyboard(int INPUT_STATES,OnClickListener onReturnClick){
		String title = "";
		KeyboardInputListener keyListener = null;
		
		control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
		// Confirm returns to the previous scene by default; only the allow-list prompt turns this
		// off, since a correct code opens the list itself.
		control.EnableConfirmToPrevious(true);
		
		switch (INPUT_STATES) {
			case INPUT_PASSWORD_NEW:
				title  	= activity.getString(R.string.safenet_input_new_pw_title);
				keyListener = keyListenerInputCheck2;
				break;
			case INPUT_PASSWORD_NEW_AGAIN:
				title  	= activity.getString(R.string.safenet_input_new_pw_again_title);
				keyListener = keyListenerInputCheck3;
				break;
			case INPUT_PASSWORD_HAVE_SAFECODE:
				title  	= activity.getString(R.string.safenet_input_your_pw_title);
				keyListener = keyListenerInputCheck1;
				break;
			case INPUT_PASSWORD_SWITCH:
				title 	= activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerSwitchCheck;
				break;
			case INPUT_PASSWORD_SWITCH_OPEN:
				title 	= activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerSwitchToOpen;
				break;
			case INPUT_PASSWORD_ENTER_ALLOW_LIST:
				title 	= activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerEnterSafenetList;
				control.EnableConfirmToPrevious(false);
				break;
			case INPUT_PASSWORD_CLEAR:
				title 	= activity.getString(R.string.safenet_input_pw_title);
				keyListener = keyListenerClearCheck;
				break;
			// An unknown state leaves the title empty and the listener null.
			default:
				break;
		}
		
		control.setTitleString(title);
		// Phone input with '.' and '-' disabled leaves a digits-only pad.
		control.setInputType(InputType.TYPE_CLASS_PHONE);
		control.setInputCondition(4, 0);
		
		control.setNumericDisableKeys(".-");
		control.setKeyboardInputListener(keyListener);
		control.setBtnReturn(onReturnClick);
		SceneManager.setUIView(R.layout.keyboard_input);
	
	}
	
	/**
	 * Verifies the code before turning the feature off; on a mismatch it puts the selector and
	 * stored status back to on before the error dialog.
	 */
	public KeyboardInputListener keyListenerSwitchCheck = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			if(OriginalCS.length()!=0){
				String INPUT_SAFE_CODE = checkPasswordFormat(OriginalCS);
				if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)){
					GotchaDataManager.setOwnerSafeNetStatus(false);
				}else{
					tsSafeSetting.setTextContent(SAFENET_ON);
					GotchaDataManager.setOwnerSafeNetStatus(true);
					showMessageDialog();
				}
			}
		}
	};
	
	/**
	 * Clears the stored code only after the entry matches, then reloads SAFE_CODE and resets the
	 * label and selector to off.
	 */
	private KeyboardInputListener keyListenerClearCheck = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			if(OriginalCS.length()!=0){
				String INPUT_SAFE_CODE = checkPasswordFormat(OriginalCS);
				if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)){
					GotchaDataManager.clearOwnerSafeCode();
					hasSafeCode();
					checkPasswordState();
				}else{
					showMessageDialog();
				}
			}
		}
	};
	
	/**
	 * Turning on with an existing code: a match stores and shows on, while a mismatch reverts the
	 * selector and stored status to off.
	 */
	public KeyboardInputListener keyListenerSwitchToOpen = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			if(OriginalCS.length()!=0){
				String INPUT_SAFE_CODE = checkPasswordFormat(OriginalCS);
				if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)){
					GotchaDataManager.setOwnerSafeNetStatus(true);
					tsSafeSetting.setTextContent(SAFENET_ON);	
				}else{
					tsSafeSetting.setTextContent(SAFENET_OFF);
					GotchaDataManager.setOwnerSafeNetStatus(false);
					showMessageDialog();
				}
			}
		}
	};

	
	/**
	 * First step of changing the code: a match chains to new-code entry and passes
	 * onKeyboardReturn so backing out returns here.
	 */
	public KeyboardInputListener keyListenerInputCheck1 = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			
			if(OriginalCS.length()!=0){
				String INPUT_SAFE_CODE = checkPasswordFormat(OriginalCS);
				
				if(checkPassword(SAFE_CODE,INPUT_SAFE_CODE)){
					showInputKeyboard(INPUT_PASSWORD_NEW,onKeyboardReturn);
				}else{
					showMessageDialog();
				}
			}
		}
	};
	
	/**
	 * Keeps the first entry without any check and always chains to the confirmation prompt.
	 */
	public KeyboardInputListener keyListenerInputCheck2 = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			
			if(OriginalCS.length()!=0){
				SAFT_CODE1 = checkPasswordFormat(OriginalCS);
				showInputKeyboard(INPUT_PASSWORD_NEW_AGAIN,onKeyboardReturn);
			}
		}
	};
	
	/**
	 * Saves only when both entries match: 1234 then 1234 stores "1234", while 1234 then 1243 shows
	 * the wrong-password dialog and stores nothing.
	 */
	public  KeyboardInputListener keyListenerInputCheck3 = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			
			if(OriginalCS.length()!=0){
				SAFT_CODE2 = checkPasswordFormat(OriginalCS);
					
				if(checkPassword(SAFT_CODE2, SAFT_CODE1)){
					
					SAFE_CODE = SAFT_CODE2;
					GotchaDataManager.setOwnerSafeCode(SAFE_CODE);
					
					final UIMessage msgDialog = new UIMessage(activity, 4);
					msgDialog.setMessageTitle(activity.getString(R.string.gotcha_safenet_setting_title));
					msgDialog.setMessageBody(activity.getString(R.string.gotcha_safenet_pw_set_complete));
					msgDialog.show();
					msgDialog.setNegativeButtonListener(new OnClickListener(){
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							msgDialog.dismiss();
							SceneManager.setUIView(R.layout.gotcha_safenet_setting);
						}
					});
					
				}else{
					showMessageDialog();
				}
				// Runs on both outcomes so the button label shows whether a code now exists.
				checkPasswordState();
			}
		}
	};

	/**
	 * Unlocking compares the entry with SAFE_CODE and sets the flag that lets later clicks skip
	 * the prompt.
	 */
	public KeyboardInputListener keyListenerEnterSafenetList = new KeyboardInputListener() {

		public void OnInputDone(CharSequence OriginalCS) {
			
			if(OriginalCS.length()!=0){
				SAFT_CODE1 = checkPasswordFormat(OriginalCS);
				
				if(checkPassword(SAFT_CODE1, SAFE_CODE)){
					GotchaDataManager.setHasEditSafenet();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SceneManager.setUIView(R.layout.gotcha_safenet_allow_list);
				}else{
					showMessageDialog();
				}
				
			}
		}
	};

	/**
	 * Return handler for chained prompts: closes the keyboard, clears the controller reference and
	 * reopens this page.
	 */
	private OnClickListener onKeyboardReturn = new OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			control.closeKeyboard();
			control = null;
			SceneManager.setUIView(R.layout.gotcha_safenet_setting);
		}
	};

	/**
	 * Shared wrong-code dialog; its button reopens this page, whose onEnter syncs the label and
	 * selector again.
	 */
	private void showMessageDialog(){
		
		final UIMessage msgDialog = new UIMessage(activity, 4);
		msgDialog.setMessageTitle(activity.getString(R.string.safenet_pwd_wrong));
		msgDialog.setMessageBody(activity.getString(R.string.safenet_make_sure_correct));
		msgDialog.setNegativeButtonListener(new OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.gotcha_safenet_setting);
				msgDialog.dismiss();
			}
		});
		
		msgDialog.show();
	}
	
	/**
	 * Overwrites SAFE_CODE with the stored value as a side effect, so several callers use it just
	 * to refresh the cache.
	 */
	private boolean hasSafeCode(){
		SAFE_CODE = GotchaDataManager.getOwnerSafeCode();
						
		if(SAFE_CODE != null){
			return true;
		}else{
			return false;
		}
	
	}
	
	/**
	 * Plain String equality; the first argument must be non-null.
	 */
	private boolean checkPassword(String PassWord1, String PassWord2){
		return PassWord1.equals( PassWord2 );
	}

	private String checkPasswordFormat( CharSequence OriginalCS )
	{			
		String mSafe = OriginalCS.toString();
		if(mSafe.length()>6){
			mSafe = mSafe.substring(0, 5);
		}
		
		return mSafe;
	}
	
	/**
	 * Labels the change button by whether a code exists; with no code it also forces the selector
	 * to off but leaves the stored status untouched.
	 */
	private void checkPasswordState(){
		if( hasSafeCode() ){
			btnChange.setLabelString(activity.getString(R.string.safecode_change_password));
		}else{
			tsSafeSetting.setTextContent(SAFENET_OFF);
			btnChange.setLabelString(activity.getString(R.string.safenet_password_not_set));
		}
	}
	
	/**
	 * Mirrors the stored on/off status onto the selector, true mapping to SAFENET_ON.
	 */
	private void checkTextSelectorState(){
		tsSafeSetting.setTextContent( GotchaDataManager.getOwnerSafeNetStatus() ? SAFENET_ON : SAFENET_OFF );
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean processed = false;
		
		// The back key reuses the back button's handler only when that button is visible and
		// enabled, yet reports the key as handled either way, so default back handling never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
			processed = true;
		}else{
			processed = super.onKeyPressed(keyCode, event);
		}
		
		return processed;
	}
	
	@Override
	protected void loadSubViews() {}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Runs before the selector sync, so the stored status decides the final selector position
		// even when this call forced it off.
		checkPasswordState();
		checkTextSelectorState();
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Resets the allow-list entry flag so the code is asked for again after leaving this page.
		GotchaDataManager.setInitEditeSafenet();
	}

	@Override
	protected void unloadSubViews() {}
}
