/*
 * Runs a Runnable on an AsyncTask worker thread, optionally behind a ProgressDialog, and then runs
 * follow-up Runnables on the UI thread. execute takes up to four params: the work, a result
 * Runnable run in onPostExecute, a cancel Runnable run in onCancelled, and a progress Runnable run
 * on each publishProgress. To get a dialog, build the task with a Context and call
 * setProgressDialogParams before execute. The dialog is shown in onPreExecute and dismissed when
 * the task finishes or is cancelled.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

/*
 * This Class is for background loading processing dialog
 */
public class BackgroundTask extends AsyncTask<Object, Object, Object>
{
    private Runnable mProgressUpdateRunnable;
    private ProgressDialog mProgDlg;
    /**
     * True only when setProgressDialogParams was called with a non-null context.
     */
    private boolean mbIsProgDlgOn;
    private boolean mbEnableCancel;
    private String mDlgTitle;
    private String mDlgMessage;
    private Context mCtx;
    private Runnable mCancelRunnable;
    private final String TAG = "BackgroundTask";
    private int mProgressValue = 0;
    String mThreadName = null;

    public BackgroundTask() {
    }

    public BackgroundTask(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Called from the work Runnable on the worker thread. The value is stored for
     * getPublishProgress because the progress Runnable receives no arguments.
     */
    public void setPublishProgress(int value) {
        mProgressValue = value;
        publishProgress(value);
    }

    public int getPublishProgress() {
        return mProgressValue;
    }

    public void setProgressDialogParams(
            boolean enableCancel, String title, String message)
    {
        if (mCtx != null) {
            mProgDlg = new ProgressDialog(mCtx);
            mbIsProgDlgOn = true;
        }
        mbEnableCancel = enableCancel;
        mDlgTitle = title;
        mDlgMessage = message;
    }

    @Override
    protected void onPreExecute() {
        Log.v(TAG, "onPreExecute()");

        if (mbIsProgDlgOn && mProgDlg != null) {
            mProgDlg.show();
        }
    }

    /**
     * The worker thread running doInBackground; onCancelled interrupts it so that blocking work
     * can stop.
     */
    private Thread instance;

    public void setThreadName(String threadName)
    {
        mThreadName = threadName;
    }

    @Override
    protected Object doInBackground(Object...params) {
        Log.v(TAG, "doInBackground()");
        Object result = null;

        // Kept while the worker runs and cleared before it returns; the name is applied only if one
        // was set.
        instance = Thread.currentThread();
        if(mThreadName != null)
            instance.setName(mThreadName);

        // With no params nothing runs, and onPostExecute receives null.
        if (params == null || params.length == 0) {
            instance = null;
            return result;
        }

        // get cancel & progress runnable if exist
        // first param: default
        // second param: return value
        // third param: cancel runnable
        // fourth param: progress update runnable
        if (params.length > 2) {
            mCancelRunnable = (Runnable) params[2];
        }

        if (params.length > 3) {
            mProgressUpdateRunnable = (Runnable) params[3];
        }

        // The dialog is already showing from onPreExecute. Its title, message and cancel behaviour
        // are applied afterwards on the UI thread, which requires mCtx to be an Activity.
        if (mbIsProgDlgOn && mProgDlg != null) {
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // cancel(true) interrupts the worker and sends completion to onCancelled, so
                    // the result Runnable does not run.
                    cancel(true);
                }
            };

            ((Activity)mCtx).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mDlgTitle != null) {
                        mProgDlg.setTitle(mDlgTitle);
                    }
                    if (mDlgMessage != null) {
                        mProgDlg.setMessage(mDlgMessage);
                    }

                    mProgDlg.setCancelable(mbEnableCancel);
                    if (mbEnableCancel) {
                        mProgDlg.setOnCancelListener(cancelListener);
                    }
                }
            });
        }

        ((Runnable) params[0]).run();

        // params[1] is returned unchanged and must be a Runnable, because onPostExecute casts it.
        if (params.length > 1) {
            result = params[1];
        }

        instance = null;
        return result;
    }

    @Override
    protected void onProgressUpdate(Object...progress) {
        // Skipped once the task is cancelled, so progress updates do not run after the cancel
        // Runnable.
        if (mProgressUpdateRunnable != null && !isCancelled()) {
            mProgressUpdateRunnable.run();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        Log.v(TAG, "onPostExecute()");

        if (mbIsProgDlgOn && mProgDlg != null) {
            mProgDlg.dismiss();
        }

        if (result != null) {
            ((Runnable) result).run();
        }

        if (instance != null) {
            instance.interrupt();
            instance = null;
        }
    }

    @Override
    protected void onCancelled()
    {
        Log.v(TAG, "onCancelled()");
        if (mbIsProgDlgOn && mProgDlg != null) {
            mProgDlg.dismiss();
        }

        if (mCancelRunnable != null) {
            mCancelRunnable.run();
        }

        if (instance != null) {
            instance.interrupt();
        }
    }

}
