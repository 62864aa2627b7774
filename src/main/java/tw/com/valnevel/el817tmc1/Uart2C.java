/*
 * Loads a native UART library when the class initializes and exposes static native calls to open,
 * configure, close, send to and receive from a serial port.
 */
package tw.com.valnevel.el817tmc1;

import android.util.Log;

public class Uart2C {


    public static  boolean m_isLibAvaible = true;

    static{
        try{
            System.loadLibrary("dm37x-uart");
            Log.i("JIN", "Trying to load libdm37x-uart.so");
        }
        catch (UnsatisfiedLinkError ule){
            Log.e("JIN", "WARNING: colud not load libdm37x-uart.so");
            // Cleared so callers can skip the native methods, which throw UnsatisfiedLinkError
            // when the library is not loaded.
            m_isLibAvaible = false;
        }
    }

    public native static int openUart(int baud);
    public native static void closeUart(int baud);
    public native static int setUart(int baud);

    public native static int sendMsgUart(byte msg[]);
    public native static byte[] receiveMsgUart();
}
