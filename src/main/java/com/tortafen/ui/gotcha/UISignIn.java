/*
 * Runs a sign-in screen. Its buttons switch layouts, while its checkboxes and radio group save
 * login preferences (keep password, start GPS, online status) into GotchaDataManager. The password
 * button opens a shared keyboard screen, and its callback puts the typed text in
 * mVerificationNumber. Pressing sign-in copies that text into GotchaDataManager and gives three
 * runnables to the connecting screen: one makes up to five web-service calls in order on one
 * client, one applies the result, and one marks a cancel. onEnter rebuilds the controls from the
 * stored settings. onExit parks the password state in backup fields, which init restores only when
 * the current layout is the sign-in layout.
 */
package com.tortafen.ui.gotcha;

import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.model.Invite;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.RadioButton;
import com.tortafen.widget.RadioGroup;

public class UISignIn extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnHelp;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnPassword;
	private CompositeButton mBtnSignin;

	private CheckBox mCheckRememPw;
	private CheckBox mCheckStartGPS;
	private TextView mLabelPhoneID;
	
	/**
	 * Written by exec and read by postExec; true only when none of the four recorded call results
	 * is zero.
	 */
	private boolean mbWsResult;
	/**
	 * Password typed on the keyboard screen or reloaded from the stored password; empty means
	 * none, and sign-in then shows the failure dialog without calling the web service.
	 */
	private String mVerificationNumber = "";
	/**
	 * Set when the keyboard returns text, so onEnter will not replace the typed password with the
	 * stored one.
	 */
	private boolean mbIsPasswdInput = false;
	/**
	 * Volatile so that a write from the cancel runnable is seen by exec if the two run on
	 * different threads; exec tests it after its calls finish.
	 */
	private volatile boolean mbIsLogInCancelled = false;
	/**
	 * Copies saved by onExit and restored by init.
	 */
	private boolean mBackupIsPasswdInput;
	private String mBackupPasswd;
	/**
	 * Connecting-screen controller, fetched again on each sign-in click; postExec also uses it to
	 * reset its cancel back page.
	 */
	UIInternetConnecting mWebConn;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnHelp = (CompositeButton) view.findViewById(R.id.btn_help);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnPassword = (CompositeButton) view.findViewById(R.id.signin_btn_password);
		mBtnSignin = (CompositeButton) view.findViewById(R.id.signin_btn_signin);
		mLabelPhoneID = (TextView) view.findViewById(R.id.signin_label_tel);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				UISignInHelp ctrl = (UISignInHelp) SceneManager.getController(R.layout.sign_in_help);
				ctrl.clearCache();
				SceneManager.setUIView(R.layout.sign_in_help);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Only a value of exactly 1 opens the main list; any other value opens the plain
				// list.
				if (GotchaDataManager.getExistGotchaList() == 1) {
					SceneManager.setUIView(R.layout.gotcha_list_main);
				} else {
					SceneManager.setUIView(R.layout.gotcha_list);
				}
			}
		});
		
		mCheckRememPw = (CheckBox) view.findViewById(R.id.signin_checkbox_rememberpw);
		mCheckRememPw.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				// The stored preference is 1 when checked and 0 when unchecked.
				if (view != null) {
					if (checked) {
						GotchaDataManager.setLoginKeepPassword(1);
					} else if (!checked) {
						GotchaDataManager.setLoginKeepPassword(0);
				    }
				}
			}
		});
		
		mCheckStartGPS = (CheckBox) view.findViewById(R.id.signin_checkbox_startGPS);
		mCheckStartGPS.setCheckBoxEventListener(new CheckBox.CheckBoxEventListener() {
			
			@Override
			public void OnCheckStateChanged(CheckBox view, boolean checked) {
				if (view != null) {
					if (checked) {
						// Checking only stores the preference; postExec starts GPS after a
						// successful login when it is 1.
						GotchaDataManager.setLoginOpenGPS(1);
					} else if (!checked) {
						GotchaDataManager.setLoginOpenGPS(0);
						// 關閉GPS
						LocationEngine.postMessage(new int[] { 105, 1 });
				    }
				}
			}
		});
		
		mBtnPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				UIKeyboardInput control = (UIKeyboardInput) SceneManager.getController(R.layout.keyboard_input);
				// With no password held, the keyboard opens empty; otherwise it is prefilled with
				// the value setLabelPassword returns for the button's current label.
				if(mVerificationNumber.length() == 0){
					control.setText("");
				}else{
					control.setText(mBtnPassword.setLabelPassword(mBtnPassword.getLabelString()));
				}
				control.setTitleString(activity.getResources().getString(R.string.keyboard_title));
				control.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				control.setSupportedInputs(4);
				control.setInputCondition(1, 0);
				control.setActiveInputType(4);
				control.setSaveKeyboardInputMode(false);			
	
				// The keyboard screen calls back with the final text; this screen does not check
				// it here, and an empty entry is rejected later at sign-in.
				control.setKeyboardInputListener(new UIKeyboardInput.KeyboardInputListener() {
					@Override
					public void OnInputDone(CharSequence input) {
						mbIsPasswdInput = true;
						mVerificationNumber = input.toString();	
					}
				});
				SceneManager.setUIView(R.layout.keyboard_input);
			}
		});
		
		// 上線狀態
		RadioGroup mGroupOnlineStatus = (RadioGroup)view.findViewById(R.id.btn_signin_radioGroup);
		mGroupOnlineStatus.setRadioGroupEventListener(new RadioGroup.RadioGroupEventListener() {
			
			@Override
			public void OnSelectedItemChanged(RadioButton view) {
				// Only the two known button ids change the stored status; any other id is ignored.
				switch (view.getId()) {
				case R.id.btn_signin_rb_online:
					// 上線
					GotchaDataManager.setLoginOnlineStatus(1);
					break;
				case R.id.btn_signin_rb_show_offline:
					// 隱身
					GotchaDataManager.setLoginOnlineStatus(2);
					break;
				}
			}
		});
		
		mBtnSignin.setOnClickListener(onBtnLogin);
		
		// The backups are restored only when init runs while the sign-in layout is current;
		// otherwise the fields keep their defaults.
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.sign_in) {
			mbIsPasswdInput = mBackupIsPasswdInput;
			mVerificationNumber = mBackupPasswd;
		}
	}

	// 登入
	private View.OnClickListener onBtnLogin = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			NaviKingService.beepValneVelHome();
			// An empty password stops here, before any network work.
			if (mVerificationNumber.length() == 0) {
				showLoginFailedMsg();
				return;
			} else {
				GotchaDataManager.setPassword(mVerificationNumber);
				// Once copied into GotchaDataManager, the field is emptied, so the button label
				// falls back to the default on the next onEnter unless a stored password is
				// reloaded.
				mVerificationNumber = "";
			}
			
			mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
			// 要運算的工作
			Runnable exec = new Runnable() {
				
				@Override
				public void run() {
					
					// Each result stays 0 when its step is skipped, and a 0 makes mbWsResult
					// false. If no radio button is selected, nothing runs and mbWsResult keeps
					// whatever value a previous sign-in left.
					byte bRes1 = 0, bRes2 = 0, bRes3 = 0, bRes4 = 0;	
					GeoBotWSClient client = new GeoBotWSClient();
					
					// find radioGroup
					RadioGroup group = (RadioGroup) view.findViewById(R.id.btn_signin_radioGroup);
					RadioButton selRB = group.getSelected();
					
					if (selRB != null) {
						// Stays 0 if the selected button matches neither known id.
						byte bStatus = 0;
						
						// find selected radiobutton
						if (selRB.getId() == R.id.btn_signin_rb_online) {
							// 上線
							bStatus = 1;
						}
						else if (selRB.getId() == R.id.btn_signin_rb_show_offline) {
							// 隱身
							bStatus = 2;
						}
					
						// 設定狀態
						WebServiceCommand cmd1 = new WebServiceCommand(WebServiceCommand.SET_USER_STATUS, bStatus);
						client.setCommand(cmd1);	
						bRes1 = client.syncStart();
					
						// The later calls run only if the status call returned nonzero and the
						// command reports success. For example, bRes1 = 1 with a false set result
						// leaves bRes2 to bRes4 at 0, so the login fails.
						if (bRes1 != 0 && cmd1.getSetResult()) {
							// 取得自己資料
							WebServiceCommand cmd2 = new WebServiceCommand(WebServiceCommand.GET_LOCATION_ARRAY);
							client.setCommand(cmd2);	
							bRes2 = client.syncStart();
							
							if (bRes2 != 0) {
								// Builds the user's own record by joining the phone ID and the
								// info string with a comma.
								FriendInfo me = new FriendInfo(cmd2.getPhoneID() + "," + cmd2.getFriendInfo());
								GotchaDataManager.setMyInfo(me);	
							}
							
							// Runs even when the location call returned 0 and no new record was
							// set.
							GotchaDataManager.syncMyCurrPosToGotcha(false);
							
							// 取得好友列表資料
							WebServiceCommand cmd3 = new WebServiceCommand(WebServiceCommand.GET_ALL_FRIENDS_ARRAY);
							client.setCommand(cmd3);		
							bRes3 = client.syncStart();
							
							// A result of 1 or 2 clears the friend lists, but only 1 parses new
							// entries. With 2, the raw data is stored as null. Any other nonzero
							// result leaves the lists as they were but still counts as success.
							if (bRes3 == 1 || bRes3 == 2) {
								
								String[] friendRawData = null;
								if(GotchaDataManager.isGotchaFriendsExisted()){
									GotchaDataManager.clearGotchaFriends();
								}
								
								if (bRes3 == 1) {
									// 有好友資料
									friendRawData = cmd3.getFriendInfoArray();
								
									// 由字串解析成資料array
									for (int i = 0; i < friendRawData.length; i++) {
										FriendInfo fi = new FriendInfo(friendRawData[i]);
										// Friends with status 1 go to the online list; every other
										// status goes to the offline list.
										if(fi.getStatus() == 1)
											GotchaDataManager.getOnlineFriendInfoArray().add(fi);
										else
											GotchaDataManager.getOfflineFriendInfoArray().add(fi);
									}
								}
								
								GotchaDataManager.setFriendInfoRawData(friendRawData);			
								GotchaDataManager.setFriendsInfoUpdated(true);
							}
							
							// 取得邀請列表資料
							WebServiceCommand cmd4 = new WebServiceCommand(WebServiceCommand.GET_INVITES_ARRAY);
							client.setCommand(cmd4);		
							bRes4 = client.syncStart();
							
							// Invites are replaced only for results other than 0 and 2. With 2,
							// the existing invite list is kept and the step still counts as
							// success.
							if (bRes4 != 0 && bRes4 != 2) {
								// 由字串解析成資料array
								String[] inviteRawData = cmd4.getInviteArray();
								
								if (!GotchaDataManager.getInviteArray().isEmpty())
									GotchaDataManager.getInviteArray().clear();
								
								for (int i = 0; i < inviteRawData.length; i++) {
									Invite iv = new Invite(inviteRawData[i]);
									GotchaDataManager.getInviteArray().add(iv);
								}
							}
						}
						
						if (bRes1 == 0 || bRes2 == 0 || bRes3 == 0 || bRes4 == 0) {
							mbWsResult = false;
						}
						else {
							mbWsResult = true;
						}
						
						// If cancel ran while the calls were in progress, the flag is reset and
						// the status is set back to 0 on the same client. The result of this call
						// is ignored and does not change mbWsResult.
						if (mbIsLogInCancelled) {
							// 取消，將現在狀態改回離線
							mbIsLogInCancelled = false;
							WebServiceCommand cmd5 = new WebServiceCommand(WebServiceCommand.SET_USER_STATUS, (byte) 0);
							client.setCommand(cmd5);	
							client.syncStart();
						}
					}
				}
			};
			
			Runnable postExec = new Runnable() {
				
				@Override
				public void run() {
					
					if (mbWsResult) {
						// 儲存登入資訊
						GotchaDataManager.setStoredPassword(GotchaDataManager.getPassword());
						GotchaDataManager.setLoginResult(1);
						// 更新本地狀態
						RadioGroup group = (RadioGroup) view.findViewById(R.id.btn_signin_radioGroup);
						RadioButton selRB = group.getSelected();
						// Status update, navigation and GPS start happen only if a radio button is
						// selected; without one, the login result is 1 but the screen does not
						// change.
						if (selRB != null) {
							if (selRB.getId() == R.id.btn_signin_rb_online) {
								// 上線
								GotchaDataManager.getMyInfo().setStatus((byte) 1);
							}
							else if (selRB.getId() == R.id.btn_signin_rb_show_offline) {
								// 隱身
								GotchaDataManager.getMyInfo().setStatus((byte) 2);
							}
							
							mWebConn.resetCancelBackPageID();
							// 換好友列表頁
							SceneManager.setUIView(R.layout.gotcha_list_main);
							
							// 開啟GPS
							if (GotchaDataManager.getLoginOpenGPS() == 1) {
								LocationEngine.postMessage(new int[] { 104, 1 });
							}
						}
					} else {
						// 登入失敗，回到原畫面
						GotchaDataManager.setLoginResult(0);
						// On failure the local status is forced to 0 before the dialog is shown.
						GotchaDataManager.getMyInfo().setStatus((byte) 0);
						showLoginFailedMsg();		
					}
				}
			};
			
			Runnable cancel = new Runnable() {
				
				@Override
				public void run() {
					// Sets the flag that exec checks after its calls, so the server status is
					// reset there rather than here.
					mbIsLogInCancelled = true;
					GotchaDataManager.getMyInfo().setStatus((byte) 0);
					SceneManager.setUIView(R.layout.sign_in);
				}
			};
			
			// Reset before starting so that a cancel from an earlier attempt does not affect this
			// one.
			mbIsLogInCancelled = false;
			mWebConn.setRunnables(exec, postExec, cancel);
			mWebConn.start();		
		}
	};
	
	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();	
		mLabelPhoneID.setText(GotchaDataManager.getUsername());
		// The stored password is reloaded only when keep-password is on, nothing has been typed,
		// and the last login result was 1.
		if(GotchaDataManager.getLoginKeepPassword()==1){
			mCheckRememPw.setChecked(true);
			if(!mbIsPasswdInput && GotchaDataManager.getLastLoginResult()==1){
				mVerificationNumber = GotchaDataManager.getStoredPassword();
			}
		}else
			mCheckRememPw.setChecked(false);
		
		if(GotchaDataManager.getLoginOpenGPS()==1)
			mCheckStartGPS.setChecked(true);
		else
			mCheckStartGPS.setChecked(false);
		
		// 更新狀態
		RadioButton btnOnline = (RadioButton) view.findViewById(R.id.btn_signin_rb_online);
		RadioButton btnOffline = (RadioButton) view.findViewById(R.id.btn_signin_rb_show_offline );
		// Any stored status other than 1 shows the invisible option as selected.
		if (GotchaDataManager.getLoginOnlineStatus() == 1) {
			// 上線
			btnOnline.setChecked(true);
			btnOffline.setChecked(false);
		} else {
			// 隱身
			btnOnline.setChecked(false);
			btnOffline.setChecked(true);
		}
		
		// An empty password shows the normal-format default label; otherwise the label is set to
		// the password and then passed through setLabelPassword.
		if(mVerificationNumber.length() == 0){
			mBtnPassword.setLabelNormalTextFormat();
			mBtnPassword.setLabelString(activity.getString(R.string.str_btn_Password));
		}else{
			mBtnPassword.setLabelString(mVerificationNumber);
			mBtnPassword.setLabelPassword(mVerificationNumber);
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
		// Saves the typed state before clearing it, so init can restore it.
		mBackupIsPasswdInput = mbIsPasswdInput;
		mBackupPasswd = mVerificationNumber;
		mbIsPasswdInput = false;
		mVerificationNumber = "";
		
	}

	@Override
	protected void unloadSubViews() {

	}

	void showLoginFailedMsg() {
		// 檢查失敗，顯示提示
		final Resources res = activity.getResources();
		final UIMessage msgDialog = new UIMessage(activity, 4);
		msgDialog.setMessageTitle(res.getString(R.string.sign_in_name));
		msgDialog.setMessageBody(res.getString(R.string.sign_in_failed));
		msgDialog.setMessageBodyText(res.getString(R.string.sign_in_failed_desc));
		// The cast assumes the body text's parent gives it LinearLayout parameters; widening and
		// centring are applied before show.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)msgDialog.getMessageBodyText().getLayoutParams();		
		params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		msgDialog.setNegativeButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				// Returns to the sign-in layout before dismissing the dialog.
				SceneManager.setUIView(R.layout.sign_in);
				msgDialog.dismiss();
			}
		});
		msgDialog.show();
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Back and menu are reported as handled even when their button is hidden or disabled and
		// no listener runs; all other keys go to the parent class.
		boolean bKeyHandled = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_help);
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener ClickListener = btnOption.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnOption);
			}
		} else {
			bKeyHandled = super.onKeyPressed(keyCode, event);
		}	
		return bKeyHandled;
	}
}
