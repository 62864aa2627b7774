/*
 * Shows a loading screen while a caller-supplied job runs on a worker thread, then runs the
 * caller's follow-up on the UI thread. Callers call setRunnables first, which records the current
 * screen as the back target and resets any earlier worker's done flag, and then start, which shows
 * this view. onEnter starts a new worker only when none exists or the old one has stopped without
 * being marked done. Without an active network, control passes to the web-database connecting
 * screen with the same back target. Back and home cancel the worker, and showConnFailedMsg turns
 * the server header-check result into an error dialog.
 */
package com.tortafen.ui.weblocation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.widget.CompositeButton;

public class UIInternetConnecting extends UIControl  
{
    private BackgroundTask mWebConnTask ;
    
    private CompositeButton mBtnHome ;	
	private CompositeButton mBtnBack ;
	
	/**
	 * Layout id of the screen that called setRunnables. It is the target for back navigation and
	 * for the default cancel action.
	 */
	private int mCancelBackpageID ;
	private boolean mShowHomeBtn ;
	
	private Runnable mExecRunnable ;
	private Runnable mPostExecRunnable ;
	private Runnable mCancelRunnable ;
	private AnimationDrawable frameAnimation ;
	
	/**
	 * Worker for the current job. It is kept across entries so that re-entering the view while it
	 * runs does not start a second one.
	 */
	private BgThread mBgThread ;
	
	@Override
    protected void init()
    {	
		mBtnBack = (CompositeButton)view.findViewById( R.id.btn_cancel ) ; 
		mBtnHome = (CompositeButton)view.findViewById( R.id.btn_home ) ;
		mBtnBack.setOnClickListener( onBtnBack ) ;
		mBtnHome.setOnClickListener( onBtnHome ) ;			
	}
    
   
	@Override
	protected void loadSubViews() 
	{		
		
	}
	
	
	@Override
	protected void onEnter() 
	{
		if ( mShowHomeBtn )
			mBtnHome.setVisibility( View.VISIBLE ) ;
		else
			mBtnHome.setVisibility( View.GONE ) ;
		
		ImageView img = (ImageView) view.findViewById( R.id.web_img_loading );
		img.setBackgroundResource(R.drawable.anim_loading1);		
		frameAnimation = (AnimationDrawable) img.getBackground();
		frameAnimation.start();		
		
		ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		
		if ( netInfo != null )
		{       
	        // Default cancel, created only when the caller gave none: it returns to the recorded
	        // back page.
	        if ( mCancelRunnable == null )
	        {
	        	mCancelRunnable = new Runnable()
	        	{
					@Override
					public void run() 
					{	    
						SceneManager.setUIView( mCancelBackpageID ) ;
					}
	        	};
	        }
	        
	        if ( mBgThread == null )
	        {
	        	mBgThread = new BgThread( activity ) ;
	        	mBgThread.execute( mExecRunnable, mPostExecRunnable, mCancelRunnable ) ;
	        }
	        else
	        {
	        	// A running worker is left alone. So is a finished worker whose isDone flag is
	        	// still set, which means no setRunnables call has come since it finished. Only a
	        	// stopped worker whose flag was reset by setUnDone is replaced.
	        	if ( mBgThread.isAlive() || mBgThread.isDone() )
	        	{
	        		
	        	}
	        	else
	        	{
	        		mBgThread = new BgThread( activity ) ;
		        	mBgThread.execute( mExecRunnable, mPostExecRunnable, mCancelRunnable ) ;
	        	}
	        }
		}
		else // no active network
		{
			// No network: hands over to the database connecting screen, passing the back page and
			// the home-button choice so that screen returns to the same place.
			UIWebDBConnecting control = (UIWebDBConnecting)SceneManager.getController( R.layout.weblocation_webdb_connecting ) ;
			control.setRetrunToPrevious( true ) ;
			control.setPrevious( mCancelBackpageID ) ;
			control.SetShowHomeBtn( mShowHomeBtn );
			SceneManager.setUIView( R.layout.weblocation_webdb_connecting ) ;
		}
	}

    
	
