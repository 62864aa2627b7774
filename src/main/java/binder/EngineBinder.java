package binder;

import android.os.Binder;
import android.os.RemoteException;

import com.tortafen.service.EngineService;

/**
 * EngineService's local binder: a client bound in the same process gets the service and starts
 * the engine through it.
 */
public abstract class EngineBinder extends Binder {

    public abstract EngineService getService();

    public abstract int startEngine(int naviMode, int walkMode, int autoMapMode, float initZoom) throws RemoteException;
}
