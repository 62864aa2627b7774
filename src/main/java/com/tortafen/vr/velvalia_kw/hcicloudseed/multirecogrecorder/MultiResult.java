/*
 * Pairs the local and the cloud recognition result of one recognition with a validity flag that
 * starts as true; either result may be null.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

public class MultiResult {
	private static final String TAG = "MultiResult";

	// asr result
	private MultiAsrRecogResult multiAsrRecogResultLocal;
	private MultiAsrRecogResult multiAsrRecogResultCloud;

	private boolean mIsValid = true;

	public MultiResult(){

    }

	boolean isValid() {

        return mIsValid;
    }

    void setValid(boolean valid) {

        this.mIsValid = valid;
    }

	MultiAsrRecogResult getMultiAsrRecogResultLocal() {
		return multiAsrRecogResultLocal;
	}

	void setMultiAsrRecogResultLocal(MultiAsrRecogResult multiAsrRecogResultLocal) {
		this.multiAsrRecogResultLocal = multiAsrRecogResultLocal;
	}

	MultiAsrRecogResult getMultiAsrRecogResultCloud() {
		return multiAsrRecogResultCloud;
	}

	void setMultiAsrRecogResultCloud(MultiAsrRecogResult multiAsrRecogResultCloud) {
		this.multiAsrRecogResultCloud = multiAsrRecogResultCloud;
	}


	/**
	 * Logs each result that is present at verbose level, local first.
	 */
	void printResult() {
		if (multiAsrRecogResultLocal != null) {
			CloudLog.v(TAG, multiAsrRecogResultLocal.toString());
		}

		if (multiAsrRecogResultCloud != null) {
			CloudLog.v(TAG, multiAsrRecogResultCloud.toString());
		}
		
	}
}
