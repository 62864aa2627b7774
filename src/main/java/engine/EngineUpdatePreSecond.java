package engine;

import android.os.RemoteException;

/**
 * Called on every pass of EngineService's once-a-second engine timer.
 */
public interface EngineUpdatePreSecond {

    void onUpdate() throws RemoteException;
}
