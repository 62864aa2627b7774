/*
 * Shows the user's own profile screen, with avatar, nickname and last known position, plus buttons
 * to view that position on the map, send it by SMS, rename, and move to other screens. The
 * FriendInfo given to setUserInfo is the shared state. Each onEnter reads it to fill the views and
 * to enable one of two button groups by its status, so it has to be set before the screen is
 * entered. The listener fields are attached to their buttons in init, and most of them only beep
 * and switch the SceneManager view. Renaming goes through the on-screen keyboard and then a
 * background web-service call whose result passes through mWsResult; on success both this screen
 * and the friend list are updated.
 */
package com.tortafen.ui.gotcha;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.FriendInfo;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.sms.SMSSender;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.keyboard.UIKeyboardInput;
import com.tortafen.ui.keyboard.UIKeyboardInput.KeyboardInputListener;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.utility.CityTownManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.text.NumberFormat;

import org.kobjects.base64.Base64;

public class UIMeInfo extends UIControl {
	/**
	 * Profile being displayed. When it is null, onEnter leaves every view as it was. Positions are
	 * held as degrees times one million, so 121500000 reads as 121.5 degrees.
	 */
	private FriendInfo userInfo;

	private ImageView mImgAvatar;
	private TextView mTxtName;

	private static final String TAG = "UIMeInfo";

	private CompositeButton mBtnLoation;
	private CompositeButton mBtnGetLocation;
	private CompositeButton mBtnUploadLocation;
	private CompositeButton mBtnEditName;
	private CompositeButton mBtnSetPrivacy;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnMore;

	/**
	 * Result code of the rename web-service call. The background Runnable writes it and the
	 * post-execution Runnable reads it. A value of 1 is taken as success and any other value as
	 * failure.
	 */
	private byte mWsResult;

	/**
	 * Opens the MapDialog controller shared through SceneManager, centred on the user's position.
	 * The left key is hidden and the right key closes the dialog and returns to the previous view.
	 * The dialog's title, keys and listeners are all reassigned here before the view switch, and
	 * its cache is cleared before the new position is set.
	 */
	private OnClickListener onBtnLocation = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();

