/*
 * Shows one friend's details and offers actions on that friend: call, show location on a map, SMS,
 * send location by SMS, navigate there, and more settings. The FriendInfo must be set with
 * setUserInfo before the scene is entered, because onEnter fills the avatar, name, phone label and
 * location label from it. Most handlers read userInfo when clicked, and several hand it on to
 * another scene's controller before switching to that scene. Coordinates are stored as integers
 * scaled by one million. They are divided by 1000000 to get degrees, so 121500000 becomes 121.5.
 */
package com.tortafen.ui.gotcha;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.FriendInfo;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.navi.NaviManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.navi.UINaviCarINSSetting;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

import java.text.NumberFormat;

import org.kobjects.base64.Base64;

public class UIFriendInfo extends UIControl {
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnReturn;
	private CompositeButton mBtnMore;
	private CompositeButton mBtnPhone;
	private CompositeButton mBtnLoation;
	private CompositeButton mBtnSMS;
	private CompositeButton mBtnGoto;
	private CompositeButton mBtnSMSLocation;
	private ImageView mImgAvatar;
	/**
	 * Taken from the layout in init so that onEnter can put it back when the friend has no
	 * headshot.
	 */
	private Drawable mDefaultAvatar;
	private TextView mTxtName;
	private FriendInfo userInfo;
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void init() {

		mImgAvatar = (ImageView)view.findViewById(R.id.info_img_avatar);
		mDefaultAvatar = mImgAvatar.getDrawable();
		mTxtName = (TextView)view.findViewById(R.id.info_label_nickname);

		mBtnPhone = (CompositeButton)view.findViewById(R.id.info_btn_phone);
		mBtnLoation = (CompositeButton)view.findViewById(R.id.info_btn_location);
		mBtnSMS = (CompositeButton)view.findViewById(R.id.info_btn_sms);
		mBtnGoto = (CompositeButton)view.findViewById(R.id.info_btn_goto);
		mBtnSMSLocation = (CompositeButton)view.findViewById(R.id.info_btn_sms_location);

		mBtnReturn = (CompositeButton)view.findViewById(R.id.info_btn_cancel);
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnMore = (CompositeButton)view.findViewById(R.id.btn_more);
		
		mBtnPhone.setOnClickListener(onBtnPhone);
		mBtnLoation.setOnClickListener(onBtnLocation);
		mBtnSMS.setOnClickListener(onBtnSMS);
		mBtnGoto.setOnClickListener(onBtnGoto);
		mBtnSMSLocation.setOnClickListener(OnBtnSMLocation);
		mBtnReturn.setOnClickListener(onBtnReturn);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnMore.setOnClickListener(onBtnMore);
	}
	
