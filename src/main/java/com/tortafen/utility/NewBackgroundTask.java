/*
 * Wraps AsyncTask so callers supply the work as Runnables. The execute runnable runs on the worker
 * thread, while the progress, post-execute and cancel runnables run on the UI thread through the
 * matching callbacks. An optional ProgressDialog is shown in onPreExecute and dismissed on
 * completion or cancellation, and setProgressDialogParams must be called before execute for it to
 * appear.
 */
package com.tortafen.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public class NewBackgroundTask extends AsyncTask<Object, Object, Object> 
{
	private final String TAG = "BackgroundTask";

	private Context mCtx;
	private Runnable mPreExecuteRunnable;
	private Runnable mPostExecuteRunnable;
	private Runnable mExecuteRunnable;
	private Runnable mCancelRunnable;	
	private Runnable mProgressUpdateRunnable;
	

	private ProgressDialog mProgDlg ;
	private boolean mbEnableCancel ;
	private String mDlgTitle;
	private String mDlgMessage;
	private int mProgressValue = 0;
	
	String mThreadName = null;

	public NewBackgroundTask(
			Context ctx,
			Runnable rPreExecute,
			Runnable rExecute,
			Runnable rPostExecute,
			Runnable rCancle,
			Runnable rProgressUpdate)
	{
		// A null runnable leaves its field null, and each callback that uses a runnable skips a
		// null one.
		this.mCtx = ctx;
		
		if(rCancle != null)
			mCancelRunnable = rCancle;
		
		if(rProgressUpdate != null)
			mProgressUpdateRunnable = rProgressUpdate;
		
		if(rExecute != null)
			mExecuteRunnable = rExecute;
		
		if(rPreExecute != null)
			mPreExecuteRunnable = rPreExecute;
	
		if(rPostExecute != null)
			mPostExecuteRunnable = rPostExecute;			
	}
	
	/**
	 * Meant to be called from the execute runnable: it stores the value for getPublishProgress,
	 * because onProgressUpdate passes nothing to the progress runnable, and then publishes to the
	 * UI thread.
	 */
	public void setPublishProgress(int value)
	{
		mProgressValue = value;
		publishProgress(value);
	}
	
	public int getPublishProgress()
	{
		return this.mProgressValue;
	}
	
	public void setProgressDialogParams(boolean enableCancel,String title,String message)
	{	
		if ( mCtx != null )
		{	
			this.mbEnableCancel = enableCancel; 
			this.mDlgTitle = title;
			this.mDlgMessage = message;
			
			// The dialog is created only here and only with a non-null context.
			mProgDlg = new ProgressDialog(mCtx);			
			if ( mProgDlg != null )
			{						
				DialogInterface.OnCancelListener cancelListener = 
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) interrupts the worker thread and makes AsyncTask call
							// onCancelled instead of onPostExecute.
							cancel(true);
						}
					};
					
					if ( mDlgTitle != null )
					mProgDlg.setTitle(mDlgTitle);
					
					if ( mDlgMessage != null )
					mProgDlg.setMessage(mDlgMessage);
					
					mProgDlg.setCancelable(mbEnableCancel);
					
					if ( mbEnableCancel )
					mProgDlg.setOnCancelListener(cancelListener);										
			}
		}
	}	

	@Override
    protected void onPreExecute() 
    {
    	super.onPreExecute();
    	if (mProgDlg!=null && mProgDlg.isShowing() == false )
    	{
    		mProgDlg.show();
    	}    	
    	    	
    }

	public void setThreadName(String threadName)
	{
		mThreadName = threadName;
	}

	@Override
    protected Object doInBackground(Object... params)
    {
    	Log.v(TAG, "doInBackground()");

    	if (mExecuteRunnable != null)
    	{
    		mExecuteRunnable.run();
    	}
		return null;
    }
	
	@Override
    protected void onProgressUpdate(Object... progress)
    {
    	Log.v(TAG, "onProgressUpdate()");
    	super.onProgressUpdate(progress);
    	
    	// Skips updates that arrive after cancellation.
    	if(mProgressUpdateRunnable != null && !isCancelled())
    	{
    		mProgressUpdateRunnable.run();
    	}
    }

	@Override
    protected void onPostExecute(Object result)
    {
    	Log.v(TAG, "onPostExecute()");
    	super.onPostExecute(result);

    	// Dismisses the dialog before running the post-execute runnable.
    	if (mProgDlg!=null && mProgDlg.isShowing())
    	{
    		mProgDlg.dismiss();
    	}

    	if (mPostExecuteRunnable != null)
    	{
    		mPostExecuteRunnable.run();
    	}
    }

	@Override
    protected void onCancelled()
    {
    	Log.v(TAG, "onCancelled()");
		super.onCancelled();
		
		if (mProgDlg!=null && mProgDlg.isShowing())
		{
			mProgDlg.dismiss();
		}
		
		if (mCancelRunnable != null)
		{
			mCancelRunnable.run();
		}
    }
}
