/*
 * Defines a Binder interface with a single synchronous call that carries one int status code. Stub
 * is the receiving side: onTransact checks the interface token, reads the int and calls
 * callbackFunction. Proxy is the calling side: it writes the token and the int, waits for the
 * transaction to finish, then rethrows any exception reported by the remote side. asInterface
 * returns the local object when caller and receiver share a process, and otherwise returns a
 * Proxy.
 */
package com.tortafen.service;

import android.os.RemoteException;

/**
 * 此interface請給Routing的function連動
 * */
public interface EngineRoutingHandlerCallBack extends android.os.IInterface {
	
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			com.tortafen.service.EngineRoutingHandlerCallBack {

		/**
		 * Both sides write and check this token, so it must match exactly or enforceInterface
		 * rejects the call.
		 */
		private static final java.lang.String DESCRIPTOR = "com.tortafen.service.EngineRoutingHandlerCallBack";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so in-process
			// callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.tortafen.service.EngineRoutingHandlerCallBack interface,
		 * generating a proxy if needed.
		 */
		public static com.tortafen.service.EngineRoutingHandlerCallBack asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			// In the same process the stub itself is returned and calls go straight to
			// callbackFunction.
			if (((iin != null) && (iin instanceof com.tortafen.service.EngineRoutingHandlerCallBack))) {
				return ((com.tortafen.service.EngineRoutingHandlerCallBack) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query that Binder uses to identify the interface.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_callbackFunction: {
				// Throws SecurityException if the caller wrote a different interface token.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.callbackFunction(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown transaction codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				com.tortafen.service.EngineRoutingHandlerCallBack {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void callbackFunction(int callbackstatus)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(callbackstatus);
					// Flags 0 makes this a blocking call that waits until the remote
					// callbackFunction returns.
					mRemote.transact(Stub.TRANSACTION_callbackFunction, _data,
							_reply, 0);
					// Rethrows an exception written by the remote onTransact, and the finally
					// block returns both parcels to the pool even on failure.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		// 此值給Proxy用
		static final int TRANSACTION_callbackFunction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	/**
	 * 
	 * Routing與Engine同步的Callback說明
	 * <p>
	 * 
	 * 一,連動方式：callbackFunction(int: EngineCallbackFunction)
	 * <p>
	 * 
	 * 二, EngineCallbackFunction <p>
	 * 1:路徑消除 <p>
	 * 2:路徑開始 <p>
	 * 3:路徑結束 <p>
	 * 4:重新路徑開始 <p>
	 * 5:重新路徑完成 <p>
	 * 6:模擬開始 <p>
	 * 7:模擬結束 <p>
	 * 8:觸控結束 <p>
	 * 9:導航經過
	 * 
	 */
	public void callbackFunction(int callbackstatus)
			throws android.os.RemoteException;
}
