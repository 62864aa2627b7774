/*
 * Shows a three-step trip help walkthrough, swapping the picture, hint texts, page dots and button
 * labels for the current step. The current step lives in a static field, so every instance shares
 * it and it is kept between visits. update() redraws the views from that step, and the Previous
 * and Next handlers move it by one before redrawing. Finishing the last step resets to the first
 * step and records the first trip login. It then either starts a trip list sync for a stored
 * Facebook id or opens the Facebook login screen.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UITripHelp extends UIControl {
	
	private static final String TAG = UITripHelp.class.getSimpleName();
	
	private static final boolean DEBUG = DebugHelper.checkOpen();
	
	/**
	 * Found in findViewsSetListener(); Previous is hidden on the first step and Next gets a new
	 * label on the last step.
	 */
	CompositeButton btnHome, btnNext, btnPrevious;
	
	ImageView ivHelp;
	TextView tvHelp_01;
	TextView tvHelp_02;
	
	ImageView ivHelpPage01;	//for page dot
	ImageView ivHelpPage02;
	ImageView ivHelpPage03;
	TextView mTxtHint;
	
	/**
	 * The step constants below reuse values 0 to 2 of these, so one stored number stands for both
	 * a group and a step.
	 */
	static final int ACTIVE_GROUP_DONWLOAD_LIST = 0;
	static final int ACTIVE_GROUP_SHOW_LIST = 1;
	static final int ACTIVE_GROUP_DONWLOAD_NOLIST = 2;
	static final int ACTIVE_GROUP_SHOW_NOLIST = 3;
	static final int ACTIVE_GROUP_STEP_01 = 0;
	static final int ACTIVE_GROUP_STEP_02 = 1;
	static final int ACTIVE_GROUP_STEP_03 = 2;
	
	/**
	 * Static, so the step survives leaving and re-entering the screen and can be read and set
	 * through the static methods; it starts at the first step.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_DONWLOAD_LIST;
	private String m_FacebookId;
	/**
	 * When set, the next onEnter skips redrawing once and clears the flag; it starts false, so
	 * each entry normally redraws.
	 */
	boolean bRefresh = false;
	
	@Override
	protected void init() {
		findViewsSetListener();
	}
	
	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		if(bRefresh){
			bRefresh = false;
		}
		else {
			update();
		}
	}
	
	private void update() {
	
		// A value outside the three steps matches no case and leaves the views as they were.
		switch( getActiveGroup() )
		{
		case ACTIVE_GROUP_STEP_01:
			ivHelp.setImageResource(R.drawable.trip_guide_01);
			tvHelp_01.setText(activity.getString(R.string.trip_help_text_step01_01));
			tvHelp_02.setVisibility(View.VISIBLE);
			tvHelp_02.setText(activity.getString(R.string.trip_help_text_step01_02));
			ivHelpPage01.setImageResource(R.drawable.page_dot_on);
			ivHelpPage02.setImageResource(R.drawable.page_dot_off);
			ivHelpPage03.setImageResource(R.drawable.page_dot_off);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setLabelString(activity.getString(R.string.next_step));
			break;
		case ACTIVE_GROUP_STEP_02:
			ivHelp.setImageResource(R.drawable.trip_guide_02);
			tvHelp_01.setText(activity.getString(R.string.trip_help_text_step02_01));
			tvHelp_02.setVisibility(View.VISIBLE);
			tvHelp_02.setText(activity.getString(R.string.trip_help_text_step02_02));
			ivHelpPage01.setImageResource(R.drawable.page_dot_off);
			ivHelpPage02.setImageResource(R.drawable.page_dot_on);
			ivHelpPage03.setImageResource(R.drawable.page_dot_off);
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setLabelString(activity.getString(R.string.next_step));
			break;
		case ACTIVE_GROUP_STEP_03:
			ivHelp.setImageResource(R.drawable.trip_guide_03);
			tvHelp_01.setText(activity.getString(R.string.trip_help_text_step03_01));
			// On the last step the second hint is hidden, though its text is still set.
			tvHelp_02.setVisibility(View.GONE);
			tvHelp_02.setText(activity.getString(R.string.trip_help_text_step03_02));
			ivHelpPage01.setImageResource(R.drawable.page_dot_off);
			ivHelpPage02.setImageResource(R.drawable.page_dot_off);
			ivHelpPage03.setImageResource(R.drawable.page_dot_on);
			btnPrevious.setVisibility(View.VISIBLE);
			// The last step labels Next with the start text, since Next there leaves the
			// walkthrough.
			btnNext.setLabelString(activity.getString(R.string.trip_help_text_start));
			break;
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	
	@Override
	protected void unloadSubViews() {
		
	}
	
	void findViewsSetListener() {
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnNext = (CompositeButton)view.findViewById(R.id.btn_next_step);
		btnPrevious = (CompositeButton)view.findViewById(R.id.btn_previous_step);
		// Previous steps back one page; on the first step the button is invisible and a click
		// would change nothing.
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if( getActiveGroup() == ACTIVE_GROUP_STEP_02 ) {
					setActiveGroup(ACTIVE_GROUP_STEP_01);
					update();
				}
				else if( getActiveGroup() == ACTIVE_GROUP_STEP_03 ) {
					setActiveGroup(ACTIVE_GROUP_STEP_02);
					update();
				}
			}
		});
		ivHelp = (ImageView)view.findViewById(R.id.trip_help_image);
		tvHelp_01 = (TextView)view.findViewById(R.id.trip_hint_01);
		tvHelp_02 = (TextView)view.findViewById(R.id.trip_hint_02);
		ivHelpPage01 = (ImageView)view.findViewById(R.id.trip_help_page_dot_01);
		ivHelpPage02 = (ImageView)view.findViewById(R.id.trip_help_page_dot_02);
		ivHelpPage03 = (ImageView)view.findViewById(R.id.trip_help_page_dot_03);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				if( getActiveGroup() == ACTIVE_GROUP_STEP_01 )
				{
					setActiveGroup( ACTIVE_GROUP_STEP_02 );
					update();
				}
				else if( getActiveGroup() == ACTIVE_GROUP_STEP_02 )
				{
					setActiveGroup( ACTIVE_GROUP_STEP_03 );
					update();
				}
				else if( getActiveGroup() == ACTIVE_GROUP_STEP_03 )
				{
					// Resetting to step one first means the next visit starts the walkthrough from
					// the beginning.
					setActiveGroup(ACTIVE_GROUP_STEP_01);
					SettingsManager.setTripFirstLogIn(1);
			        m_FacebookId = SettingsManager.GetFBLogInId(activity);
					// A null or empty stored id counts as not logged in.
					if( m_FacebookId != null && m_FacebookId.length() > 0 ){
						// With an id, the download controller gets the id, is set to group 0 and
						// is asked to sync the trip list from the server; this handler does not
						// switch the screen itself.
						UITripDownload mCtrl = (UITripDownload) SceneManager.getController(R.layout.info_trip_download);
						mCtrl.setFacebookId(m_FacebookId);
						mCtrl.setActiveGroup(0);
						mCtrl.syncTripListXmlFromServer();
					}
					else {
						UIFBLogin controller = (UIFBLogin)SceneManager.getController(R.layout.info_fb_login);
				        // Without an id, the login screen's static call-active value is set to 0
				        // before that screen is opened.
				        UIFBLogin.setCallActive(0);
				        SceneManager.setUIView(R.layout.info_fb_login);
					}
					SettingsManager.setTripFirstLogIn(1);
				}
			}
		});
	}
	
	public static int getActiveGroup() {
		return mActiveGroup;
	}
	
	/**
	 * Returns the stored value so a caller can set and read in one call; no range check is made.
	 */
	public static int setActiveGroup(int activeGroup) {
		mActiveGroup = activeGroup;
		return mActiveGroup;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean bHandled = true;
		
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// the back key is consumed without any action
			break;
			
		default:
			bHandled = super.onKeyPressed(keyCode, event);
			break;
		}
		
		return bHandled;
	}
}