			MapDialog mapDlg = (MapDialog) SceneManager
					.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			// The dialog and the navigation engine get the same degrees, e.g. 121500000 / 1000000f
			// = 121.5.
			mapDlg.setPosition(userInfo.getLon() / 1000000f,
					userInfo.getLat() / 1000000f);
			NaviEngine.gomap(userInfo.getLon() / 1000000f,
					userInfo.getLat() / 1000000f);
			mapDlg.setTitle(activity.getResources().getString(
					R.string.gotcha_list_title));
			mapDlg.setPositionText(userInfo.getNickName());
			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);

			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
			mapDlg.mBtnRSK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NaviKingService.beepValneVelHome();
					mapDlg.returnToPrevious();
				}
			});
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};

	private OnClickListener onBtnGetLocation = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.gotcha_got_my_location);
		}
	};

	/**
	 * Asks for confirmation first. The positive button sends the position by SMS only when
	 * SMSSender reports both a ready SIM and isCHTUser; otherwise an error dialog names the check
	 * that failed.
	 */
	private OnClickListener onBtnUploadLocation = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			final Resources res = activity.getResources();
			final UIMessage msgDialogUploadLocation = new UIMessage(activity,
					0);
			msgDialogUploadLocation.setMessageTitle(res
					.getString(R.string.gotcha_me_location_upload));
			msgDialogUploadLocation.setMessageBody(activity.getResources()
					.getString(R.string.gotcha_info_upload_location),
					Gravity.CENTER);
			msgDialogUploadLocation.setMessageBodyText(activity.getResources()
					.getString(R.string.gotcha_me_location_upload_desc));
			msgDialogUploadLocation
					.setPositiveButtonListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							Context ctx = activity.getApplicationContext();						

							boolean isSimReady = SMSSender.isSimReady(ctx);
							boolean isCHTUser = SMSSender.isCHTUser(ctx);

							if (isSimReady && isCHTUser) {
								// Converts to degrees as a double, e.g. a lat of 25033000 gives
								// 25.033.
								double lat = (double) userInfo.getLat() / 1000000;
								double lon = (double) userInfo.getLon() / 1000000;

								SMSSender smsSender = new SMSSender(ctx);
								smsSender.sendSmsUploadMyLocation(lat, lon);

								Resources res = activity.getResources();
								final UIMessage msgDialogLocationSms = new UIMessage(
										activity, 4);

								msgDialogLocationSms.setMessageTitle(res
										.getString(R.string.gotcha_me_location_upload));
																								
								msgDialogLocationSms.setMessageBody(
										res.getString(R.string.gotcha_me_location_upload_done1),
										Gravity.CENTER_VERTICAL);
								msgDialogLocationSms.getMessageBody().setTextSize(24);
								
								msgDialogLocationSms.setMessageBodyText(
										res.getString(R.string.gotcha_me_location_upload_done2),
										Gravity.LEFT, 0);
								msgDialogLocationSms.getMessageBodyText().setTextSize(24);
								msgDialogLocationSms
										.setNegativeButtonListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												NaviKingService
														.beepValneVelHome();
												// The positive-button handler does not close the
												// confirmation dialog, so it is dismissed here
												// together with the result dialog before returning
												// to this screen.
												msgDialogUploadLocation
														.dismiss();
												msgDialogLocationSms.dismiss();
												SceneManager
														.setUIView(R.layout.gotcha_me_info);
											}
										});
								msgDialogLocationSms.show();
							} else {
								final UIMessage dialog = new UIMessage(
										activity, 4);
								dialog.setMessageTitle(ctx
										.getString(R.string.gotcha_me_location_upload));
								// A missing SIM takes precedence, so when both checks fail the
								// lost-SIM message is shown.
								dialog.setMessageBody(
									!isSimReady ? 
									ctx.getString(R.string.getlocation_sms_lostsim):										
									ctx.getString(R.string.sms_not_cht_user)
									, Gravity.CENTER_VERTICAL);
								
				                dialog.setNegativeButtonListener(new View.OnClickListener() {
					                public void onClick(View v) {
					                	NaviKingService.beepValneVelHome();
					                	msgDialogUploadLocation.dismiss();
					                	dialog.dismiss();
					                	SceneManager.setUIView(R.layout.gotcha_me_info);
					                }
				                });
				                
				                dialog.show();
							}
						}
					});
			msgDialogUploadLocation.show();
		}
	};

	private OnClickListener onBtnEditName = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			final UIKeyboardInput control = (UIKeyboardInput) SceneManager
					.getController(R.layout.keyboard_input);

			// The keyboard starts from the displayed label, which may be the default-name string
			// rather than the stored nickname.
			control.setText(mTxtName.getText());
			control.setTitleString(activity.getString(R.string.keyboard_title));
			control.setInputType(InputType.TYPE_CLASS_TEXT);
			control.setInputCondition(0, 0);
			control.setSupportedInputs(14);
			control.setActiveInputType(4);
			control.setSaveKeyboardInputMode(false);
			control.EnableConfirmToPrevious(false);
			control.setKeyboardInputListener(new KeyboardInputListener() {
				@Override
				public void OnInputDone(CharSequence str) {
					String strNew;
					String inputStr = str.toString();

					// Replace separator characters with their full-width forms
					if (inputStr.indexOf(',') >= 0)
						inputStr = inputStr.replace(',', '，');
					if (inputStr.indexOf(';') >= 0)
						inputStr = inputStr.replace(';', '；');
					if (inputStr.indexOf('<') >= 0)
						inputStr = inputStr.replace('<', '＜');
					if (inputStr.indexOf('>') >= 0)
						inputStr = inputStr.replace('>', '＞');

					// For example, a,b<c is sent as a，b＜c.
					strNew = inputStr.toString();

					// The web-service call runs in exec while a progress dialog is shown. postExec
					// decides what to do from mWsResult, which only exec sets, so it relies on
					// exec having finished first.
					BackgroundTask bgTask = new BackgroundTask(activity);

					final String strNewName = strNew;
					Runnable exec = new Runnable() {
						public void run() {
							GeoBotWSClient wsClient = new GeoBotWSClient();
							WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SET_DNICK_NAME);
							cmd.setNickname(strNewName);
							wsClient.setCommand(cmd);
							mWsResult = wsClient.syncStart();
						}
					};

					Runnable postExec = new Runnable() {
						@Override
						public void run() {
							// On success the new name is copied into userInfo, the label and the
							// friend list controller, and then this screen is shown again. On
							// failure the connecting view is shown and nothing local changes.
							if (mWsResult == 1) {
								if(userInfo != null)
									userInfo.setNickName(strNewName);
								mTxtName.setText(strNewName);
								
								UIGotchaListMain control = (UIGotchaListMain) SceneManager.getController(R.layout.gotcha_list_main);
								control.upgradeMyName(strNewName);
								
								SceneManager.setUIView(R.layout.gotcha_me_info);
							} else
								SceneManager
										.setUIView(R.layout.weblocation_webdb_connecting);
						}
					};

					bgTask.setProgressDialogParams(true, null, activity
							.getResources().getString(
									R.string.running_web_service));
					bgTask.execute(exec, postExec);
				}
			});
			SceneManager.setUIView(R.layout.keyboard_input);
		}
	};

	private OnClickListener onBtnSetPrivacy = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.gotcha_me_privacy_setting);
		}
	};

	private OnClickListener onBtnHome = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private OnClickListener onBtnReturn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.gotcha_list_main);
		}
	};

	private OnClickListener onBtnMore = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.gotcha_safenet_setting);
		}
	};	

	/**
	 * Binds each button to one of the listener fields above. onKeyPressed later reuses the
	 * listener attached here to info_btn_cancel.
	 */
	@Override
	protected void init() {
		mImgAvatar = (ImageView) view.findViewById(R.id.info_img_avatar);
		mTxtName = (TextView) view.findViewById(R.id.info_label_nickname);
		mBtnLoation = (CompositeButton) view.findViewById(R.id.info_btn_location);

		mBtnGetLocation = (CompositeButton) view
				.findViewById(R.id.info_btn_get_location);
		mBtnUploadLocation = (CompositeButton) view
				.findViewById(R.id.info_btn_upload_location);
		mBtnEditName = (CompositeButton) view
				.findViewById(R.id.info_btn_edit_name);
		mBtnSetPrivacy = (CompositeButton) view
				.findViewById(R.id.info_btn_set_privacy);

		mBtnReturn = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnMore = (CompositeButton) view.findViewById(R.id.info_btn_gotch_more);

		mBtnLoation.setOnClickListener(onBtnLocation);

		mBtnGetLocation.setOnClickListener(onBtnGetLocation);
		mBtnUploadLocation.setOnClickListener(onBtnUploadLocation);
		mBtnEditName.setOnClickListener(onBtnEditName);
		mBtnSetPrivacy.setOnClickListener(onBtnSetPrivacy);
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnMore.setOnClickListener(onBtnMore);		
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();

		if(userInfo != null) 
		{
		
			// Status 1 enables only rename and privacy. Every other status enables only getting
			// and uploading the location.
			if (userInfo.getStatus() == 1) {
				// Disable get/upload location button
				mBtnGetLocation.setDisabled(true);
				mBtnUploadLocation.setDisabled(true);
				mBtnEditName.setDisabled(false);
				mBtnSetPrivacy.setDisabled(false);
			} else {
				// Disable edit name button
				mBtnGetLocation.setDisabled(false);
				mBtnUploadLocation.setDisabled(false);
				mBtnEditName.setDisabled(true);
				mBtnSetPrivacy.setDisabled(true);			
			}
	
			// Decode the Base64 headshot into the avatar image
			if(userInfo.getHeadshot() != null)
			{
				// The headshot holds Base64 text, which is decoded to image bytes and then to a
				// Bitmap. With no headshot, the avatar keeps whatever image it already had.
				byte[] imgData = Base64.decode(new String(userInfo.getHeadshot()));
				Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				mImgAvatar.setImageBitmap(bm);
			}
	
			// An empty nickname is shown as the default name string instead.
			if (userInfo.getNickName().length() == 0)
				mTxtName.setText(activity.getResources().getString(
						R.string.gotcha_my_default_name));
			else
				mTxtName.setText(userInfo.getNickName());
	
			// A zero in either coordinate counts as no position, so the button is disabled and
			// labelled as having no location info.
			if (userInfo.getLon() == 0 || userInfo.getLat() == 0) {
				mBtnLoation.setLabelString(activity.getResources().getString(
						R.string.no_location_info));
				mBtnLoation.setDisabled(true);
			} else {				
				mBtnLoation.setDisabled(false);
				String cityTownName = CityTownManager.GetLocationName(
						userInfo.getLon() / 1000000.0, userInfo.getLat() / 1000000.0);
				
				// This label is used when no place name is found. It shows at most four fraction
				// digits, e.g. a lon of 121567890 and a lat of 25033000 give 121.5679E, 25.033N in
				// a locale that uses a dot.
				if (cityTownName == null || cityTownName.compareTo("") == 0) {
					// No place name, show the raw coordinates instead
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(4);
					mBtnLoation.setLabelString(nf.format(userInfo.getLon() / 1000000f)
							+ "E, " + nf.format(userInfo.getLat() / 1000000f) + "N");
				} else
					mBtnLoation.setLabelString(cityTownName);
			}

		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	public FriendInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * onEnter reads this value, so it must be set before the screen is entered. The reference is
	 * stored as given, so later changes to the object also appear at the next onEnter.
	 */
	public void setUserInfo(FriendInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Back is routed to the cancel button's listener when that button is shown and enabled, and is
	 * reported as handled either way. Other keys go to UIControl.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean ret;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.info_btn_cancel);
			if(btnBack.isShown() && !btnBack.isDisabled()) {
				OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}

			ret = true;
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}
		
		return ret;			
	}	
}
