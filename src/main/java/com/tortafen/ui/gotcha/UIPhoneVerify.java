/*
 * Runs the phone-verification screen: the user types a ten-digit number on the shared keyboard
 * screen, asks a web service for a verification code, and sees one of four panels depending on the
 * answer. init binds buttons and panels, onEnter shows the remembered panel and number label
 * again, and onExit moves the number into a backup. Next hands a request runnable and a follow-up
 * runnable to the internet-connecting screen, and they pass the outcome through mbWsResult. Back
 * and center keys act as clicks on whichever action button is visible.
 */
package com.tortafen.ui.gotcha;

import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIPhoneVerify extends UIControl {

	// Button
	private CompositeButton mBtnHome;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnNext;
	private CompositeButton mBtnInsert;
	private CompositeButton mBtnSupportClose;
	private CompositeButton mBtnNoSupportClose;
	private CompositeButton mBtnFailedClose;

	// Layouts
	private ViewGroup mGroupPhoneVerify;
	private ViewGroup mGroupPhoneSupport;
	private ViewGroup mGroupPhoneNoSupport;
	private ViewGroup mGroupGetCodeFailed;

	// Variables
	private int activeGroupId  = -1;
	/**
	 * Number confirmed on the keyboard screen; null until input is done and again after onExit or
	 * clearCache.
	 */
	private String mVerificationNumber;
	/**
	 * Copy of the number taken in onExit, restored only by init.
	 */
	private String mBackupNumber;
	/**
	 * True once a non-empty number has been typed, so the keyboard opens prefilled with it instead
	 * of empty.
	 */
	private boolean mIsNumberInput;
	/**
	 * Set by the request runnable and read by the follow-up runnable; holds one of the WS_ codes
	 * below.
	 */
	private int mbWsResult;
	
	/**
	 * Outcome codes for mbWsResult, each mapped to a panel or message in the follow-up runnable of
	 * onBtnNext.
	 */
	private final int WS_OKAY = 1;
	private final int WS_NOT_CHT = 2;
	private final int WS_FAILED = 3;
	private final int WS_CHECK_HEADER_FAILED = 4;
	
	@Override
	protected void loadSubViews() {		
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void init() {
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnNext = (CompositeButton) view.findViewById(R.id.btn_next);
		mBtnInsert = (CompositeButton) view.findViewById(R.id.phone_btn_insert);
		mBtnSupportClose = (CompositeButton) view.findViewById(R.id.support_btn_close);
		mBtnNoSupportClose = (CompositeButton) view.findViewById(R.id.nosupport_btn_close);
		mBtnFailedClose = (CompositeButton) view.findViewById(R.id.failed_btn_close);
		
		mGroupPhoneVerify = (ViewGroup) view.findViewById(R.id.content_phone_verify);
		mGroupPhoneSupport = (ViewGroup) view.findViewById(R.id.content_phone_support);
		mGroupPhoneNoSupport = (ViewGroup) view.findViewById(R.id.content_phone_nosupport);
		mGroupGetCodeFailed = (ViewGroup) view.findViewById(R.id.content_network_failed);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnCancel.setOnClickListener(onBtnCancel);
		mBtnNext.setOnClickListener(onBtnNext);
		mBtnInsert.setOnClickListener(onBtnInsert);
		mBtnSupportClose.setOnClickListener(onBtnClose);
		mBtnNoSupportClose.setOnClickListener(onBtnClose);
		mBtnFailedClose.setOnClickListener(onBtnClose);

		mIsNumberInput = false;
		// The backup is brought back only when init runs while this layout is current;
		// mIsNumberInput stays false, so the keyboard still opens empty.
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.gotcha_phone_verify) {
			mVerificationNumber = mBackupNumber;
		}
		
	}

	@Override
	protected void onEnter() {

		super.onEnter();

		// Restores the last panel and labels the insert button with the number, or with the
		// default insert text when no number is held.
		if (activeGroupId != -1) {
			setActiveGroupId(activeGroupId);
			if (mBtnInsert != null) {
				if (mVerificationNumber != null) {
					mBtnInsert.setLabelString(mVerificationNumber);
				} else {
					mBtnInsert.setLabelString(activity.getString(R.string.str_btn_Insert));
				}				
			}
		}

	}

	@Override
	protected void onExit() {
		super.onExit();

		// The number survives in mBackupNumber while the live field is cleared, so onEnter shows
		// the default label unless input happens again.
		mBackupNumber = mVerificationNumber;
		mVerificationNumber = null;
		mIsNumberInput = false;

	}

	public int getActiveGroupId() {
		return activeGroupId;
	}

	/**
	 * Shows exactly one panel with its own buttons: Cancel and Next only on the verify panel, one
	 * matching Close button on each result panel. An unknown id is still stored but changes no
	 * visibility.
	 */
	public void setActiveGroupId(int viewGroupId) {

		activeGroupId = viewGroupId;
		switch (activeGroupId) {

			case R.id.content_phone_verify:
				mBtnCancel.setVisibility(View.VISIBLE);
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnSupportClose.setVisibility(View.INVISIBLE);
				mBtnNoSupportClose.setVisibility(View.INVISIBLE);
				mBtnFailedClose.setVisibility(View.INVISIBLE);
				mGroupPhoneVerify.setVisibility(View.VISIBLE);
				mGroupPhoneSupport.setVisibility(View.INVISIBLE);
				mGroupPhoneNoSupport.setVisibility(View.INVISIBLE);
				mGroupGetCodeFailed.setVisibility(View.INVISIBLE);
				break;

			case R.id.content_phone_support:
				mBtnCancel.setVisibility(View.INVISIBLE);
				mBtnNext.setVisibility(View.INVISIBLE);
				mBtnSupportClose.setVisibility(View.VISIBLE);
				mBtnNoSupportClose.setVisibility(View.INVISIBLE);
				mBtnFailedClose.setVisibility(View.INVISIBLE);
				mGroupPhoneVerify.setVisibility(View.INVISIBLE);
				mGroupPhoneSupport.setVisibility(View.VISIBLE);
				mGroupPhoneNoSupport.setVisibility(View.INVISIBLE);
				mGroupGetCodeFailed.setVisibility(View.INVISIBLE);
				break;

			case R.id.content_phone_nosupport:
				mBtnCancel.setVisibility(View.INVISIBLE);
				mBtnNext.setVisibility(View.INVISIBLE);
				mBtnSupportClose.setVisibility(View.INVISIBLE);
				mBtnNoSupportClose.setVisibility(View.VISIBLE);
				mBtnFailedClose.setVisibility(View.INVISIBLE);
				mGroupPhoneVerify.setVisibility(View.INVISIBLE);
				mGroupPhoneSupport.setVisibility(View.INVISIBLE);
				mGroupPhoneNoSupport.setVisibility(View.VISIBLE);
				mGroupGetCodeFailed.setVisibility(View.INVISIBLE);
				break;

			case R.id.content_network_failed:
				mBtnCancel.setVisibility(View.INVISIBLE);
				mBtnNext.setVisibility(View.INVISIBLE);
				mBtnSupportClose.setVisibility(View.INVISIBLE);
				mBtnNoSupportClose.setVisibility(View.INVISIBLE);
				mBtnFailedClose.setVisibility(View.VISIBLE);
				mGroupPhoneVerify.setVisibility(View.INVISIBLE);
				mGroupPhoneSupport.setVisibility(View.INVISIBLE);
				mGroupPhoneNoSupport.setVisibility(View.INVISIBLE);
				mGroupGetCodeFailed.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	@Override
	public void clearCache() {
		// Returns to the input panel and drops the number; the label itself is reset on the next
		// onEnter because the number is then null.
		setActiveGroupId(R.id.content_phone_verify);
		mVerificationNumber = null;
		mIsNumberInput = false;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);

		}
	};

	private View.OnClickListener onBtnCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.gotcha_location_main);

		}
	};

	private View.OnClickListener onBtnClose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.gotcha_location_main);

		}
	};

	private View.OnClickListener onBtnNext = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			// The length check is on the button label, so a typed number of ten characters passes
			// and anything shorter shows the length toast instead.
			if (mBtnInsert.getLabelString().length() == 10) {
				// use new thread to do webservice
				final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
				
				Runnable exec = new Runnable() {
					@Override
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						// 21: generate phone verification code
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GEN_PHONECODE_MOBILE);
						// The number is read from the label when the runnable runs, not when Next
						// was clicked.
						cmd.setRegisterNumber(mBtnInsert.getLabelString().toString());
						client.setCommand(cmd);
						// A result of 1 means the service answered; its registration result then
						// picks the outcome: 1 gives WS_OKAY, 12 gives WS_NOT_CHT, any other value
						// gives WS_FAILED.
						byte bRes = client.syncStart();
						if (bRes == 1) {								
							byte bGenPhoneCodeRes = cmd.getRegResult();
							if (bGenPhoneCodeRes == 1)
								mbWsResult = WS_OKAY;
							else if (bGenPhoneCodeRes == 12)
								mbWsResult = WS_NOT_CHT;
							else
								mbWsResult = WS_FAILED;
						} else { // network failed
							// When the call did not succeed, a header check result other than 1 is
							// reported separately so the connecting screen can show its own
							// failure message.
							if (GeoBotWSClient.getHeaderCheckResult() != 1){
								mbWsResult = WS_CHECK_HEADER_FAILED;								
							} else {
								mbWsResult = WS_FAILED;
							}
						}
					}
				};
				Runnable postExec = new Runnable() {
					@Override
					public void run() {
						// Switches back to this layout before choosing the panel; for a header
						// failure no panel is changed and only the connecting screen's message is
						// shown.
						SceneManager.setUIView(R.layout.gotcha_phone_verify);	
						switch (mbWsResult) {
						case WS_OKAY:
							setActiveGroupId(R.id.content_phone_support);
							// The registration stage advances to 1 only on a successful code
							// request.
							GotchaDataManager.setRegistrationStage(1);
							
							break;

						case WS_NOT_CHT:
							setActiveGroupId(R.id.content_phone_nosupport);
							break;

						case WS_FAILED:
							setActiveGroupId(R.id.content_network_failed);
							break;
						
						case WS_CHECK_HEADER_FAILED:
							webConn.showConnFailedMsg();
							break;
							
						default:
							break;
						}	
					}
				};
				
				// Both runnables must be set before start, since the connecting screen runs exec
				// and then postExec.
				webConn.setRunnables(exec, postExec);
				webConn.start();

			} else {
				Toast.makeText(activity, R.string.str_tel_lenth, Toast.LENGTH_SHORT).show();
			}

		}
	};

	private View.OnClickListener onBtnInsert = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			NaviKingService.beepValneVelHome();
			
			UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
			// Prefills the keyboard with the current label only after a number was actually typed;
			// otherwise the default label text would be offered as input.
			if (mIsNumberInput) {
				control.setText(mBtnInsert.getLabelString());
			} else {
				control.setText("");
			}			
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_CLASS_PHONE);
			control.setInputCondition(10, 0);
			// Phone input allows '.' and '-', so those keys are disabled to keep the entry digits
			// only.
			control.setNumericDisableKeys(".-");
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {

				@Override
				public void OnInputDone(CharSequence input) {
					// Empty input keeps the previous number and label unchanged.
					if (input.length() != 0) {
						mBtnInsert.setLabelString(input);
						mVerificationNumber = input.toString();
						mIsNumberInput = true;
					}

				}
			});

			SceneManager.setUIView(R.layout.keyboard_input);

		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode );

		// back and center keys are always consumed here
		boolean isEventGet = true;
		
		// Back fires the first shown and enabled button among Cancel and the three Close buttons;
		// setActiveGroupId leaves at most one of them visible. Each leads to the location main
		// screen.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(mBtnCancel.isShown() && !mBtnCancel.isDisabled()) {
				View.OnClickListener ClickListener = mBtnCancel.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(mBtnCancel);
				}
			}else if(mBtnSupportClose.isShown() && !mBtnSupportClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnSupportClose.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(mBtnSupportClose);
				}
			}else if(mBtnNoSupportClose.isShown() && !mBtnNoSupportClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnNoSupportClose.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(mBtnNoSupportClose);
				}
			}else if(mBtnFailedClose.isShown() && !mBtnFailedClose.isDisabled()) {
				View.OnClickListener ClickListener = mBtnFailedClose.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(mBtnFailedClose);
				}
			}
		}
		else if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
			// Center acts as Next only while the input panel is showing.
			if(mBtnNext.isShown() && !mBtnNext.isDisabled()) {
				View.OnClickListener ClickListener = mBtnNext.getOnClickListener();
				if(ClickListener != null) {
					ClickListener.onClick(mBtnNext);
				}
			}
		}else{
			// Other keys go to the base class; back and center are reported as handled even when
			// no button fired.
			isEventGet = super.onKeyPressed(keyCode, event);
		}
		
		return isEventGet;
	}
}
