package com.tortafen.vr;

/**
 * Result of AsrLocalAnalyzer: the command type matched by the spoken text, or no match.
 */
public interface IAsrLocalAnalyzerCallback {
	void onAnalysisResults(int cmd, String text);

	void onAnalysisNoResults();
}
