/*
 * Receives the outcome of sdkInitialize, which calls one result method per check and asks
 * isOBUPhoneVersion to choose the account package.
 */
package com.tortafen.account.utility;

import com.tortafen.account.model.TortafenException;

public interface TortafenAccountCallback {
	void onSuccess();
	void onExpired();
	void onOfflineMode();
	void onError(TortafenException e);
	void onNotRegistered();
	void onNotOwner(TortafenException e);
	void onSuspended();
	void onUnregisteredFromServer();
	/**
	 * 若是 true 表示為 OBU 手機版，用於決定帳號系統的套件名稱
	 */
	boolean isOBUPhoneVersion();
}
