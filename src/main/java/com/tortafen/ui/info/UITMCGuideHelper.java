/*
 * Shows a three-page illustrated guide, swapping one help image and three page-dot indicators as
 * the user steps through it with the on-screen buttons or the D-pad. The current page is kept in
 * the static mActiveGroup, so every instance shares it and it survives leaving and re-entering the
 * screen. The click listeners change the page through setActiveGroup and then call update to
 * redraw. Finishing the last page resets the page to the first, records the tip setting as 1 and
 * switches to the home layout. Key presses replay the button listeners, so keys and taps follow
 * the same page rules.
 */
package com.tortafen.ui.info;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;

public class UITMCGuideHelper extends UIControl {
	
	private static final String TAG = "UICMSGuideHelper";
	private static final boolean DEBUG = DebugHelper.checkOpen();
	CompositeButton btnHome, btnNext, btnPrevious;
	ImageView ivHelp, ivHelpPage01, ivHelpPage02, ivHelpPage03;
	/**
	 * Page indices; update treats any value other than the first two like the third page.
	 */
	static final int ACTIVE_GROUP_STEP_01 = 0;
	static final int ACTIVE_GROUP_STEP_02 = 1;
	static final int ACTIVE_GROUP_STEP_03 = 2;
	/**
	 * Static, so the page is kept across instances and across exits from the screen; onEnter does
	 * not reset it.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_STEP_01;
	/**
	 * Read by update to pick the portrait or landscape image; it is only assigned in init.
	 */
	int mCurrentOrientation;
	
	/**
	 * When true, the next onEnter clears it and skips update, so the views stay as they were last
	 * drawn.
	 */
	boolean bRefresh;
	
	public UITMCGuideHelper() {
		bRefresh = false;
	}