	@Override
	protected void onExit() 
	{
		mWebConnTask	= null ;		
		stopAnimation();		
	}
	
	
	@Override
	protected void unloadSubViews() 
	{
		
	}
	
	
	/**
	 * Must be called before start. Arguments are positional: exec, then optional postExec and
	 * cancel, and omitted trailing ones keep their earlier values. The first element is read
	 * without a length check, so at least one runnable is required. setUnDone on the existing
	 * worker lets onEnter replace it once it has stopped.
	 */
	public void setRunnables( Runnable... runnables )
	{		
		mCancelBackpageID = SceneManager.getCurrentViewLayoutResId() ;				
				
		if ( runnables != null )
		{
			mExecRunnable = runnables[0] ;
			
			if ( runnables.length > 1 )
				mPostExecRunnable = runnables[1] ;
			
			if ( runnables.length > 2 )
				mCancelRunnable = runnables[2] ;
		}		
		
		if( mBgThread != null )
		{
			mBgThread.setUnDone();
		}
	}
	    
	
	public int getCancelBackPageID()
	{
		return mCancelBackpageID ;
	}
	
	
	public void resetCancelBackPageID()
	{
		mCancelBackpageID = 0 ;
	}
	
	
	public void start( boolean showHomeBtn )
	{
		// Only records the home-button choice and shows the view; the worker starts later, in
		// onEnter.
		mShowHomeBtn = showHomeBtn ;
		
		SceneManager.showUIView( R.layout.weblocation_internet_connecting ) ;
	}
	
	
	
	public void start()
	{
		start( true ) ;
	}
	
	
	
	public Runnable getCancelRunnable() 
	{
		return mCancelRunnable;
	}

