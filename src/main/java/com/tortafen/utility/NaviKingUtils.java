/*
 * Static helpers for a navigation app: device checks (installed package, GPS provider setting,
 * network, running process, signing certificate), screen-size classification and view/map sizing,
 * bitmap loading, a download-link fetch, string encoding and digests, distance formatting, timing
 * logs and a background cleanup of an old map folder. Screen sizing is the stateful part.
 * GetScreenMetricsType caches a type code in mScreenResolutionType, and GetViewSize stores the
 * window and view sizes that GetMaxMapSize reads right after calling it. Several other answers are
 * cached in static fields for the life of the process, and none of this shared state is
 * synchronized.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.newBitmapOption;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NaviKingUtils
{	
	public static final boolean ENABLE_TARGET_BACKUP_FUNC = true;
	
	/**
	 * Cached SCREEN_* type code, where -1 means not yet classified; once GetScreenMetricsType sets
	 * it, it is not recomputed, though DebugHelper.changeSize() can overwrite it with
	 * DebugHelper.CHANGE_TYPE.
	 */
	public static int mScreenResolutionType = -1;
	/**
	 * Maps type codes to display names for the log line in GetScreenMetricsType; codes without an
	 * entry log as null.
	 */
	static HashMap<Integer, String> screenMap = new HashMap<Integer, String>();

	public static final int SCREEN_HVGA = 0;	// 480x320
	public static final int SCREEN_WVGA = 1;	// 800x480
	public static final int SCREEN_QVGA = 2;	// 320x240
	public static final int SCREEN_1024x600 = 3;
	public static final int SCREEN_960x540 = 4;
	public static final int SCREEN_888x540 = 5;
	public static final int SCREEN_WXGA = 6;
	public static final int SCREEN_WXGA1280x720 = 7;
	public static final int SCREEN_FULL_HD = 8;
	public static final int SCREEN_WQXGA_2560x1600 = 9;
	public static final int SCREEN_NEXUS_NINE_2048x1536 = 10;
	public static final String DIST_ENG_UNIT_M = "";
	public static final String DIST_ENG_UNIT_KM = "";
	public static final String DIST_UNIT_M = "";
	public static final String DIST_UNIT_KM = "";
	protected static final int DEBUG_SIGNATURE_HASH = 232323;
	
	public static final int SCREEN_WXGA_720P_WIDTH = 1280;
	public static final int SCREEN_WXGA_720P_HEIGHT = 720;

	/**
	 * Evaluates to 900; GetMaxMapSize uses it with the height below for the SCREEN_888x540 type.
	 */
	public static final int SCREEN_qHD_960x540_WIDTH = 960 - 60;
	public static final int SCREEN_qHD_960x540_HEIGHT = 540;

	public static final int SCREEN_WXGA_MAX_SCREEN_WIDTH = 1280;

	/**
	 * GetMaxMapSize snaps any side in [MIN_LENGTH1, MAX_LENGTH1] = [1100, 1280] to 1280 and sets
	 * the other side to MAX_LENGTH2 = 800.
	 */
	public static final int SCREEN_WXGA_MAX_LENGTH1 = 1280;
	public static final int SCREEN_WXGA_MIN_LENGTH1 = 1100;

	public static final int SCREEN_WXGA_MAX_LENGTH2 = 800;
	public static final int SCREEN_WXGA_MIN_LENGTH2 = 700;
	/**
	 * Start time shared by startCount and endCount; there is one timer for the whole process, so
	 * overlapping measurements overwrite each other.
	 */
	static long mTotalTime = 0;
	
	/**
	 * Compares code numbers, so it holds for every type code from SCREEN_WXGA (6) upward,
	 * including SCREEN_WXGA1280x720 (7), SCREEN_FULL_HD and the two largest codes.
	 */
	public static boolean IsWXGASize()
	{
		return Screen.GetScreenMetricsType()>= NaviKingUtils.SCREEN_WXGA; 
	}
	
	public static boolean CheckHamiAppsExist(Context ctx)
	{
		boolean result = false;

		try
		{
			// getPackageInfo throws NameNotFoundException when the fixed package is not installed,
			// which leaves result false; only reaching the next line sets it true.
			ctx.getPackageManager().getPackageInfo("net.emome.hamiapps.am", 0);
			result = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean CheckGPSOpen(Activity activity)
	{
		boolean bGpsOpen = false;

		// Check if GPS is opened
	    try
	    {
	        // LOCATION_PROVIDERS_ALLOWED holds the enabled provider names as one string; if the
	        // setting is missing it comes back null, the NullPointerException is caught below, and
	        // the method reports false.
	        bGpsOpen = Settings.System.getString(activity.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED).contains("gps");
	    }
	    catch (NullPointerException np)
	    {
	    	Log.e(TAG, "Can't query the gps-open string!");
	    	np.printStackTrace();
	    };

		return bGpsOpen;
	}
	
	public static boolean IsNetworkConnected(Activity activity)
	{
		boolean Result = false;
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
		Log.v(TAG, "Check Network work...");
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		if ( nwInfo != null && nwInfo.isConnected())
		{
			Result = true;
		}
		return Result;
	}
	
	/**
	 * Screen-size helpers whose static fields carry measurements between calls: GetViewSize
	 * refreshes mWinScreenPoint and mViewScreenPoint and fills the per-orientation caches, and
	 * GetMaxMapSize reads those points after calling it.
	 */
	public static class Screen
	{
		static boolean m_SamePoint = false;
		
		/**
		 * Display-metrics size, rebuilt on each non-debug GetViewSize call; it can be handed to
		 * callers as the same object.
		 */
		static Point mWinScreenPoint = null;
		/**
		 * Size of the top_framelayout view; it keeps its last value when that view is not found
		 * and stays (0,0) until the view has been laid out.
		 */
		static Point mViewScreenPoint = new Point(0, 0);
		
		/**
		 * Difference between window and view size, computed only while it is still <= 0; -1 means
		 * not yet computed.
		 */
		static int mBottomBarHeight = -1;
		
		/**
		 * Set once the view and window sizes were seen equal; a bar height computed after that is
		 * halved.
		 */
		static boolean mSamePoint = false;
		
		/**
		 * First result computed for each orientation; later GetViewSize calls in that orientation
		 * return this same Point object, so a caller that changes it changes the cache.
		 */
		static Point mLandSize = null;
		static Point mPortSize = null;
		
		/**
		 * Three-state cache for isFullHDVersion: -1 unknown, 1 full HD, 0 not.
		 */
		private static byte  bIsFullHdDevice = -1;
		
		public static Point GetViewSize()
		{
			Point pResultPoint = new Point(0,0);
			
			// Debug override: a fixed size from DebugHelper bypasses all measuring and caching.
			if(DebugHelper.changeSize())
	    	{
				pResultPoint.x = DebugHelper.CHANGE_W;
				pResultPoint.y = DebugHelper.CHANGE_H;
	    	}
			else
			{	
				RelativeLayout viewGroup = (RelativeLayout) NaviKing.getInstance().findViewById(R.id.top_framelayout) ;
				if(viewGroup != null){
					mViewScreenPoint = new Point(viewGroup.getWidth(),viewGroup.getHeight());
				}
				
				DisplayMetrics outDm = new DisplayMetrics();
		        NaviKing.getInstance().getWindowManager().getDefaultDisplay().getMetrics(outDm);
		        
		        mWinScreenPoint = new Point(outDm.widthPixels,outDm.heightPixels); 
		        
		        if(DebugHelper.checkOpen()){
			        Log.v("Screen", "Win Point:" + mWinScreenPoint.toString());
			        Log.v("Screen", "View Point:" + mViewScreenPoint.toString());
		        }
		        
		        if( NaviKing.SDKVersion >= Build.VERSION_CODES.HONEYCOMB )
		        {
		        	// A (0,0) view size means the layout has not been measured yet, so the window
		        	// size is used and nothing is cached.
		        	if(mViewScreenPoint.x != 0 || mViewScreenPoint.y != 0)
		        	{
		        		int nOrientation = NaviKing.getOrientation();
		        		// Reuse the size already computed for this orientation
		        		if( nOrientation == Configuration.ORIENTATION_LANDSCAPE )
		        		{
		        			if( mLandSize != null )
	        					return mLandSize;
		        		}
		        		else
		        		{
		        			if( mPortSize != null )
		        				return mPortSize;
		        		}
		        			
			        	// Turns both points to match the current orientation (x >= y in landscape,
			        	// x <= y otherwise) so the differences below compare matching sides.
			        	if(nOrientation == Configuration.ORIENTATION_LANDSCAPE)
			        	{
		        			if( mViewScreenPoint.x < mViewScreenPoint.y )
		        				SwapPoint(mViewScreenPoint);
		        			if( mWinScreenPoint.x < mWinScreenPoint. y)
		        				SwapPoint(mWinScreenPoint);
			        	}
			        	else
			        	{
			        		if( mViewScreenPoint.x > mViewScreenPoint.y )
		        				SwapPoint(mViewScreenPoint);
			        		if( mWinScreenPoint.x > mWinScreenPoint. y)
		        				SwapPoint(mWinScreenPoint);
			        	}
			        	//Get BottomBar Height
			        	if( mBottomBarHeight <= 0 )
			        	{
			        		// The bar height is the summed difference of both sides; for example,
			        		// window 1280x800 and view 1280x752 give 0 + 48 = 48.
			        		int w = Math.abs(mWinScreenPoint.x - mViewScreenPoint.x);
			        		int h = Math.abs(mWinScreenPoint.y - mViewScreenPoint.y);
			        			        		
			        		mBottomBarHeight = w + h;			        	
			        		
			        		if( mSamePoint )
			        			mBottomBarHeight /= 2;
			        	}
			        	if( mViewScreenPoint.x == mWinScreenPoint.x && mViewScreenPoint.y == mWinScreenPoint.y )
			        	{
			        		mSamePoint = true;
			        		if( mBottomBarHeight <= 0 )
			        			mBottomBarHeight /= 2;
			        	}
			        	//get the max view size on same point device
			        	pResultPoint.x = 
			        		(mWinScreenPoint.x > mViewScreenPoint.x)?mWinScreenPoint.x:mViewScreenPoint.x;
			        	// Width takes the larger of the window and view widths, and height the
			        	// smaller of the two heights; with the example above the result is
			        	// 1280x752.
			        	pResultPoint.y = 
			        		(mWinScreenPoint.y < mViewScreenPoint.y)?mWinScreenPoint.y:mViewScreenPoint.y;
			        	
			        	//On older versions with equal view and window heights, subtract the bottom bar
			        	if( (mViewScreenPoint.y == mWinScreenPoint.y) && (NaviKing.SDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			        		pResultPoint.y -=mBottomBarHeight;
			        	
			        	if(DebugHelper.checkOpen())
			        		Log.v("Screen", "Result:" + pResultPoint.toString());
			        	// Rounds odd sides up to even before caching, so 1280x751 becomes
			        	// 1280x752.
			        	pResultPoint = CheckPoint(pResultPoint);
			        	
			        	if( nOrientation == Configuration.ORIENTATION_LANDSCAPE )
			        	{
			        		// Only the first result per orientation is cached; later changes to
			        		// the window or view size in that orientation are not picked up.
			        		if( mLandSize == null )
			        			mLandSize = pResultPoint;
			        	}
			        	else
			        	{
			        		if( mPortSize == null )
			        			mPortSize = pResultPoint;
			        	}
		        	}
		        	else
		        	{
		        		// Returns the shared mWinScreenPoint object itself, not a copy.
		        		pResultPoint = mWinScreenPoint;
		        	}
		        }         
		        else
		        {
		        	pResultPoint = mWinScreenPoint;
		        }
			}

	        return pResultPoint;
		}
		
		public static Point GetMaxMapSize()
		{
			// Copies the view size so the adjustments below do not alter the Point cached by
			// GetViewSize.
			Point resultPoint = new Point(GetViewSize());

	        if(DebugHelper.changeSize())
	    	{
	    		resultPoint.x = DebugHelper.CHANGE_W;
	    		resultPoint.y = DebugHelper.CHANGE_H;
	    	}
	    	else
	    	{	
	    		Log.i(TAG, "MaxView Size :"+resultPoint.x+","+resultPoint.y);
	    		if(NaviKing.SDKVersion >= Build.VERSION_CODES.HONEYCOMB)
		        {	            	
	    			// On Honeycomb and later, the result is replaced by the larger side of the
	    			// window and view points that GetViewSize just stored and then snapped to
	    			// fixed sizes; when several checks match, the later one wins.
	    			resultPoint.x = Math.max(mViewScreenPoint.x, mWinScreenPoint.x);
	    			resultPoint.y = Math.max(mViewScreenPoint.y, mWinScreenPoint.y);

	    			// Snap near-WXGA sizes to 1280x800
	    			if((resultPoint.x >= NaviKingUtils.SCREEN_WXGA_MIN_LENGTH1) && (resultPoint.x <= NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1))
						{
							// Both sides are replaced, not only x; for example, 1280x752 becomes
							// 1280x800.
							resultPoint.x = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1;
							resultPoint.y = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH2;
						}
					// Same snap for portrait: a height from 1100 to 1280 gives 800x1280, so
					// 800x1232 becomes 800x1280.
					if((resultPoint.y >= NaviKingUtils.SCREEN_WXGA_MIN_LENGTH1) && (resultPoint.y <= NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1))
						{
							resultPoint.x = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH2;
							resultPoint.y = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1;
						}
					// Screens of the 888x540 class get 900x540 and full-HD-class screens get
					// 1920x1200, overriding any earlier snap.
					if(Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_888x540)
						{
							resultPoint.x = NaviKingUtils.SCREEN_qHD_960x540_WIDTH;
							resultPoint.y = NaviKingUtils.SCREEN_qHD_960x540_HEIGHT;
						}

					if( Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_FULL_HD )
						{
							resultPoint.x = 1920;
							resultPoint.y = 1200;
						}		            
		        }
	    	}

	        return resultPoint;
		}
		
		public static DisplayMetrics GetDisplayMetrics()
		{
			DisplayMetrics outDm = new DisplayMetrics();
	        NaviKing.getInstance().getWindowManager().getDefaultDisplay().getMetrics(outDm);
	        
	        return outDm;
		}
		
		public static boolean isFullHDVersion()
		{
			// Classifies once; later calls return the cached answer even if a debug override
			// changes the type code afterwards.
			if( bIsFullHdDevice == -1 )
			{
				if( Screen.GetScreenMetricsType() == SCREEN_FULL_HD )
					bIsFullHdDevice = 1;
				else
					bIsFullHdDevice = 0;
			}

			return bIsFullHdDevice == 1 ? true : false;
		}
		
		public static int GetScreenMetricsType()
		{	
	        // The debug override replaces the cached type on every call, so it takes effect even
	        // after a real classification.
	        if(DebugHelper.changeSize())
	    	{
	    		NaviKingUtils.mScreenResolutionType = DebugHelper.CHANGE_TYPE;
	    	}
	    	if(NaviKingUtils.mScreenResolutionType != -1)
	    	{
	    		return NaviKingUtils.mScreenResolutionType;
	    	}
	    	else
	    	{	       
	    		DisplayMetrics outDm = GetDisplayMetrics();

				int width = outDm.widthPixels;
				int height = outDm.heightPixels;
				
				// Bands are tested from largest to smallest and each accepts either orientation,
				// so the first band whose limits both sides meet wins. For example, 1280x800 fails
				// the first two bands and matches SCREEN_WXGA through width >= 1180 and height >
				// 720, while 1920x1080 matches SCREEN_FULL_HD through width >= 1281 and height >
				// 801.
				if  ((width >= 1300 && height >= 2000)||(width >= 2000 && height >= 1300))
				{
					NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_WQXGA_2560x1600;
				}
				else if ((width >= 801 && height >= 1281)|| (width >= 1281 && height > 801))
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_FULL_HD;
	    		}
	    		else if ((width > 720 && height >= 1180)|| (width >= 1180 && height > 720))
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_WXGA;
	    		}		    		
	    		else if ((width >= 700 && height >= 1100)|| (width >= 1100 && height >= 700))
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_WXGA1280x720;
	    		}
	    		else if ((width >= 600 && height >= 1024)|| (width >= 1024 && height >= 600))
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_1024x600;
	    		}       		
	    		else if ((width >= 540 && height >= 960)|| (width >= 960 && height >= 540))
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_960x540;
	    		}           		
	    		else if ((width >= 540 && height >= 888)|| (width >= 888 && height >= 540))
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_888x540;
	    		}         		
	    		else if (width <= 480 && height <= 480)
	    		{
	    			if (width > 240 && height > 240)
	    			{
	    				NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_HVGA;
	    			}
	    			else
	    			{
	    				NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_QVGA;
	    			}
	    		}
	    		else
	    		{
	    			NaviKingUtils.mScreenResolutionType = NaviKingUtils.SCREEN_WVGA;
	    		}
	    		
	    		Log.v(TAG,"ScreenResolution:"+screenMap.get(NaviKingUtils.mScreenResolutionType));
	    		
	    		return NaviKingUtils.mScreenResolutionType;
	    	}
		}
		
		public static int CheckOdd( int src )
		{
			try
			{
				// Rounds odd values up to the next even number: 751 gives 752, and -3 gives -2
				// because -3 % 2 is -1 in Java.
				if( src%2 != 0 )
					src++;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return src;
		}
		
		/**
		 * Changes src in place and returns the same object.
		 */
		public static Point CheckPoint( Point src )
		{
			src.x = CheckOdd(src.x);
			src.y = CheckOdd(src.y);

			return src;
		}
		
		/**
		 * Swaps in place; the returned Point is the argument itself.
		 */
		public static Point SwapPoint(Point outPoint)
		{
			int temp = outPoint.x;
			outPoint.x = outPoint.y;
			outPoint.y = temp;
			return outPoint;
		}
	}
	
	/**
	 * Null until the first isDebugBuild call, after which it holds the cached answer.
	 */
	static Boolean _isDebugBuild;
	public static Boolean isDebugBuild(Context context)
    {
    	if (_isDebugBuild == null)
    	{
    		// Compare the signing certificate hashes against the known debug hash
    		try
    		{
    			// Set to false before the lookup so that a NameNotFoundException still leaves a
    			// non-null cached result.
    			_isDebugBuild = false;
    			
    			Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
    			for (int i=0; i<sigs.length; i++)
    			{
    				Log.d(TAG, "HashKey:" + sigs[i].hashCode());
    				// Compares Signature.hashCode() of each signing certificate with
    				// DEBUG_SIGNATURE_HASH; one match is enough.
    				if ( sigs[i].hashCode() == DEBUG_SIGNATURE_HASH)
    				{
    					Log.d(TAG, "This is a debug build!");
    					_isDebugBuild = true;
    					break;
    				}
    			}
    		} catch (PackageManager.NameNotFoundException e)
    		{
    			e.printStackTrace();
    		}
    	}
    	
		return _isDebugBuild;    	
    }
	
	public static String TAG = "NaviKing";	
	/**
	 * Logs the available memory, the low-memory threshold and the low-memory flag from
	 * ActivityManager.getMemoryInfo under an empty tag.
	 */
	public static void PrintMem(Activity acitivty)
	{
		ActivityManager.MemoryInfo outInfo =  new ActivityManager.MemoryInfo();		
		ActivityManager myManager = (ActivityManager) acitivty.getSystemService(Context.ACTIVITY_SERVICE); 
		myManager.getMemoryInfo(outInfo);
		Log.v("", "----------------------------");
		Log.v("", "AvailMem:"+outInfo.availMem);
		Log.v("",  "ThresholdMem:"+outInfo.threshold);
		Log.v("",  ""+outInfo.lowMemory);
		
	}
	/**
	 * Runs when the class loads; SCREEN_WQXGA_2560x1600 and SCREEN_NEXUS_NINE_2048x1536 get no
	 * entry.
	 */
	static
	{
		screenMap.put(NaviKingUtils.SCREEN_HVGA, "");
		screenMap.put(NaviKingUtils.SCREEN_WVGA, "");
		screenMap.put(NaviKingUtils.SCREEN_QVGA, "");
		screenMap.put(NaviKingUtils.SCREEN_1024x600, "");
		screenMap.put(NaviKingUtils.SCREEN_960x540, "");
		screenMap.put(NaviKingUtils.SCREEN_888x540, "");
		screenMap.put(NaviKingUtils.SCREEN_WXGA, "");
		screenMap.put(NaviKingUtils.SCREEN_WXGA1280x720, "");
		screenMap.put(NaviKingUtils.SCREEN_FULL_HD, "");
	}
	
	// Fetches the download link from the check page body, falling back to the market URL
	public static String GetTWNLink( Activity mAct )
	{
		// Default result, kept when the request fails, the status is not 200 or the body tags are
		// missing.
		String resultURL = mAct.getString(R.string.match_market_pro_url);
		
		String targetURL = mAct.getString(R.string.twn_check_url);
		
		try 
		{
					HttpGet httpRequest = new HttpGet( targetURL );
					
					// Blocking HTTP GET on the calling thread; protocol and IO failures are logged
					// and fall back to the default.
					HttpResponse httpResp = new DefaultHttpClient().execute(httpRequest);
					
					if( httpResp.getStatusLine().getStatusCode() == 200 )
					{
						String page = EntityUtils.toString( httpResp.getEntity() );
					
					    int start = page.indexOf( "<body>" );
					    int end = page.indexOf( "</body>" );
					    // A page without both body tags leaves the market URL.
					    if( start >= 0 && end > start )
					    	resultURL = page.substring(start+6,end);
					}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return resultURL;
	}
	
	public static Bitmap readBitmap(Resources obj,int resID){
		// Delegates with no options.
		return readBitmap(obj, resID, null);
	}
    /**
     * On Cupcake it decodes with decodeResource; otherwise it streams the raw resource from
     * NaviKing's resources and decodes it with the shared options from
     * newBitmapOption.getBitmapOption(). The result is null if decoding fails.
     */
    public static Bitmap readBitmap(Resources obj,int resID,BitmapFactory.Options op) {
    	Bitmap bitmap;  
    	if( NaviKing.SDKVersion == Build.VERSION_CODES.CUPCAKE ){
    		bitmap = BitmapFactory.decodeResource(NaviKing.getInstance().getResources(), resID);
    	}else{
    		InputStream is = NaviKing.getInstance().getResources().openRawResource(resID);
    		bitmap = BitmapFactory.decodeStream(is,null,newBitmapOption.getBitmapOption());
    	}
       return bitmap;
    }
	
    public static void PrintCurrentThreadName(){
    }
    public static void startCount()
    {
    	// Pair with endCount; a second startCount before endCount restarts the single shared
    	// timer.
    	mTotalTime = System.currentTimeMillis();
    }
    public static void endCount(String funName)
    {
    	// Without a prior startCount, mTotalTime is 0, so this logs milliseconds since the epoch.
    	long spendTime = System.currentTimeMillis() - mTotalTime;
    	Log.i("Time","Run "+funName+" spend:"+spendTime);
    }
    static final String HASH_KEY = "";
    /**
     * XORs the default-charset bytes with a repeating key (key byte i % key length), then
     * Base64-encodes the result; a null input returns null.
     */
    public static String EncodeString(String str)
    {
    	String result = null;
    	
    	if( str!=null )
    	{
    		byte[] btSrc = str.getBytes();
        	byte[] btKey = HASH_KEY.getBytes();
        	byte[] btResult = btSrc.clone();
        	
        	int len_src = btSrc.length;
        	int len_key = btKey.length;
        	int keyIndex;
        	
        	for(int i=0;i<len_src;i++)
        	{
        		keyIndex = i%len_key;
        		btResult[i] = (byte) (btSrc[i] ^ btKey[keyIndex]);
        	}
        	
        	result = Base64.encode(btResult);
    	}
    	
    	return result;
    }
    
    public static String DecodeString(String str)
    {
    	StringBuilder sb = new StringBuilder();
    	try
    	{
    		// Reverses EncodeString: Base64-decode, then XOR with the same repeating key, since
    		// XOR applied twice with the same byte restores the original.
    		byte[] btSrc = Base64.decode(str);
        	byte[] btKey = HASH_KEY.getBytes();
        	byte[] btResult = btSrc.clone();
        	
        	int len_src = btSrc.length;
        	int len_key = btKey.length;
        	int keyIndex;
        	
        	for(int i=0;i<len_src;i++)
        	{
        		keyIndex = i%len_key;
        		btResult[i] = (byte) (btSrc[i] ^ btKey[keyIndex]);
        		// Each byte becomes one char, so the text round-trips only when each character was
        		// encoded as a single byte.
        		sb.append((char)btResult[i]);
        	}
        	
    	}
    	catch (Base64DecoderException e) 
    	{
			// Malformed Base64 returns an empty string, because decoding fails before the loop
			// appends anything.
			e.printStackTrace();
		}
    	
    	return sb.toString();
    }
    
    /**
     * Hashes the default-charset bytes of data and hex-encodes the digest; a null data throws
     * NullPointerException from getBytes.
     */
    public static String GenderMD5(Context ctx,String data) throws NullPointerException
    {
    	String s = "";
    	
    	 try 
    	 {
             MessageDigest algorithm = MessageDigest.getInstance("");
             algorithm.reset();
             
             byte[] resultData;
             
            	 algorithm.update( data.getBytes() );
            	 resultData = algorithm.digest();            	 
             
             StringBuffer hexString = new StringBuffer();
             
             for (int i=0; i < resultData.length; i++) 
             {
            	 // Integer.toHexString adds no leading zero, so a byte below 0x10 contributes a
            	 // single hex digit; for example, 0x0a adds "a".
            	 hexString.append(Integer.toHexString(0xFF & resultData[i]));
             }
                  
             s = hexString.toString();

         } catch (NoSuchAlgorithmException e) 
         {
             e.printStackTrace();
         }
	    	
	    	return s;
    }

	public static boolean SetWifiPolicyNever(Activity act)
	{
		// Writes the global Wi-Fi sleep policy and returns whether Settings accepted the write,
		// which needs the WRITE_SETTINGS permission.
		return Settings.System.putInt(act.getContentResolver(),Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
	}
	
	
    public static double GetDistance(double Lat1,double Lon1,double Lat2,double Lon2)
    {
    	double dst = 0.0f;
    	
    	// Sums the absolute latitude and longitude differences in degrees and scales the sum by
    	// 111.12; for example, differences of 0.01 and 0.02 give 111.12 * 0.03 = 3.3336.
    	dst = 111.12f*( Math.abs(Lat1-Lat2) + Math.abs(Lon1-Lon2) );
    	
    	return dst;
    }
    
    public static String GetDistanceStr(float distance)
    {
    	// Divides by 1000, then cuts the decimal string to one decimal above 100 and to two
    	// otherwise. For example, 1234.5 gives "1.2345", cut to "1.23", while 150000 gives
    	// "150.0", kept whole because the cut is clamped to the string length.
    	float km = distance /  1000; 
    	String dst = Float.toString(km);
    	dst = dst.trim();
    	
    	if(km > 100.0f)
    	{        		
    		dst = dst.substring(0, Math.min(dst.indexOf('.')+2, dst.length()));
    	}
    	else
    	{
    		dst = dst.substring(0, Math.min(dst.indexOf('.')+3, dst.length()));	
    	}

    	
    	return dst;
    }
    
    public static boolean checkProcessAvaliable(Context ctx,String package_name)
    {
    	boolean bGetProcess = false;
    	
    	ActivityManager aManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
    	
    	List<ActivityManager.RunningAppProcessInfo> rapInfoList = aManager.getRunningAppProcesses();
    	
    	for( ActivityManager.RunningAppProcessInfo rapInfo:rapInfoList )
		{
    		// Only the first package of each running process is compared; processes with no
    		// packages are skipped.
    		if( rapInfo.pkgList.length == 0 )
    			continue;
    		
    		String RUNNING_PROCESS = rapInfo.pkgList[0];
    	
    		if( RUNNING_PROCESS != null )
    		{
    			// A fixed demo package name also counts as a match, whatever package_name is.
    			if(RUNNING_PROCESS.equals(package_name) || RUNNING_PROCESS.equals("com.tortafen.caller.demo"))
    			{
    				bGetProcess = true;
    				break;
    			}
    		}
    	}
    	return bGetProcess;
    }
    
    public static void deleteOldMapFolder(final Activity activity)
    {
    	// Runs on a new thread, so the method returns before the cleanup finishes; any exception
    	// inside is logged and dropped.
    	new Thread(new Runnable(){

			@Override
			public void run() {
				try 
				{
					String oldMapPath = DataDirectoryHelper.getOldMapPath();
					if (oldMapPath == null)
						return;
					
					String newMapPath = DataDirectoryHelper.GetNaviKingDataPath();
					File oldMapFile = new File(oldMapPath);
					File newMapFile = new File(newMapPath);
					// Cleans up only when an old map folder exists and the new data path does not,
					// so nothing happens once the new data path exists. The marker file is created
					// before the old folder is deleted, and the common settings are cleared after
					// that.
					if (oldMapPath != null && newMapPath != null && oldMapFile.exists() && !newMapFile.exists())
					{
						DataDirectoryHelper.CreateOldMapCheckableFile(oldMapPath);
						FileUtility.deleteDir(oldMapFile);
						SharedPreferences _settings = SettingsManager.getSharedPreferences(activity, "GeoBot_common_settings");
						
						_settings.edit().clear().commit();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}}).start();
    }

}
