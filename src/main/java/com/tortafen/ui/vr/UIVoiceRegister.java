/*
 * Registers voice recognition with a 10-character activation code. The screen shows the device
 * hardware id and lets the user type the code on the shared keyboard screen. On confirm, the code
 * is checked locally and then sent to the web service on a background thread through the
 * internet-connecting screen. A 10-character reply is taken as the verification number and checked
 * with HashKey; on success both codes are saved to preferences and the purchase is marked done.
 * Any other reply is parsed as an error code and shown in a failure dialog. The fields written by
 * the background runnable are read afterwards by the UI-thread runnable.
 */
package com.tortafen.ui.vr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.jni.HashKey;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.PurchaseManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

public class UIVoiceRegister extends UIControl   {
	
	private CompositeButton btnHome ;	
	private CompositeButton btnConfirm ;
	private CompositeButton btnCancel ;
	private CompositeButton btnAuthNumber ;
	private TextView tvIMEINumber ; 
	
	/**
	 * Hardware id, filled once in init and never null afterwards, so onEnter can put it straight
	 * into the label.
	 */
	private String strIMEI = "" ;
	/**
	 * Activation code entered by the user, upper-cased by the keyboard callback and by the
	 * auto-input path; empty means nothing has been entered yet.
	 */
	private String strAuthNumber = "" ;
	/**
	 * Written from the web service reply on the worker thread and read later by checkVerifyNumber
	 * on the UI thread.
	 */
	private String strVerifyNumber = "";
	
	/**
	 * Return value of syncStart, written in Exec and tested in postExec; 1 means the request went
	 * through and a reply can be read.
	 */
	private int mbWsResult;
	private int mErrorCode;
	private String mResult;
	/**
	 * True when the last reply had 10 characters and became the verification number, false when it
	 * was parsed into mErrorCode instead.
	 */
	private boolean mIsGetVerifyNum;


	@Override
	protected void init() 
	{
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);		
		btnConfirm = (CompositeButton)view.findViewById( R.id.register_remind_btn_confirm ) ;
		btnCancel = (CompositeButton)view.findViewById( R.id.register_remind_btn_cancel ) ;
		tvIMEINumber = (TextView)view.findViewById( R.id.step_label_number ) ;
		btnAuthNumber = (CompositeButton)view.findViewById( R.id.register_btn_authorize ) ;
		
		btnHome.setOnClickListener(listenerBtnHome) ;		
		btnConfirm.setOnClickListener( listenerBtnConfirm ) ;
		btnCancel.setOnClickListener( listenerBtnCancel ) ;
		btnAuthNumber.setOnClickListener( listenerAuthInput ) ;
		
    	strIMEI = AuthManager.GetHardwareId( activity.getApplicationContext() ) ;
    	
