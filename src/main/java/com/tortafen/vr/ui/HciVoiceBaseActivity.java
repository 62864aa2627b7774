/*
 * Base activity for the voice-recognition screens. On create it registers a receiver for a close
 * action and binds to HciService. Once connected, it installs recorder and player callbacks and
 * passes their events, volume and results to the abstract hooks; recorder callbacks are first
 * posted to the UI thread. On pause it stops playback and recording and starts a short polling
 * timer. If no voice screen resumes in time, the timer broadcasts the close action, and every
 * instance still registered finishes. Helpers route home or office navigation, open hint screens
 * and drive the rotate and amplitude views.
 */
package com.tortafen.vr.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.KwPosition;
import com.tortafen.model.TargetPoint;
import com.tortafen.n5.VRUtils;
import com.tortafen.n5.ui.vr.Ui3DVoiceTimeOut;
import com.tortafen.n5.vr.VRHelper;
import com.tortafen.navi.TargetManager;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.HomeOrOffice;
import com.tortafen.utility.CustomHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.vr.HciService;
import com.tortafen.vr.IAsrRecorderCallback;
import com.tortafen.vr.IPlayerCallback;
import com.tortafen.vr.VrHelper;

public abstract class HciVoiceBaseActivity extends BaseNaviActivity {

	/**
	 * Static, so it is shared by every subclass. It is set true in onResume and false in onPause,
	 * and the close timer only counts while it is false. Resuming another voice screen therefore
	 * stops the countdown.
	 */
	static boolean isUsingVoiceRecog = false;

	private static final String TAG = "HciVoiceBaseActivity";

	/**
	 * Becomes true only in onServiceConnected. bHciServiceBindRequested holds the result of
	 * bindService and decides whether onDestroy unbinds.
	 */
	boolean bBindHciService = false;

	boolean bHciServiceBindRequested = false;

	/**
	 * Counts close-timer ticks, which run 100 ms apart. Starting from 0, the ticks run 0→1, 1→2
	 * and 2→3, and the broadcast goes out on the tick that sees 3, about 300 ms after pause.
	 */
	int mCloseVrTimerCount = 0;
	final int CLOSE_VR_TIME_OUT = 3;
	
	protected ImageView mImageViewRotate;
	private Animation mAnimation;
	protected ImageView mImageViewAmplitude;
	
	protected ImageView mImageVoiceStatusIcon;
	
	protected TextView mTextHintTitle;
	protected TextView mTextHintBlueTooth;
	protected TextView mTextHintMessage;
	
	HomeOrOffice mHomeOrOffice;
	
	HciService mHciService;
	Handler mHandler;
	Runnable mRunnable;
	
