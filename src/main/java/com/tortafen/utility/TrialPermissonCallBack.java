/*
 * Callback with one success hook and one failure hook for subclasses.
 */
package com.tortafen.utility;

public abstract class TrialPermissonCallBack {

    public abstract void OnSuccess();
    public abstract void OnFail();

}
