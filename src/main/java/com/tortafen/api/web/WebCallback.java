package com.tortafen.api.web;

/**
 * What a WebAsyncTask reports on the UI thread: before the call, its result (or its failure), and
 * the end in either case.
 */
public interface WebCallback<T> {
	void onPreExecute();

	void onResultSucceed(T result);

	void onResultFail();

	void onResultFinal();
}
