package com.tortafen.vr;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * Result of AsrCloudAnalyzer: the places found for the spoken request with the search type (2020-2022),
 * or the reason nothing was found.
 */
public interface IAsrCloudAnalyzerCallback {
	void onAnalysisResults(ArrayList<NDB_RESULT> items, int type);

	void onAnalysisNoResults(String resultString);
}