	private View.OnClickListener onBtnPhone = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			// Dials whatever the phone button shows, which onEnter sets to "0" plus the friend ID;
			// the request code is 1.
			activity.startActivityForResult(
					new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mBtnPhone.getLabel().getText())), 1);
		}
	};
	
	private View.OnClickListener onBtnLocation = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			//Show location dialog
			MapDialog mapDlg = (MapDialog) SceneManager.getController(R.layout.navi_map_dialog);
			mapDlg.clearCache();
			// Longitude is passed first and latitude second, both scaled down to degrees.
			mapDlg.setPosition( userInfo.getLon() / 1000000.0F, userInfo.getLat() / 1000000.0F );
			mapDlg.mBtnLSK.setVisibility(View.INVISIBLE) ;
			mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
			mapDlg.setTitle( activity.getResources().getString(R.string.gotcha_friend_location_title) );
			mapDlg.setPositionText(userInfo.getNickName());
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};
	
	private View.OnClickListener onBtnSMS = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();

            // Takes the number from the phone button's label, so it is the same "0"-prefixed value
            // that onEnter set.
            String mNumber = ((CompositeButton)activity.findViewById(R.id.info_btn_phone)).getLabelString().toString();
            String mUserName = userInfo.getNickName();
            String mSafeCode = GotchaDataManager.getFriendSafeCode ( userInfo.getFriendID() );
            
            UIGotchaSmsConfirm control = (UIGotchaSmsConfirm) SceneManager.getController(R.layout.gotcha_sms_confirm);

            control.setSmsNumber(mNumber);
            control.setPhoneUser(mUserName);
            control.setSafeCode(mSafeCode);
            // Tells the confirm scene which layout to go back to.
            control.setPreviousPage(R.layout.gotcha_friend_info);

			SceneManager.setUIView(R.layout.gotcha_sms_confirm);
		}
	};

	
	private View.OnClickListener onBtnGoto = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();	
			// Holds the friend chosen at click time, so the navigation that runs later still uses
			// it even if setUserInfo replaces the field first.
			final FriendInfo info = userInfo;
			final Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					Runnable rNavi = new Runnable(){
						@Override
						public void run() {	
							NaviManager naviMgr = NaviKing.naviManager;
							// Takes latitude then longitude in degrees, with the nickname as the
							// destination name.
							naviMgr.GoNaviPrepare(info.getLat() / 1000000.0f, 
									info.getLon() / 1000000.0f,
									info.getNickName(),
									-1);
							
						}
						
					};
					
					// When the INS setting is 1, the INS setting scene is shown and runs the
					// navigation after it finishes; otherwise navigation starts at once.
					boolean isINSEnable = SettingsManager.getNaviINS() == 1 ? true : false;

					if (isINSEnable == true) {
						UINaviCarINSSetting ctrl = (UINaviCarINSSetting) SceneManager.getController(R.layout.navi_car_ins_setting);
						ctrl.setRunnableAfterSetting(rNavi);
						SceneManager.setUIView(R.layout.navi_car_ins_setting);
					} else {
						rNavi.run();
					}
				}
			}; 
			
			// If CheckNavigation fails, the lite-version check receives the runnable; otherwise
			// the runnable is posted to the UI thread.
			if( AuthManager.CheckNavigation() == false)
				AuthManager.doLiteVersionNaviCheck(activity, mRunnable );
			else
				activity.runOnUiThread(mRunnable) ;

		}
	};
	
	private View.OnClickListener OnBtnSMLocation = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			UIGotchaSmsLocation control = 
					(UIGotchaSmsLocation) SceneManager.getController(R.layout.gotcha_sms_location);
			control.setFriendInfo(userInfo);
			SceneManager.setUIView(R.layout.gotcha_sms_location);
		}
	};
	
	private View.OnClickListener onBtnMore = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			UIGotchaFriendSetting control = 
					(UIGotchaFriendSetting) SceneManager.getController(R.layout.gotcha_friend_setting);
			control.setFriendInfo(userInfo);
			SceneManager.setUIView(R.layout.gotcha_friend_setting);
		}
	};
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);		
		}
	};
	
	private View.OnClickListener onBtnReturn = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NaviKingService.beepValneVelHome();
			// Always returns to the main Gotcha list layout, whichever scene opened this one.
			SceneManager.setUIView(R.layout.gotcha_list_main);
		}
	};
	
	@Override
	protected void onEnter() {
		super.onEnter() ;
		
		if(userInfo != null) {
			// Status 3 disables location and navigation; the missing-coordinate check further down
			// can disable them again.
			if (userInfo.getStatus() == 3 ){
				mBtnLoation.setDisabled(true);
				mBtnGoto.setDisabled(true);
			} else {
				mBtnLoation.setDisabled(false);
				mBtnGoto.setDisabled(false);		
			}
			
            // The headshot is Base64 text decoded into a bitmap. When it is null, the ImageView
            // shows the image it had from the layout.
            if( userInfo.getHeadshot() != null ) {
            	
            	// The headshot bytes are turned into a String before decoding.
            	String image = new String(userInfo.getHeadshot());
            	byte[] imgData = Base64.decode(image);
            	Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            	mImgAvatar.setImageBitmap(bm);
            } else {
            	mImgAvatar.setImageDrawable(mDefaultAvatar);
            }
			mTxtName.setText(userInfo.getNickName()) ;
			// For example, friend ID 912345678 gives the label "0912345678".
			mBtnPhone.setLabelString("0" + userInfo.getFriendID());
			// A zero longitude or zero latitude counts as having no location, and both location
			// actions are disabled.
			if(userInfo.getLon() != 0 && userInfo.getLat() != 0) {
				
				// The city and town name is looked up from the raw scaled integers and joined with
				// ",". If it is null or empty, the label falls back to degrees with at most four
				// fraction digits in the default locale's format. For example, 121567890 and
				// 25033900 show as "121.5679E, 25.0339N".
				String cityTownName = CityTownManager.GetCityTownName(KwnEngine.getCityCodeAtOnce((int)userInfo.getLon(), (int)userInfo.getLat()),",");
				if( cityTownName == null || cityTownName.compareTo("")==0) 
				{
					NumberFormat nf = NumberFormat.getInstance();   
					nf.setMaximumFractionDigits(4);
					mBtnLoation.setLabelString(nf.format(userInfo.getLon()/ 1000000.0f) + "E, " + nf.format(userInfo.getLat()/ 1000000.0f) + "N");
				} else {
					mBtnLoation.setLabelString(cityTownName);
				}
			} else {
				mBtnLoation.setLabelString(activity.getResources().getString(R.string.no_location_info));
				mBtnLoation.setDisabled(true);
				mBtnGoto.setDisabled(true);
			}
		}
		
	}

	public FriendInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(FriendInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	protected void onExit() {
		super.onExit();
	}
	
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        
		boolean ret = true;
		
    	// Back acts like the Return button, but only while Return is shown and enabled; the key is
    	// consumed either way.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		if ((mBtnReturn.isShown() == true) && (mBtnReturn.isDisabled() == false)) {
    			View.OnClickListener listener = mBtnReturn.getOnClickListener();
    			if (listener != null) {
    				listener.onClick(mBtnReturn);
    			}
    		}
    	} else {
    		ret = super.onKeyPressed(keyCode, event);
    	}
    	
    	return ret;
    }
}
