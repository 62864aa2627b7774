package com.tortafen.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback (AIDL) that the app hands to the engine service for commands from SoftMobile.
 */
public interface EngineCommnadCallback extends IInterface {
	abstract class Stub extends Binder implements EngineCommnadCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
