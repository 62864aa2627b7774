/*
 * Base AsyncTask that shows an indeterminate progress dialog while it runs and cancels itself when
 * that dialog is dismissed. The dialog is built and shown in onPreExecute from the stored context
 * and resource ids, and subclasses supply the background work.
 */
package com.tortafen.utility.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/** 跳出對話框的 Async Task (不 cancel 會 leaked) */
public abstract class ProgressDialogAsyncTask extends AsyncTask {

    Context mContext;

    /**
     * -1 marks an absent message; the title id is always passed to setTitle.
     */
    int mTitleResId = -1, mMessageResId = -1;
    ProgressDialog mProgessDialog;

    /**
     *
     * @param context Context
     * @param titleResId progress dialog 標題
     * @param messageResId progress dialog 內文，可為 -1
     */
    public ProgressDialogAsyncTask(Context context, int titleResId, int messageResId) {
        this.mContext = context;
        this.mTitleResId = titleResId;
        this.mMessageResId = messageResId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Dismissing the dialog, whether by the user or by code, calls cancel(true), which may
        // interrupt the background thread.
        mProgessDialog = buildProgressDialog(mContext,
                mTitleResId, mMessageResId,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ProgressDialogAsyncTask.this.cancel(true);
                    }
                });
        mProgessDialog.show();
    }

    /**
     * @param onDismissListener 一般來說應該就是 cancel AsyncTask
     */
    public static ProgressDialog buildProgressDialog(Context ctx,
                                                     int titleResId, int messageResId,
                                                     DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog progessDialog = new ProgressDialog(ctx);
        progessDialog.setOnDismissListener(onDismissListener);
        progessDialog.setIndeterminate(true);
        progessDialog.setTitle(titleResId);
        // Only a message id other than -1 sets a message, so -1 leaves the dialog with just a
        // title.
        if (messageResId != -1) {
            progessDialog.setMessage(ctx.getString(messageResId));
        }
        return progessDialog;
    }
}
