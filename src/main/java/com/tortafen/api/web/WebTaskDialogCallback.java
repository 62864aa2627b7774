package com.tortafen.api.web;

/**
 * Shows and hides the progress indicator of a WebAsyncTask.
 */
public interface WebTaskDialogCallback {
	void show();

	void dismiss();
}
