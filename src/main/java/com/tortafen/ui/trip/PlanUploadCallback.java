package com.tortafen.ui.trip;

/**
 * Hears of a trip server request: its start, then success or failure.
 */
public interface PlanUploadCallback {
    void onStart();

    void onSuccess();

    void onFailure();
}