    	// Replaced with an empty string so that later setText calls and length checks never see
    	// null.
    	if( strIMEI == null ) { strIMEI = "" ; }
	}	

	

	@Override
	protected void loadSubViews() 
	{
				
	}

	@Override
	protected void onEnter() 
	{			
		tvIMEINumber.setText( strIMEI ) ;
		
		/* show the entered authorization number, or the insert hint if none */
		if(strAuthNumber.length() == 0)
			btnAuthNumber.setLabelString( activity.getString(R.string.str_btn_Insert) );
		else
			btnAuthNumber.setLabelString( strAuthNumber );
			
		
		// In auto-input mode, a code read from a file replaces whatever was typed. It is
		// upper-cased to match keyboard input.
		if ( DebugHelper.checkAutoInput() )
		{
			String registerNumber = AuthManager.GetNaviKingVRRegisterNumberFromFile();
			
			if ( registerNumber != null )
			{
				strAuthNumber = registerNumber.toUpperCase();
				btnAuthNumber.setLabelString( strAuthNumber );
			}
		}
	}


	@Override
	protected void onExit() 
	{		
		
	}

	@Override
	protected void unloadSubViews() 
	{
		
	}
	
	
	/**
	 * Returns false right away unless the verify number is exactly 6 characters long. Otherwise it
	 * returns true only when the verify number equals the key HashKey derives from the id and the
	 * activation code.
	 */
	public static boolean doAuthentication(String strIMEI, String strAuthNumber, String strVerifyNumber )
	{
		boolean isSuccess = false;
		
		String result = HashKey.GetAuthKey(strIMEI, strAuthNumber);
		
		if( strVerifyNumber.length() != 6 )
		{
			return isSuccess;
		}
		
		if( result.equals(strVerifyNumber) )
		{
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Runs on the UI thread from postExec once the server has supplied a verification number. On
	 * success, both codes are written to the private RegistrationData preferences with a
	 * synchronous commit and the purchase is marked done before the confirmation dialog appears.
	 * That dialog's button dismisses it and calls VRUtils.CheckVREntrance. On failure a generic
	 * failure dialog is shown. Both dialogs get the title and hidden home button set at the end.
	 */
	private void checkVerifyNumber()
	{
		boolean isSuccess = HashKey.AuthenticationVR(strAuthNumber, strVerifyNumber);
		
		UIMessage dialog;

		if( isSuccess )
		{
			SharedPreferences pref = activity.getSharedPreferences( "RegistrationData" , Activity.MODE_PRIVATE );			
			pref.edit()
	        	.putString( "strVRActiveCode", strAuthNumber )
	        	.putString( "strVRAuthCode", strVerifyNumber )
	        	.commit(); 
		
			PurchaseManager.SetPurchaseVRDone( activity.getApplicationContext() );
			
			dialog = new UIMessage( activity, 4 );
			dialog.setMessageBody( activity.getString( R.string.register_ok));
			
			final UIMessage message = dialog;
        	dialog.setNegativeButtonListener( new View.OnClickListener() {
        		
				@Override
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					
					message.dismiss();

					VRUtils.CheckVREntrance(activity, 2, false);
				}
			} );	        	        	
		}
		else
		{
			dialog = new UIMessage( activity, 3 );
        	dialog.setMessageBody( activity.getString( R.string.register_fail) );
        	dialog.setMessageBodyText( activity.getString(R.string.register_fail_des) ); 
        	dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL) ;  
		}
		
		dialog.setMessageTitle( activity.getString( R.string.vr_register_title) ) ;
    	dialog.getHomeBtn().setVisibility( View.GONE );
    	dialog.show();
	}
	
	/**
	 * Maps the server's mErrorCode to a detail text: 1 is hardware, 2 is unknown error, 3 is
	 * missing header and 5 is serial already used. Codes 0 and 4, and any unlisted code, keep the
	 * generic failure text. For example, a reply of "5" shows the used-serial message.
	 */
	private void showErrorMsg()
	{
		String ErrMsg = activity.getString(R.string.register_fail_des);
		switch( mErrorCode )
		{
    		case 0:
    			ErrMsg = activity.getString(R.string.register_fail_des);
    			break;
    		case 1:
    			ErrMsg = activity.getString(R.string.register_fail_hardware);
    			break;
    		case 2:
    			ErrMsg = activity.getString(R.string.web_service_checkheader_UnknownError);
    			break;
    		case 3:
    			ErrMsg = activity.getString(R.string.web_service_checkheader_NonHeader);
    			break;
    		case 4:
    			ErrMsg = activity.getString(R.string.register_fail_des);
    			break;
    		case 5:
    			ErrMsg = activity.getString(R.string.register_fail_UsedSN);
    			break;
    		default:
    			break;
		}
		UIMessage dialog = new UIMessage( activity, 3 );
    	dialog.setMessageBody( activity.getString( R.string.register_fail) );
    	dialog.setMessageBodyText( ErrMsg ); 
    	dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL) ;  
		dialog.setMessageTitle( activity.getString( R.string.vr_register_title) ) ;
    	dialog.getHomeBtn().setVisibility( View.GONE );
    	dialog.show();
	}
	
	@Override
	public boolean onKeyPressed( int keyCode, KeyEvent event )
	{		
		Log.i( "NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode ) ;		
		boolean consumed = true ;
				
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if ( btnCancel.isShown() && !btnCancel.isDisabled() )
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();					
				
				if( ClickListener != null )
					ClickListener.onClick( btnCancel );
			}
		}
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
		{
			if ( btnConfirm.isShown() && !btnConfirm.isDisabled() )
			{
				View.OnClickListener ClickListener = btnConfirm.getOnClickListener();					
				
				if( ClickListener != null )
					ClickListener.onClick( btnConfirm );
			}
		}
		else
		{
			consumed = super.onKeyPressed( keyCode, event ) ;
		}	
		
		return consumed ;
	}
	
	
	
	
	private View.OnClickListener listenerBtnConfirm = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			NaviKingService.beepValneVelHome();
			
			// Trimmed first, so " ABCDE12345 " counts as 10 characters, and the trimmed value is
			// what gets sent and stored.
			strAuthNumber = strAuthNumber.trim() ;
			
			if( strAuthNumber.length() == 10 )
			{
				// Local format check through HashKey; a code rejected here never reaches the
				// network.
				if ( !HashKey.CheckVRActiveCode(strAuthNumber) )
				{
					//reject case
	            	UIMessage dialog = new UIMessage( activity, 3 ) ;
	            	dialog.setMessageBody( activity.getString(R.string.register_fail) ) ;
	            	dialog.setMessageBodyText( activity.getString(R.string.register_fail_des) ) ; 
	            	dialog.getMessageBodyText().setGravity(Gravity.CENTER_HORIZONTAL) ;
	            	dialog.setMessageTitle( activity.getString( R.string.vr_register_title) ) ;
	            	dialog.getHomeBtn().setVisibility( View.GONE );
	            	dialog.show() ;
				}
				else
				{
					// setRunnables must be called before start. It records this screen as the
					// cancel target and resets the worker's done flag, so the connecting screen
					// starts a new worker when it is entered.
					UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController( R.layout.weblocation_internet_connecting ) ;
					Runnable Exec = new Runnable() 
			        {
						@Override
			            public void run() 
			            {
							GeoBotWSClient client	= new GeoBotWSClient();
			            	// Runs on the worker thread, so it only fills fields; all dialogs are
			            	// left to postExec.
			            	WebServiceCommand cmd 	= new WebServiceCommand( 76 );
			            	
			            	cmd.setVoiceAISerialNum(strAuthNumber);
			            	
			            	client.setCommand(cmd);
			            	mbWsResult = client.syncStart();
			            	
			            	if (mbWsResult == 1)
			            	{
			            		mResult = cmd.getRespString();
			            		
			            		if( mResult != null && mResult.length() > 0)
			            		{
			            			// A 10-character reply is the verification number. Any other
			            			// non-empty reply is parsed as an integer error code, so "3"
			            			// sets mErrorCode to 3.
			            			if( mResult.length() == 10 )
			            			{
			            				mIsGetVerifyNum = true;
			            				strVerifyNumber = mResult;
			            			}
			            			else
			            			{
			            				// the response is an error code
			            				mIsGetVerifyNum = false;
			            				mErrorCode = Integer.parseInt(mResult);
			            			}
			            		}
			            	}
			            }
			        };
			        
			        Runnable postExec = new Runnable()
			        {					
						@Override
						public void run() 
						{
				        	// Runs on the UI thread after Exec. A failed request shows the
				        	// connection-failure dialog instead of any registration result.
				        	if (mbWsResult == 1)
				        	{
				        		if( mIsGetVerifyNum )
				        		{
				        			checkVerifyNumber();
				        		}
				        		else
				        		{
				        			showErrorMsg();
				        		}

				        		// Leaves the register screen once the result dialog has been
				        		// shown.
				        		returnToPrevious();
				        	}
				        	else
				        	{
				        		webConn.showConnFailedMsg() ;
				        	}	
						}
			        };
			        
			        Runnable cancel = new Runnable() 
			        {
			            @Override
			            public void run() {
			            	// Replaces the connecting screen's default cancel action, which would
			            	// navigate back to the recorded page; here it only hides the
			            	// connecting view.
			            	webConn.hide() ;
			            }
			        };
			        
			        webConn.setRunnables(Exec, postExec, cancel) ;
			        webConn.start( false ) ;				
				}
			}
			else
			{
				// Shown when the trimmed code is not exactly 10 characters; nothing is sent in
				// that case.
				Toast.makeText( activity, "請確定您輸入的註冊碼長度正確", Toast.LENGTH_LONG ).show();
			}
		}
	};
	
	
	
	private View.OnClickListener listenerBtnHome = new View.OnClickListener()
	{		
		@Override
		public void onClick(View arg0) 
		{
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView( R.layout.home ) ;				
		}
	};
	
	
	private View.OnClickListener listenerBtnCancel = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome() ;
			
			returnToPrevious() ;				
		}
	};
	
	
	private View.OnClickListener listenerAuthInput = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome() ;
									
			// Sets up the shared keyboard controller before switching to it. The callback fires
			// when input is finished, and onEnter refreshes the label when this screen comes back.
			UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController( R.layout.keyboard_input ) ;								
			
			ctrl.disableHomeKey( true ) ;
			ctrl.setTitleString( activity.getString( R.string.register_step_authorize_hint ) ) ;
			ctrl.setText( strAuthNumber ) ;
			ctrl.setInputType( InputType.TYPE_CLASS_TEXT ) ;
			ctrl.setInputCondition( 8, 0 ) ;				
			ctrl.setSupportedInputs( 4 ) ;
			ctrl.setActiveInputType( 4 ) ;
			ctrl.setSaveKeyboardInputMode( false ) ;									
			
			ctrl.setKeyboardInputListener( new UIKeyboardInput.KeyboardInputListener()
			{				
				@Override
				public void OnInputDone(CharSequence str)
				{
					// Upper-cased so that the length check and the HashKey check see the same form
					// as the auto-input code.
					strAuthNumber = str.toString().toUpperCase() ;
					btnAuthNumber.setLabelString( strAuthNumber ) ;
				}
			});
			
			SceneManager.setUIView( R.layout.keyboard_input );				
		}
	};

}
