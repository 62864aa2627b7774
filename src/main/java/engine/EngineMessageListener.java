package engine;

import android.os.RemoteException;

/**
 * Told each message type the engine reports to EngineService (route start, reroute...).
 */
public interface EngineMessageListener {

    void onMessage(int type) throws RemoteException;
}
