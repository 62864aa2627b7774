/*
 * Holds the outcome of one recognition pass: an error code, the SDK result, a recognition type,
 * and three timestamps from which two durations are derived.
 */
package com.tortafen.vr.velvalia_kw.hcicloudseed.multirecogrecorder;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;

import java.util.ArrayList;

public class MultiAsrRecogResult {
	private int errorCode;
	private long startTime;
	private long lastChunkRecogStartTime;
	private long endTime;
	private int recogType;

	private AsrRecogResult asrRecogResult;

    public int getRecogType() {
        return recogType;
    }

    public void setRecogType(int recogType) {
        this.recogType = recogType;
    }

    /**
     * Time from startTime to endTime, cast to int; e.g. start 1000, last chunk 3000, end 3500
     * gives 2500 here and 500 from getUsedTime.
     */
    int getUsedTimeIncludeSaidTime() {
		return (int) (endTime - startTime);
	}

	int getUsedTime() {
		return (int) (endTime - lastChunkRecogStartTime);
	}

	int getErrorCode() {
		return errorCode;
	}

	void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	long getStartTime() {
		return startTime;
	}

	void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	long getLastChunkRecogStartTime() {
		return lastChunkRecogStartTime;
	}

	void setLastChunkRecogStartTime(long lastChunkRecogStartTime) {
		this.lastChunkRecogStartTime = lastChunkRecogStartTime;
	}

	long getEndTime() {
		return endTime;
	}

	void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	AsrRecogResult getAsrRecogResult() {
		return asrRecogResult;
	}

	void setAsrRecogResult(AsrRecogResult asrRecogResult) {
		this.asrRecogResult = asrRecogResult;
	}

	/**
	 * Writes the error code, both durations, then each item's text and score, with no separator
	 * between items; a null result or list adds nothing after the durations.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(errorCode);
		builder.append(",");

		builder.append("usedTimeIncludeSaidTime:");
		builder.append(getUsedTimeIncludeSaidTime());
		builder.append("ms");
		builder.append(", ");

		builder.append("usedTime:");
		builder.append(getUsedTime());
		builder.append("ms");
		builder.append(",");

		if (asrRecogResult != null) {
			ArrayList<AsrRecogItem> recogItemList = asrRecogResult
					.getRecogItemList();
			if (recogItemList != null) {
				for (AsrRecogItem recogItem :
						recogItemList) {
					builder.append(recogItem.getRecogResult() + ", score:" + recogItem.getScore());
				}
			}
		}

		return builder.toString();
	}
}
