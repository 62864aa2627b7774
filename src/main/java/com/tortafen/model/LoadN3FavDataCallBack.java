/*
 * Single-method callback interface through which callers request a UI refresh.
 */
package com.tortafen.model;

public interface LoadN3FavDataCallBack {
	public void updateUi();
}
