/*
 * Runs the INS setup step in two stages: group1 offers Start and Pass, and group2 is the waiting
 * view shown once Start is pressed. Start switches to group2, posts a DR calibration message with
 * INS and DR both off to LocationEngine, then polls the engine every 500 ms on a Timer thread
 * until it reports INS ready and hands rAfterSetting to the UI thread. Pass instead sets a static
 * pass flag, hides this screen and runs rAfterSetting directly. The static resPrev and bPassStep
 * outlive instances; setRunnableAfterSetting must supply the continuation before either button is
 * used.
 */
package com.tortafen.ui.navi;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.Timer;
import java.util.TimerTask;

public class UINaviCarINSSetting extends UIControl
{
	private CompositeButton mBtnHome;
	private CompositeButton mBtnPass;
	private CompositeButton mBtnStart;
	private LinearLayout mGroup1;
	private LinearLayout mGroup2;
	
	private ImageView mImageView;
	/**
	 * Static, so it survives this screen being rebuilt; set by Pass and cleared only through
	 * clearPassStep().
	 */
	private static boolean bPassStep = false;
	/**
	 * Layout resource id of the virtual view at the time setInsSettingPrev() last ran; -1 until
	 * then.
	 */
	private static int resPrev = -1;
	/**
	 * Used both as the initial delay and as the period, in milliseconds, of the INS-ready poll.
	 */
	private final int delayTime = 500;
	/**
	 * Continuation for both paths, run on the UI thread after Pass or once the INS reports ready.
	 */
	private Runnable rAfterSetting;
	/**
	 * Id of the group currently shown; 0 means none chosen yet, which activityGroup maps to
	 * group1.
	 */
	private int mActivityGroupRes = 0;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnPass = (CompositeButton) view.findViewById(R.id.btn_pass);
		mBtnStart = (CompositeButton) view.findViewById(R.id.btn_start);
		mGroup1 = (LinearLayout) view.findViewById(R.id.group1);
		mGroup2 = (LinearLayout) view.findViewById(R.id.group2);

		mBtnHome.setVisibility(LinearLayout.INVISIBLE);
		mBtnHome.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnPass.setVisibility(LinearLayout.INVISIBLE);
		mBtnPass.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				doPassStep();
				SceneManager.hideUIView(R.layout.navi_car_ins_setting);
				// The screen is hidden before the continuation is queued, so the continuation runs
				// with this view already gone.
				activity.runOnUiThread(rAfterSetting);
			}
		});

		mBtnStart.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				//make screen always light on
		  		NaviKing.startAlwaysOn();
				// Showing group2 also hides Start and Pass, so Start cannot be pressed again while
				// a poll is running.
				activityGroup(mGroup2.getId());
				// doDROff calls init_INS_ready before posting the calibration message, and the
				// timer below is only created after both steps.
				doDROff();
				
				// poll until the INS reports ready
				final Timer timer = new Timer();
				TimerTask tTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's own thread: first check after 500 ms, then every 500
						// ms; cancelling stops later runs, and if the engine never reports ready
						// the polling continues.
						if ( NaviKing.locationEngine.get_INS_ready() )
						{
							timer.cancel();
							if ( rAfterSetting != null )
								activity.runOnUiThread(rAfterSetting);
						}
					}
				};
				timer.scheduleAtFixedRate( tTask, delayTime, delayTime );
			};
		});
		// Records which layout was current when this screen was built, for later reads through
		// getInsSettingPrev().
		setInsSettingPrev();
	}

	private void doDROff()
	{
	    LocationEngine.init_INS_ready();

		final int INS_control = 0;  //INS off
		final int DR_control = 0;  //DR off
		// DR control travels in arg1 and INS control in arg2 of the message posted to the location
		// engine.
		Message msg = new Message();
		msg.what = LocationEngine.MSG_START_DR_CALIBRATION;
		msg.arg2 = INS_control;
		msg.arg1 = DR_control;
		LocationEngine.postMessage(msg);
	}
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {	
		activityGroup(mActivityGroupRes);
	}

	private void activityGroup( int idRes )
	{
		// 0 selects the default group1; any other value is stored as the group id as given.
		if ( idRes == 0 )
			mActivityGroupRes = mGroup1.getId();
		else
			mActivityGroupRes = idRes;
		
		// Any id other than group1's shows the waiting group; e.g. mGroup2.getId() hides group1,
		// Start and Pass.
		if ( mActivityGroupRes == mGroup1.getId() )
		{
			mGroup1.setVisibility(View.VISIBLE);
			mGroup2.setVisibility(View.GONE);
			mBtnStart.setVisibility(LinearLayout.VISIBLE);
			mBtnPass.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			mGroup1.setVisibility(View.GONE);
			mGroup2.setVisibility(View.VISIBLE);	
			mBtnStart.setVisibility(LinearLayout.INVISIBLE);
			mBtnPass.setVisibility(LinearLayout.INVISIBLE);
		}
	}
	
	@Override
	protected void onExit() {
	}

	@Override
	protected void unloadSubViews() {
	}
	
	
	public void setRunnableAfterSetting( Runnable r )
	{
		// Resets to group1 so each session handed a new continuation begins at the Start/Pass
		// choice.
		activityGroup(mGroup1.getId());
		rAfterSetting = r;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
		Log.i("NaviKing", UINaviCarINSSetting.this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyPressed(keyCode, keyEvent);
	}

	public static void setInsSettingPrev()
	{
		resPrev = SceneManager.getVirtualViewLayoutResId();
	}
	
	public static int getInsSettingPrev()
	{
		return resPrev;
	}
	
	public static void doPassStep()
	{
		bPassStep = true;
	}
	
	public static void clearPassStep()
	{
		bPassStep = false;
	}
	
	public static boolean getPassStep()
	{
		// While the navigation manager reports navi mode this returns true regardless of
		// bPassStep.
		if ( NaviKing.naviManager.IsInNaviMode() )
			return true;
		else
			return bPassStep;
	}
	
}
