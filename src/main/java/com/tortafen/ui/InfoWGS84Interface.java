/*
 * Implemented by activities that supply a WGS84 position as a KwPosition.
 */
package com.tortafen.ui;

import com.tortafen.model.KwPosition;

/**
 * 這個介面主要是用來取得緯度經度
 * Activity要用到這個介面請實做getWGS84方法
 * */
public interface InfoWGS84Interface {
	public KwPosition getWGS84();
}
