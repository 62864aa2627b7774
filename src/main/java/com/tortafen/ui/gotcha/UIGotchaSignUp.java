/*
 * Runs a multi-step phone sign-up screen by swapping four content groups inside one layout: a
 * password entry and confirm step, a four-digit code step, a done panel and a mismatch panel. Each
 * field button opens the shared keyboard controller and writes the result back into its own label,
 * which later steps read as the entered value. setActiveGroupId decides which group and which
 * footer buttons are visible. The last step reads a phone number, code and date from shared
 * preferences, checks the date window, then runs two web-service registrations in a
 * BackgroundTask. The back and center keys replay the listener of whichever footer button is
 * showing.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the view and activity fields inherited from UIControl; init binds widgets and listeners,
 * while onEnter and onExit restore and reset the visible step.
 */
public class UIGotchaSignUp extends UIControl
{
	/**
	 * Id of the content group currently shown, or -1 until setActiveGroupId first runs, so the
	 * first onEnter restores nothing and the layout's own visibility applies.
	 */
	private int activeGroupId = -1;
	
	private CompositeButton mBtnHome;
	
	// Sign Up
	private CompositeButton mBtnInsert;
	private CompositeButton mBtnCheck;
	private CompositeButton mBtnCancelSignUp;
	private CompositeButton mBtnNextSignUp;
	
	// Insert ID
	private CompositeButton mBtnInsertID;
	private CompositeButton mBtnCancelInsertID;
	private CompositeButton mBtnNextInsertID;
	
	// Sign Up Done
	private CompositeButton mBtnCloseDone;
	
	// Sign Up Different
	private CompositeButton mBtnCloseDifferent;
	
	// Groups
	private ViewGroup mGroupSignUp;
	private ViewGroup mGroupInsertID;
	private ViewGroup mGroupDone;
	private ViewGroup mGroupDifferent;
	
	/**
	 * Each flag is set once its keyboard returns non-empty text, so reopening that field pre-fills
	 * the earlier value instead of an empty string; onBtnNextInsertID clears all three.
	 */
	private boolean mIsPWInput1, mIsPWInput2, mIsIDInput;
	/**
	 * Last entered code, kept so onEnter can put it back on the insert-ID button; onExit clears
	 * it, after which onEnter shows the default label text.
	 */
	private String mVerificationNumber;
	/**
	 * Result of the latest syncStart call, written by the exec runnable and read by postExec; only
	 * 1 is treated as a completed call.
	 */
	private byte mWsResult;

	@Override
	protected void init()
	{
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		
		mBtnInsert = (CompositeButton) view.findViewById(R.id.signup_btn_insert);
		mBtnCheck = (CompositeButton) view.findViewById(R.id.signup_btn_check);
		mBtnCancelSignUp = (CompositeButton) view.findViewById(R.id.btn_cancel_sign_up);
		mBtnNextSignUp = (CompositeButton) view.findViewById(R.id.btn_next_sign_up);
		
		mBtnInsertID = (CompositeButton) view.findViewById(R.id.signup_btn_insertID);
		mBtnCancelInsertID = (CompositeButton) view.findViewById(R.id.btn_cancel_insertID);
		mBtnNextInsertID = (CompositeButton) view.findViewById(R.id.btn_next_insertID);
		
		mBtnCloseDone = (CompositeButton) view.findViewById(R.id.btn_close_done);
		mBtnCloseDifferent = (CompositeButton) view.findViewById(R.id.btn_close_different);
		
		mGroupSignUp = (ViewGroup) view.findViewById(R.id.content_sign_up);
		mGroupInsertID = (ViewGroup) view.findViewById(R.id.content_sign_up_insertID);
		mGroupDone = (ViewGroup) view.findViewById(R.id.content_sign_up_done);
		mGroupDifferent = (ViewGroup) view.findViewById(R.id.content_sign_up_different);
		
		
		mBtnHome.setOnClickListener(onBtnHome);
		
		mBtnInsert.setOnClickListener(onBtnInsert);
		mBtnCheck.setOnClickListener(onBtnCheck);
		mBtnCancelSignUp.setOnClickListener(onBtnCancel);
		mBtnNextSignUp.setOnClickListener(onBtnNextSignUp);
		
		mBtnInsertID.setOnClickListener(onBtnInsertID);
		// Both cancel buttons share onBtnCancel, so leaving works the same from the password step
		// and the code step.
		mBtnCancelInsertID.setOnClickListener(onBtnCancel);
		mBtnNextInsertID.setOnClickListener(onBtnNextInsertID);
		
		mBtnCloseDone.setOnClickListener(onBtnClose);
		mBtnCloseDifferent.setOnClickListener(onBtnCloseDifferent);
		
		// Starting false makes the first keyboard opened for each field empty.
		mIsPWInput1 = false;
		mIsPWInput2 = false;
		mIsIDInput = false;
	}

