package com.tortafen.api.web;

/**
 * Told when a WebAsyncTask finds no network and does not run its call.
 */
public interface WebNetworkCallback {
	void onNetworkFail();
}
