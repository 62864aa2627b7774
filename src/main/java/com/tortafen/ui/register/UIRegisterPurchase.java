/*
 * Screen for registering a purchased item. It shows the device hardware ID, collects an
 * authorization code and a verification code through the shared keyboard-input screen, and checks
 * them when the register button is pressed. init looks up the views, wires the listeners and reads
 * the hardware ID once. onEnter refreshes the title and button labels from fields that persist
 * while the user visits the keyboard screen. setPurchaseData must be called before the screen is
 * entered, because onEnter reads the name from that data. A successful check opens a hint dialog
 * whose button moves to the purchase list; a failed check or empty fields show an error dialog.
 */
package com.tortafen.ui.register;

import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.widget.CompositeButton;

public class UIRegisterPurchase extends UIControl {

	private final static int GROUP_REGISTRATION_REMIND = 1;
	private final static int GROUP_REGISTRATION_INPUT = 2;

	// Button
	private CompositeButton btnReg, btnCancel;
	private CompositeButton btnAuthNumber,btnVerifyNumber;

	// TextView
	private TextView tvTitle, tvIMEINumber;

	// Variable
	private static String strRegMsg = "";
	private String strIMEI = "";
	private String strAuthNumber = "";
	private String strVerifyNumber = "";
	
	private PurchaseData mPurchaseData = null;
	
	@Override
	protected void init() {
		findViews();
		setListenser();
		
		// A null hardware ID becomes an empty string, so onEnter can display it and the register
		// check can use it without a null test.
		strIMEI = AuthManager.GetHardwareId(activity.getApplicationContext());
		if (strIMEI == null)
			strIMEI = "";
	}

	private void findViews() {
		btnReg = (CompositeButton) view
				.findViewById(R.id.register_remind_btn_register);

		// On devices where both DeviceHelper checks pass, the register button shows the provision
		// label instead of its layout default.
		if (DeviceHelper.IsTrywinVersion(activity)
				&& DeviceHelper.IsTrywin3DX_Device(activity))
			btnReg.setLabelString(activity
					.getString(R.string.register_provision));

		btnCancel = (CompositeButton) view
				.findViewById(R.id.register_remind_btn_cancel);

		tvTitle = (TextView) view.findViewById(R.id.mTitle);
		tvIMEINumber = (TextView) view.findViewById(R.id.step_label_number);

		btnAuthNumber = (CompositeButton) view
				.findViewById(R.id.register_btn_authorize);
		btnVerifyNumber = (CompositeButton) view
				.findViewById(R.id.register_btn_verify);
	}

	private void setListenser() {
		btnReg.setOnClickListener(listenerBtnReg);
		btnCancel.setOnClickListener(listenerBtnCancel);

		btnAuthNumber.setOnClickListener(listenerAuthInput);
		btnVerifyNumber.setOnClickListener(listenerVerifyInput);
	}

	/**
	 * The check runs only when the ID text and both code button labels are non-empty. The values
	 * actually checked come from strIMEI and strVerifyNumber, not from the labels. Success needs
	 * both the parity check and AuthManager.doAuthentication on the hardware ID, the auth code
	 * derived from the verification code, and the verification code itself.
	 */
	private OnClickListener listenerBtnReg = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();