	/**
	 * Called from a caller's postExec after a failed request. The dialog text depends on
	 * GeoBotWSClient.getHeaderCheckResult. A result of 5 hides the body and shows an expiry text
	 * with 30 between its two parts. Results 0, 2, 3, 4 and 6 show header-check errors, and
	 * anything else shows the generic connection failure.
	 */
	public void showConnFailedMsg()
	{ 
		// Reset the user's status from 1 back to 0.
		if(GotchaDataManager.getMyInfo().getStatus() == 1){
			GotchaDataManager.getMyInfo().setStatus((byte)0);
		}
		
		Resources res = activity.getResources();
		
		final UIMessage msgDialog;
		msgDialog = new UIMessage(activity, 4);
		msgDialog.setMessageTitle( res.getString(R.string.web_internet_name) );
		
		if ( !mShowHomeBtn )
			msgDialog.getHomeBtn().setVisibility( View.GONE ) ;
		
		int nCheckHeaderResult = GeoBotWSClient.getHeaderCheckResult();
		if( nCheckHeaderResult ==  5 )
		{
			msgDialog.getMessageBody().setVisibility(View.GONE);
			msgDialog.setMessageBodyText( res.getString(R.string.register_expire_1) +
										  "30" +
										  res.getString(R.string.register_expire_2),
										  Gravity.CENTER_VERTICAL,
										  0);					
		}
		else if ( nCheckHeaderResult == 0 )
		{
        	msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title) ) ;
			msgDialog.setMessageBodyText( res.getString( R.string.web_service_checkheader_NonHeader), 
										  Gravity.CENTER,0) ;
		}
		else if ( nCheckHeaderResult == 2 )
		{
        	msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title) ) ;
			msgDialog.setMessageBodyText( res.getString( R.string.web_service_checkheader_HWKeyError), 
										  Gravity.CENTER,0) ;
		}
		else if ( nCheckHeaderResult == 3 )
		{
        	msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title) ) ;
			msgDialog.setMessageBodyText( res.getString( R.string.web_service_checkheader_RegError), 
										  Gravity.CENTER,0) ;
		}
		else if ( nCheckHeaderResult == 4 )
		{
        	msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title) ) ;
			msgDialog.setMessageBodyText( res.getString( R.string.web_service_checkheader_VerError),
										  Gravity.CENTER,0) ;
		}
		else if ( nCheckHeaderResult == 6 )
		{
        	msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title) ) ;
			msgDialog.setMessageBodyText( res.getString( R.string.web_service_checkheader_UnknownError),
										  Gravity.CENTER,0) ;
		}
		else
		{				
        	msgDialog.setMessageBody( res.getString(R.string.web_connecting_title) ) ;
			msgDialog.setMessageBodyText( res.getString(R.string.web_connecting_des),
										  Gravity.CENTER,0);
		}
		
		msgDialog.setNegativeButtonListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{	
				NaviKingService.beepValneVelHome();
				
				// Restores the back target recorded by setRunnables, so returnToPrevious goes to
				// the screen that started the request.
				setPrevious( mCancelBackpageID ) ;
				
				returnToPrevious();		
				msgDialog.dismiss();
			}
		});
		msgDialog.show();
		
	}
	
	
	
	public void stopAnimation()
	{
		if(frameAnimation!=null){
			frameAnimation.stop();
		}			
	}	
	
	
    private View.OnClickListener onBtnHome = new View.OnClickListener() 
    {		
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) 
		{	
            NaviKingService.beepValneVelHome();                  
            if(mWebConnTask!=null){
            	mWebConnTask.cancel(true) ;
            }
            // Cancelling sets the worker's flag, which suppresses a postExec that has not run yet,
            // and runs the cancel runnable on the UI thread before the home screen is set.
            if ( mBgThread != null)
            {
                mBgThread.cancel() ;
            }        
            SceneManager.setUIView( R.layout.home ) ;				
		}
	};
	
	
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() 
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) 
		{
			NaviKingService.beepValneVelHome();
			
			Log.v("NaviKing", "onBtnBack");
			
			if(mWebConnTask!=null)
			{
				mWebConnTask.cancel(true) ; 
			}
			
			if ( mBgThread != null)
			{
				mBgThread.cancel() ;
			}
	        
			SceneManager.hideUIView( R.layout.weblocation_internet_connecting ) ;			
		}
	};
	
	
	
	@Override
	public boolean onKeyPressed( int keyCode, KeyEvent event )
	{
		Log.i( "NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode ) ;		
		boolean consumed ;
				
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{			
			CompositeButton btnCancel = (CompositeButton)view.findViewById( R.id.btn_cancel ) ;
			
			if ( btnCancel.isShown() && !btnCancel.isDisabled() )
			{
				View.OnClickListener ClickListener = btnCancel.getOnClickListener() ;
				
				if ( ClickListener != null )
					ClickListener.onClick( btnCancel ) ;
			}
			
			// Always consume.
			consumed = true ;
		}
		else
		{
			consumed = super.onKeyPressed( keyCode, event ) ;
		}
		
		return consumed ;
	}
	
	
	
	/**
	 * Runs exec off the UI thread, then posts postExec to it. isCancelled is checked both before
	 * posting and again inside the post, so a cancel that arrives between the two still suppresses
	 * postExec. setUnDone shares a lock with the final flag update in run, so a reset made while
	 * run is finishing is never overwritten.
	 */
	private class BgThread extends Thread
	{
		private Activity mAct ;
		private Time mTime ; 
		private volatile boolean isDone ;		
		private volatile boolean isCancelled ;
		private boolean isUnDone ;
		
		private Runnable mExec ;
		private Runnable mPostExec ;
		private Runnable mCancel ;
		
		
		public BgThread( Activity act )
		{	
			mAct = act ;	
			mTime = new Time() ;
			mTime.setToNow() ;		
			// The thread name carries the hour, minute and second of creation, without zero
			// padding.
			super.setName( "BgThead_" + mTime.hour + ":" + mTime.minute + ":" + mTime.second ) ;
			isDone = false ;
		}
		
		public BgThread( Activity act, Runnable exec, Runnable postExec, Runnable cancel )
		{
			mAct = act ;
			mExec = exec ;
			mPostExec = postExec ;
			mCancel = cancel ;
			
			mTime = new Time() ;
			mTime.setToNow() ;		
			super.setName( "BgThead_" + mTime.hour + ":" + mTime.minute + ":" + mTime.second ) ;
		}
		
		
		@Override
		public void run()
		{					
			// postExec runs only if cancel was not called by the time it reaches the UI thread.
			// isDone becomes true afterwards in both cases, unless setUnDone was called meanwhile.
			mExec.run() ;
				
			if ( !isCancelled )
				mAct.runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						if ( !isCancelled && mPostExec != null )
							mPostExec.run() ;
					}
				} ) ;
			
			synchronized ( this )
			{
				if ( !isUnDone )
					isDone = true ;
			}
		}
		
		
		public boolean isDone()
		{
			return isDone ;
		}
		
		
		public synchronized void setUnDone()
		{
			isUnDone = true;
			isDone = false;
		}
		
		public void execute( Runnable exec, Runnable postExec, Runnable cancel )
		{
			mExec = exec ;
			mPostExec = postExec ;
			mCancel = cancel ;
			start() ;
			
		}
		
		/**
		 * Sets the flag first so that any postExec still pending is skipped, then hands mCancel to
		 * the UI thread.
		 */
		void cancel()
		{
			isCancelled = true ;
			mAct.runOnUiThread( mCancel ) ;
		}
	}
	
	
	private boolean bForceClose = false ;
	
	public void setForceClose( boolean bForceClose )
	{
		this.bForceClose = bForceClose ;
	}

}
