/*
 * Plays one ad video full screen on a SurfaceView and finishes when it completes, fails, or the
 * user taps after the skip window. Intent extras give the ad id and a path or URI. Once the
 * surface exists, playVideo loads, prepares and starts the player, starts a 500 ms Timer that
 * posts label updates to the main Handler, and reports an impression. Taps finish the activity
 * only after SKIP_TIME_MS of playback and after the ACTION_INIT_WIDGET_COMPLETED broadcast.
 * onDestroy broadcasts ACTION_ADS_COMPLETED and releases the player.
 */
package com.tortafen.ads.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ads.manager.AdsManager;
import com.tortafen.ads.utils.AdDebugHelper;
import com.tortafen.ads.utils.UtilityApi;

import java.util.Timer;
import java.util.TimerTask;

public class UiSurfaceViewVideoActivity extends Activity {

	private static final String TAG = "UiSurfaceViewVideoActivity";
		
	private static final String BUNDLE_ADID = "adid";
	private static final String BUNDLE_URL = "url";

	public static final String STARTUP = "STARTUP";
	
	public static final String ACTION_INIT_WIDGET_COMPLETED = "com.tortafen.initwidget_completed";
	public static final String ACTION_ADS_COMPLETED = "com.tortafen.ads_completed";

	private SurfaceView mSurfaceView;
	private TextView mTime;
	private MediaPlayer mMediaPlayer;
	private String mPath = "";
	private String mAdid ;
	private String mUri = "";	
	private int mCurrentPosition;
	private String mCurrent;
	private Handler mHandler = new Handler();
	/**
	 * A daemon timer (the true argument), so its thread does not keep the process alive; onDestroy
	 * cancels it.
	 */
	private Timer mTimer = new Timer(true);

	public static int SKIP_TIME_SEC = 5;
	/**
	 * Computed once when the class loads: 5 s gives 5000 ms. Changing SKIP_TIME_SEC later does not
	 * update it.
	 */
	public static int SKIP_TIME_MS = SKIP_TIME_SEC * 1000;
	static boolean mSkipAd;
	/**
	 * Set only by InitWidgetCompletedReceiver; until then taps never finish the activity and the
	 * label never switches to the final skip text.
	 */
	public boolean mIsAutoKingInitialized = false;
	
	InitWidgetCompletedReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_surface_view_video);

		findViews();
		setListeners();
		getDataBundle();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	    // Registered when mReceiver is null; onStop unregisters it and clears the field, so the
	    // next onResume registers it again.
	    if (mReceiver == null) {
	    	IntentFilter intentFilter = new IntentFilter(ACTION_INIT_WIDGET_COMPLETED);
	    	mReceiver = new InitWidgetCompletedReceiver();
	    	registerReceiver(mReceiver, intentFilter);
	    }
	}
	
	/*
	 * 播放廣告影片
	 */
	public static Intent Intent(Context context, String url){
		Intent intent = new Intent(context, UiSurfaceViewVideoActivity.class);
		// An empty ad id is stored instead of leaving the extra out, so getDataBundle reads a
		// string, not null.
		intent.putExtra(BUNDLE_ADID, "");
		intent.putExtra(BUNDLE_URL, url);

		return intent;
	}

	/*
	 * 播放廣告影片
	 * @param adId 廣告影片id
	 */
	public static Intent Intent(Context context, String adId, String url){
		Intent intent = new Intent(context, UiSurfaceViewVideoActivity.class);
		intent.putExtra(BUNDLE_ADID, adId);
		intent.putExtra(BUNDLE_URL, url);

		return intent;
	}

	public void getDataBundle() {
		// Without extras mPath stays empty, and playVideo then only logs that the path is empty.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			mAdid = this.getIntent().getExtras().getString(BUNDLE_ADID);
			mPath = this.getIntent().getExtras().getString(BUNDLE_URL);
		}
	}

	private void setListeners() {
		// The player is created before the surface callback is added, because surfaceCreated calls
		// playVideo, which uses it.
		mMediaPlayer = new MediaPlayer();

		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceCreated(SurfaceHolder holder) {
				// Playback waits for this callback because setDisplay needs a live SurfaceHolder.
				playVideo();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}

		});

		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onFinish();
			}
		});

		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AdDebugHelper.debugToast(UiSurfaceViewVideoActivity.this, "onError what:" + what + " extra:" + extra);
				AdDebugHelper.debugLog(TAG, "onError what:" + what + " extra:" + extra);
				onFinish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

		mTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivityIfCanSkip(false);
			}
		});
		
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivityIfCanSkip(false);
			}
		});

	}
	
	private void finishActivityIfCanSkip(boolean forceSkip) {
		if (forceSkip) {
			finish();
		} else {
			// Remaining wait in ms: at 3200 ms of playback time is 1800 and the tap is ignored; at
			// 5600 ms it is -600, and the activity finishes only if initialization was signalled.
			int time = SKIP_TIME_MS - mMediaPlayer.getCurrentPosition();
			if (time < 0) {
				if (mIsAutoKingInitialized)
					finish();
			}
		}
	}
	
	private void setEndTime() {
		// Called from the Timer thread, so view updates are posted to mHandler on the main thread,
		// each one 500 ms later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A player with no positive duration is taken as failed, and the activity is
				// finished without the skip checks.
				if(mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
					int time = SKIP_TIME_MS - mMediaPlayer.getCurrentPosition();
					if (time > 0) {
						mTime.setText(String.format(getString(R.string.autoking_skip_ad_seconds)));
						// The slide-in animation runs only when the label first changes from GONE
						// to visible.
						if(mTime.getVisibility() == View.GONE)
						{
							Animation ani_fade_in = AnimationUtils.loadAnimation(UiSurfaceViewVideoActivity.this,
									R.anim.trans_left);
							mTime.startAnimation(ani_fade_in);
						}
						mTime.setVisibility(View.VISIBLE);
					} else {
						// After the skip window the label switches to the skip text only once
						// initialization is signalled; otherwise it keeps the countdown text.
						if (mIsAutoKingInitialized)
							mTime.setText(String.format(getString(R.string.autoking_skip_ad)));
					}		
				} else {
					Log.d("Launcher", "error: force skip ads");
					finishActivityIfCanSkip(true);
				}

			}
		}, 500);		
	}
	
	public String toTime(int time) {
	    // Converts ms to mm:ss, dropping fractions of a second and whole hours: 3725000 ms is 3725
	    // s, 62 min 5 s, and minutes % 60 gives 02:05.
	    int timeInt = time / 1000;
	    int seconds = timeInt % 60;
	    int minutes = timeInt / 60;

	    minutes = minutes % 60;

	    return String.format("%02d:%02d", minutes, seconds);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, whether the video completed, failed or was skipped.
		sendBroadcast(new Intent(ACTION_ADS_COMPLETED));

		// Stops the repeating task so it queues no more label updates.
		mTimer.cancel();
		
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}
	
    @Override
    protected void onPause()
    {
        super.onPause();
        // Saved so onStart can resume at the same point after the activity returns from the
        // background.
        mCurrentPosition = mMediaPlayer.getCurrentPosition();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Runs only when returning with saved progress; on first launch mCurrentPosition is 0 and
    	// playback starts from surfaceCreated.
    	if(mCurrentPosition > 0 && mMediaPlayer != null) {
	    	// mPath already equals mCurrent, so playVideo just restarts the paused player, and
	    	// seekTo then moves it to the saved position.
	    	playVideo();
            mMediaPlayer.seekTo(mCurrentPosition); 
    	}
    }

	@Override
	protected void onRestart() {
        super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		unregisterReceiver(mReceiver);
		mReceiver = null;
		
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}
	
	public void updatADTime(Activity activity) {		
				
		// Each call adds another task to the shared timer, first run at once and then every 500
		// ms.
		mTimer.scheduleAtFixedRate(timerTask(), 0, 500);
	}	
		
	private TimerTask timerTask(){
	    TimerTask timerTask = new TimerTask(){
	        @Override
	        public void run() {        	
	        	if(mMediaPlayer != null){
	        		setEndTime();
	        	}
	        }
	    };

	    return timerTask;  
	}
	
	private void findViews()
	{
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
		mTime = (TextView) findViewById(R.id.textview_time);
	}
	
	private void playVideo() {
		try {

			if (UtilityApi.checkStringNotEmpty(mPath)) {

				// A path equal to the one already loaded means the source is set, so the player is
				// only restarted.
				if (mPath.equals(mCurrent) && mMediaPlayer !=null) {
					mMediaPlayer.start();
				} else {
					mCurrent = mPath;

					// The test is whether STARTUP ends with mPath, so the value STARTUP plays the
					// default_ad video bundled in res/raw; any other value is parsed as a URI.
					if(STARTUP.endsWith(mPath)) {
						AdDebugHelper.debugToast(this, "播放開機廣告");
						mMediaPlayer.setDataSource(
								UiSurfaceViewVideoActivity.this,
								Uri.parse("android.resource://" + getPackageName() + "/raw/default_ad"));
					}
					else {
						Uri uri = Uri.parse(mPath);
						mMediaPlayer.setDataSource(this, uri);					
					}

					mMediaPlayer.setDisplay(mSurfaceView.getHolder());
					// prepare() is synchronous, so start can follow at once, and load failures
					// arrive as exceptions handled below.
					mMediaPlayer.prepare();
					mMediaPlayer.start();

					// start count the ADtime
					updatADTime(UiSurfaceViewVideoActivity.this);

					// Reported only when a new source is loaded, not when a paused video is
					// resumed.
					AdsManager.checkAndUploadAdImpressionTask(this, mAdid);
				}
			} else {
				AdDebugHelper.debugToast(this, "File URL/path is empty");
				AdDebugHelper.debugLog(TAG, "File URL/path is empty");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading ends the activity.
			if (mMediaPlayer != null) {
				onFinish();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the ad only when AdDebugHelper.checkOpen() is true; otherwise the press is
		// ignored.
		if (AdDebugHelper.checkOpen()) {
			onFinish();
		}
	}

	public void onFinish() {
		finish();
	}
	
	class InitWidgetCompletedReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Only the init-completed action sets the flag; the filter registered in onResume also
	        // admits only that action.
	        if (intent.getAction().equals(ACTION_INIT_WIDGET_COMPLETED)) {
	        	mIsAutoKingInitialized = true;
	        }
	    }
	}
}
