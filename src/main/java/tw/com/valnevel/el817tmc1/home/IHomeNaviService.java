/*
 * Defines an Android Binder interface for commanding a home navigation service: mode, speaker,
 * navigation status, beep, volume, MCU data and dialing. Stub is the receiving side: onTransact
 * reads arguments from the Parcel in the order Proxy writes them and calls the abstract methods,
 * which a service subclass implements. Proxy is the calling side: each method writes the interface
 * token and its arguments, calls transact with the method's code, then reads the exception status
 * and any result. asInterface chooses between the local object and a Proxy. Codes and argument
 * order must match on both sides.
 */
package tw.com.valnevel.el817tmc1.home;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHomeNaviService
    extends IInterface
{
  public static abstract class Stub
    extends Binder
    implements IHomeNaviService
  {
    /**
     * Interface token; enforceInterface in onTransact rejects a Parcel whose token differs from
     * this string.
     */
    private static final String DESCRIPTOR = "tw.com.valnevel.el817tmc1.home.IHomeNaviService";
    /**
     * These codes equal the literal case labels in onTransact and the literal codes Proxy passes
     * to transact, so changing one side alone breaks the call.
     */
    static final int TRANSACTION_beep = 4;
    static final int TRANSACTION_dial = 7;
    static final int TRANSACTION_sendMCUData = 6;
    static final int TRANSACTION_setCurrentMode = 1;
    static final int TRANSACTION_setNaviStatus = 3;
    static final int TRANSACTION_setNaviVolumeLevel = 5;
    static final int TRANSACTION_setSpeaker = 2;
    
    public Stub()
    {
      // Registering this object lets queryLocalInterface find it when the caller is in the same
      // process.
      attachInterface(this, "tw.com.valnevel.el817tmc1.home.IHomeNaviService");
    }
    
    public static IHomeNaviService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // A caller in the same process gets the Stub itself and skips parceling; any other binder is
      // wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
      if ((iin != null) && ((iin instanceof IHomeNaviService))) {
        return (IHomeNaviService)iin;
      }
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Returns true for a handled code; unknown codes fall through to Binder's own handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        String packageName = data.readString();
        String className = data.readString();
        String title = data.readString();
        setCurrentMode(packageName, className, title);
        reply.writeNoException();
        return true;
      }
      case 2:
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        // The boolean travels as an int: the Proxy writes 1 or 0, and any nonzero value is read as
        // true.
        setSpeaker(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 3:
      {
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        int status = data.readInt();
        setNaviStatus(status);
        reply.writeNoException();
        return true;
      }
      case 4:
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        beep();
        reply.writeNoException();
        return true;
      case 5:
      {
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        int volumeLevel = data.readInt();
        setNaviVolumeLevel(volumeLevel);
        reply.writeNoException();
        return true;
      }
      case 6:
      {
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        byte id = data.readByte();
        // Reads the id first and then the array, matching the write order in Proxy.sendMCUData.
        byte[] payload = data.createByteArray();
        sendMCUData(id, payload);
        reply.writeNoException();
        return true;
      }
      case 7:
      {
        data.enforceInterface("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        String number = data.readString();
        boolean result = dial(number);
        // writeNoException must come before the result because Proxy calls readException before
        // readInt.
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case 1598968902:
        // INTERFACE_TRANSACTION
        reply.writeString("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
        // Replies with the descriptor alone, without checking a token or calling any method.
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    private static class Proxy
      implements IHomeNaviService
    {
      /**
       * Binder of the remote service; every call is sent through it and asBinder returns it.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void beep()
        throws RemoteException
      {
        // Both Parcels come from the pool and are recycled in finally, so they are returned even
        // when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          this.mRemote.transact(4, _data, _reply, 0);
          // Rethrows any exception the service wrote in the reply; otherwise the call has
          // completed.
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public boolean dial(String szNumber)
        throws RemoteException
      {
        // Starts true and becomes false only when the reply int is 0, so a reply of 1 or 5 both
        // give true.
        boolean result = true;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          _data.writeString(szNumber);
          // Flags 0 make this a two-way call that waits for the reply holding the result.
          this.mRemote.transact(7, _data, _reply, 0);
          _reply.readException();
          int value = _reply.readInt();
          if (value == 0) {
            result = false;
          }
          return result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      /**
       * Not declared in the interface; returns the same token string the Stub checks.
       */
      public String getInterfaceDescriptor()
      {
        return "tw.com.valnevel.el817tmc1.home.IHomeNaviService";
      }
      
      public void sendMCUData(byte id, byte[] data)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          _data.writeByte(id);
          // Byte then array, the order onTransact case 6 reads them.
          _data.writeByteArray(data);
          this.mRemote.transact(6, _data, _reply, 0);
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void setCurrentMode(String packageName, String className, String title)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          // Strings go in the order package, class, title, which case 1 reads back the same way.
          _data.writeString(packageName);
          _data.writeString(className);
          _data.writeString(title);
          this.mRemote.transact(1, _data, _reply, 0);
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void setNaviStatus(int istatus)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          // The status int is passed through unchanged; case 3 reads it back with readInt.
          _data.writeInt(istatus);
          this.mRemote.transact(3, _data, _reply, 0);
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void setNaviVolumeLevel(int iNaviVOl)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          _data.writeInt(iNaviVOl);
          this.mRemote.transact(5, _data, _reply, 0);
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void setSpeaker(boolean bOn)
        throws RemoteException
      {
        // Encodes bOn as 1 or 0 for case 2 to decode.
        int value = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        if (bOn) {
          value = 1;
        }
        try
        {
          _data.writeInterfaceToken("tw.com.valnevel.el817tmc1.home.IHomeNaviService");
          _data.writeInt(value);
          this.mRemote.transact(2, _data, _reply, 0);
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
  
  /**
   * Implemented by a Stub subclass in the service and by Proxy for callers; each may throw
   * RemoteException when the binder call fails.
   */
  public abstract void beep()
    throws RemoteException;
  
  public abstract boolean dial(String szNumber)
    throws RemoteException;
  
  public abstract void sendMCUData(byte id, byte[] data)
    throws RemoteException;
  
  public abstract void setCurrentMode(String packageName, String className, String title)
    throws RemoteException;
  
  public abstract void setNaviStatus(int istatus)
    throws RemoteException;
  
  public abstract void setNaviVolumeLevel(int iNaviVOl)
    throws RemoteException;
  
  public abstract void setSpeaker(boolean bOn)
    throws RemoteException;
}
