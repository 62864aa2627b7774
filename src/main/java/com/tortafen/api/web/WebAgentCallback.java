package com.tortafen.api.web;

/**
 * The web call a WebAsyncTask runs in the background.
 */
public interface WebAgentCallback<T> {
	T getWebAgentResult() throws Exception;
}
