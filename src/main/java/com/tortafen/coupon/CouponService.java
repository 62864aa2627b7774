/*
 * Drives periodic coupon display. StartTimer schedules CheckCouponTimerTask on a named Timer. Each
 * online tick first obtains a verify code through CouponManager, and later ticks fetch coupons
 * near the device once it has moved far enough. One random coupon is then shown in the
 * CouponWidget on the UI thread. The activity, widget, verify code and last location are static,
 * so the pair passed to the first StartTimer is used until StopTimer clears the timer.
 */
package com.tortafen.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.tortafen.WebActivity;
import com.tortafen.coupon.Utils.Base64DecoderException;
import com.tortafen.coupon.Utils.LocationService;
import com.tortafen.coupon.Utils.Utils;
import com.tortafen.coupon.model.CouponData;
import com.tortafen.receiver.valnevel.NaviKingService;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class CouponService {
	
	public static LocationService mLocationServie;
	public static final String TAG = "CouponService";
	public static final String TIMER_NAME = "CouponCheckTimer";
	public static Timer mTimer;
	public static CheckCouponTimerTask mCheckCouponTask;
	private static Activity mActivity;
	private static CouponWidget mCouponView;

	/**
	 * Empty until the verify-code callback stores the server's reply from CouponManager's worker
	 * thread.
	 */
	private static String mVerifyCode = "";
	
	/**
	 * Last location as unscaled decimal-degree strings; both stay empty until the first fetch.
	 */
	private static String mLastLat = ""; 
	private static String mLastLon = "";

    /**
     * The first tick runs immediately. Calls made while the timer exists keep the earlier activity
     * and widget, but a missing LocationService is still created from the stored activity.
     */
    public static void StartTimer(Activity activity,CouponWidget couponView)
    {
    	if (mTimer == null){
	    	mActivity = activity;
	    	mCouponView = couponView;
		    	
	    	mTimer = new Timer(TIMER_NAME);
	    	mCheckCouponTask =  new CheckCouponTimerTask();
			mTimer.schedule(mCheckCouponTask, 0, ICouponArgument.CHECK_COUPON_TIMER_TASK_TIME);
    	}
    	if (mLocationServie == null)
    		mLocationServie = new LocationService(mActivity);
    }
    public static void StopTimer()
    {
    	// Location updates are released only when a timer was running.
    	if (mTimer != null){
	    	mTimer.cancel();
	    	mTimer = null;
	    	
	    	if (mLocationServie !=null){
	    		mLocationServie.removeUpdate();
	    		mLocationServie = null;
	    	}
    	}
    }
    
    public static String GetVerifyCode(Context context)
    {
		return mVerifyCode;
    }
    
    static View.OnClickListener mAdvClickListener = null;
    /**
     * Opens WebActivity for the coupon most recently recorded through CouponDBAdapter.SetCouponID
     * when the coupon was shown.
     */
    static View.OnClickListener mDefaultClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			Intent intent = new Intent();
			intent.setClass(mActivity, WebActivity.class);
			intent.putExtra("FILENAME", CouponDBAdapter.GetFileName()  );
			mActivity.startActivity(intent);
		}
	};
		
    public static class CheckCouponTimerTask extends TimerTask{
    	    		
		@Override
		public void run() {
			
			 // Ticks without a network connection do nothing and wait for the next period.
			 if( Utils.IsNetworkConnected(mActivity) ){
				 
				 boolean bMustGetPassCode = false;

	    		 if (mVerifyCode == null || mVerifyCode.equals("")){
	    			 bMustGetPassCode = true;
	    		 }
				 
	    		CouponManager.AutoCheckExpireData(mActivity);
	    			
	    		// The code arrives asynchronously, so coupons are first fetched on a later tick.
	    		// An empty or null reply leaves the flag set, and the code is requested again.
	    		if (bMustGetPassCode){
	    			CouponManager.GetServiceVerifyCode(mActivity, new CouponCallback.VerifyCodeCallback(){

						@Override
						public void onSuccess(String verifyCode) {
							mVerifyCode = verifyCode;
						}
	    			});
	    		}else {
	    			try {
	    				
	    				String Lat = String.valueOf(LocationService.getLatitude(mActivity));
	    				String Lon = String.valueOf((LocationService.getLongitude(mActivity)));
	    				String appID = CouponWidget.GetAppID();
	    				
	    				// With no previous location, the fetch proceeds without a distance check.
	    				if( !mLastLat.equals("") || !mLastLon.equals("") ){
	    					
	    					// 移動距離未達門檻時不重新取得
	    					double diffLat =  Math.abs(Double.parseDouble(mLastLat) - Double.parseDouble(Lat));
	    					double diffLon =  Math.abs(Double.parseDouble(mLastLon) - Double.parseDouble(Lon));
	    					// Approximates metres as the summed degree differences times 111120
	    					// per degree. For example, moving 0.001° in latitude and 0.0005° in
	    					// longitude gives 0.0015 × 111120 ≈ 167 m. The last location is
	    					// updated before the comparison, so distance is measured from the
	    					// previous tick, not from the last fetch.
	    					float diffdist = (float) ( diffLat + diffLon ) * 111120.0f;
	    					mLastLat = Lat;
		    				mLastLon = Lon;
	    					
		    				if( diffdist < ICouponArgument.MAX_LOC_DIST_BY_M){
		    					return;
		    				}
		    					
	    					
	    				}
	    				
	    				mLastLat = Lat;
	    				mLastLon = Lon;
	    	    		CouponManager.GetCouponAroundMe( mActivity, appID, new CouponCallback.CouponDataCallback(){

							@Override
							public void getCouponDataDone(CouponData[] datas) {
								
								Bitmap bmp = null;
								try {

									// The rule runs on every parsed fetch, before the empty-list
									// and bDisplay checks, on CouponManager's worker thread.
									if(CouponManager.mCheckDisplayRule != null)
										CouponManager.mCheckDisplayRule.run();
									
									if(datas == null || datas.length == 0 || !CouponManager.bDisplay)
										return;
									
									// Math.random() is below 1, so the index falls in 0..length-1.
									int rndInt = (int)(Math.random() * datas.length);
									final CouponData data = datas[rndInt];
							    	bmp = Utils.BitmapUtils.DecodeBitmapFromBase64Encode(mActivity, data.icon);
							    	
									final Bitmap fmablt = bmp;
									final String fdesc = data.desc;
									

									// Views may be touched only on the UI thread; an
									// IllegalStateException raised while showing the coupon is
									// logged and discarded.
									mActivity.runOnUiThread(new Runnable(){

										@Override
										public void run() {
											try {
												
												mCouponView.show(mActivity, fmablt, fdesc);
												// Records the shown coupon so the default click
												// listener opens the matching page.
												CouponDBAdapter.SetCouponID(data.couponID,data.fileName);
												if ( mAdvClickListener == null)
													mCouponView.setOnClickListener(mDefaultClickListener);
												else
													mCouponView.setOnClickListener(mAdvClickListener);
											
											} catch (IllegalStateException e) {
												e.printStackTrace();
											}
											
										}
										
									});
									
								} catch (Base64DecoderException e) {
									e.printStackTrace();
								}
								
							}
	    	    			
	    	    		});
	    	    		
	        		} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}
			}
		};
    }
    
    /**
     * An instance method acting on static state: it stops the shared timer and location updates
     * for every user of this class.
     */
    public void Destory()
    {
    	Log.v(TAG, "Destory");
    	StopTimer();
    	mCheckCouponTask = null;
    }
}