	@Override
	protected void loadSubViews()
	{
		
	}
	
	@Override
	protected void onEnter()
	{
		super.onEnter(); 
		
		// Re-applies the stored group so visibility matches activeGroupId on every later entry,
		// then puts the kept code or the default text on the code button.
		if(activeGroupId != -1)
		{
			setActiveGroupId(activeGroupId);
			if(mBtnInsertID != null)
			{
				if(mVerificationNumber != null)
				{
					mBtnInsertID.setLabelString(mVerificationNumber);
				}
				else
				{
					mBtnInsertID.setLabelString(activity.getResources().getString(R.string.str_btn_InsertID));
				}
			}
		}
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
	
		// Because onEnter restores activeGroupId, resetting it here makes the next entry start at
		// the password step.
		setActiveGroupId(R.id.content_sign_up);
		
		mVerificationNumber = null;
	}

	@Override
	protected void unloadSubViews()
	{
		
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnCancel = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			// Goes back to the previous view when getPrevious reports anything other than -1,
			// otherwise to home.
			if(getPrevious() != -1)
			{
				returnToPrevious();
			}
			else
			{
				SceneManager.setUIView(R.layout.home);
			}
			
		}
	};
	
	private View.OnClickListener onBtnClose = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			SceneManager.setUIView(R.layout.gotcha_location_main);
		}
	};
	
    private View.OnClickListener onBtnCloseDifferent = new View.OnClickListener()
    {
    	@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			// Returns to the password step; the two password labels keep their text, so the user
			// can reopen and correct them.
			setActiveGroupId(R.id.content_sign_up);
		}
    };
	
    private View.OnClickListener onBtnNextSignUp = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View v)
    	{
    		NaviKingService.beepValneVelHome();
    		
    		// Both labels need at least six characters before they are compared: "12345" twice
    		// only shows the str_password toast, while "123456" against "123457" opens the
    		// mismatch group.
    		if(mBtnInsert.getLabelString().length() >= 6 && mBtnCheck.getLabelString().length() >= 6)
			{
				// toString on both sides makes equals compare text rather than two CharSequence
				// objects.
				if(mBtnInsert.getLabelString().toString().equals(mBtnCheck.getLabelString().toString()))
				{
					setActiveGroupId(R.id.content_sign_up_insertID);
				}
				else
				{
					setActiveGroupId(R.id.content_sign_up_different);
				}
			}
			else
			{
				Toast.makeText(activity, R.string.str_password, Toast.LENGTH_SHORT).show();
			}
    	}
    };
    
    private View.OnClickListener onBtnInsert = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			final UIKeyboardInput control;
			control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			
			if(mIsPWInput1){
				// Pre-fills the keyboard with whatever setLabelPassword returns for the current
				// label.
				control.setText(mBtnInsert.setLabelPassword(mBtnInsert.getLabelString()));
			}
			else{
				control.setText("");
			}
			
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			control.setInputCondition(6, 0);
			control.setSupportedInputs(4);
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(4);
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener(){

				@Override
				public void OnInputDone(CharSequence str) {
					// An empty result leaves the label and flag unchanged, so closing the keyboard
					// without text keeps the earlier password.
					if(str.length()!=0){
						mBtnInsert.setLabelString(str);
				        mBtnInsert.setLabelPassword(str);
				        
				        mIsPWInput1 = true;
					}			
				}
				
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}
    };
    
    private View.OnClickListener onBtnCheck = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			final UIKeyboardInput control;
			control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			
			if(mIsPWInput2){
				control.setText(mBtnCheck.setLabelPassword(mBtnCheck.getLabelString()));
			}
			else{
				control.setText("");
			}
			
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			control.setInputCondition(6, 0);
			control.setSupportedInputs(4);
			control.setSaveKeyboardInputMode(false);
			control.setActiveInputType(4);
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener(){

				@Override
				public void OnInputDone(CharSequence str) {
					if(str.length()!=0){
						mBtnCheck.setLabelString(str);
						mBtnCheck.setLabelPassword(str);
						mIsPWInput2 = true;
					}				
				}
				
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}		
    };
    
    private View.OnClickListener onBtnInsertID = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			final UIKeyboardInput control;
			control = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
			
			if(mIsIDInput){
				control.setText(mBtnInsertID.getLabelString());
			}
			else{
				control.setText("");
			}
			
			control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
			// Uses the phone input class instead of the password settings of the two password
			// fields.
			control.setInputType(InputType.TYPE_CLASS_PHONE);
			control.setInputCondition(4, 0);
			control.setNumericDisableKeys(".-");
			control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener(){

				@Override
				public void OnInputDone(CharSequence str) {
					if(str.length()!=0){
						mBtnInsertID.setLabelString(str);
						
						mVerificationNumber = str.toString();
						
						// Re-selects the code step, since onExit resets activeGroupId to the
						// sign-up group and onEnter restores whatever is stored here.
						setActiveGroupId(R.id.content_sign_up_insertID);
						mIsIDInput = true;
					}
				}
				
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}	
    };
    
    private View.OnClickListener onBtnNextInsertID = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			// The regex find and the length check below together require exactly four digits:
			// "0427" passes, "04a7" fails find and shows str_number, and "042" shows str_IDnumber.
			CharSequence strTest = mBtnInsertID.getLabelString(); 
			String regex = "\\d{4}"; 
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(strTest);
			SharedPreferences smsPrefs = activity.getSharedPreferences("smsReceivedMessages", Context.MODE_PRIVATE);
			
			// With no stored date, the default "0000" reaches isVerifyCodeExpire and counts as
			// expired.
			String codeValidDate = smsPrefs.getString("gc09CodeValidDate", "0000");
			if(isVerifyCodeExpire(codeValidDate) == true)
			{
				// Expired code: the stage goes to 0 and home then the location main view are
				// shown, with a long toast; in this branch the input flags are not cleared.
				GotchaDataManager.setRegistrationStage(0);
				SceneManager.setUIView(R.layout.home);
				SceneManager.setUIView(R.layout.gotcha_location_main);
				Toast.makeText(activity, "驗證簡訊已失效！請重新索取驗證碼！",Toast.LENGTH_LONG).show();
			}
			else
			{
				// The stored number gets a leading "0", so "12345" becomes "012345" and a missing
				// number sends just "0".
				final String regNumber = "0" + smsPrefs.getString("gc09TelNumber", "");
				// The code sent with the number is the one stored in preferences, not the typed
				// digits; the typed four digits go out as ID4digits in the second command.
				final String verifyCode = smsPrefs.getString("gc09VerificationCode", "000000");
						
				if(mBtnInsertID.getLabelString().length() == 4)
				{
					if(matcher.find())
					{
						// exec and postExec are handed to BackgroundTask together; postExec
						// decides what to show from the mWsResult that exec leaves behind.
						final BackgroundTask bgTask = new BackgroundTask(activity);
						
						final Runnable exec = new Runnable()
						{
							@Override
							public void run()
							{
								// One client runs both commands; the user registration is sent
								// only when the first call returns 1 and its getRegResult is 1.
								GeoBotWSClient client = new GeoBotWSClient();
								WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.PHONE_NUM_REGISTER);
								
								cmd.setRegisterNumber(regNumber);
								cmd.setValidateCode(verifyCode);
								client.setCommand(cmd);
								
								mWsResult = client.syncStart();
								
								if(mWsResult == 1)
								{
									byte bNumRegRes = cmd.getRegResult();
									
									if(bNumRegRes == 1)
									{
										WebServiceCommand cmd2 = new WebServiceCommand(WebServiceCommand.PHONE_USER_REGISTER);
										cmd2.setRegisterNumber(regNumber);
										cmd2.setRegPassword(mBtnCheck.getLabelString().toString());
										cmd2.setID4digits(mBtnInsertID.getLabelString().toString());
										client.setCommand(cmd2);
										
										mWsResult = client.syncStart();
										
										if(mWsResult == 1)
										{
											byte bUserRegRes = cmd2.getRegResult();
											
											// A user-registration result of 1 or -1 finishes at
											// stage 3 with the done group; any other result
											// changes nothing on screen.
											if(bUserRegRes == 1 || bUserRegRes == -1)
											{
												GotchaDataManager.setRegistrationStage(3);
												// UI changes inside exec are posted through
												// runOnUiThread rather than made directly.
												activity.runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														setActiveGroupId(R.id.content_sign_up_done);
													}
												});
											}
										}
									}
									else if(bNumRegRes == -1)
									{
										GotchaDataManager.setRegistrationStage(3);
										activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												setActiveGroupId(R.id.content_sign_up_done);
											}
										});
									}
									else
									{
										// Any other number-registration result resets the stage to
										// 0 and leaves for the location main view with the same
										// toast as the expired case.
										GotchaDataManager.setRegistrationStage(0);
										activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												SceneManager.setUIView(R.layout.home);
												SceneManager.setUIView(R.layout.gotcha_location_main);
												Toast.makeText(activity, "驗證簡訊已失效！請重新索取驗證碼！",Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}
						};
						
						final Runnable postExec = new Runnable()
						{
							@Override
							public void run()
							{
								// If either call did not return 1, the connecting screen is
								// opened; on success this runnable does nothing and exec has
								// already chosen the view.
								if(mWsResult != 1)
								{
									SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
								}
							}
						};
						
						bgTask.execute(exec, postExec);
					}
					else
					{
						Toast.makeText(activity, R.string.str_number, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(activity, R.string.str_IDnumber, Toast.LENGTH_SHORT).show();
				}
				// Runs right after the task is started or a validation toast is shown, before any
				// server reply, so reopening any field starts from an empty keyboard.
				mIsPWInput1 = false;
				mIsPWInput2 = false;
				mIsIDInput = false;
			}					
		}
    };
	
	public int getActiveGroupId()
	{
		return activeGroupId;
	}
	
	public void setActiveGroupId(int viewGroupId)
	{
		// Stored before the switch, so an id with no case is remembered but changes no visibility.
		activeGroupId = viewGroupId;
		
		switch(activeGroupId)
		{
			// Each case shows exactly one content group and its footer buttons and hides the rest
			// with INVISIBLE, which keeps their layout space.
			case R.id.content_sign_up:
				mBtnCancelSignUp.setVisibility(View.VISIBLE);
				mBtnNextSignUp.setVisibility(View.VISIBLE);
				mBtnCancelInsertID.setVisibility(View.INVISIBLE);
				mBtnNextInsertID.setVisibility(View.INVISIBLE);
				mBtnCloseDone.setVisibility(View.INVISIBLE);
				mBtnCloseDifferent.setVisibility(View.INVISIBLE);
					
				mGroupSignUp.setVisibility(View.VISIBLE);
				mGroupInsertID.setVisibility(View.INVISIBLE);
				mGroupDone.setVisibility(View.INVISIBLE);
				mGroupDifferent.setVisibility(View.INVISIBLE);
				break;
				
			case R.id.content_sign_up_insertID:
				mBtnCancelSignUp.setVisibility(View.INVISIBLE);
				mBtnNextSignUp.setVisibility(View.INVISIBLE);
				mBtnCancelInsertID.setVisibility(View.VISIBLE);
				mBtnNextInsertID.setVisibility(View.VISIBLE);
				mBtnCloseDone.setVisibility(View.INVISIBLE);
				mBtnCloseDifferent.setVisibility(View.INVISIBLE);
					
				mGroupSignUp.setVisibility(View.INVISIBLE);
				mGroupInsertID.setVisibility(View.VISIBLE);
				mGroupDone.setVisibility(View.INVISIBLE);
				mGroupDifferent.setVisibility(View.INVISIBLE);
				break;
				
			case R.id.content_sign_up_done:
				mBtnCancelSignUp.setVisibility(View.INVISIBLE);
				mBtnNextSignUp.setVisibility(View.INVISIBLE);
				mBtnCancelInsertID.setVisibility(View.INVISIBLE);
				mBtnNextInsertID.setVisibility(View.INVISIBLE);
				mBtnCloseDone.setVisibility(View.VISIBLE);
				mBtnCloseDifferent.setVisibility(View.INVISIBLE);
					
				mGroupSignUp.setVisibility(View.INVISIBLE);
				mGroupInsertID.setVisibility(View.INVISIBLE);
				mGroupDone.setVisibility(View.VISIBLE);
				mGroupDifferent.setVisibility(View.INVISIBLE);
				break;
				
			case R.id.content_sign_up_different:
				mBtnCancelSignUp.setVisibility(View.INVISIBLE);
				mBtnNextSignUp.setVisibility(View.INVISIBLE);
				mBtnCancelInsertID.setVisibility(View.INVISIBLE);
				mBtnNextInsertID.setVisibility(View.INVISIBLE);
				mBtnCloseDone.setVisibility(View.INVISIBLE);
				mBtnCloseDifferent.setVisibility(View.VISIBLE);
					
				mGroupSignUp.setVisibility(View.INVISIBLE);
				mGroupInsertID.setVisibility(View.INVISIBLE);
				mGroupDone.setVisibility(View.INVISIBLE);
				mGroupDifferent.setVisibility(View.VISIBLE);
				break;
				
			default:	break;
		}
	}
	
	private boolean isVerifyCodeExpire(String codeValidDate)
	{
		// Starting true means a date that fails to parse drops through the catch and counts as
		// expired.
		boolean isExpired = true;
		
		try
		{
			// The date is month and day packed as MMDD: "0315" parses to 315, giving month 3 and
			// day 15; MONTH is zero-based, hence month - 1.
			int nValidDate = Integer.parseInt(codeValidDate);
			int month = nValidDate / 100;
			int day = nValidDate % 100;
			
			// The stored date has no year, so it is set into the current year at midnight.
			Calendar validDate = Calendar.getInstance();
			// For "0000", month 0 and day 0 become MONTH -1 and DAY_OF_MONTH 0, which the lenient
			// Calendar rolls back into the previous year, so the window has already passed.
			validDate.set(Calendar.MONTH, month - 1);
			validDate.set(Calendar.DAY_OF_MONTH, day);
			validDate.set(Calendar.HOUR_OF_DAY, 0);
			validDate.set(Calendar.MINUTE, 0);
			validDate.set(Calendar.SECOND, 0);
			validDate.set(Calendar.MILLISECOND, 0);
			
			// current must be strictly after midnight of the stored date, so the exact midnight
			// instant still counts as expired.
			Calendar c = Calendar.getInstance();
	        long lValidDate = validDate.getTimeInMillis();
	        long current = c.getTimeInMillis();
	        
	        // the code stays valid for two days from the start of its date
	        if(current > lValidDate && current < lValidDate + 172800000L)
	        {
	        	isExpired = false;
	        }
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		
		return isExpired;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bSuccess = true;
		
		// Back replays the listener of the first shown, enabled button among the two cancels and
		// two closes, checked in that order; true is returned even if none fired.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			View.OnClickListener ClickListener = null;
			
			if(mBtnCancelSignUp.isShown() && !mBtnCancelSignUp.isDisabled())
			{
				ClickListener = mBtnCancelSignUp.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnCancelSignUp);
				}
			}
			else if(mBtnCancelInsertID.isShown() && !mBtnCancelInsertID.isDisabled())
			{
				ClickListener = mBtnCancelInsertID.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnCancelInsertID);
				}
			}
			else if(mBtnCloseDone.isShown() && !mBtnCloseDone.isDisabled())
			{
				ClickListener = mBtnCloseDone.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnCloseDone);
				}
			}
			else if(mBtnCloseDifferent.isShown() && !mBtnCloseDifferent.isDisabled())
			{
				ClickListener = mBtnCloseDifferent.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnCloseDifferent);
				}
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// The center key does the same for the two next buttons, so it acts as pressing the
			// visible next button.
			View.OnClickListener ClickListener = null;
			
			if(mBtnNextSignUp.isShown() && !mBtnNextSignUp.isDisabled())
			{
				ClickListener = mBtnNextSignUp.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnNextSignUp);
				}
				
			}
			else if(mBtnNextInsertID.isShown() && !mBtnNextInsertID.isDisabled())
			{
				ClickListener = mBtnNextInsertID.getOnClickListener();
				if(ClickListener != null)
				{
					ClickListener.onClick(mBtnNextInsertID);
				}
				
			}
		}
		else
		{
			// Other keys are handled by UIControl, whose result is returned.
			bSuccess =  super.onKeyPressed(keyCode, event);
		}
		
		return bSuccess;
	}

}
