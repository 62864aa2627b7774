package com.tortafen.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the engine service (its AIDL), holding only the calls the app makes on it.
 */
public interface EngineAidl extends IInterface {
	void init(int width, int height, int scale, float density) throws RemoteException;

	void setAppProcessId(int appPid) throws RemoteException;

	void setSoftMobileCallback(EngineCommnadCallback commandCallback) throws RemoteException;
}
