/*
 * Base for screen controllers that SceneManager switches between. A subclass receives its root
 * view through setView, which runs init. display and hide then show or remove that view, calling
 * loadSubViews then onEnter, and onExit then unloadSubViews, in mirrored order. By default,
 * entering a screen shows an ad banner that all controllers share through static fields and that
 * hides itself after 8000 ms, and exiting hides it. The class also sets up the header, handles the
 * back and search keys, returns to the previous screen, shows toasts, and wires page buttons for
 * lists and scroll views.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.ad.AdWebView;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.utility.AdManager;
import com.tortafen.utility.AuthManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;

public abstract class UIControl {
	
	private static final String TAG = "UIControl";
	
	public static  final int TOAST_STATE_NORMAL = 0;
	public static  final int TOAST_STATE_DEBUG  = 1;
	
	/**
	 * This is read once when the class loads, while showToast checks DebugHelper.checkOpen again
	 * on every call.
	 */
	public static boolean DEBUG = DebugHelper.checkOpen();
	
	// view
	protected View view;
	protected Activity activity;
	/**
	 * previous and next hold layout resource ids of neighbouring screens, with -1 meaning none is
	 * set.
	 */
	protected int previous = -1;
	protected int next = -1;
	public boolean bRotate = false;
	
	private TextView tvTitle;				// page title
	private TextView tvIndex; 				// item index count
	protected CompositeButton mBtnHome; 	// "首頁" (Home) button
	
	/**
	 * These are static, so the ad views and their container are shared by every controller, and an
	 * ad built on one screen is reused on the next.
	 */
	private static AdWebView adView = null;	
	private static WebView localView = null;	
	private static FrameLayout mTopRoot;
	
	/**
	 * handleAdLayout posts this with an 8000 ms delay, and hideAD cancels it before hiding the
	 * container itself.
	 */
	private Runnable hideADRunnable = new Runnable(){

		@Override
		public void run() {
			if( mTopRoot != null ) mTopRoot.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Runs when the remote ad page finishes loading. It removes the local placeholder and nulls
	 * the reference, so a new placeholder is only built together with a new remote ad view.
	 */
	public Runnable removeLocalADRunnable = new Runnable(){

		@Override
		public void run() {
			if (localView != null && mTopRoot != null){
				mTopRoot.removeView(localView);
				localView = null;
			}
		}
	};
	
	public boolean bBtnPressed = false;

	/**
	 * Unlike the header button wired in setHeaderContent, this listener also sets bBtnPressed
	 * before switching to the home layout.
	 */
	public View.OnClickListener clickHomeBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			bBtnPressed = true;
			SceneManager.setUIView(R.layout.home);
		}						
	};

	protected abstract void init();

	protected abstract void loadSubViews();

	protected abstract void unloadSubViews();

	public UIControl() {
	}

	/**
	 * view stays null until setView is called, and display, hide and setHeaderContent all
	 * dereference it, so setView must come first.
	 */
	public UIControl(Activity activity, int layoutResId) {
		this.activity = activity;
		this.view = null;
	}
	
	/**
	 * The view must already be set, and its layout must contain all three header ids, or the later
	 * calls on the looked-up views fail.
	 */
	public void setHeaderContent( String strTitle, boolean bIndexCountVisible){
		
		mBtnHome = (CompositeButton)view.findViewById(R.id.header_btn_home);
		tvTitle  = (TextView)view.findViewById(R.id.header_title);
		tvIndex  = (TextView)view.findViewById(R.id.header_list_index_count);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		tvTitle.setText(strTitle);
		tvIndex.setVisibility(bIndexCountVisible ? View.VISIBLE : View.GONE);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public View getView() {
		return view;
	}

	/**
	 * init runs on every setView call, after the field is assigned, so subclasses can look up
	 * child views inside init.
	 */
	public void setView(View view) {
		this.view = view;
		init();
	}
	
	public void setPrevious(int previous){
		this.previous = previous;
	}
	
	public int getPrevious(){
		return this.previous;
	}
	
	public int getNext(){
		return this.next;
	}
	
	public void setNext(int next){
		this.next = next;
	}
	
	/**
	 * The view is made visible and raised before loadSubViews and onEnter, and hide undoes these
	 * steps in the reverse order.
	 */
	public void display() {
		getView().setVisibility(View.VISIBLE);
		getView().bringToFront();
		
		loadSubViews();
		onEnter();
	}
	
	public void hide() {
		onExit();
		unloadSubViews();
		getView().setVisibility(View.GONE);
	}
	
	public void rotate(){
		bRotate = true;
	}
	
	/**
	 * With no previous screen recorded, this falls back to home. It hides this screen, records the
	 * target in SceneManager, shows that controller, and then clears previous so a later call does
	 * not reuse it.
	 */
	public void returnToPrevious(){
		if(previous == -1)
			previous = R.layout.home;
		this.hide();
		SceneManager.setCurrentViewLayoutResId(previous);
		UIControl controller =  SceneManager.getController(previous);
		controller.display();
		previous = -1;
	}
	
	public void postMessage(Message msg) {
		// do nothing for default.
	}

	public void clearCache() {
		// do nothing for default.
	}

	/**
	 * onEnter: default action when enter into UIControl
	 */
	protected void onEnter() {
		// show ad
		onSuperEnter();
	}

	/**
	 * onSuperEnter: only for super UIControl action, do not override this!!
	 */
	public void onSuperEnter() {
		// The banner is only shown when AuthManager allows ads, and hideAD checks the same
		// condition.
		if(AuthManager.CheckShowAdOn()){
			this.handleAdLayout(AdManager.AD_TYPE);
		}
	}
	
	/**
	 * onSuperExit: only for super UIControl action, do not override this!!
	 */
	public void onSuperExit() {
		// hide ad
		hideAD();
	}
	
	/**
	 * Animate remote http AD<br>
	 * Animate local side AD before remote AD finish loading<br>
	 * Remove local AD after remote AD finish loading
	 */
	private void handleAdLayout(int adType){
		
		// The ad container is looked up from the activity and cached statically until the activity changes.
		if(mTopRoot == null || mTopRoot.getContext() != activity){
			mTopRoot = (FrameLayout)activity.findViewById(R.id.adLayout);	
			// The cached views belong to the old container, so they are dropped here and rebuilt
			// below.
			adView = null;
			localView = null;
		}
		
		// Only the first entry into a given container creates the remote ad view, and later
		// entries just redraw the container.
		if(adView == null){
			
			adView = new AdWebView(activity, "naviking_ad_code");
			adView.setAppSourceType(2);
			adView.setOnPageFinishEvent(removeLocalADRunnable);
			mTopRoot.addView(adView);
			adView.bringToFront();
		
			// A placeholder page from the app assets, as high as the remote ad view's layout
			// params, sits on top until removeLocalADRunnable removes it.
			if (localView == null){
				localView = new WebView( activity );
				mTopRoot.addView(localView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, adView.getLayoutParams().height ));
				localView.setScrollContainer(false);
				localView.setVerticalScrollBarEnabled(false);
				localView.loadUrl("file:///android_asset/ad.htm");
				localView.bringToFront();
				localView.setVisibility(View.VISIBLE);
			}
				
		}else{
			mTopRoot.invalidate();
		}
		
		// Set delay hide AD
		mTopRoot.postDelayed(hideADRunnable, 8000);
		mTopRoot.setVisibility(View.VISIBLE);
		mTopRoot.bringToFront();
	}
	
	/**
	 * Cancels the pending delayed hide and then hides the container immediately, but only when ads
	 * are enabled.
	 */
	public void hideAD(){
		if(AuthManager.CheckShowAdOn()){
			try {
				if( mTopRoot != null ) {
					mTopRoot.removeCallbacks(hideADRunnable);
					mTopRoot.setVisibility(View.GONE);
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}

	/**
	 * Posting to the UI thread lets this be called from background threads. Debug toasts appear
	 * only if DebugHelper.checkOpen is true when the runnable runs, and any other state value
	 * shows nothing.
	 */
	public void showToast(final String msg, final int state) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (state) {
				case TOAST_STATE_NORMAL:
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					break;
				case TOAST_STATE_DEBUG:
					if( DebugHelper.checkOpen() )
						Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					break;
				}			
			}
		});
	}

	/**
	 * onExit: default action when exit the UIControl
	 */
	protected void onExit() {
		// hide ad
		onSuperExit();
	}

	/**
	 * A default OnKeyPressed handler
	 * @param keyCode
	 * @param event
	 * @return true: key pressed is handle.
	 * 		   false: key is not handled.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		// true means the key was handled, and only back and search are reported as handled.
		boolean bReturn = true;

		Log.i(TAG, this.toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());

		// Back does not step to an earlier screen; it starts the launcher home intent, which sends
		// the app to the background.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// return to Android main screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(intent);
		}

		else if ((keyCode == KeyEvent.KEYCODE_SEARCH)) { 

			//if the virtual view is input. don't do anything.
			if( SceneManager.getVirtualViewLayoutResId() != R.layout.register_remind && 
				SceneManager.getVirtualViewLayoutResId() != R.layout.keyboard_input)
				SceneManager.setUIView(R.layout.info_main);
		}
		else {
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
					keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
					keyCode == KeyEvent.KEYCODE_DPAD_UP ||
					keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
					keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && view.findFocus() == null) {
				// In order to make 'ListView' widget can response the key pressed event, we need request the focus.
				Log.d(TAG, "onKeyPressed() view.requestFocus()");
				view.requestFocus();
			}
			// Directional and all other keys are reported as unhandled, so the caller can pass
			// them on.
			bReturn = false;
		}

		return bReturn;
	}
	
	/**
	 * Only makes this layout's page buttons visible, and only when both exist. It attaches no
	 * listeners.
	 */
	public void setPageBtn(View lv, int resPageUpId, int resPageDownId) {

		CompositeButton btnPageUp = (CompositeButton)view.findViewById(R.id.btn_page_up);
		CompositeButton btnPageDown = (CompositeButton)view.findViewById(R.id.btn_page_down);
		if(btnPageUp != null && btnPageDown != null){
			btnPageUp.setVisibility(View.VISIBLE);
			btnPageDown.setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Each click beeps and scrolls the list by one page. The scroll listener hides both buttons
	 * when every item is visible, and otherwise disables up at the top and down at the bottom. For
	 * example, with 25 items, 10 visible and the first at 15, 15 + 10 = 25, so down is disabled
	 * and up is enabled.
	 */
	public static void setPageBtn(final ListBox lbList, final CompositeButton btnPageUp, final CompositeButton btnPageDown) {
		
		btnPageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				lbList.scrollToPreviousPage();
			}
		});
		
		btnPageDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				lbList.scrollToNextPage();
			}
		});
		
		lbList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if (visibleItemCount == totalItemCount) {
					btnPageUp.setVisibility(View.INVISIBLE);
					btnPageDown.setVisibility(View.INVISIBLE);
				}
				else {
					btnPageUp.setVisibility(View.VISIBLE);
					btnPageDown.setVisibility(View.VISIBLE);
					
					if (firstVisibleItem == 0) {
						btnPageUp.setDisabled(true);
					}else{
						btnPageUp.setEnabled(true);
					}
					
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						btnPageDown.setDisabled(true);
					}else{
						btnPageDown.setEnabled(true);
					}
				}
			}
		});
	}
	
	/**
	 * For a ScrollView only the clicks are wired: each click beeps and pages up or down, and the
	 * buttons' visibility and enabled state are never updated here.
	 */
	public static void setPageBtn(final ScrollView sv, final CompositeButton btnPageUp, final CompositeButton btnPageDown) {

		btnPageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				sv.pageScroll(ScrollView.FOCUS_UP);
			}
		});
		
		btnPageDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				sv.pageScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
}
