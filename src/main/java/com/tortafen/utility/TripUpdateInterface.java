/*
 * Callback with start, completion and error hooks for a trip update.
 */
package com.tortafen.utility;

public abstract class TripUpdateInterface {

    public abstract void OnStart();
    public abstract void OnComplete();
    public abstract void OnError();

}
