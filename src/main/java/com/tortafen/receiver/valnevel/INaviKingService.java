/*
 * Defines the ten calls the head unit's home can make on the navigation app, and the receiving
 * side that turns raw Binder transactions into them. Stub.onTransact checks the interface token,
 * reads the arguments, calls the method the implementing service supplies, then writes a
 * no-exception marker followed by the result. Booleans cross as ints, with non-zero meaning true.
 * A nullable parcelable is sent after a presence flag.
 */
package com.tortafen.receiver.valnevel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valnevel.aidlservice.GPSData;

/**
 * Binder interface that NaviKingService serves to the ValneVel head unit's home. The case numbers
 * of onTransact are the transaction codes the caller sends, and each case reads its arguments in
 * the order the caller writes them.
 */
public interface INaviKingService extends IInterface {

	public static abstract class Stub extends Binder implements INaviKingService {
		/**
		 * Every transaction must carry this token. enforceInterface rejects a parcel written for
		 * another interface, and INTERFACE_TRANSACTION answers with the token.
		 */
		private static final String DESCRIPTOR = "com.tortafen.receiver.valnevel.INaviKingService";

		public Stub() {
			// attachInterface lets queryLocalInterface hand same-process callers this object
			// directly.
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1: {
				// Each case checks the token before reading anything, so a mismatched caller fails
				// before any argument is consumed.
				data.enforceInterface(DESCRIPTOR);
				int _result = setBrightMode(data.readInt());
				// writeNoException must come before the result, because the caller's proxy reads
				// the exception header first.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 2: {
				data.enforceInterface(DESCRIPTOR);
				// A boolean arrives as an int, so 0 is false and any non-zero value, not only 1,
				// is true.
				int _result = setSpeaker(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 3: {
				data.enforceInterface(DESCRIPTOR);
				int _result = setEWherePOI(data.readString());
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 4: {
				data.enforceInterface(DESCRIPTOR);
				int _result = gotoEWherePOI(data.readString());
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 5: {
				data.enforceInterface(DESCRIPTOR);
				int _result = closeNaviShow();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 6: {
				data.enforceInterface(DESCRIPTOR);
				int _result = showNavi(data.readInt());
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 7: {
				data.enforceInterface(DESCRIPTOR);
				GPSData gps = getGPSData();
				reply.writeNoException();
				// A 1 before the parcel marks a value, 0 a null.
				if (gps != null) {
					reply.writeInt(1);
					gps.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case 8: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = isSimulating();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 9: {
				data.enforceInterface(DESCRIPTOR);
				int _result = exitNavi();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 10: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getMapVersion();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			// Unknown codes go to Binder's default handling, which serves the system codes and
			// reports the rest as not handled.
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}

	public int setBrightMode(int iMode) throws RemoteException;

	public int setSpeaker(boolean bMode) throws RemoteException;

	public int setEWherePOI(String XMLFilePath) throws RemoteException;

	public int gotoEWherePOI(String XMLFilePath) throws RemoteException;

	public int closeNaviShow() throws RemoteException;

	public int showNavi(int iMode) throws RemoteException;

	public GPSData getGPSData() throws RemoteException;

	public boolean isSimulating() throws RemoteException;

	public int exitNavi() throws RemoteException;

	public String getMapVersion() throws RemoteException;
}
