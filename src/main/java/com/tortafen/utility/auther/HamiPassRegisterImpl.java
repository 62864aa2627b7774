/*
 * Callbacks for a pass registration task: progress show/hide, then success or failure.
 */
package com.tortafen.utility.auther;

public interface HamiPassRegisterImpl {
    void showProgressDialog();

    void hideProgressDialog();

    void onSuccess();

    void onFail();
}
