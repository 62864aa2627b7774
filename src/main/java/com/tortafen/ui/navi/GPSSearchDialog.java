/*
 * A full-screen dialog shown while waiting for a GPS fix during route planning, with either a
 * normal or a voice (VR) footer chosen by the constructor flag. onStart calls
 * NaviKing.startAlwaysOn and posts a get-position request to LocationEngine; onGPSFixed, when
 * called, stores the current position as the route start in TargetManager. The buttons either
 * close the GPS wait and continue, cancel planning or free driving, or use the last location; most
 * paths call endAlwaysOn and may restore the previous scene. rotate rebuilds the layout and
 * reapplies any listener given to setUseLastLocButtonListener.
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.widget.CompositeButton;

public class GPSSearchDialog extends Dialog {
	
	private static final String TAG = "GPSSearchDialog";
	/**
	 * When true, onStart shows the second note text and hides the use-last-location button;
	 * hideRecentlyFixing sets it.
	 */
	public boolean m_bHideRecentlyFixing = false;
	
	private CompositeButton mBtnUseLastLoc;
	/**
	 * These managers are read from NaviKing once, when the dialog is constructed.
	 */
	private Activity instance = NaviKing.getInstance();
	private TargetManager targetMgr = NaviKing.targetManager;
	private NaviManager naviMgr = NaviKing.naviManager;
	private PathManager pathMgr = NaviKing.pathManager;
	private boolean mVoice = false;

	private Context mContext;

	public GPSSearchDialog(Context context, boolean voice) {
		super(context,
				android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		Log.i(TAG, "GPSSearchDialog");

		mContext = context;
		mVoice = voice;
		// Layout and listeners are built in the constructor, so the buttons exist before
		// setUseLastLocButtonListener or show is called; rotate runs this again.
		findViewsSetListener();
	}
	
	private void findViewsSetListener() {
		
		setContentView(R.layout.navi_gps_search_dialog);
		
		CompositeButton btnAddDest = (CompositeButton) findViewById(R.id.btn_add_destination);
		CompositeButton btnAddDestVR = (CompositeButton) findViewById(R.id.btn_add_destination_vr);
		CompositeButton btnCancelPlan = (CompositeButton) findViewById(R.id.btn_cancel_plan);
		CompositeButton btnCloseVR = (CompositeButton) findViewById(R.id.btn_close_vr);
		LinearLayout groupNormal = (LinearLayout) findViewById(R.id.footer_normal);
		LinearLayout groupVR = (LinearLayout) findViewById(R.id.footer_vr);
		mBtnUseLastLoc = (CompositeButton) findViewById(R.id.btn_use_last_location);
		
		// Exactly one of the two footers is visible, decided by mVoice.
		groupVR.setVisibility(mVoice ? View.VISIBLE : View.GONE);
		groupNormal.setVisibility(mVoice ? View.GONE : View.VISIBLE);

		btnAddDest.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();

				// In any guide mode other than 1, the GPS wait is closed through LocationEngine
				// before leaving.
				if (naviMgr.g_GuideMode != 1) {
					LocationEngine.postMessage(new int[] {
							LocationEngine.MSG_CLOSE_GPS,
							LocationEngine.NAVI_GPS });// 確認起點
				}

				NaviKing.endAlwaysOn();

				// A current layout id of -1 falls back to info_main before backToPrev runs.
				if (SceneManager.getCurrentViewLayoutResId() == -1) {
					SceneManager.setUIView(R.layout.info_main);
				}

				backToPrev();
				dismiss();
			}
		});
		
		// The VR add-destination button shares the normal button's handler.
		btnAddDestVR.setOnClickListener(btnAddDest.getOnClickListener());

		btnCancelPlan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// 不使用GPS會判斷有沒有在自由開車模式
				// 如果在自由開車要停止自由開車詢問點
				NaviKingService.beepValneVelHome();
				// In free-drive mode only the routing data is cleared; otherwise planning is
				// stopped with status 1, StopRouting and guide mode 0.
				if (naviMgr.g_bFreeNavi == true) {
					pathMgr.ClearRoutingData(true);
				} else {
					naviMgr.setNaviStatus(1);// 停止規劃
					naviMgr.StopRouting(true);
					naviMgr.setGuideMode(0);
				}

				UINaviCarINSSetting.clearPassStep();

				NaviKing.endAlwaysOn();

				backToPrev();

				dismiss();

				// Checked after dismiss: if the scene manager still reports -1, the activity
				// finishes with a forced process kill.
				if (SceneManager.getCurrentViewLayoutResId() == -1) {

					((NaviKing) instance).setForceKillProcess(true);
					((NaviKing) instance).finish();

				}
			}
		});
		
		btnCloseVR.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				NaviKingService.beepValneVelHome();

				if (naviMgr.g_bFreeNavi == true) {
					pathMgr.ClearRoutingData(true);
				} else {
					naviMgr.setNaviStatus(1);// 停止規劃
					naviMgr.StopRouting(true);
					naviMgr.setGuideMode(0);
				}

				UINaviCarINSSetting.clearPassStep();
				NaviKing.endAlwaysOn();
				UIVRControl.setIsDialogShow(false);
				
				// Unlike cancel, the VR close always switches to vr_main instead of calling
				// backToPrev.
				SceneManager.setUIView(R.layout.vr_main);
				
				dismiss();

				if (SceneManager.getCurrentViewLayoutResId() == -1) {

					((NaviKing) instance).setForceKillProcess(true);
					((NaviKing) instance).finish();
				}
			}
		});
		
		// Default handler, which setUseLastLocButtonListener can replace; it only clears the VR
		// dialog flag and closes the GPS wait, leaving routing untouched.
		mBtnUseLastLoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				NaviKingService.beepValneVelHome();
				
				Log.i(TAG, "mBtnUseLastLoc#onClick");
				
				UIVRControl.setIsDialogShow(false);
				
				LocationEngine.postMessage(new int[] {
						LocationEngine.MSG_CLOSE_GPS,
						LocationEngine.NAVI_GPS });// 確認起點
				
				dismiss();
			}
		});
	}
	
	/**
	 * Hides the INS setting view if it is the virtual view, then, when the destination-option
	 * dialog is current, switches to the previous view and reapplies that view's own stored
	 * previous id. Example: pages A, then B, then the option dialog; B's previous is A, so after
	 * switching to B, setPrevious(A) restores it.
	 */
	private void backToPrev() {
		
		if (SceneManager.getVirtualViewLayoutResId() == R.layout.navi_car_ins_setting) {
			SceneManager.hideUIView(R.layout.navi_car_ins_setting);
		}
		
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.navi_dest_option_dialog) {
			
			int iPrevious = -1;
			UIControl controller = SceneManager.getController(SceneManager.getPreviousViewId());
			
			// 先保留上一頁的 previous，切換頁面後再設回給目前頁面
			if (controller.getPrevious() != -1) {
				iPrevious = controller.getPrevious();
			}
			
			SceneManager.setUIView(SceneManager.getPreviousViewId());
			
			if (iPrevious != -1) {
				controller = SceneManager.getController(SceneManager.getCurrentViewLayoutResId());
				controller.setPrevious(iPrevious);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");

		// The volume keys control the alarm stream on the raw-GPS device build and the music
		// stream otherwise.
		if (DeviceHelper.IsValneVelRawGPSVersion(mContext)) {// 當使用eleadrawgps版控制音量
			setVolumeControlStream(AudioManager.STREAM_ALARM);
		} else {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		
	}
	
	protected void onStart(){
		
		Log.i(TAG, "onStart");
		NaviKing.startAlwaysOn();
		
		if (mVoice) {
			UIVRControl.SetDialogShowed();
			UIVRControl.StopVoiceEngine(-1);
		}
		
		// A fresh message with both args 0 asks LocationEngine for the GPS position each time the
		// dialog starts.
		Message msg = new Message();
		msg.what = LocationEngine.MSG_NAVI_GET_GPS_POSITION;
		msg.arg2 = 0;
		msg.arg1 = 0;
		LocationEngine.postMessage(msg);

		TextView mLabelNote = (TextView)findViewById(R.id.label_note);
		mLabelNote.setText( m_bHideRecentlyFixing ? mContext.getString(R.string.navi_gps_searching_note2):mContext.getString(R.string.navi_gps_searching_note));

		// onStart only ever hides the button here; nothing in this method makes it visible again.
		if (m_bHideRecentlyFixing)
			mBtnUseLastLoc.setVisibility(View.INVISIBLE);
	}
	
	protected void onStop(){
		
		Log.i(TAG, "onStop");
		
		if (mVoice) {
			UIVRControl.setIsDialogShow(false);
		}
	}
	
	View.OnClickListener onClickListener;

	/**
	 * The listener is kept so rotate can reapply it to the re-inflated button.
	 */
	public void setUseLastLocButtonListener(View.OnClickListener l) {
		onClickListener = l;
		mBtnUseLastLoc.setOnClickListener(onClickListener);
	}
	
	/**
	 * Sets start type 1, creates a user POI id and name id from LocationEngine.currPos, and passes
	 * the result to SetStart with false.
	 */
	public void onGPSFixed(){
		
		naviMgr.setStartType(1);

		double Lat = LocationEngine.currPos.Lat;
		double Lon = LocationEngine.currPos.Lon;

		Position pStart = new Position(); // 儲存起點資訊
		pStart.pointID = pathMgr.GetNewUserPOIID2(Lat, Lon);
		pStart.nameID = pathMgr
				.GetNewUserPOINameID(mContext.getString(R.string.navi_gps_start));
		targetMgr.SetStart(pStart, false);
	}

	public void hideRecentlyFixing(boolean bHide) {
		
		TextView mLabelNote = (TextView)findViewById(R.id.label_note);
		// Hiding swaps the note text; not hiding fires the button's current listener 50 ms later
		// on a new Handler, as if it were tapped.
		if (bHide) {
			mBtnUseLastLoc.setVisibility(View.INVISIBLE);
			mLabelNote.setText(mContext.getString(R.string.navi_gps_searching_note2));
		}else {
			//跳過
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				public void run() {
					mBtnUseLastLoc.getOnClickListener().onClick(mBtnUseLastLoc);
				}
			}, 50);
		}
		
		// Stored last so a later onStart shows the matching note and button state.
		m_bHideRecentlyFixing = bHide;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean ret;
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		// Back runs the cancel button's listener only while that button is shown and enabled, and
		// the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			CompositeButton btnCancel = (CompositeButton) findViewById(R.id.btn_cancel_plan);
			if (btnCancel.isShown() && !btnCancel.isDisabled()) {
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(btnCancel);
				}
			}

			ret = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			Log.d(TAG, "onKeyPressed() KEYCODE_DPAD_CENTER");

			// The click runs first only when the button is shown, and the key then still reaches
			// the default handling.
			View.OnClickListener ClickListener = mBtnUseLastLoc.getOnClickListener();
			// When the button is shown, the click runs first, and then the key still goes to the
			// default handling.
			if (mBtnUseLastLoc.isShown()) {
				ClickListener.onClick(mBtnUseLastLoc);
			}
			ret = super.onKeyDown(keyCode, event);
		}
		else {
		
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * setContentView inflates new views with default listeners, so a custom use-last-location
	 * listener must be set again; footer visibility is recomputed from mVoice.
	 */
	public void rotate() {
		Log.i(TAG, "rotate");
		findViewsSetListener();
		
		if (onClickListener != null && mBtnUseLastLoc != null) {
			mBtnUseLastLoc.setOnClickListener(onClickListener);
		}
	}
}