	CloseVrBroadcastReceiver mCloseVrBroadcastReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		bindHciService();
	}
	
	/**
	 * Scans every running service for the HciService class name. It returns true on the first
	 * match and false if none matches.
	 */
	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.tortafen.vr.HciService".equals(service.service
					.getClassName())) {
				DebugHelper.debugLog(TAG, "isServiceRunning true");
				return true;
			}
		}
		DebugHelper.debugLog(TAG, "isServiceRunning false");
		return false;
	}

	protected void onResume() {
		super.onResume();
		isUsingVoiceRecog = true;
		
		// Reinstalls both callbacks only once the service is connected. This points them back at
		// this activity after another voice screen installed its own. Before connection,
		// onServiceConnected does the same work.
		if (bBindHciService){
			this.setHciAsrRecorderCallback();
			this.setHciPlayer();
		}
		
	}

	protected void onPause() {
		super.onPause();
		isUsingVoiceRecog = false;
		// The timer starts before the service is stopped. The stop calls are guarded because the
		// connection may not have arrived yet.
		startVrCloseTimer();

		// 因为录音已在子线程中进行，所以当结果回来前，需调用 onStopRecorder() 取消识别
		
		// stop by onPause

		try {
			if (mHciService!= null) {
				this.mHciService.onStopPlayer();
				this.mHciService.onStopRecorder();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	protected void onStop() {
		super.onStop();
		DebugHelper.debugLog(TAG, "onStop");
	}

	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		DebugHelper.debugLog(TAG, "onDestroy");
		VrHelper.dismuteMediaStreamVoice(this);

		// The binding is released whenever bindService succeeded, even if the connection never
		// arrived.
		if (bHciServiceBindRequested) {
			unbindService(mConnection);
			bHciServiceBindRequested = false;
			bBindHciService = false;
		}
		
	}

	public static final String CLOSE_VR_ACTION = "close_vr_action";

	/**
	 * Any earlier runnable is removed and the count is reset, so repeated pauses never run two
	 * timers. The first tick is posted at once.
	 */
	private void startVrCloseTimer() {
		mCloseVrTimerCount = 0;

		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}

		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				// Once isUsingVoiceRecog is true, the runnable stops reposting itself and the
				// chain ends without a broadcast.
				if (mCloseVrTimerCount == CLOSE_VR_TIME_OUT) {
					sendCloseVrBroadcast();
					mCloseVrTimerCount = 0;

				} else {
					DebugHelper.debugLog(TAG + "timer", "mCloseVrTimerCount:"
							+ mCloseVrTimerCount);

					if (!isUsingVoiceRecog) {
						mCloseVrTimerCount++;
						mHandler.postDelayed(this, 100);
					}

				}
			}

		};

		mHandler.post(mRunnable);
	}

	private void registerReceiver() {
		mCloseVrBroadcastReceiver = new CloseVrBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CLOSE_VR_ACTION);
		registerReceiver(mCloseVrBroadcastReceiver, intentFilter);
	}

	private void unRegisterReceiver() {
		if (mCloseVrBroadcastReceiver != null) {
			unregisterReceiver(mCloseVrBroadcastReceiver);
		}
	}

	public void sendCloseVrBroadcast() {
		Intent intent = new Intent(CLOSE_VR_ACTION);
		sendBroadcast(intent);

		VrHelper.isNeedMuteMediaStreamVoiceForGeneralVersion(this, false);
	}

	/**
	 * The action is an app-wide broadcast, so every voice screen holding a registered receiver
	 * finishes itself, including the sender. finish is skipped when the activity is already
	 * finishing.
	 */
	class CloseVrBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing())
				HciVoiceBaseActivity.this.finish();

		}

	}

	/**
	 * On connect, the service is stored and the flag is set before the callbacks are installed, so
	 * setHciAsrRecorderCallback and setHciPlayer find a non-null service. onInitSuccess then lets
	 * the subclass start its work. Losing the service closes all voice screens.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugHelper.debugLog(TAG, "HciService onServiceConnected");
			mHciService = ((HciService.HciBinder) service).getService();
			bBindHciService = true;
			setHciAsrRecorderCallback();
			setHciPlayer();

			onInitSuccess();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			sendCloseVrBroadcast();
		}
	};
	
	private void bindHciService() {
		Intent intent = new Intent(this, HciService.class);
		bHciServiceBindRequested = this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * With no connected service there is nothing to wake, so all voice screens are closed instead.
	 */
	public void startWakeUp() {
		if (null == mHciService) {
			sendCloseVrBroadcast();
		}
		else {
			mHciService.startWakeUp();
		}
	}

	/**
	 * Maps the recorder's numeric event codes to UI changes on the UI thread. Both the no-input
	 * and no-result codes open the timeout hint. Recognition start hides the amplitude view and
	 * spins the rotate view. Recognition stop halts the spin and shows the mic-off icon with the
	 * subclass's playing text. Recording start shows the amplitude view and mic-on icon. Other
	 * codes are ignored.
	 */
	private void onRecEvent(int recev) {
		switch (recev) {
		case 2012: // no voice input

			DebugHelper.debugLog(TAG, "RECORDER_EVENT_NO_VOICE_INPUT");
			showTimeOutHint();
			break;
		case 2014: // no result
			DebugHelper.debugLog(TAG, "RECORDER_EVENT_NO_RESULT");
			showTimeOutHint();
			break;
			
		case 2011: // recognition started
			stopAmplitude();
			startRecognizeAnimation();
			break;		
			
		case 2013: // recognition stopped
			stopRecognizeAnimation();	
			if (mImageVoiceStatusIcon != null)
				mImageVoiceStatusIcon.setImageResource(R.drawable.mic_off);
			if (mTextHintTitle != null)
				mTextHintTitle.setText(getPlayingStringRes());
			break;	
		case 2010: // recording started
			startAmplitude();
			if (mImageVoiceStatusIcon != null)
				mImageVoiceStatusIcon.setImageResource(R.drawable.mic_on);
			if (mTextHintTitle != null)
				mTextHintTitle.setText(getRecordingStringRes());
			break;
		default:
			break;
		}

	}
	/**
	 * Each recorder callback may arrive off the UI thread, so events, volume and results are
	 * posted with runOnUiThread before touching views. An error skips that step and closes every
	 * voice screen through the broadcast.
	 */
	private void setHciAsrRecorderCallback() {
		if (null == mHciService) {
			sendCloseVrBroadcast();
		}
		else {
			mHciService.setHciAsrRecorder(new IAsrRecorderCallback() {
	
				@Override
				public void onRecogEvent(final int recev) {
	
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
	
							onRecEvent(recev);
						}
					});
				}
	
				@Override
				public void onRecogVolume(final int volumn) {
	
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							// Volume is measured against a maximum of 10. For example, 5 gives a
							// ratio of 0.5 and a scale of 1.5.
							showAmplitude(volumn, 10);
						}
					});
				}
	
				@Override
				public void onRecogResult(final String rawtext,
						final String result, final boolean islocalcmd) {
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
	
							// islocalcmd == true ： 离线命令处理结果
							// islocalcmd == false：从服务器返回的结果
							onRecogFinish(rawtext, islocalcmd);
						}
	
					});
				}
	
				@Override
				public void onRecogError(int errorcode) {
					sendCloseVrBroadcast();
				}
			});
		}
	}

	/**
	 * These hooks are package-private, so subclasses must live in this package.
	 */
	abstract void onRecogFinish(String rawtext, boolean islocalcmd);

	abstract void onPlayerFinish(int playinfo, String ttsResult);
	abstract int getPlayingStringRes();
	abstract int getRecordingStringRes();
	
	abstract void onInitSuccess();
	
	/**
	 * Unlike the recorder callbacks, onPlayFinish calls onPlayerFinish directly on the calling
	 * thread. doCustomAction sends a sound-start or sound-end event broadcast according to its
	 * flag.
	 */
	private void setHciPlayer() {
		if (null == mHciService) {
			sendCloseVrBroadcast();
		}
		else {
			mHciService.setHciPlayer(new IPlayerCallback() {
	
				@Override
				public void onPlayFinish(final int playinfo, final String ttsResult) {
					DebugHelper.debugLog(TAG, "onPlayFinish：" + playinfo
							+ " ttsResult:" + ttsResult);
	
					onPlayerFinish(playinfo, ttsResult);
				}
	
				@Override
				public void doCustomAction(boolean IsStartPlaying) {
					if (IsStartPlaying) {
						CustomHelper.PowerNavi.sendEventBroadcast(
								HciVoiceBaseActivity.this,
								"com.tortafen.action.BROADCAST_NAVIKING_SOUND_START");
	
					}else{
						CustomHelper.PowerNavi.sendEventBroadcast(
								HciVoiceBaseActivity.this,
								"com.tortafen.action.BROADCAST_NAVIKING_SOUND_END");
					}
				}
			});
		}
		
	}
	
	public boolean isUsingGain(){
		return false;
	}
	
	@Override
	public void findViews() {
		super.findViews();
		mImageViewRotate = (ImageView) findViewById(R.id.imageViewRotate);
		mImageViewAmplitude = (ImageView) findViewById(R.id.imageViewAmplitude);
		mImageVoiceStatusIcon = (ImageView)findViewById(R.id.imageVoiceStatus);
		mTextHintTitle = (TextView) findViewById(R.id.textHintTitle);
		mTextHintBlueTooth = (TextView) findViewById(R.id.text_bluetooth_tip);
		mTextHintMessage = (TextView) findViewById(R.id.textHintMessage);
	}
	
	/**
	 * Resets the scale to 1 so amplitude changes grow from the view's normal size.
	 */
	protected void startAmplitude() {
		if (mImageViewAmplitude != null) {
			mImageViewAmplitude.setVisibility(View.VISIBLE);
			mImageViewAmplitude.setScaleX(1.0f);
			mImageViewAmplitude.setScaleY(1.0f);
		}
	}
	
	protected void stopAmplitude() {
		if (mImageViewAmplitude != null)
			mImageViewAmplitude.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Spins the view around its own center, one full turn every 3 s. A repeat count of -1 repeats
	 * forever until stopRecognizeAnimation clears it.
	 */
	protected void startRecognizeAnimation() {
		if (mImageViewRotate != null) {
			
			mImageViewRotate.setVisibility(View.VISIBLE);
			mAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mAnimation.setDuration(3 * 1000);
			mAnimation.setRepeatCount(-1);
			mAnimation.setFillAfter(true);
			mImageViewRotate.setAnimation(mAnimation);
			mAnimation.startNow();
		}
	}
	
	protected void stopRecognizeAnimation() {
		if (mImageViewRotate != null) {
			mImageViewRotate.clearAnimation();
			mImageViewRotate.setVisibility(View.INVISIBLE);
		}	
	}
	
	/**
	 * Scale is 1 plus volume over max. Silence keeps the normal size, and volume equal to the max
	 * doubles it, e.g. 10/10 → 2.0.
	 */
	protected void showAmplitude(float volumn, float MaxRecordAmplitude) {
		float mRatio = volumn / MaxRecordAmplitude;
		if (mImageViewAmplitude != null) {
			mImageViewAmplitude.setScaleX(mRatio+1);
			mImageViewAmplitude.setScaleY(mRatio+1);
		}
	}
	
	protected void backToUiHome() {
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void openVrHelpPage() {
		Intent intent = new Intent(HciVoiceBaseActivity.this,
				HciVoiceHelpActivity.class).putExtra(
				"comefromwherekey", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

	}
	
	protected void backToNavi() {
		VRHelper.setVoiceRecognizing(false);
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}
	
	protected static void backToVoiceMainActivity(Activity activity) {
		Intent intent = new Intent(activity, HciVoiceMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * When a home or office place has been chosen, it replaces the point from the parent class.
	 * Otherwise the parent's point is returned unchanged.
	 */
	@Override
	protected TargetPoint getTargetPoint() {
		TargetPoint p = super.getTargetPoint();
		if(mHomeOrOffice!=null)
			p = new TargetPoint(mHomeOrOffice.citusX,mHomeOrOffice.citusY,mHomeOrOffice.roadId,mHomeOrOffice.name);
		return p;
	}
	
	@Override
	protected void showOptionDialogForDestOnly() {
		Intent intent = HciVoiceSelectActivity.getIntent(this,getTargetPoint());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}
	
	/**
	 * If home is saved, it is loaded and compared with the current destination and first via
	 * point. A match opens the already-exists hint; otherwise navigation starts. An unset home
	 * opens the not-set hint.
	 */
	protected void prepareToHomePoi(){
		
		if(isHomePoiExist()) {
			mHomeOrOffice = SettingsManager.getHomeInfo(this);
			
			if(isGoalAlreadyExist(new TargetPoint(mHomeOrOffice.citusX, mHomeOrOffice.citusY, mHomeOrOffice.roadId, mHomeOrOffice.name)))
				showTargetExistHint();
			else
				naviToHomePoi();
		}else{
			showHomeNotSet();
		}
	
	}
	
	protected void prepareToOfficePoi(){
		if(isOfficePoiExist()){
			mHomeOrOffice = SettingsManager.getOfficeInfo(this);
			
			if(isGoalAlreadyExist(new TargetPoint(mHomeOrOffice.citusX, mHomeOrOffice.citusY, mHomeOrOffice.roadId, mHomeOrOffice.name)))
				showTargetExistHint();
			else
				naviToOfficePoi();
		}else{
			showOfficeNotSet();
		}
	}
	
	/**
	 * A match with either the destination or the first intermediate point of the current guide
	 * mode counts as existing.
	 */
	protected boolean isGoalAlreadyExist(TargetPoint p) {		
		
		TargetPoint dest = getTargetManagerByGuideMode().getDestPosition();
		TargetPoint mid = getTargetManagerByGuideMode().getMid1Position();
		
		return (TargetManager.isEqualTargetPoints(dest, p) || TargetManager.isEqualTargetPoints(mid, p));
	}
	
	/**
	 * clearNaviInfo nulls mHomeOrOffice, so the home place is reloaded after it. This makes
	 * getTargetPoint return the saved place again.
	 */
	protected void naviToHomePoi(){
		clearNaviInfo();
		mHomeOrOffice = SettingsManager.getHomeInfo(this);
		onGotoBtnClick();
	}
	
	protected void naviToOfficePoi(){
		clearNaviInfo();
		mHomeOrOffice = SettingsManager.getOfficeInfo(this);
    	onGotoBtnClick();
	}
	
	
	/**
	 * Resets the inherited search results and the WGS84 target to position 0,0 with an empty name.
	 * It also drops any home or office choice.
	 */
	protected void clearNaviInfo() {
		this.mDbResult = null;
		this.mDbMixResult = null;
		this.mWGS84Position = new KwPosition(0, 0);
		this.mWgs84TargetName = "";
		mHomeOrOffice = null;
	}
	
	public boolean isHomePoiExist(){
		 return !SettingsManager.getHomeInfo(this).isEmpty();
	}
	
	public boolean isOfficePoiExist(){
		 return !SettingsManager.getOfficeInfo(this).isEmpty();
	}
	
	public void showHomeNotSet(){
		this.showHint(8, false);
	}
	
	public void showOfficeNotSet(){
		this.showHint(11, false);
	}
	
	/**
	 * Only the timeout hint passes true for bAddCount.
	 */
	protected void showTimeOutHint() {
		showHint(1,true);
	}
	
	protected void showNoResultHint() {
		this.showHint(0, false);
	}
	
	protected void showConnectTimeOutHint() {
		Intent intent = new Intent(this, Ui3DVoiceTimeOut.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	protected void showAddressInvaildHint(String cityName , String Addr){
		this.showHint(3, false,cityName,Addr);
	}
	
	public void showTargetExistHint(){
		this.showHint(5, false);
	}
	
	private void showHint(int TTS_HINT_TYPE, boolean bAddCount){
		showHint(TTS_HINT_TYPE,bAddCount,"","");
	}
	
	/**
	 * Logs the current VRUtils counter, then starts the hint activity on the UI thread. This lets
	 * the method be called from service callback threads.
	 */
	private void showHint(final int TTS_HINT_TYPE, final boolean bAddCount,
			final String name, final String addr){
		
		DebugHelper.debugLog(TAG, "showHint(),type=" + TTS_HINT_TYPE + ",count="+ VRUtils.Counter.getCount());
			
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = HciVoiceHintActivity.getIntent(
						HciVoiceBaseActivity.this, TTS_HINT_TYPE, bAddCount);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		
	}
	

	protected void naviTo() {
		super.naviTo();
	}
	
	/**
	 * Back-to-navi closes all voice screens through the broadcast. The method returns false
	 * whatever item was chosen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		int id = item.getItemId();
		if (id == R.id.action_back_to_navi) {
			sendCloseVrBroadcast();
		}	
		return false;
	}
	
}
