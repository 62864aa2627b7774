package com.tortafen.vr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tortafen.vr.hci.HciWakeUp;
import com.velvalia.sys.HciCloudSysHelper;

/**
 * Bound service that keeps the speech engine for the voice screens: it starts the SDK and the ASR
 * manager, runs recordings and prompts for the bound screen, and listens for the wake-up word while
 * no voice screen is open.
 */
public class HciService extends Service {

	public interface IHciInitCallback {
		void onSuccess();

		void onFail();
	}

	public class HciBinder extends Binder {
		public HciService getService() {
			return HciService.this;
		}
	}

	private final IBinder mBinder = new HciBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The SDK (0, or 101 when already started) and the ASR manager (2000, or 2005) must both start;
	 * the callback runs on the main thread.
	 */
	public void initHci(final IHciInitCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int initHciRet = HciCloudSysHelper.getInstance().init(HciService.this);
				int ret = HciAsrManager.getInstance().init(HciService.this, false);
				final boolean success = (initHciRet == 0 || initHciRet == 101) && (ret == 2000 || ret == 2005);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							callback.onSuccess();
						} else {
							callback.onFail();
						}
					}
				});
			}
		}).start();
	}

	public void setHciAsrRecorder(IAsrRecorderCallback iAsrRecorderCallback) {
		HciAsrManager.getInstance().setAsrRecorderCallback(iAsrRecorderCallback);
	}

	public void setHciPlayer(IPlayerCallback iPlayerCallback) {
		HciVrPlayer.getInstance().setPlayerCallback(iPlayerCallback);
	}

	public void startRecorder(int vadMode, boolean useLocal, boolean usingGain) {
		HciAsrManager.getInstance().startRecorder(this, vadMode, useLocal, usingGain);
	}

	public void onStopRecorder() {
		HciAsrManager.getInstance().stopRecorder();
	}

	public void onStopPlayer() {
		HciVrPlayer.getInstance().stop();
	}

	/**
	 * Only when wake-up is in use: hearing one of the home commands opens the voice screen.
	 */
	public void startWakeUp() {
		if (!VrHelper.isUsingWakeup || HciWakeUp.getInstance().getWakeUpStatus()) {
			return;
		}
		StringBuilder keywords = new StringBuilder();
		for (String keyword : com.tortafen.n5.VRUtils.vrHome) {
			keywords.append(keywords.length() > 0 ? "," : "").append(keyword);
		}
		HciWakeUp.getInstance().startHciWakeUpListener(this, keywords.toString(), 0, new HciWakeUp.WakeUpResultCallBack() {
			@Override
			public void onFinish(String msg, int score) {
				startActivity(VrHelper.getVrEntrance(HciService.this));
			}
		});
	}

	public static void stopWakeUp() {
		HciWakeUp.getInstance().stopHciWakeUpListener();
	}

	public void release() {
		stopWakeUp();
		HciAsrManager.getInstance().stopRecorder();
		HciAsrManager.getInstance().releaseRecorder();
		HciVrPlayer.getInstance().stop();
	}
}
