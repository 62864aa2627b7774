/*
 * Drives the home screen. It lays out the three main menu icons, their labels and separator lines
 * by hand on an AbsoluteLayout. It wires click and touch handlers for the menu, options, quit and
 * voice buttons, and keeps the location, GPS, data connection and battery icons current. onEnter
 * either sends some device builds straight to the navigation dialog, or positions the menu, runs
 * the once-per-process startup checks, starts or stops the coupon widget, registers the battery
 * receiver and starts a one-second timer that posts location and GPS status codes. onExit cancels
 * that timer under the same lock the timer task uses and unregisters the receiver. Layout sizes
 * are static: they are read once for the screen metrics type and shared by every instance.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.Device1License;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.coupon.CouponDBAdapter;
import com.tortafen.coupon.CouponManager;
import com.tortafen.coupon.CouponService;
import com.tortafen.coupon.CouponWidget;
import com.tortafen.coupon.Exception.CouponWidgetException;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.info.UICouponInfo;
import com.tortafen.ui.info.UIFBLogin;
import com.tortafen.ui.info.UIGuidebookThemeList;
import com.tortafen.ui.info.UITripDownload;
import com.tortafen.ui.navi.NaviMainDialog;
import com.tortafen.ui.settings.UISettingMain;
import com.tortafen.ui.settings.UIVersionUpdateCheck;
import com.tortafen.ui.settings.UIWhatsNew;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.CouponHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.webservice.GeoBotWSClient;

import java.util.Timer;
import java.util.TimerTask;

public class UIHome extends UIControl {
	
	private static final String TAG = "UIHome";
	
	/**
	 * Static, so the what's-new, update and guidebook checks run only on the first onEnter or
	 * navi() in the process; later instances already see it true.
	 */
	private static boolean bFirstTimeUsed = false;
	/**
	 * Tracks whether mBatInfoReceiver was registered, so unregisterReceiver does not call
	 * Context.unregisterReceiver for a receiver that is not registered, which throws.
	 */
	private boolean isuReceiverRegistered = false;
	
	private ImageView mBtnLifeStyle, mBtnNavi, mBtnTrip;
	private ImageView mHomeLine1, mHomeLine2;
	private TextView mTxtLifeStyle, mTxtNavi, mTxtTrip;
	
	private ImageView mVoiceBtn;
	private TelephonyManager mTelMgr;
	/**
	 * Current location-icon task. onExit and the task itself clear it under the UIHome lock, and
	 * onEnter only makes a new one while it is null.
	 */
	private TimerTask mUpdateLocIconTask;
	private Timer mTimerUpdateLocIcon;
	
	/**
	 * Last battery level and status extras read by mBatInfoReceiver.
	 */
	private int m_iLevel;
	private int m_iStatus;

	public ImageView imgWs;
	public ImageView imgGps;
	public ImageView imgConn;
	/**
	 * Static, so the coupon widget built on first entry outlives later home instances; once it is
	 * non-null, later entries only restart its timer.
	 */
	private static CouponWidget mCopounView;
	
	/**
	 * Gray level for the normal label color, rgb(150, 150, 150); the pressed color passed
	 * alongside it is white.
	 */
	static final int COLOR_TXT = 150;
	
	/**
	 * Pixel sizes for the current screen metrics type, filled by readSetLayoutArgument;
	 * m_nHeaderHeight still 0 means they have not been read.
	 */
	static int m_nHeaderHeight;
	static int m_nFooterHeight;
	static int m_nIconHeight;
	static int m_nTextWidth;
	static int m_nTextHeight;
	static int m_nVLineHeight;
	
	/**
	 * Last status drawn for each field by updateStatusBar. Both start at 0, and a repeated status
	 * does not reset the image.
	 */
	private int mInternetStatus;
	private int mGpsStatus;
		
	public UIHome() {
	}
	
	public UIHome(Activity activity, int stubId) {
		super(activity, stubId);
	}

	@Override 
	protected void init() 
	{ 
		Log.v(TAG, "init()"); 
		// findViews must run first because setMenuBtn attaches listeners to the fields it fills.
		findViews();
		setMenuBtn();
		
		//bring footer to front
		((ImageView) view.findViewById(R.id.home_footer_bg)).bringToFront();
		((LinearLayout)view.findViewById(R.id.home_footer_menu)).bringToFront();
		
		checkDebug();
	}
	
	private void findViews() 
	{
		// Status icons come from this controller's view, menu items from the activity's whole view
		// tree.
		imgWs = (ImageView) view.findViewById(R.id.home_webservice);
		imgGps = (ImageView) view.findViewById(R.id.home_gps);
		imgConn = (ImageView) view.findViewById(R.id.home_connect);
		
		mBtnLifeStyle = (ImageView) activity.findViewById(R.id.home_btn_lifestyle);
		mBtnNavi = (ImageView) activity.findViewById(R.id.home_btn_navigation);
		mBtnTrip = (ImageView) activity.findViewById(R.id.home_btn_trip);
		
		mHomeLine1 = (ImageView) activity.findViewById(R.id.home_line1);
		mHomeLine2 = (ImageView) activity.findViewById(R.id.home_line2);
		
		mTxtLifeStyle = (TextView) activity.findViewById(R.id.home_label_lifestyle);
		mTxtNavi = (TextView) activity.findViewById(R.id.home_label_navigation);
		mTxtTrip = (TextView) activity.findViewById(R.id.home_label_trip);
	}
	
	private void setMenuBtn()
	{
		// Each group sits in its own OutOfMemoryError catch, so a failure while building one
		// group's listeners leaves the others wired. Icon and label share one click handler, and
		// both touch listeners swap the icon's off/on drawables, so pressing the label also
		// highlights the icon.
		try {
			mBtnLifeStyle.setOnClickListener(onBtnLifeStyle);
			mBtnLifeStyle.setOnTouchListener(new MenuItemOnTouchListener(mBtnLifeStyle, R.drawable.home_menu1_off, R.drawable.home_menu1_on));
			mTxtLifeStyle.setOnClickListener(onBtnLifeStyle);
			mTxtLifeStyle.setOnTouchListener(new MenuItemOnTouchListener(mBtnLifeStyle, R.drawable.home_menu1_off, R.drawable.home_menu1_on));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		try {
			mBtnNavi.setOnClickListener(onBtnNavigation);
			mBtnNavi.setOnTouchListener(new MenuItemOnTouchListener(mBtnNavi, R.drawable.home_menu2_off, R.drawable.home_menu2_on));
			mTxtNavi.setOnClickListener(onBtnNavigation);
			mTxtNavi.setOnTouchListener(new MenuItemOnTouchListener(mBtnNavi, R.drawable.home_menu2_off, R.drawable.home_menu2_on));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		try {
			mBtnTrip.setOnClickListener(onBtnTrip);
			mBtnTrip.setOnTouchListener(new MenuItemOnTouchListener(mBtnTrip, R.drawable.home_menu3_off, R.drawable.home_menu3_on));
			mTxtTrip.setOnClickListener(onBtnTrip);
			mTxtTrip.setOnTouchListener(new MenuItemOnTouchListener(mBtnTrip, R.drawable.home_menu3_off, R.drawable.home_menu3_on));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		try {
			View btnOptions = activity.findViewById(R.id.home_btn_options);
			btnOptions.setOnClickListener(onBtnOptions);
			View labelOptions = activity.findViewById(R.id.home_label_options);
			labelOptions.setOnClickListener(onBtnOptions);
				
			// For options and quit, the touch listener also switches the label color between gray
			// and white.
			btnOptions.setOnTouchListener(new MenuItemOnTouchListener((ImageView) activity.findViewById(R.id.home_btn_options), R.drawable.home_menu4_off, R.drawable.home_menu4_on, (TextView)labelOptions, Color.rgb(COLOR_TXT, COLOR_TXT, COLOR_TXT), Color.WHITE));
			labelOptions.setOnTouchListener(new MenuItemOnTouchListener((ImageView) activity.findViewById(R.id.home_btn_options), R.drawable.home_menu4_off, R.drawable.home_menu4_on, (TextView)labelOptions, Color.rgb(COLOR_TXT, COLOR_TXT, COLOR_TXT), Color.WHITE));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		try {
			View btnQuit = activity.findViewById(R.id.home_btn_quit);
			btnQuit.setOnClickListener(onBtnQuit);

			View labelQuit = activity.findViewById(R.id.home_label_quit);
			labelQuit.setOnClickListener(onBtnQuit);
			
			btnQuit.setOnTouchListener(new MenuItemOnTouchListener((ImageView) activity.findViewById(R.id.home_btn_quit), R.drawable.home_menu5_off, R.drawable.home_menu5_on, (TextView)labelQuit, Color.rgb(COLOR_TXT, COLOR_TXT, COLOR_TXT), Color.WHITE));
			labelQuit.setOnTouchListener(new MenuItemOnTouchListener((ImageView) activity.findViewById(R.id.home_btn_quit), R.drawable.home_menu5_off, R.drawable.home_menu5_on, (TextView)labelQuit, Color.rgb(COLOR_TXT, COLOR_TXT, COLOR_TXT), Color.WHITE));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// The voice button is wired outside any catch. It is shown only when VR is not suppressed
		// and the build is not the ChtITS version; otherwise it is made invisible but still takes
		// its space in the layout.
		mVoiceBtn = (ImageView) activity.findViewById(R.id.home_btn_voice);
		mVoiceBtn.setOnClickListener(onBtnVoice);
		mVoiceBtn.setOnTouchListener(new MenuItemOnTouchListener((ImageView) activity.findViewById(R.id.home_btn_voice), R.drawable.home_menu_vr_off, R.drawable.home_menu_vr_on));
		
		boolean bDoNotShowVR = VRUtils.IsNotShowVR(activity);
		boolean bCHTITSVersion = DeviceHelper.IsChtITSVersion(activity);
		if( !bDoNotShowVR && !bCHTITSVersion ) {
			mVoiceBtn.setVisibility(View.VISIBLE);
		} else {
			mVoiceBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	private void checkDebug() {
		if( DebugHelper.checkOpen() ) {
			// When DebugHelper.checkOpen() is true, the app name label is replaced with a debug
			// title.
			TextView v = (TextView) view.findViewById(R.id.home_app_name);
			v.setText("導航王 Debug");
		}
	}
	
	/*
	 * Positions the menu icons, labels and lines for the current screen; hides the trip menu on PND devices.
	 * */
	private void setLayout() {
		
		int screenType = NaviKingUtils.Screen.GetScreenMetricsType();
		
		// Metrics types 0 and 2 keep their XML positions: nothing is moved, and the PND hiding
		// below is skipped as well.
		if( screenType == 2 || screenType == 0) {
			return;
		}
		
		boolean bPND = DeviceHelper.IsPNDDevice(activity);		
		// PND devices drop the trip icon, its label and the second line; the landscape branch then
		// spaces two icons instead of three.
		if( bPND ) {
			mBtnTrip.setVisibility(View.GONE);
			mHomeLine2.setVisibility(View.GONE);
			mTxtTrip.setVisibility(View.GONE);
		}
		
		// Sizes are static, so they are normally read once. For a type readSetLayoutArgument does
		// not list, they stay 0 and the read repeats on every entry.
		if( m_nHeaderHeight == 0 ) {
			readSetLayoutArgument();
		}
					
		int m_nScreenWidth = NaviKingUtils.Screen.GetViewSize().x; 
		int m_nScreenHeight = NaviKingUtils.Screen.GetViewSize().y; 
		// Half the width difference between label and icon, used to center a label under its icon
		// or to pad it beside it; type 1 gives |184 - 214| / 2 = 15.
		int txtOffset = Math.abs(m_nTextWidth - m_nIconHeight)/2;
				
		AbsoluteLayout.LayoutParams m_nMenuIcon1LP = (AbsoluteLayout.LayoutParams) mBtnLifeStyle.getLayoutParams();
		AbsoluteLayout.LayoutParams m_nMenuIcon2LP = (AbsoluteLayout.LayoutParams) mBtnNavi.getLayoutParams();
		AbsoluteLayout.LayoutParams m_nMenuIcon3LP = (AbsoluteLayout.LayoutParams) mBtnTrip.getLayoutParams();
		
		AbsoluteLayout.LayoutParams m_nMenuLine1LP = (AbsoluteLayout.LayoutParams) mHomeLine1.getLayoutParams();
		AbsoluteLayout.LayoutParams m_nMenuLine2LP = (AbsoluteLayout.LayoutParams) mHomeLine2.getLayoutParams();
		
		AbsoluteLayout.LayoutParams m_nMenuTxt1LP = (AbsoluteLayout.LayoutParams) mTxtLifeStyle.getLayoutParams();
		AbsoluteLayout.LayoutParams m_nMenuTxt2LP = (AbsoluteLayout.LayoutParams) mTxtNavi.getLayoutParams();
		AbsoluteLayout.LayoutParams m_nMenuTxt3LP = (AbsoluteLayout.LayoutParams) mTxtTrip.getLayoutParams();
		
		int orientation = NaviKing.getOrientation();
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			
			// Portrait puts icons 1 and 3 on the left and icon 2 on the right in a zigzag.
			// Example, type 1 on a 480x800 view: minGapHeight = (800 - 124 - 642) / 2 = 17 and
			// minGapWidth = (480 - 428) / 2 = 26. Negative gaps are clamped to 0 below.
			int minGapHeight = (m_nScreenHeight - (m_nHeaderHeight + m_nFooterHeight) - (m_nIconHeight * 3)) / 2;
			int minGapWidth = (m_nScreenWidth - m_nIconHeight * 2) / 2;
			if( minGapHeight <= 0 ) minGapHeight = 0;
			if( minGapWidth <= 0 ) minGapWidth = 0;
			
			m_nMenuIcon1LP.x = minGapWidth;
			m_nMenuIcon2LP.x = minGapWidth + m_nIconHeight;
			m_nMenuIcon3LP.x = minGapWidth;
			
			m_nMenuLine1LP.x = 0;
			m_nMenuLine2LP.x = 0;
			
			//set m_nMenuIcon1LP
			m_nMenuIcon1LP.y = m_nHeaderHeight + minGapHeight * 2;
			
			//set m_nMenuIcon3LP
			m_nMenuIcon3LP.y = m_nScreenHeight - m_nFooterHeight - m_nIconHeight - minGapHeight*2;
			
			//set m_nMenuIcon2LP = img1 + (img3 - img1)/2
			m_nMenuIcon2LP.y = (m_nMenuIcon3LP.y - m_nMenuIcon1LP.y)/2 + m_nMenuIcon1LP.y;
			
			// Continuing the example, the icon y values are 61 + 34 = 95, 800 - 63 - 214 - 34 =
			// 489 and 95 + (489 - 95) / 2 = 292. Labels 1 and 3 sit right of their icons at 26 +
			// 214 + 15 = 255; label 2 sits left of icon 2 at 240 - 15 - 184 = 41.
			m_nMenuTxt1LP.x = m_nMenuIcon1LP.x + m_nIconHeight + txtOffset;
			m_nMenuTxt2LP.x = m_nMenuIcon2LP.x - txtOffset - m_nTextWidth;
			m_nMenuTxt3LP.x = m_nMenuIcon3LP.x + m_nIconHeight + txtOffset;
			
			// Each label is centered vertically on its icon: for label 2 in the example, 292 +
			// (214 - 62) / 2 = 368.
			m_nMenuTxt1LP.y = m_nMenuIcon1LP.y + (m_nIconHeight - m_nTextHeight)/2;
			m_nMenuTxt2LP.y = m_nMenuIcon2LP.y + (m_nIconHeight - m_nTextHeight)/2;
			m_nMenuTxt3LP.y = m_nMenuIcon3LP.y + (m_nIconHeight - m_nTextHeight)/2;
			
			int i = (m_nMenuIcon1LP.y + (m_nMenuIcon2LP.y - m_nMenuIcon1LP.y)/2)+ m_nVLineHeight/2;
			int iMarginTotal = (getLineGap(m_nTextHeight));
			
			//lines sit half the gap between icon 1 and label 2 above and below label 2
			int img1txt2Gap = m_nMenuTxt2LP.y - (m_nMenuIcon1LP.y + m_nIconHeight);
			m_nMenuLine1LP.y = m_nMenuTxt2LP.y - m_nVLineHeight - (img1txt2Gap/2);
			m_nMenuLine2LP.y = m_nMenuTxt2LP.y + m_nTextHeight + (img1txt2Gap/2);
			
			// On portrait views at least 1300 wide and 2000 tall, every computed position is
			// replaced by fixed offsets from the right and bottom edges.
			if(m_nScreenWidth >= 1300 && m_nScreenHeight >= 2000){
				m_nMenuIcon1LP.x = m_nScreenWidth - 1400;
				m_nMenuIcon2LP.x = m_nScreenWidth - 800 ;
				m_nMenuIcon3LP.x = m_nScreenWidth - 1400;
				
				m_nMenuIcon1LP.y = m_nScreenHeight - 2200;
				m_nMenuIcon2LP.y = m_nScreenHeight - 1600;
				m_nMenuIcon3LP.y = m_nScreenHeight - 1000;
				
				m_nMenuTxt1LP.x = m_nScreenWidth - 800;
				m_nMenuTxt2LP.x = m_nScreenWidth - 1300;
				m_nMenuTxt3LP.x = m_nScreenWidth - 800;
				
				m_nMenuTxt1LP.y = m_nScreenHeight - 2030;
				m_nMenuTxt2LP.y = m_nScreenHeight - 1400;
				m_nMenuTxt3LP.y = m_nScreenHeight - 800;
				
				m_nMenuLine1LP.x = 200;
				m_nMenuLine1LP.y = m_nScreenHeight - 1700;
				m_nMenuLine2LP.x = 200;
				m_nMenuLine2LP.y = m_nScreenHeight - 1100;
			}
			// Moves icon 2 to the top of its parent's drawing order, so it draws over any sibling
			// it overlaps.
			mBtnNavi.bringToFront();
		} else {
			//compute X axis spaces
			int minGapWidth = (m_nScreenWidth - m_nIconHeight * 3) / 6;
			
			// Landscape puts the icons in one row. Three icons use six equal gaps, with lines in
			// the 2nd and 4th; two PND icons use four gaps. Example, type 1 on 800x480:
			// minGapWidth = (800 - 642) / 6 = 26, giving icon x values 26, 292 and 558 and lines
			// at 266 and 532.
			if( bPND ) minGapWidth = (m_nScreenWidth - m_nIconHeight * 2) / 4;
			
			//compute Y axis spaces
			int minGapHeight = (m_nScreenHeight - m_nHeaderHeight - m_nFooterHeight - m_nIconHeight - m_nTextHeight)/6;
						
			if( !bPND ) {
				//set m_nMenuIcon1LP
				m_nMenuIcon1LP.x = minGapWidth;
				//set m_nMenuIcon2LP
				m_nMenuIcon2LP.x = minGapWidth*3 + m_nIconHeight;
				//set m_nMenuIcon3LP
				m_nMenuIcon3LP.x = minGapWidth*5 + m_nIconHeight*2;
				
				//set m_nMenuLine1LP
				m_nMenuLine1LP.x = minGapWidth*2 + m_nIconHeight;
				//set m_nMenuLine2LP
				m_nMenuLine2LP.x = minGapWidth*4 + m_nIconHeight*2;
				
				// Each label starts txtOffset right of its icon, which centers it because every
				// listed size has a label narrower than its icon.
				m_nMenuTxt1LP.x = m_nMenuIcon1LP.x + txtOffset;
				m_nMenuTxt2LP.x = m_nMenuIcon2LP.x + txtOffset;
				m_nMenuTxt3LP.x = m_nMenuIcon3LP.x + txtOffset;
				
			} else {
				//set m_nMenuIcon1LP
				m_nMenuIcon1LP.x = minGapWidth;
				
				//set m_nMenuIcon2LP
				m_nMenuIcon2LP.x = minGapWidth*3 + m_nIconHeight;
						
				//set m_nMenuLine1LP
				m_nMenuLine1LP.x = minGapWidth*2 + m_nIconHeight;
				
				m_nMenuTxt1LP.x = m_nMenuIcon1LP.x + txtOffset;
				m_nMenuTxt2LP.x = m_nMenuIcon2LP.x + txtOffset;
			}
			
			//set m_nMenuIcon1LP
			m_nMenuIcon1LP.y = m_nHeaderHeight + minGapHeight*3;
			//set m_nMenuIcon2LP
			m_nMenuIcon2LP.y = m_nMenuIcon1LP.y;
			//set m_nMenuIcon3LP
			m_nMenuIcon3LP.y = m_nMenuIcon1LP.y;
			
			//set m_nMenuLine1LP
			m_nMenuLine1LP.y = m_nHeaderHeight;
			//set m_nMenuLine2LP
			m_nMenuLine2LP.y = m_nHeaderHeight;
			
			//set m_nMenuTxt1LP
			m_nMenuTxt1LP.y = m_nHeaderHeight + minGapHeight*4 + m_nIconHeight;
			// The leftover height is split into six gaps: icons start three gaps below the header
			// and labels one gap below the icons. In the example, (480 - 61 - 63 - 214 - 62) / 6 =
			// 13 gives icon y 100 and label y 61 + 52 + 214 = 327.
			m_nMenuTxt2LP.y = m_nMenuTxt1LP.y;
			m_nMenuTxt3LP.y = m_nMenuTxt1LP.y;
			
			// Views at least 2000 by 1300 in landscape get fixed absolute coordinates instead.
			if(m_nScreenWidth >= 2000 && m_nScreenHeight >= 1300){
				m_nMenuIcon1LP.x = 300;
				m_nMenuIcon2LP.x = 1000;
				m_nMenuIcon3LP.x = 1700;
				m_nMenuIcon1LP.y = 400;
				m_nMenuIcon2LP.y = 400;
				m_nMenuIcon3LP.y = 400;
				
				m_nMenuTxt1LP.x = 380;
				m_nMenuTxt2LP.x = 1070;
				m_nMenuTxt3LP.x = 1770;
				m_nMenuTxt1LP.y = 1000;
				m_nMenuTxt2LP.y = 1000;
				m_nMenuTxt3LP.y = 1000;
				
				m_nMenuLine1LP.x = 900;
				m_nMenuLine1LP.y = 350;
				m_nMenuLine2LP.x = 1600;
				m_nMenuLine2LP.y = 350;
			}
		}
		
		// Per-type corrections run last, so they apply on top of either branch, including the
		// fixed large-screen positions.
		adjustCustom(m_nMenuTxt1LP, m_nMenuTxt3LP, m_nMenuLine1LP);
	}
	
	private void adjustCustom(AbsoluteLayout.LayoutParams m_nMenuTxt1LP, AbsoluteLayout.LayoutParams m_nMenuTxt3LP, AbsoluteLayout.LayoutParams m_nMenuLine1LP) {
		int orientation = NaviKing.getOrientation();
		if( orientation == Configuration.ORIENTATION_PORTRAIT ) {
			switch (NaviKingUtils.Screen.GetScreenMetricsType()) {
			case 5:
				m_nMenuTxt1LP.y -= 10;
				m_nMenuTxt3LP.y += 10;
				break;

			case 8:
				m_nMenuLine1LP.y += 50;
				break;
				
			default:
				break;
			}
		}
	}

	private void readSetLayoutArgument() {

		// Types 3 to 5 share one size set and types 6 and 7 another. Unlisted types, including 0
		// and 2, leave every value unchanged.
		switch (NaviKingUtils.Screen.GetScreenMetricsType()) {
		case 1:
			m_nHeaderHeight = 61;
			m_nFooterHeight = 63;
			m_nIconHeight = 214;
			m_nTextWidth = 184;
			m_nTextHeight = 62;
			m_nVLineHeight = 77;
			
			break;
		case 3:
		case 4:
		case 5:
			m_nHeaderHeight = 100;
			m_nFooterHeight = 106;
			m_nIconHeight = 276;
			m_nTextWidth = 186;
			m_nTextHeight = 48;
			m_nVLineHeight = 135;
			break;
		case 6:
		case 7:
			m_nHeaderHeight = 120;
			m_nFooterHeight = 100;
			m_nIconHeight = 372;
			m_nTextWidth = 240;
			m_nTextHeight = 81;
			m_nVLineHeight = 123;
			break;
		case 8:
			m_nHeaderHeight = 146;
			m_nFooterHeight = 149;
			m_nIconHeight = 523;
			m_nTextWidth = 388;
			m_nTextHeight = 105;
			m_nVLineHeight = 240;
			break;
		default:
			break;
		}
	}
	
	private int getLineGap(int textHeight) {
		// Returns half the text height for most listed types, the full height for type 3 and a
		// third for types 4 and 5. With textHeight 48, type 3 gives 48 and type 4 gives 16;
		// unlisted types give 0.
		int gap = 0;
		switch (NaviKingUtils.Screen.GetScreenMetricsType()) {
		
		case 0:
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
			gap = textHeight/2;
			break;
		case 3:
			gap = textHeight;
			break;
		case 4:
		case 5:
			gap = textHeight/3;
			break;
		default:
			break;
		}
		return gap;
	}
	
	
	@Override
	protected void onEnter() 
	{
		Log.v(TAG, "onEnter()"); 	
		// Some builds skip the home menu entirely. One device and version combination opens
		// navigation at once. The version set goes there too, after the lite-version check when
		// navigation is not yet authorized.
		if( DeviceHelper.IsTrywinVersion(activity) && DeviceHelper.IsTrywin3DX_Device(activity) ) {
			navi();
		} else if( DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) ) {
			Runnable mRunnable = new Runnable() {
				public void run() {
					navi();
				}
			};
			
			if ( !AuthManager.CheckNavigation() )
				AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
			else
				navi();
		}
		else {
			
			// The normal path lays out the menu first, then shows dialogs and runs the startup
			// checks.
			setLayout();
			
			//show coupon dialog
			UIWhatsNew.showCouponDlg();
			
			UIVersionUpdateCheck.showVersionUpdate();
			
			String version = NaviKing.getAppVersionName(activity);
			// Parses the part after the last dot of the version name as an integer, e.g. 123 for a
			// name ending in .123; with no dot, the whole name is parsed. What's-new shows only
			// when this number is greater than the stored version.
			int ver = Integer.parseInt(version.substring(version.lastIndexOf(".")+1));
			int oldVer = SettingsManager.getCurrentVersion();
			
			// Each of these check flags takes effect only when it equals 1.
			int cg = SettingsManager.getCheckGuidebook();
			int cc = SettingsManager.getCheckCoupon();
			int cu = SettingsManager.getCheckUpdate();
			
			if(!bFirstTimeUsed && ver > oldVer) {
				UIWhatsNew.checkWhatsNew();
			}
			
			// The update check runs on first entry only, and never on raw GPS builds.
			if(!bFirstTimeUsed && cu == 1 && !DeviceHelper.IsValneVelRawGPSVersion(activity)) {
				UIVersionUpdateCheck ctrl = (UIVersionUpdateCheck) SceneManager.getController(R.layout.version_update_check);
				ctrl.checkNewVersion(true, AuthManager.CheckVoiceNavi(activity), true);
			}
			
			if(cc == 1) {
				// First entry with coupons enabled builds the widget and registers its
				// display-rule and click callbacks. Later entries only restart the service timer,
				// and turning coupons off stops it.
				if(mCopounView == null) {
					try {
						mCopounView = new CouponWidget(activity, "A00000001");//create view
						
						//callback to check view display rule.
						CouponManager.SetCheckDisplayRule(new Runnable(){
							
							public void run() {
								int currentLayout = SceneManager.getCurrentViewLayoutResId();
								
								// Coupons are hidden while a navigation or voice-recognition
								// layout is current, and shown otherwise.
								boolean bDisplay = (!(currentLayout == R.layout.navi_main_dialog 
								|| currentLayout == R.layout.vr_main
								|| currentLayout == R.layout.vr_intro
								|| currentLayout == R.layout.vr_list
								|| currentLayout == R.layout.vr_help
								|| currentLayout == R.layout.navi_dest_option_dialog
								|| currentLayout == R.layout.navi_main_dialog
								|| currentLayout == R.layout.navi_trip_plan_dialog
								|| currentLayout == R.layout.navi_routing_path_dialog
								));
								CouponManager.SetIsDisplay(bDisplay);
							}
							
						});
						
						//set clicklistner
						CouponManager.SetAdvClick(new View.OnClickListener() {
							
							public void onClick(View view) {
								NaviKingService.beepValneVelHome();
								// The click opens the current coupon from its cached web page and
								// marks it read before switching views.
								String couponID = CouponDBAdapter.GetCouponID();
								String localUrl = CouponManager.GetWebViewCouponCachePath(activity, couponID);
								
								CouponHelper.SetReadedByCouponId(activity, couponID);
								
								//show dialog
								UICouponInfo ctrl = (UICouponInfo) SceneManager.getController(R.layout.info_coupon_info);
								ctrl.setCouponData(couponID, localUrl, true);
								SceneManager.setUIView(R.layout.info_coupon_info);
							}
						});
					} catch (CouponWidgetException we) {
						we.printStackTrace();
					}
				} else {
					CouponService.StartTimer(activity, mCopounView);
				}
			} else {
				if(mCopounView != null){
					CouponService.StopTimer();
				}
			}
			
			if(!bFirstTimeUsed && cg == 1) {
				UIGuidebookThemeList.CheckGuidebookUpdate(false);
			}
			
			if( AuthManager.CheckVoiceNavi(activity) ) {
				UIVRControl.StopCNPRecog();
			}
			
			// Set after the checks above so they run on the first entry only; navi() sets it as
			// well.
			bFirstTimeUsed = true;
			
			//set icon
			if(activity != null) {
				try	{ 
					Log.d("battery", "on");
					// Listening for the sticky ACTION_BATTERY_CHANGED broadcast delivers the
					// current battery state at once, so the battery icon fills right away.
					activity.registerReceiver(mBatInfoReceiver, 
							new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				isuReceiverRegistered = true;
				
				//set Live Location TimerTask
				if( mUpdateLocIconTask == null && (LocationEngine.bWebServiceOn || LocationEngine.bGPSOpen || (LocationEngine.currPos.Updatetime != 0 && System.currentTimeMillis() - LocationEngine.currPos.Updatetime <= 60000)) ) {
					// Every second, it posts message 32 with a field and a status from 0 to 2.
					// These are the same codes that updateStatusBar draws as off, in progress and
					// on.
					mUpdateLocIconTask = new TimerTask(){
						@Override
						public void run() {
							//field 1: GPS icon, field 0: web service icon
							if(LocationEngine.bGPSOpen) {
								if(LocationEngine.bGPSConnected){
									NaviKing.postMessage(32, 1, 2);
								} else {
									NaviKing.postMessage(32, 1, 1);
								}
							} else {
								NaviKing.postMessage(32, 1, 0);
							}
							// A recent fix takes precedence over the web service flag. When
							// neither holds and GPS is also closed, the task stops itself.
							if(LocationEngine.currPos.Updatetime != 0 && System.currentTimeMillis() - LocationEngine.currPos.Updatetime <= 60000) {
								NaviKing.postMessage(32, 0, 2);
							} else if(LocationEngine.bWebServiceOn) {
								NaviKing.postMessage(32, 0, 1);
							} else {
								NaviKing.postMessage(32, 0, 0);
								if (!LocationEngine.bWebServiceOn && !LocationEngine.bGPSOpen) {
									// The lock and the identity check keep a task that onExit
									// already cleared or replaced from cancelling a newer timer.
									synchronized (UIHome.this) {
										if (mUpdateLocIconTask == this) {
											mTimerUpdateLocIcon.cancel();
											mTimerUpdateLocIcon = null;
											mUpdateLocIconTask.cancel();
											mUpdateLocIconTask = null;
										}
									}
								} 
							}
						}
					};//timer task
					mTimerUpdateLocIcon = new Timer("LastLoc Icon");
					// No delay and a 1000 ms period, so the icons update as soon as the screen is
					// entered.
					mTimerUpdateLocIcon.schedule(mUpdateLocIconTask, 0, 1000);
				} else {
					imgWs.setImageResource(R.drawable.home_locate_off);
				}
				
				// The GPS icon is also set here directly; the connected image needs GPS both open
				// and connected.
				if (LocationEngine.bGPSOpen && LocationEngine.bGPSConnected) {
					imgGps.setImageResource(R.drawable.home_gps_connected);
				} else if(LocationEngine.bGPSOpen){
					imgGps.setImageResource(R.drawable.home_gps_connecting);
				} else {
					imgGps.setImageResource(R.drawable.home_gps_off);
				}
				
				
				mTelMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				// The data connection icon is drawn once per entry; the timer does not refresh it.
				int state = mTelMgr.getDataState();
				if (imgConn != null) {
					if(state == TelephonyManager.DATA_CONNECTED)
						imgConn.setImageResource(R.drawable.home_connect_on);
					else
						imgConn.setImageResource(R.drawable.home_connect_off);
				}
			}
		
			// A failed device license check under version 11 shows a toast and finishes the
			// activity.
			if( AuthManager.CheckVersion(11) && !Device1License.check(activity, null) ) {
				Toast.makeText(activity, "Samsung Device 授權失敗", Toast.LENGTH_LONG).show();
				activity.finish();
			}
		}
	}

	@Override
	protected void onExit() 
	{
		Log.v(TAG, "onExit()");
		
		// Uses the same lock as the timer task's self-cancel, so the two never tear down the timer
		// and task at the same time.
		synchronized (this) {
			if(mTimerUpdateLocIcon != null) {
				mTimerUpdateLocIcon.cancel();
				mTimerUpdateLocIcon = null;
				mUpdateLocIconTask.cancel();
				mUpdateLocIconTask = null;
			}
		}
		
		unregisterReceiver();
	}
	
	@Override
	protected void loadSubViews() 
	{
	}
	
	@Override
	protected void unloadSubViews() 
	{
	}
	
	/**
	 * The first-use checks here are skipped on ValneVel raw GPS versions. bFirstTimeUsed is still
	 * left false for them.
	 */
	private void navi() {
		if( !bFirstTimeUsed && !DeviceHelper.IsValneVelRawGPSVersion(activity) ) {
			
			bFirstTimeUsed = true;
			
			int cg = SettingsManager.getCheckGuidebook();
			int cu = SettingsManager.getCheckUpdate();
		
			if( cu == 1 && !mCancelCheckDbBackground ) {
				UIVersionUpdateCheck ctrl = (UIVersionUpdateCheck) SceneManager.getController(R.layout.version_update_check);
				ctrl.checkNewVersion(true, AuthManager.CheckVoiceNavi(activity), true);
			}
			if(cg == 1) {
				UIGuidebookThemeList.CheckGuidebookUpdate(false);
			} 
		}
		NaviMainDialog ctrl = (NaviMainDialog) SceneManager.getController(R.layout.navi_main_dialog);
		ctrl.setPositionText(activity.getString(R.string.navi_map_point));
		SceneManager.setUIView(R.layout.navi_main_dialog);
		UIWhatsNew.cancelCouponDlg(false);
	}

	private View.OnClickListener onBtnLifeStyle = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Menu handlers beep first, then ignore the tap when home is no longer the current
			// view; each cancels the coupon dialog after switching.
			NaviKingService.beepValneVelHome();
			if (! isCurrentPage()) return;
			
			SceneManager.setUIView(R.layout.info_main);
			UIWhatsNew.cancelCouponDlg(false);
		}
	};

	boolean mCancelCheckDbBackground = true; //skips the version update check in navi()
	private View.OnClickListener onBtnNavigation = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{	
			NaviKingService.beepValneVelHome();
			if (! isCurrentPage()) return; 
			
			// Mirrors onEnter: the version set may need the lite-version check before navi().
			// Other builds open the navigation dialog directly, without the first-use checks.
			if( DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) ) {
				Runnable mRunnable = new Runnable() {
					public void run() {
						navi();
					}
				};
				
				if ( !AuthManager.CheckNavigation() )
					AuthManager.doLiteVersionNaviCheck(activity, mRunnable);
				else
					navi();
			}
			else {
				NaviMainDialog ctrl = (NaviMainDialog) SceneManager.getController(R.layout.navi_main_dialog);
				ctrl.setPositionText(activity.getString(R.string.navi_map_point));
				SceneManager.setUIView(R.layout.navi_main_dialog);
				UIWhatsNew.cancelCouponDlg(false);
			}
		}
	};
	
	private View.OnClickListener onBtnShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			if (!isCurrentPage()) return;
			SceneManager.setUIView(R.layout.gotcha_location_main);
			UIWhatsNew.cancelCouponDlg(false);
		}
	};
	
	
	
	private View.OnClickListener onBtnTrip = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{	
			NaviKingService.beepValneVelHome();
			if(! isCurrentPage()) return;
			
			// Trip features need SDK level 8 or higher; lower levels only get an unsupported
			// message.
			if ( Utils.GetSdkVersion() >= 8 ) {
				// Until the trip first-login flag equals 1, the help screen is shown instead.
				if(SettingsManager.getTripFirstLogIn() != 1){
					SceneManager.setUIView(R.layout.info_trip_help);
				}else{
					String m_FacebookId = SettingsManager.GetFBLogInId(activity);
				
					// With a stored login id and a network, trip lists sync from the server.
					// Offline, the local list is shown with a connection message. With no id, the
					// login screen opens with call-active set to 0.
					if(m_FacebookId != null && m_FacebookId.length() > 0){
						if (NaviKingUtils.IsNetworkConnected(activity)) {
							UITripDownload mCtrl = (UITripDownload) SceneManager.getController(R.layout.info_trip_download);
							mCtrl.setFacebookId(m_FacebookId);
							mCtrl.setActiveGroup(0);
							mCtrl.syncTripListXmlFromServer();
						} else {
							
							SceneManager.setUIView(R.layout.info_trip_all_list);
							
							final Activity act = SceneManager.getActivity();
							final UIMessage msgDialog = new UIMessage(act);
							msgDialog.setMessageTitle(act.getString(R.string.web_internet_name));
							msgDialog.setMessageBodyText(act.getString(R.string.web_connecting_title) + "\n" + act.getString(R.string.web_connecting_des), Gravity.CENTER, 0);
							msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
							msgDialog.getNegativeBtn().setLabelString(act.getString(R.string.close));
							msgDialog.setNegativeButtonListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									NaviKingService.beepValneVelHome();
									msgDialog.dismiss();
								}
							});
							msgDialog.show();
						}
					} else {
						UIFBLogin controller = (UIFBLogin) SceneManager.getController(R.layout.info_fb_login);
						UIFBLogin.setCallActive(0);
						SceneManager.setUIView(R.layout.info_fb_login);
					}
				}
			} else {
				final UIMessage msgDialog = new UIMessage(activity, 3);
				msgDialog.setMessageTitle(activity.getString(R.string.info_trip_btn_sync));
	    		msgDialog.setMessageBody(activity.getString(R.string.android_sdk_version_trip_not_support), Gravity.CENTER);
	    		msgDialog.setNegativeButtonListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						NaviKingService.beepValneVelHome();
						msgDialog.dismiss();
					}
	    		});
	    		msgDialog.show();
			}
			// Reached on every branch once the current-page check passes.
			UIWhatsNew.cancelCouponDlg(false);
		}
	};
	
	private View.OnClickListener onBtnOptions = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome();
			if(! isCurrentPage()) return;
			
			SceneManager.setUIView(R.layout.setting_main);
			UIWhatsNew.cancelCouponDlg(false);
		}
	};

	private View.OnClickListener onBtnQuit = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Unlike the other handlers, this one has no current-page check. The coupon dialog is
			// cancelled with true while the quit prompt is up, and shown again if the user
			// declines.
			NaviKingService.beepValneVelHome();
			UIWhatsNew.cancelCouponDlg(true);
			
			//quit
			final UIMessage dialog = new UIMessage(activity, 0);
			dialog.setMessageTitle(activity.getString(R.string.app_name));
			dialog.setMessageBody(activity.getString(R.string.home_quit_hint));
			dialog.setPositiveButtonListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					NaviKingService.beepValneVelHome();
					// Confirming calls closeSystemGPSAndProcess, which needs activity to be a
					// NaviKing for the cast to succeed.
					if (activity != null) {
						((NaviKing)activity).closeSystemGPSAndProcess();
					}
				}
			});

			dialog.setNegativeButtonListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					NaviKingService.beepValneVelHome();
					UIWhatsNew.showCouponDlg();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};
	
	private View.OnClickListener onBtnVoice = new View.OnClickListener() {
		public void onClick(View view) {
			NaviKingService.beepValneVelHome();
			if(! isCurrentPage() ) return;
			
			UIWhatsNew.cancelCouponDlg(false);
			
			// With voice navigation authorized, this enters VR with mode 2; otherwise it starts
			// the purchase flow from the home layout.
			if( AuthManager.CheckVoiceNavi(activity) ) {
				VRUtils.CheckVREntrance(activity, 2);
			} else {
				UISettingMain.ExecutePurchaseFollow(R.layout.home);
			}
		}
	};
	
	
	private  boolean isCurrentPage() {
		// Guards the handlers, so taps that arrive after another layout has become current do
		// nothing.
		return (SceneManager.getCurrentViewLayoutResId() == R.layout.home);
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean result = false;
		
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			
			// Back goes through the same confirmation as the quit button, except that the DCBP
			// version sends the task to the background instead.
			if( DeviceHelper.IsDCBPVersion(activity) ) {
				activity.moveTaskToBack(true);
			} else {
				onBtnQuit.onClick(activity.findViewById(R.id.home_btn_quit));
			}
			
			result = true;
			break;
			
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		
			if( DeviceHelper.IsTrywinVersion(activity) || DeviceHelper.IsWifi_OBU_PND_VersionSet(activity) ) {
				Log.d(TAG, "onKeyPressed() KEYCODE_MENU || KEYCODE_DPAD_CENTER");
				SceneManager.setUIView(R.layout.navi_menu);
				UIWhatsNew.cancelCouponDlg(false);
				
			} else {
				
				// In debug builds, the menu key switches the web service instead of opening
				// options.
				if( DebugHelper.checkOpen() ) {
					GeoBotWSClient.changeService();
				} else {
					onBtnOptions.onClick(activity.findViewById(R.id.home_btn_options));
				}
			}
			result = true;
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			NaviKing.getNaviView().zoomIn();
			result = true;
			break;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			NaviKing.getNaviView().zoomOut();
			result = true;
			break;
			
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				int nMode = SettingsManager.getDisplayMode();
				// Right cycles the display mode forward 0, 1, 2, 0. Left adds 2 mod 3, stepping
				// backward 0, 2, 1 without ever producing a negative remainder.
				nMode = (nMode + 1) % 3;
				SettingsManager.setDisplayMode(nMode);
				// The painter is updated only when it exists; the setting is saved either way.
				if( NaviKing.naviManager.g_pCarNaviPaint != null )
					NaviKing.naviManager.g_pCarNaviPaint.UpdateDisplayMode(nMode);
				result = true;
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				int nMode = SettingsManager.getDisplayMode();
				nMode = (nMode + 2) % 3;
				SettingsManager.setDisplayMode(nMode);
				if( NaviKing.naviManager.g_pCarNaviPaint != null )
					NaviKing.naviManager.g_pCarNaviPaint.UpdateDisplayMode(nMode);
				result = true;
			}
			
			break;
			
		case KeyEvent.KEYCODE_ENTER:
			if( DeviceHelper.IsFreewayVersion(activity) ) {
				SceneManager.setUIView(R.layout.navi_menu);
				result = true;
			}
			break;
		}
		
		// Keys not handled here fall through to UIControl.
		if (!result)
			result = super.onKeyPressed(keyCode, event);
		
		return result;
	}
	
	/**
	 * Field 0 drives the locate icon and field 1 the GPS icon. Any status other than 0 or 1 shows
	 * the on or connected image, and other fields are ignored.
	 */
	public void updateStatusBar(int field, int status) {
		try {
			if(field == 0){//webservice
				if(mInternetStatus != status) {
					if(status == 0){
						imgWs.setImageResource(R.drawable.home_locate_off);
					} else if(status == 1) {
						imgWs.setImageResource(R.drawable.home_locate_locating);
					} else {
						imgWs.setImageResource(R.drawable.home_locate_on);
					}
					mInternetStatus = status;
				}
			} else if (field == 1) {
				if(mGpsStatus != status) {
					if(status == 0) {
						imgGps.setImageResource(R.drawable.home_gps_off);
					} else if(status == 1) {
						imgGps.setImageResource(R.drawable.home_gps_connecting);
					} else {
						imgGps.setImageResource(R.drawable.home_gps_connected);
					}
					mGpsStatus = status;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				// Missing extras read as 0, which leaves the icon untouched because of the level >
				// 0 test.
				m_iLevel = intent.getIntExtra("level", 0);
				m_iStatus = intent.getIntExtra("status", 0);
				
				ImageView img = (ImageView) view.findViewById(R.id.home_battery);
				if (img!=null)
				{
					if (m_iLevel > 0)
					{
						// Bands: 80 to 100 full, 60 to 79 three bars, 40 to 59 two, 21 to 39 one,
						// and 20 and below empty; a level above 100 also shows empty. For example,
						// level 45 picks home_battery_02.
						if(m_iLevel >= 80 && m_iLevel <= 100) img.setImageResource(R.drawable.home_battery_04);
						else if(m_iLevel>=60 && m_iLevel<80) img.setImageResource(R.drawable.home_battery_03);
						else if(m_iLevel<60 && m_iLevel>=40) img.setImageResource(R.drawable.home_battery_02);
						else if(m_iLevel<=20) img.setImageResource(R.drawable.home_battery_empty);
						else if(m_iLevel>20 && m_iLevel<40) img.setImageResource(R.drawable.home_battery_01);
						else img.setImageResource(R.drawable.home_battery_empty);
						
						// Status then overrides the level image: charging shows the charging icon,
						// full shows the top icon and unknown shows empty. Discharging and any
						// other status keep the level image.
						switch(m_iStatus)
						{
						case BatteryManager.BATTERY_STATUS_CHARGING: img.setImageResource(R.drawable.home_battery_charging); break;
						case BatteryManager.BATTERY_STATUS_DISCHARGING: break;
						case BatteryManager.BATTERY_STATUS_FULL: img.setImageResource(R.drawable.home_battery_04); break;
						case BatteryManager.BATTERY_STATUS_UNKNOWN: img.setImageResource(R.drawable.home_battery_empty); break;
						}
					}
				}
			}
		}
	};
	
	public void unregisterReceiver() {
		if(activity != null) {
			try	{ 
				Log.d("battery", "off");
				// The flag makes repeated calls do nothing, and clearing it lets the next onEnter
				// register again.
				if (isuReceiverRegistered) {
					activity.unregisterReceiver(mBatInfoReceiver); 
					isuReceiverRegistered = false;
				}
			}  catch(Exception e) { 
				e.printStackTrace();
			}
		}
		
	}
	
	public static UIHome instance;
}
