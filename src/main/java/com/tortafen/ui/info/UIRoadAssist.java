/*
 * Drives a three-step road-assistance screen: a note page, then an SMS form where the user picks
 * one assistance case and enters a plate number, then a confirmation page after the message is
 * sent. setActiveGroupId shows one group's header, body and footer and hides the rest. It is also
 * where every button and link listener is attached, so those respond only after it has run once,
 * normally from onEnter. SEND_SMS_STATIC records the last group reached, and onEnter restores it
 * along with the plate label and the checked case from strPlateNum and strCaseNum. Sending checks
 * both fields and the SIM, then sends a geo SMS with the current position and the resource-defined
 * service and application IDs.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIRoadAssist extends UIControl {
	
	private CheckBox mCheckBox_1;
	private CheckBox mCheckBox_2;
	private CheckBox mCheckBox_3;
	private CheckBox mCheckBox_4;
	private CheckBox mCheckBox_5;
	private CheckBox mCheckBox_6;
	private CompositeButton mBtnHome1;
	private CompositeButton mBtnHome2;
	private CompositeButton mBtnNextStep;
	private CompositeButton mBtnSend;
	private CompositeButton mBtnNumberInput;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnClose;
	
	private LinearLayout mLayoutRoadAssistSendHeader;
	private ScrollView mLayoutRoadAssistNote;
	private ScrollView mLayoutRoadAssistSMS;
	private LinearLayout mLayoutRoadAssistSMSPASS;
	private LinearLayout mLayoutRoadAssistSMSPASSFooter;
	private LinearLayout mLayoutRoadAssistSMSFooter;
	private LinearLayout mLayoutRoadAssistNoteFooter;
	private LinearLayout mLayoutRoadAssistNoteHeader;
		
	/**
	 * Read from string resources in init and passed unchanged to every geo SMS.
	 */
	private String strServiceID;
	private String strApplicationID;
		
	/**
	 * Plate number after filtering by the keyboard listener; an empty string blocks sending.
	 */
	private String strPlateNum = "";
	/**
	 * Selected case as a digit string "1" to "6", matching the CHECKBOX_ constants. It stays empty
	 * until a checkbox changes, which blocks sending until then, and onEnter parses it back with
	 * Integer.valueOf.
	 */
	private String strCaseNum = "";  
	
	private TextView textViewSigninRrl;
	
		
	/**
	 * Case ids; handleCheckEvent and onEnter both compare against them, and strCaseNum holds the
	 * same numbers as strings.
	 */
	public static final int CHECKBOX_1 = 1;
	public static final int CHECKBOX_2 = 2;
	public static final int CHECKBOX_3 = 3;
	public static final int CHECKBOX_4 = 4;
	public static final int CHECKBOX_5 = 5;
	public static final int CHECKBOX_6 = 6;
	
	/**
	 * Group ids shared by setActiveGroupId, onEnter and SEND_SMS_STATIC.
	 */
	public static final int ROAD_ASSIST_NOTE  = 1;
	public static final int SEND_SMS  = 2;
	public static final int SEND_SMS_PASS = 3;
	
	/**
	 * Group to restore on entry; it starts at ROAD_ASSIST_NOTE. Only the next-step button
	 * (SEND_SMS) and a successful send (SEND_SMS_PASS) write it, so once the form has been
	 * reached, onEnter no longer returns to the note page.
	 */
	private int SEND_SMS_STATIC = 1;
	
	
	@Override
     protected void init() {
		textViewSigninRrl = (TextView) view.findViewById(R.id.road_assist_note_signin_url_text01);

		mBtnHome1 = (CompositeButton) view.findViewById(R.id.btn_home1);
		mBtnHome2 = (CompositeButton) view.findViewById(R.id.btn_home2);
		mBtnNextStep = (CompositeButton) view.findViewById(R.id.btn_next_step);
		mBtnSend = (CompositeButton) view.findViewById(R.id.btn_send);
		mBtnNumberInput = (CompositeButton) view.findViewById(R.id.road_assist_plate_number_btn_input);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnClose = (CompositeButton) view.findViewById(R.id.btn_close);
		
		
		mLayoutRoadAssistNote = (ScrollView) view.findViewById(R.id.scrollView_v0);
		mLayoutRoadAssistSMS = (ScrollView) view.findViewById(R.id.scrollView_v1);
		mLayoutRoadAssistSMSPASS = (LinearLayout) view.findViewById(R.id.road_assist_send_pass);
		mLayoutRoadAssistNoteFooter = (LinearLayout) view.findViewById(R.id.road_assist_notero_footer);
		mLayoutRoadAssistSMSFooter = (LinearLayout) view.findViewById(R.id.road_assist_send_sms_footer);
		mLayoutRoadAssistSMSPASSFooter = (LinearLayout) view.findViewById(R.id.road_assist_send_sms_pass_footer);
		mLayoutRoadAssistNoteHeader = (LinearLayout) view.findViewById(R.id.road_assist_note_header);
		mLayoutRoadAssistSendHeader = (LinearLayout) view.findViewById(R.id.road_assist_sent_title_header);
		
		
		mCheckBox_1 = (CheckBox)view.findViewById(R.id.checkbox_road_assist_electrical);
        mCheckBox_1.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean bEnabled) {
				// Runs on any state change, including an uncheck. Tapping the checked box
				// therefore still records its case, and handleCheckEvent passes true for that same
				// box again.
				strCaseNum = "1";
				handleCheckEvent(CHECKBOX_1);
			}
		});
		
		mCheckBox_2 = (CheckBox)view.findViewById(R.id.checkbox_road_assist_tires);
        mCheckBox_2.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean bEnabled) {
				strCaseNum = "2";
				handleCheckEvent(CHECKBOX_2);
			}
		});
		
		mCheckBox_3 = (CheckBox)view.findViewById(R.id.checkbox_road_assist_cheer);
        mCheckBox_3.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean bEnabled) {
				strCaseNum = "3";
				handleCheckEvent(CHECKBOX_3);
			}
		});
		
		mCheckBox_4 = (CheckBox)view.findViewById(R.id.checkbox_road_assist_oil);
        mCheckBox_4.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean bEnabled) {
				strCaseNum = "4";
				handleCheckEvent(CHECKBOX_4);
			}
		});
		
		mCheckBox_5 = (CheckBox)view.findViewById(R.id.checkbox_road_assist_water);
        mCheckBox_5.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean bEnabled) {
				strCaseNum = "5";
				handleCheckEvent(CHECKBOX_5);
			}
		});
		
		mCheckBox_6 = (CheckBox)view.findViewById(R.id.checkbox_road_assist_towing);
        mCheckBox_6.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean bEnabled) {
				strCaseNum = "6";
				handleCheckEvent(CHECKBOX_6);
			}
		});

		
		strServiceID = activity.getResources().getString(R.string.road_assist_serviceid);
		strApplicationID = activity.getResources().getString(R.string.road_assist_applicationid);

	}
	
	
	/**
	 * Keeps a single selection: the box whose constant equals nType gets true and the other five
	 * get false, e.g. nType 3 leaves only the third box checked. An nType outside 1 to 6 passes
	 * false to all six.
	 */
	public void handleCheckEvent(int nType){
		mCheckBox_1.setChecked((nType == CHECKBOX_1 ),false);
        mCheckBox_2.setChecked((nType == CHECKBOX_2 ),false);
        mCheckBox_3.setChecked((nType == CHECKBOX_3 ),false);
        mCheckBox_4.setChecked((nType == CHECKBOX_4 ),false);
        mCheckBox_5.setChecked((nType == CHECKBOX_5 ),false);
        mCheckBox_6.setChecked((nType == CHECKBOX_6 ),false);
	}
	
	/**
	 * Each case sets all eight panels, so no visibility from an earlier group is left over. A
	 * value other than the three group constants changes no visibility but still attaches the
	 * listeners below.
	 */
	public void setActiveGroupId(int nGrpId){
		switch (nGrpId) {
			case ROAD_ASSIST_NOTE:
				mLayoutRoadAssistNoteHeader.setVisibility(View.VISIBLE);
				mLayoutRoadAssistSendHeader.setVisibility(View.GONE);
				mLayoutRoadAssistNote.setVisibility(View.VISIBLE);
				mLayoutRoadAssistSMS.setVisibility(View.GONE);
				mLayoutRoadAssistSMSPASS.setVisibility(View.GONE);
				mLayoutRoadAssistNoteFooter.setVisibility(View.VISIBLE);
				mLayoutRoadAssistSMSFooter.setVisibility(View.GONE);
				mLayoutRoadAssistSMSPASSFooter.setVisibility(View.GONE);
				
				break;
				
			case SEND_SMS:
				mLayoutRoadAssistNoteHeader.setVisibility(View.GONE);
				mLayoutRoadAssistSendHeader.setVisibility(View.VISIBLE);
				mLayoutRoadAssistNote.setVisibility(View.GONE);
				mLayoutRoadAssistSMS.setVisibility(View.VISIBLE);
				mLayoutRoadAssistSMSPASS.setVisibility(View.GONE);
				mLayoutRoadAssistNoteFooter.setVisibility(View.GONE);
				mLayoutRoadAssistSMSFooter.setVisibility(View.VISIBLE);
				mLayoutRoadAssistSMSPASSFooter.setVisibility(View.GONE);
				
				break;
				
			case SEND_SMS_PASS:
				mLayoutRoadAssistNoteHeader.setVisibility(View.GONE);
				mLayoutRoadAssistSendHeader.setVisibility(View.VISIBLE);
				mLayoutRoadAssistNote.setVisibility(View.GONE);
				mLayoutRoadAssistSMS.setVisibility(View.GONE);
				mLayoutRoadAssistSMSPASS.setVisibility(View.VISIBLE);
				mLayoutRoadAssistNoteFooter.setVisibility(View.GONE);
				mLayoutRoadAssistSMSFooter.setVisibility(View.GONE);
				mLayoutRoadAssistSMSPASSFooter.setVisibility(View.VISIBLE);
				break;
		}
		
		// Listeners are attached here rather than in init, so they are set again on every call to
		// this method.
		mBtnHome1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);	
			}
		});
		
		mBtnHome2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);	
			}
		});
		
		// Moves to the SMS form and records it, so that onEnter reopens the form instead of the
		// note.
		mBtnNextStep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				setActiveGroupId(SEND_SMS);
				
				SEND_SMS_STATIC = SEND_SMS;	
			}
		});
		
		mBtnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				AlertDialog.Builder Dialog = new AlertDialog.Builder(activity);
				final Context ctx = activity.getApplicationContext();

				// Checks run in order: a missing plate is reported first, a missing case only when
				// a plate exists, and the SIM check only when both are set. These dialogs' buttons
				// only beep, so the user stays on the form.
				if( strPlateNum != null && strPlateNum.equals("")){
					
					Dialog.setMessage( ctx.getString(R.string.road_assist_sms_lack_plate_number));
					Dialog.setPositiveButton(ctx.getString(R.string.info_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							NaviKingService.beepValneVelHome();
						}
					});
					Dialog.show();
					
				}else if(strCaseNum != null && strCaseNum.equals("")){
					
					Dialog.setMessage(ctx.getString(R.string.road_assist_sms_lack_demand));
					Dialog.setPositiveButton( ctx.getString(R.string.info_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							NaviKingService.beepValneVelHome();
						}
					});
					Dialog.show();
					
				}else{
					
					boolean bSIMcard;
					bSIMcard = SMSSender.isSimReady(ctx);
					
					// The position comes from LocationEngine.currPos at the moment of sending.
					// SEND_SMS_STATIC is updated together with the visible group, so a later entry
					// shows the confirmation page.
					if(bSIMcard == true){
						SMSSender smsSender = new SMSSender(ctx);
						smsSender.sendGeoSms(LocationEngine.currPos.Lat, 
											 LocationEngine.currPos.Lon, 
											 strServiceID, 
											 strApplicationID, 
											 strPlateNum.toString(), 
											 strCaseNum.toString());
						
						SEND_SMS_STATIC = SEND_SMS_PASS;
						setActiveGroupId(SEND_SMS_PASS);
					}else{
						
						// No SIM card available
						 final UIMessage dialog = new UIMessage(activity, 4);
					    	// SEND_SMS_STATIC is left at SEND_SMS on this path. The dialog's
					    	// button switches to this same layout before dismissing itself.
					    	dialog.setMessageTitle(ctx.getString(R.string.road_assist_sms_sent_fail));
					    	dialog.setMessageBody(ctx.getString(R.string.getlocation_sms_lostsim), Gravity.CENTER);
					    	dialog.setNegativeButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	NaviKingService.beepValneVelHome();
                            SceneManager.setUIView(R.layout.info_road_assist);
                        	dialog.dismiss();
                        }
                    });
                    dialog.show();
					}
					
				}
				
			}
		});
		
		mBtnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);	
			}
		});
		
		mBtnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);	
			}
		});
		
		
		mBtnNumberInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				// The shared keyboard controller is reconfigured on each tap and primed with the
				// current plate so it can be edited.
				UIKeyboardInput ctrl = (UIKeyboardInput)SceneManager.getController(R.layout.keyboard_input);
                ctrl.setTitleString(activity.getString(R.string.road_assist_plate_number_input));
                ctrl.setText( strPlateNum);
                ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
                ctrl.setInputCondition(4,0);
                ctrl.setSupportedInputs(14);
                ctrl.setSaveKeyboardInputMode(false);
                ctrl.setActiveInputType(4);
                ctrl.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {            	
                    @Override
                    public void OnInputDone(CharSequence str) {
                    	// The plate is rebuilt from scratch on each confirmation, so old text
                    	// never carries over.
                    	strPlateNum = "";
                    	
                    	 // Upper-casing first means ASCII letters reach the filter as capitals and
                    	 // are kept. For example, "ab-12" becomes "AB12", because '-' (45) falls
                    	 // in 0 to 47 while 'A', 'B', '1' and '2' fall outside all three ranges.
                    	 // Characters above 127 pass unchanged.
                    	 char[] tempcarid = str.toString().toUpperCase().toCharArray();
                    	
                    	 // Drop ASCII symbols and lower-case letters, keep digits, upper-case letters and non-ASCII characters
                    	 for(int i=0; i<tempcarid.length; i++){
                    		 
                    		 if( (tempcarid[i] >= 0 && tempcarid[i] <= 47)||
                    			 (tempcarid[i] >= 58 && tempcarid[i] <= 64)||
                    			 (tempcarid[i] >= 91 && tempcarid[i] <= 127) )
                    			{
                    			 	  // Appending an empty string leaves the plate unchanged, so
                    			 	  // matching characters are simply skipped.
                    			 	  strPlateNum = strPlateNum.concat("");
               		            }else{
               		            	  strPlateNum = strPlateNum.concat(String.valueOf(tempcarid[i]));	            	
               		            }
            		   }    	        
                    }
                });
                SceneManager.setUIView(R.layout.keyboard_input);       
                
			}
		});
		
		textViewSigninRrl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Opens the sign-in address with a VIEW intent. Any exception from parsing or
				// starting it, such as no app being able to handle the link, is printed and
				// swallowed, so the tap does nothing instead of crashing.
				try{
				Intent intent = new Intent("android.intent.action.VIEW", 
	                      Uri.parse( activity.getString(R.string.road_assist_note_signin_url)));
			        activity.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
	    super.onEnter();
	    
	    // Each branch overwrites the initial 1. Any value other than SEND_SMS or ROAD_ASSIST_NOTE
	    // maps to SEND_SMS_PASS.
	    int nStatus = 1;
	    
	    if( SEND_SMS_STATIC == SEND_SMS ){
	    	nStatus = SEND_SMS;
	    }else if( SEND_SMS_STATIC == ROAD_ASSIST_NOTE ){
	    	nStatus = ROAD_ASSIST_NOTE;
	    }else{
	    	nStatus = SEND_SMS_PASS;
	    }
	    
	    // Called on every entry, which also attaches the button and link listeners.
	    setActiveGroupId(nStatus);
	    
	    if( strPlateNum != null && strPlateNum.length() > 0 ){
	    	mBtnNumberInput.setLabelString(strPlateNum);	 
	    }else{
	    	mBtnNumberInput.setLabelString(activity.getString(R.string.road_assist_plate_number_example));	
	    }
	    
	   
	    // Restores the single checked box from the stored case, e.g. "4" checks only the fourth
	    // box. With no case stored, the boxes are left as they are.
	    if( strCaseNum != null && strCaseNum.length() > 0 ){
	    	mCheckBox_1.setChecked((Integer.valueOf(strCaseNum) == CHECKBOX_1 ),false);
	        mCheckBox_2.setChecked((Integer.valueOf(strCaseNum) == CHECKBOX_2 ),false);
	        mCheckBox_3.setChecked((Integer.valueOf(strCaseNum) == CHECKBOX_3 ),false);
	        mCheckBox_4.setChecked((Integer.valueOf(strCaseNum) == CHECKBOX_4 ),false);
	        mCheckBox_5.setChecked((Integer.valueOf(strCaseNum) == CHECKBOX_5 ),false);
	        mCheckBox_6.setChecked((Integer.valueOf(strCaseNum) == CHECKBOX_6 ),false);	   
	    }
	}
	
	@Override
	protected void onExit() {
	    super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
	    boolean ret = false;
	    switch (keyCode) {
	
	        case KeyEvent.KEYCODE_BACK:
	            // The back key is consumed and always returns to info_main whichever group is
	            // showing, without changing SEND_SMS_STATIC.
	            ret = true;
	            SceneManager.setUIView(R.layout.info_main);
	            break;
	            
	        default:
	            ret = super.onKeyPressed(keyCode, event);
	            break;
	    }
	    return ret;
	}
	
}