	@Override
	protected void init() {
		
		btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		btnNext = (CompositeButton)view.findViewById(R.id.btn_next_step);
		btnPrevious = (CompositeButton)view.findViewById(R.id.btn_previous_step);				
		
		// Steps back one page and redraws; on the first page it does nothing, and update keeps
		// this button invisible there.
		btnPrevious.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				if (UITMCGuideHelper.getActiveGroup() == UITMCGuideHelper.ACTIVE_GROUP_STEP_02) {
					UITMCGuideHelper.setActiveGroup(UITMCGuideHelper.ACTIVE_GROUP_STEP_01);
					update();
				} else if(UITMCGuideHelper.getActiveGroup() == UITMCGuideHelper.ACTIVE_GROUP_STEP_03) {
					UITMCGuideHelper.setActiveGroup(UITMCGuideHelper.ACTIVE_GROUP_STEP_02);
					update();
				}				
				
			}
		});
		
		ivHelp = (ImageView)view.findViewById(R.id.trip_help_image);
		ivHelpPage01 = (ImageView)view.findViewById(R.id.trip_help_page_dot_01);
		ivHelpPage02 = (ImageView)view.findViewById(R.id.trip_help_page_dot_02);
		ivHelpPage03 = (ImageView)view.findViewById(R.id.trip_help_page_dot_03);		
		
		// Advances one page and redraws; on the third page it instead resets to the first page,
		// stores 1 through setTMCGuideHelperTip and leaves for the home layout without calling
		// update.
		btnNext.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				if (UITMCGuideHelper.getActiveGroup() == UITMCGuideHelper.ACTIVE_GROUP_STEP_01) {
					UITMCGuideHelper.setActiveGroup(UITMCGuideHelper.ACTIVE_GROUP_STEP_02);
					update();
				} else if(UITMCGuideHelper.getActiveGroup() == UITMCGuideHelper.ACTIVE_GROUP_STEP_02) {
					UITMCGuideHelper.setActiveGroup(UITMCGuideHelper.ACTIVE_GROUP_STEP_03);
					update();
				} else if(UITMCGuideHelper.getActiveGroup() == UITMCGuideHelper.ACTIVE_GROUP_STEP_03) {
					UITMCGuideHelper.setActiveGroup(UITMCGuideHelper.ACTIVE_GROUP_STEP_01);
					SettingsManager.setTMCGuideHelperTip(1);
					SceneManager.setUIView(R.layout.home);
				}
				
			}
		});
		
		mCurrentOrientation = activity.getResources().getConfiguration().orientation;

	}

	@Override
	protected void loadSubViews() {		
		
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();			
		
		// Redraws on every entry unless bRefresh was set, since setActiveGroup is public and
		// static and the page may have changed while the screen was away.
		if( bRefresh ) bRefresh = false;
        else update();        
		
	}
	
	private void update() {
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
		}
			
		// Each branch sets all three dots so exactly one is on; for example, page index 1 shows
		// the second image with dot 2 on, Previous visible and the Next label kept as next_step.
		switch(getActiveGroup())
		{
			case UITMCGuideHelper.ACTIVE_GROUP_STEP_01:
				if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					ivHelp.setImageResource(R.drawable.tmc_guide_01_p);
					
				} else {
					ivHelp.setImageResource(R.drawable.tmc_guide_01_l);
				}
				ivHelpPage01.setImageResource(R.drawable.page_dot_on);
				ivHelpPage02.setImageResource(R.drawable.page_dot_off);
				ivHelpPage03.setImageResource(R.drawable.page_dot_off);
				btnPrevious.setVisibility(View.INVISIBLE);
				btnNext.setLabelString(activity.getString(R.string.next_step));
			break;
			case UITMCGuideHelper.ACTIVE_GROUP_STEP_02:
				if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					ivHelp.setImageResource(R.drawable.tmc_guide_02_p);
					
				} else {
					ivHelp.setImageResource(R.drawable.tmc_guide_02_l);
				}
				ivHelpPage01.setImageResource(R.drawable.page_dot_off);
				ivHelpPage02.setImageResource(R.drawable.page_dot_on);
				ivHelpPage03.setImageResource(R.drawable.page_dot_off);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setLabelString(activity.getString(R.string.next_step));
				break;					
			// Handles the third page and any out-of-range index: the last image, dot 3 on, and
			// Next relabeled with the start string because the next tap leaves the guide.
			default:			
				if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					ivHelp.setImageResource(R.drawable.tmc_guide_03_p);				
				} else {
					ivHelp.setImageResource(R.drawable.tmc_guide_03_l);
				}
				ivHelpPage01.setImageResource(R.drawable.page_dot_off);
				ivHelpPage02.setImageResource(R.drawable.page_dot_off);
				ivHelpPage03.setImageResource(R.drawable.page_dot_on);
				btnPrevious.setVisibility(View.VISIBLE);
				btnNext.setLabelString(activity.getString(R.string.navi_tmc_guide_helper_start));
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

	public static int getActiveGroup() {
		return mActiveGroup;
	}

	/**
	 * Returns the value it stored, so callers can use the result directly.
	 */
	public static int setActiveGroup(int activeGroup) {
		mActiveGroup = activeGroup;
		return activeGroup;
	}	
	
	// Hard Key Event
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// Keys handled here return true so they are reported as consumed; other keys return the
		// base class result.
		boolean b = true;
		switch (keyCode) {
		// Back is consumed without doing anything here.
		case KeyEvent.KEYCODE_BACK:
			break;	
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			
			// Fires only when Next is shown and enabled, running the same listener as a tap.
			if (btnNext.isShown() && !btnNext.isDisabled()) {
				View.OnClickListener ClickListener = btnNext.getOnClickListener();
				
				if (ClickListener != null)
					ClickListener.onClick(btnNext);
			}
			
			break;	
		case KeyEvent.KEYCODE_DPAD_LEFT:
			
			// On the first page Previous is invisible, so isShown is false and Left is ignored.
			if (btnPrevious.isShown() && !btnPrevious.isDisabled()) {
				View.OnClickListener ClickListener = btnPrevious.getOnClickListener();
				
				if (ClickListener != null)
					ClickListener.onClick(btnPrevious);
			}
			
			break;			
		
		default:
			b = super.onKeyPressed(keyCode, event);
		}
		
		return b;
	}
	
}