			if (!tvIMEINumber.getText().equals("")
					&& !btnAuthNumber.getLabel().getText().equals("")
					&& !btnVerifyNumber.getLabel().getText().equals("")) {
				
				final boolean parityCheck = AuthManager.checkParityCorrect(strVerifyNumber);
				String auth = AuthManager.getAuthCode(strVerifyNumber);
				boolean isSuccess = AuthManager.doAuthentication(strIMEI,auth,strVerifyNumber);

				UIMessage dialog;
				
				if (parityCheck && isSuccess) {
					
					PurchaseManager.getProductID(mPurchaseData);
					
					// Only this success dialog gets a negative-button listener; the failure dialog
					// built below gets none.
					dialog = new UIMessage(activity, 4);
					dialog.setMessageBody(activity.getString(R.string.purchase_hint_dialog_title));
					dialog.setMessageBodyText(activity.getString(R.string.purchase_hint_dialog_desc));
					dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
					// A final copy is needed so the anonymous listener can dismiss this dialog.
					final UIMessage hintDialog = dialog;
					dialog.setNegativeButtonListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							
							// Switches to the purchase list before dismissing the hint.
							SceneManager.setUIView(R.layout.setting_purchase_list);
							hintDialog.dismiss();
						}	
					});
					
				} else {
					
					dialog = new UIMessage(activity, 3);
					dialog.setMessageBody(activity.getString(R.string.register_fail));
					dialog.setMessageBodyText(activity.getString(R.string.register_fail_des));
					dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
				}

				// Shared by both outcomes: the app name becomes the title and the home button is
				// hidden.
				dialog.setMessageTitle(activity.getString(R.string.app_name));
				dialog.getHomeBtn().setVisibility(View.GONE);
				dialog.show();

			} else {

				// 錯誤訊息
				final UIMessage dialog = new UIMessage(activity, 4);
				dialog.setMessageBody("資料錯誤");
				dialog.setMessageBodyText("欄位請勿空白");
				dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL);
				dialog.setNegativeButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						dialog.dismiss();
					}
				});
				dialog.show();

			}
		}
	};

	private OnClickListener listenerBtnCancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();

			returnToPrevious();
		}
	};

	private OnClickListener listenerAuthInput = new OnClickListener() 
	{	
		@Override	
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome();
			
			// The keyboard screen's controller is configured before switching to it. Its listener
			// writes the result back into strAuthNumber and the button label, and onEnter restores
			// that label when this screen is shown again.
			UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			ctrl.disableHomeKey(true);
			ctrl.setTitleString(activity.getString(R.string.register_step_authorize_hint));
			ctrl.setText(strAuthNumber);
			ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
			// The authorization code uses input condition 8, 0 and the verification code uses 6,
			// 0; the other keyboard settings are the same for both codes.
			ctrl.setInputCondition(8, 0);
			ctrl.setSupportedInputs(4);
			ctrl.setSaveKeyboardInputMode(false);
			ctrl.setActiveInputType(4);
			ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() 
			{
				@Override
				public void OnInputDone(CharSequence input) 
				{
					strAuthNumber = input.toString();
					btnAuthNumber.setLabelString(input);
				}
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};

	private OnClickListener listenerVerifyInput = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{			
			NaviKingService.beepValneVelHome();
			
			UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			ctrl.disableHomeKey(true);
			ctrl.setTitleString(activity.getString(R.string.register_step_verify_hint));
			ctrl.setText(strVerifyNumber);
			ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
			ctrl.setInputCondition(6, 0);
			ctrl.setSupportedInputs(4);
			ctrl.setSaveKeyboardInputMode(false);
			ctrl.setActiveInputType(4);
			ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() 
			{
				@Override
				public void OnInputDone(CharSequence input) 
				{
					// This stored value, not the label, is what feeds the parity and
					// authentication checks in the register listener.
					strVerifyNumber = input.toString();
					btnVerifyNumber.setLabelString(input);
				}
			});
			
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter()
	{			
		// Throws if setPurchaseData was never called, since mPurchaseData starts as null.
		setTitle(mPurchaseData.name);

		if (tvIMEINumber != null)
			tvIMEINumber.setText(strIMEI);
		
		// An empty code shows the insert prompt instead of a blank label.
		if (strAuthNumber.length() == 0)
			btnAuthNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
		else
			btnAuthNumber.setLabelString(strAuthNumber);

		if (strVerifyNumber.length() == 0)
			btnVerifyNumber.setLabelString(activity.getString(R.string.str_btn_Insert));
		else
			btnVerifyNumber.setLabelString(strVerifyNumber);
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// BACK and DPAD_CENTER count as handled even when their button is hidden or disabled;
		// other keys go to UIControl.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reuses the button's own listener, so the key and a tap behave the same.
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {
				View.OnClickListener ClickListener = btnCancel
						.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnCancel);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (btnReg.isShown() && !btnReg.isDisabled()) {
				View.OnClickListener ClickListener = btnReg.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnReg);
			}
		} else
			handled = super.onKeyPressed(keyCode, event);

		return handled;

	}
	
	public void setPurchaseData(PurchaseData data){
		mPurchaseData = data;
	}
	
	private void setTitle(String strTitle) {
		if (strTitle != null && tvTitle != null)
			tvTitle.setText(strTitle);
	}

}
