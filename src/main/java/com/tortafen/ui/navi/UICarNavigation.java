/*
 * Drives a wait screen shown while navigation is being prepared: onEnter starts a frame animation,
 * keeps the screen on, and holds the cancel button hidden and inert until a delayed runnable on
 * mHandlerCancel reveals it and makes it stop routing and return to the main navigation dialog.
 * start() runs the caller's first runnable on a background AsyncTask thread and an optional second
 * one on the UI thread afterwards, and mNaviTask keeps a second job from starting until show() or
 * onExit() clears it. onExit cancels the pending reveal and restores the default title, and the
 * back key is consumed so the user cannot leave this screen with it.
 */
package com.tortafen.ui.navi;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.receiver.apkCaller;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UICarNavigation extends UIControl {
	private static final String TAG = "UICarNavigation";
	private TextView mTextTitle;
	private CompositeButton m_btnCancel;
	/**
	 * Non-null from the moment start() creates a job, which makes further start() calls no-ops;
	 * cleared by show(), and by onExit() unless bRotate is set.
	 */
	private AsyncTask<Object, Object, Object> mNaviTask = null;
	/**
	 * Kept in a field so onExit can drop the delayed cancel-button runnable if the screen is left
	 * before it fires.
	 */
	private Handler mHandlerCancel = null;

    @Override
	protected void init() {
		mTextTitle = (TextView) view.findViewById(R.id.info_label_name);
		m_btnCancel = (CompositeButton)view.findViewById(R.id.btn_cancel);
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void onEnter() {
		 final ImageView img = (ImageView) view.findViewById(R.id.info_btn_loading);
	     img.setBackgroundResource(R.drawable.anim_loading1);
	     final AnimationDrawable  frameAnimation = (AnimationDrawable) img.getBackground();
	     // Until the delayed runnable fires, the button is hidden and its listener only beeps and
	     // logs.
	     m_btnCancel.setVisibility(View.INVISIBLE);
	     m_btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {		
					NaviKingService.beepValneVelHome();
					Log.d("UICarNavigation","onClick() do nothing");
				}
			});
	     // The handler binds to the thread running onEnter, so the delayed runnable touches the
	     // button on that same thread.
	     Handler handler_cancel = mHandlerCancel = new Handler();
	     // the cancel button becomes usable after two minutes
	     handler_cancel.postDelayed(new Runnable(){
				@Override
				public void run() {	
					
					m_btnCancel.setVisibility(View.VISIBLE);
					m_btnCancel.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {		
							NaviKingService.beepValneVelHome();
							// Order of the cancel path: report status to the receiver, update the
							// manager's navigation status, stop routing and reset guide mode, then
							// swap to the main navigation dialog.
							apkCaller.SendStatusMessage(9);
							NaviKing.naviManager.setNaviStatus( 1 );
							NaviKing.naviManager.StopRouting(true);
							NaviKing.naviManager.setGuideMode( 0 );
							SceneManager.setUIView(R.layout.navi_main_dialog);	
						}
					});
				}
				}, 120000);
	    frameAnimation.start();
	    
	    //make screen always light on
  		NaviKing.startAlwaysOn();
	}

	@Override
	protected void onExit() {
		if(mHandlerCancel != null)
			mHandlerCancel.removeCallbacksAndMessages(null);
		// With bRotate set, the task reference survives this exit, so a start() on re-entry does
		// not launch a duplicate job; the flag is reset either way.
		if(!bRotate)
			mNaviTask = null;
		bRotate = false;
		setTitle(activity.getResources().getText(R.string.navi_car_navigation));
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public void setTitle(CharSequence title) {
		if(mTextTitle != null) {
			mTextTitle.setText(title);
		}
	}
	
	public CharSequence getTitle() {
		// Returns null when init() has not yet bound the title view.
		return mTextTitle!=null?mTextTitle.getText():null;
	}
	
	/**
	 * Clears both flags first so the start() that follows this layout switch always launches a
	 * fresh job.
	 */
	public void show() {
		bRotate = false;
		mNaviTask = null;
		SceneManager.setUIView(R.layout.navi_car_navigation);
	}
	
	/**
	 * Example: start(a) runs a in doInBackground only; start(a, b) runs a off the UI thread, then
	 * b in onPostExecute on the UI thread.
	 */
	public void start(final Runnable... runnables) {
		if(mNaviTask == null) {
			mNaviTask = new AsyncTask<Object, Object, Object>() {
		            @Override
		            protected Object doInBackground(Object... params) {
		            	Log.i(TAG, "doInBackground...");
		            	if(runnables != null) {
		            		runnables[0].run();
		            	}
		            	return null;
		            }

		            @Override
		            protected void onPostExecute(Object result) {
		            	super.onPostExecute(result);
		            	Log.i(TAG, "onPostExecute...");
		            	if(runnables != null && runnables.length > 1) {
		            		runnables[1].run();
		            	}
		            }
		       }.execute();
		}
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent keyEvent) {
		Log.i("NaviKing", UICarNavigation.this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		// Returning true consumes Back, so only the cancel button or the supplied runnables move
		// the user off this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyPressed(keyCode, keyEvent);
	}
}
