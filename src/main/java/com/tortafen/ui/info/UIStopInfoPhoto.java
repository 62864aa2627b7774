/*
 * Shows the photos of one stop, identified by the POI id given through setPOIID. The photo button
 * clears the lists and hands three runnables to the internet-connecting screen's controller. Exec
 * asks the web service for photo numbers 0, 1, 2 and so on, and keeps each URL that answers HTTP
 * 200. postExec then starts a download thread that decodes each URL into a bitmap and adds it to
 * the grid on the UI thread. setGetPhotoResultState decides which of the grid, photo button and
 * two message labels is visible. shouldSendRequest decides whether onEnter resets the screen or
 * restores the last result.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.jni.POIInfoEx;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.BusNtvEngineManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class UIStopInfoPhoto extends UIControl{
	
	private static final String TAG = "UIStopInfoPhoto";
	protected TextView mLabelNoConnection;
	protected TextView mLabelNotAvailable;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnPhoto;
	private TextView mLabelStop;
	private GridView gridView;
	private TextView textIndexCount;
	private ArrayList<Bitmap> bmArray;	//store bitmap
	public static Semaphore mSp = null;//serializes view state changes; the photo download thread, which may
									   //still be running after the user leaves this view, adds bitmaps on the UI thread
	private byte mWsResult;
	
	/**
	 * Verified photo URLs, in the order their numbers were requested; null until the photo button
	 * first runs resetPhotWebView.
	 */
	private List<String> mPhotoUrls;
	/**
	 * postExec sets this false. Home and Back set it true again, so a later onEnter returns to the
	 * initial state; entering by any other path reapplies the last state and photo count.
	 */
	private boolean shouldSendRequest = true;
	private boolean mhasPhoto = false;		//set in Runnable Exec once a photo URL has been verified
	/**
	 * Local POI id; onEnter reads it for the title, and Exec converts it to the server id through
	 * GetServerPOIID.
	 */
	int mPOIID;
	
	/**
	 * Set by setLocInfo together with stopLat and stopLon; read only by the Back handler.
	 */
	private boolean doNotReloadMap = false;

	private double stopLat;
	private double stopLon;
	
	private static final int NO_PHOTO_RESULT = 0;
	private static final int SUCCESS_RESULT = 1;
	private static final int ERROR_GET_PHOTO = 2;
	private static final int NO_PHOTO = 3;
	/**
	 * Remembers the last state applied, so onEnter can apply it again when it does not reset the
	 * screen.
	 */
	private int mPhotoResultState = NO_PHOTO_RESULT;
	
	/**
	 * Each press starts a fresh search with index 0, so postExec shows the no-photo or error state
	 * if nothing is found.
	 */
	private View.OnClickListener onBtnGetPhoto = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			resetPhotWebView();
       		retrieveWebPhotos(0);
       	
            }
		};

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnPhoto = (CompositeButton) view.findViewById(R.id.btn_photo);
		mBtnPhoto.setOnClickListener(onBtnGetPhoto);
		gridView = (GridView) view.findViewById(R.id.gridview_station_photo);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				
			}
		});
		
		textIndexCount = (TextView) view.findViewById(R.id.photos_index_count);
		mLabelStop = (TextView) view.findViewById(R.id.label_stop_info_photo);
		mLabelNoConnection = (TextView) view.findViewById(R.id.label_no_connection);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
        mBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	NaviKingService.beepValneVelHome();
            	shouldSendRequest = true;
                SceneManager.setUIView(R.layout.home);
            }
});
        
        mBtnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
            	shouldSendRequest = true;
            	// The map dialog is recentred on the stop (longitude first, then latitude) only
            	// when setLocInfo asked for it and the map dialog is the previous view. The flag
            	// is then cleared, so this happens once per setLocInfo call.
            	if( doNotReloadMap && (getPrevious() == R.layout.navi_map_dialog) ){
            		MapDialog dialog = (MapDialog)(SceneManager.getController(R.layout.navi_map_dialog));
            		dialog.clearCache();
            		dialog.setPosition(stopLon, stopLat);
            		doNotReloadMap = false;
            	}
            	returnToPrevious();
				
			}});

		// Each init creates a new semaphore with one permit; setGetPhotoResultState takes it
		// around every view-state change.
		mSp = new Semaphore(1);
	}

	@Override
	protected void loadSubViews() {
		
		
	}

	@Override
	protected void unloadSubViews() {
		
		
	}
	
	@Override
	protected void onEnter(){
		super.onEnter();
		int hBus = BusNtvEngineManager.getBus();
		int i_value = BusNtvEngine.GetPOIbyID(hBus, mPOIID);
		
		// A positive result is passed to ReadPOIData, and the first record's name becomes the
		// title; otherwise the label keeps its previous text.
		if( i_value > 0 ){
			POIInfoEx[] PIE4 = BusNtvEngine.ReadPOIData(hBus, i_value);
			setTitleLabel(PIE4[0].POINAME);
		}
		if( shouldSendRequest ){
			setGetPhotoResultState( NO_PHOTO_RESULT );
			setPhotoCountLabel( 0 );
		}else{
			// bmArray stays null until a download has started, and in that case nothing is
			// restored.
			if( bmArray != null ){
				setGetPhotoResultState( mPhotoResultState );
				setPhotoCountLabel( bmArray.size() );
			}
		}
	};
	
	@Override
	protected void onExit() {
	    super.onExit();
	}		
	
	
	public void setPOIID(int poiId){
		mPOIID = poiId;
	}
	
	private void setTitleLabel( String title ){
		mLabelStop.setText(title);
	}

	/**
	 * index only affects postExec: when no photo was found and index is not 0, the no-photo and
	 * error states are not shown. The request is web service command 42.
	 */
	private void retrieveWebPhotos(final int index){
		
			final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
			final GeoBotWSClient client = new GeoBotWSClient();
			final WebServiceCommand cmd = new WebServiceCommand(42);
			
			Runnable Exec = new Runnable(){
				public void run(){
					int hBus = BusNtvEngineManager.getBus();
					int i_value = BusNtvEngine.GetServerPOIID(hBus, mPOIID);
					// Photo numbers start at 0 and go up by one after each verified URL.
					int m_lcount = 0;
					cmd.setPOIID(i_value);
					cmd.setNO(m_lcount);
					cmd.setFlagSize(0);
					client.setCommand(cmd);
					// Cleared before the first request, so postExec sees true only if this run
					// verified at least one URL.
					mhasPhoto = false;
					mWsResult = client.syncStart();
					boolean bCheckStatusSucess = true;
					// keep requesting the next photo URL while each returned URL is reachable
					 while(mWsResult == 1 && bCheckStatusSucess == true){ 	
						String RespStr = cmd.getRespString();
						// The response string is the photo URL; it is encoded by
						// UIRouteInfo.GetUrlEncodeString before use.
						RespStr = UIRouteInfo.GetUrlEncodeString(RespStr);
						
					     URL mUrl;
						try {
							mUrl = new URL(RespStr);
							// This connection is used only to read the status code and is
							// disconnected at once; the image is fetched later in
							// updatePhotoWebView.
							HttpURLConnection httpTestConnection = (HttpURLConnection) mUrl.openConnection();  
							int status = httpTestConnection.getResponseCode();
							httpTestConnection.disconnect();
							// Example: numbers 0 and 1 return URLs that answer 200, and request 2
							// gives a result other than 1. The loop then ends with two URLs and
							// mhasPhoto true. A non-200 status or an exception ends the loop
							// instead.
							if( status == HttpURLConnection.HTTP_OK ){
								bCheckStatusSucess = true;
								mPhotoUrls.add(RespStr);
								m_lcount++;
								cmd.setPOIID(i_value);
								cmd.setNO(m_lcount);
								cmd.setFlagSize(0);
								client.setCommand(cmd);
								mWsResult = client.syncStart();
								mhasPhoto = true;
							}else{
								bCheckStatusSucess = false;
							}
						} catch (MalformedURLException e) {
							Log.e(TAG, "Get http status error!");
							e.printStackTrace();
							bCheckStatusSucess = false;
						} catch (IOException ioe){
							Log.e(TAG, "Get http status IOException!");
							ioe.printStackTrace();
							bCheckStatusSucess = false;
						}
					 }
				}
				
			};
			// mhasPhoto true starts the bitmap download; otherwise a failed header check gives the
			// connection-failed message, network status 0 gives NO_PHOTO and any other status
			// gives ERROR_GET_PHOTO.
			Runnable postExec = new Runnable(){

				@Override
				public void run() {
					if(mhasPhoto){
						updatePhotoWebView();
						if( mPhotoUrls != null && mPhotoUrls.size() > 0 ){
							setGetPhotoResultState(SUCCESS_RESULT);
						}else{
							setGetPhotoResultState(NO_PHOTO);
						}
						
					}else{
						if( GeoBotWSClient.getHeaderCheckResult() != 1 ){
							webConn.showConnFailedMsg();
						}else if( client.getNetworkStatus() == 0 ){
							if( index == 0 ){
								setGetPhotoResultState(NO_PHOTO);
							}
						}else{
							if( index == 0 ){
								setGetPhotoResultState( ERROR_GET_PHOTO );
							}
						}
					}
					// Set on both outcomes, so leaving by a path other than Home or Back keeps
					// this result when the user comes back.
					shouldSendRequest = false;
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				}
				
			};
			// Hides both internet screens without changing the photo state.
			Runnable cancel = new Runnable(){

				@Override
				public void run() {
					SceneManager.hideUIView(R.layout.weblocation_internet_remind);
					SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
				}
				
			};
			
			// The connecting controller holds the three runnables, and start begins the sequence.
			webConn.setRunnables(Exec, postExec, cancel);
			webConn.start();
		
	}
	
	/**
	 * Stores the state before switching, so even an unknown state is remembered. Each known case
	 * makes one of grid, photo button, no-connection label and not-available label visible; the
	 * photo count is shown only on success. If acquire is interrupted, no view changes.
	 */
	private void setGetPhotoResultState( int state ){
            		try{
            			Log.v("UIStopInfoPhoto", "setGetPhotoResultState");
            			// Held only while the view state is being changed.
            			mSp.acquire();
            			Log.v("UIStopInfoPhoto", "setGetPhotoResultState,acquire SP");
            			mPhotoResultState = state;	
            			switch( state ){
            			case NO_PHOTO_RESULT:
            				if( gridView != null ) gridView.setVisibility(View.INVISIBLE);
            				if( mBtnPhoto != null ) mBtnPhoto.setVisibility(View.VISIBLE);
            				if( mLabelNoConnection != null ) mLabelNoConnection.setVisibility(View.INVISIBLE);
            				if( mLabelNotAvailable != null ) mLabelNotAvailable.setVisibility(View.INVISIBLE);
            				if( textIndexCount != null ) textIndexCount.setVisibility(View.INVISIBLE);
            				break;
            			case SUCCESS_RESULT:
            				if( gridView != null ) gridView.setVisibility(View.VISIBLE);
            				if( mBtnPhoto != null ) mBtnPhoto.setVisibility(View.INVISIBLE);
            				if( mLabelNoConnection != null ) mLabelNoConnection.setVisibility(View.INVISIBLE);
            				if( mLabelNotAvailable != null ) mLabelNotAvailable.setVisibility(View.INVISIBLE);
            				if( textIndexCount != null ) textIndexCount.setVisibility(View.VISIBLE);
            				// The adapter shares the bmArray list, to which addPhoto adds each
            				// downloaded tile and refreshes the grid. One refresh is also posted
            				// 500 ms later.
            				final MyGridViewAdapter myAdapter = new MyGridViewAdapter(activity,bmArray);
            				gridView.setAdapter(myAdapter);
            				Handler handler = new Handler();
            				handler.postDelayed(new Runnable() {
								public void run() {
									myAdapter.notifyDataSetChanged();
									}
								}, 500);
            				// A new adapter may leave the grid scrolled from an earlier search, so
            				// it goes back to the top.
            				gridView.scrollTo(0, 0);
            				break;
            			case ERROR_GET_PHOTO:
            				if( gridView != null ) gridView.setVisibility(View.INVISIBLE);
            				if( mBtnPhoto != null ) mBtnPhoto.setVisibility(View.INVISIBLE);
            				if( mLabelNoConnection != null ) mLabelNoConnection.setVisibility(View.VISIBLE);
            				if( mLabelNotAvailable != null ) mLabelNotAvailable.setVisibility(View.INVISIBLE);
            				if( textIndexCount != null ) textIndexCount.setVisibility(View.INVISIBLE);
            				break;
            			case NO_PHOTO:
            				if( gridView != null ) gridView.setVisibility(View.INVISIBLE);
            				if( mBtnPhoto != null ) mBtnPhoto.setVisibility(View.INVISIBLE);
            				if( mLabelNoConnection != null ) mLabelNoConnection.setVisibility(View.INVISIBLE);
            				if( mLabelNotAvailable != null ) mLabelNotAvailable.setVisibility(View.VISIBLE);
            				if( textIndexCount != null ) textIndexCount.setVisibility(View.INVISIBLE);
            				break;
            			default:
            				
            				break;
            			}
            		}catch(InterruptedException e){
            			e.printStackTrace();
            		}finally{
            			mSp.release();
            		}
	}
	
	/**
	 * Posts the text change to the UI thread, so the download thread can call it directly.
	 */
	private void setPhotoCountLabel( final int count ){
		activity.runOnUiThread( new Runnable(){

			public void run(){
				if( textIndexCount != null ){
					textIndexCount.setText(Integer.toString(count));
				}
			}
		});
	}

	/**
	 * Resets the count, then gives bmArray a new list. The thread captures that list in photos, so
	 * a download still running after a later reset adds to the old list, not the new one.
	 */
	private void updatePhotoWebView(){
		setPhotoCountLabel( 0 );
		bmArray = new ArrayList<Bitmap>();
		final ArrayList<Bitmap> photos = bmArray;
		Runnable Exec = new Runnable(){
			
			public void run(){
				// Counts URLs processed, including those whose decode gave null. Example: three
				// URLs where the second fails to decode leave the label at 3 with two tiles shown.
				// Any exception stops the remaining downloads.
				int i_count = 1;
				try {
					URL mUrl;
					Bitmap bm;
					for(String photoUrl : mPhotoUrls){
						
						if( photoUrl != null && photoUrl.length() > 0 ){
							mUrl = new URL(photoUrl);
							// on a mobile connection, route through the carrier's default proxy if one is set
							ConnectivityManager mCM = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
						       NetworkInfo mNetworkInfo = mCM.getActiveNetworkInfo();
						       if( mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ){
					        		String proxyHost = android.net.Proxy.getDefaultHost();
					        		if( proxyHost != null && proxyHost.length() > 0){
						        		URLConnection conn = mUrl.openConnection();
						        		System.getProperties().put("proxySet", "true");
						        		System.getProperties().put("proxyHost", proxyHost );
						        		System.getProperties().put("proxyPort", android.net.Proxy.getDefaultPort() );
						        		String encoded = "";
								        conn.setRequestProperty("Proxy-Authorization", encoded);
					        		}
					       }
							
							// The stream is closed even if decodeStream throws.
							InputStream photoStream = mUrl.openStream();
							try{
								bm = BitmapFactory.decodeStream( photoStream );
							}finally{
								photoStream.close();
							}
							if(bm!=null){
								addPhoto( photos, bm );
							}
							setPhotoCountLabel( i_count++ );
						}
					}
				}catch(Exception e){
					Log.d(TAG,"Read Bus Stop Photo fail");
					e.printStackTrace( );
				}
			}
		};
		
		Thread t = new Thread(Exec);
		t.start();		
	}
	
	/**
	 * The list is changed only on the UI thread, and the grid is refreshed only if an adapter is
	 * already set.
	 */
	private void addPhoto( final ArrayList<Bitmap> photos, final Bitmap bm ){
		activity.runOnUiThread( new Runnable(){
			public void run(){
				photos.add( bm );
				if( gridView != null && gridView.getAdapter() instanceof BaseAdapter ){
					((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}
	
	
	/**
	 * The URL list is replaced, not reused, before a new empty bitmap list and count are set up.
	 */
	private void resetPhotWebView(){
		Log.v("UIStopInfoPhoto", "resetPhotWebView");
		if(mPhotoUrls!=null)
			mPhotoUrls.clear();
		mPhotoUrls = new ArrayList<String>();
		
		updatePhotoWebView();
	}
	
	/**
	 * Shows the shared bitmap list as fixed-size tiles. isEnabled returns false, so tiles cannot
	 * be selected, and getItem returns the position, not the bitmap.
	 */
	private class MyGridViewAdapter extends BaseAdapter{

		private Context mContext;
		private ArrayList<Bitmap> bmArray;
		
		
		public MyGridViewAdapter(Context context,ArrayList<Bitmap> bmArray){
			mContext = context;
			this.bmArray = bmArray;
		}
		
		@Override
		public boolean isEnabled(int position){
			return false;
		}
		
		@Override
		public int getCount() {
			return bmArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New tiles take their width and height from dimension resources; recycled views keep
			// the size they already have.
			if( convertView == null ){
				imageView = new ImageView(mContext);
				int width = NaviKing.getInstance().getResources().getDimensionPixelSize(R.dimen.route_stop_photo_size_width);
				int height = NaviKing.getInstance().getResources().getDimensionPixelSize(R.dimen.route_stop_photo_size_height);
				imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			}else{
				imageView = (ImageView) convertView;
			}
			
			imageView.setImageBitmap(bmArray.get(position));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			return imageView;
		}
		
	}
	
	/**
	 * Lets the caller ask Back to recentre the map dialog on these coordinates instead of letting
	 * it reload.
	 */
	public void setLocInfo(boolean doNotReloadMap, double lon, double lat){
		this.doNotReloadMap = doNotReloadMap;
		stopLon = lon;
		stopLat = lat;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bHandled = false;

		// Back runs the back button's listener only when the button is shown and not disabled, but
		// the key is reported as handled either way; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

			if (btnBack.isShown() && btnBack.isDisabled() != true)
			{
				View.OnClickListener onBackListener = btnBack.getOnClickListener();

				if (onBackListener != null)
				{
					onBackListener.onClick(btnBack);
				}
			}
			bHandled = true;
		}
		else
		{
			bHandled = super.onKeyPressed(keyCode, event);
		}

		return bHandled;
	}
	
}
