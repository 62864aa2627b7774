/*
 * Reports whether an account check succeeded or failed.
 */
package com.tortafen.account.utility;

public interface VerifyAccountCallback {

    void onSuccess();
    void onFail();
}
