/*
 * Polls the controller's checkMutilResult about every 100 ms on its own thread until
 * setIsFinish(true) is called.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

public class CheckMultiResultThread extends Thread {

	/**
	 * Volatile so a finish request from another thread ends the loop after the current pass.
	 */
	private volatile boolean mIsFinish;
	private RecorderAndRecogController mRecorderAndRecogController;

	public CheckMultiResultThread(RecorderAndRecogController recorderAndRecogController) {
		mRecorderAndRecogController = recorderAndRecogController;
	}


	@Override
	public void run() {

		while (!mIsFinish) {
			mRecorderAndRecogController.checkMutilResult();

			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setIsFinish(boolean isFinish) {
		mIsFinish = isFinish;
	}
}
