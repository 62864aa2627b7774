/*
 * Builds a black horizontal strip with a coupon icon and a single-line scrolling text, sized by
 * the screen class from GetScreenSize through KV_IMG_SIZE. The constructor creates and adds both
 * children and stores the app id statically for GetAppID. show fills the children via setupViews,
 * attaches the strip to the activity content once, animates it in and schedules hideRunnable.
 * After LAYOUT_SHOWUP_TIME, hideRunnable animates the strip out and detaches it, so a later show
 * can attach it again.
 */
package com.tortafen.coupon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.coupon.Exception.CouponWidgetException;
import com.tortafen.coupon.Utils.BitmapUtil;
import com.tortafen.coupon.Utils.Utils;

public class CouponWidget extends LinearLayout implements ICouponArgument{	
	private ImageView mImageView;
	private TextView mTextView;	
	/**
	 * Static, so it holds the id from the most recently constructed widget and is shared by all
	 * instances.
	 */
	private static String mCouponAppID;
	private Activity mActivity;
	final int ANDROID_1_5_0 = Build.VERSION_CODES.CUPCAKE; // 3

	static {
		// Filled when this class is initialized; keys are the classes GetScreenSize returns,
		// values the icon edge in pixels.
		KV_IMG_SIZE.put(SIZE_QVGA, 22);
		KV_IMG_SIZE.put(SIZE_HVGA, 30);
		KV_IMG_SIZE.put(SIZE_WVGA, 52);
		KV_IMG_SIZE.put(SIZE_QHD,  54);
		KV_IMG_SIZE.put(SIZE_HD,   54);		
		KV_IMG_SIZE.put(SIZE_WXGA, 80);
	}

	/**
	 * Passes the listener to both children so taps on either reach it; the null checks cover calls
	 * made before the constructor creates them.
	 */
	@Override
	public void setOnClickListener(OnClickListener _onClick) {
		super.setOnClickListener(_onClick);
		if (mImageView != null)
			mImageView.setOnClickListener(_onClick);
		if (mTextView != null)
			mTextView.setOnClickListener(_onClick);
	}

	public CouponWidget(Context context, String couponAppID) throws CouponWidgetException {
		super(context);
				
		if ( couponAppID == null || couponAppID.equals("") )
			throw new CouponWidgetException();
	    
		// Any context that is not an Activity fails here with ClassCastException.
		mActivity = (Activity) context;

		// Init screen depend on image size
		int SCREEN_TYPE = Utils.SystemInfoUtils.GetScreenSize(mActivity);
		int IMG_SIZE = CouponWidget.KV_IMG_SIZE.get(SCREEN_TYPE);
		// For example 480x800 sums to 1280, which is SIZE_WVGA, giving a 52 px icon and 52 / 5 =
		// 10 px padding after integer division.
		int nPaddingSize = IMG_SIZE / 5;

		mCouponAppID = couponAppID;
		
		CouponDBAdapter.InitDbPath();
		CouponManager.printSetting();
		
		setBackgroundColor(Color.BLACK);
		
		if (mImageView == null) {
			mImageView = new ImageView(context);	
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			mImageView.setPadding(nPaddingSize, nPaddingSize, nPaddingSize, nPaddingSize);
			mImageView.setId(IMG_ID);
			mImageView.setMaxHeight(IMG_SIZE);
			mImageView.setMaxWidth(IMG_SIZE);
			mImageView.setMinimumHeight(IMG_SIZE);
			mImageView.setMinimumWidth(IMG_SIZE);
		}
		if (mImageView.getParent() == null) {
			DisplayMetrics metrics = new DisplayMetrics();
	    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	LinearLayout.LayoutParams LAYOUTPARAMS_IMG = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	LAYOUTPARAMS_IMG.gravity = Gravity.CENTER_VERTICAL;
	    	addView(mImageView, LAYOUTPARAMS_IMG);	    
		}
		if (mTextView == null) {
			// Always reporting focus lets the marquee scroll without the view holding real focus.
			mTextView = new TextView(context){
				@Override
				public boolean isFocused() {
					return true;
				}
			};
			mTextView.setSingleLine();
			mTextView.setFocusable(true);
			mTextView.setTextColor(Color.WHITE);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SP_SIZE);
			mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mTextView.setMarqueeRepeatLimit(TEXT_REPEAT_LIMIT_FOREVER);
			mTextView.setHorizontallyScrolling(true);
			mTextView.setFocusableInTouchMode(true);
			mTextView.setClickable(true);
			mTextView.setFocusable(true);
		}
		if (mTextView.getParent() == null) {
			LinearLayout.LayoutParams LAYOUTPARAMS_TXT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LAYOUTPARAMS_TXT.gravity = Gravity.CENTER_VERTICAL;
	    	addView(mTextView, LAYOUTPARAMS_TXT);
		}			
	}
	
	public static String GetAppID() {
		return CouponWidget.mCouponAppID;
	}
	
	/**
	 * Above SDK 3 the passed bitmap itself is marked density-free so it draws at pixel size; a
	 * null bitmap then throws NullPointerException, which show catches.
	 */
	public void setupViews(Bitmap bmp, String textString) throws NullPointerException {
		Bitmap bitmap;
		if ( Utils.GetSdkVersion() > ANDROID_1_5_0 )
			bitmap = BitmapUtil.SetDensityNone(bmp);
		else
			bitmap = bmp;
				
		mImageView.setImageBitmap(bitmap);
		mTextView.setText(textString);
	}
	
	public void show(Activity activity, Bitmap bmp, String desc) {
		if (CouponManager.GetFloatingMode()) {
			try {
				setupViews(bmp, desc);
				
				if (getParent() == null) {
			    	activity.addContentView(CouponWidget.this, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
				// When we receive coupons data again, the pre-runnable task should be remove to avoid conflict.  
				removeCallbacks(hideRunnable);
				
				setVisibility(View.INVISIBLE);
				startAnimation(CouponManager.sAniShow);				
				setVisibility(View.VISIBLE);
				
				// With removeCallbacks above, each show restarts the full 7000 ms countdown rather
				// than queueing a second hide.
				this.hide();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}
	
	/**
	 * Detaching leaves getParent null, so the next show adds the strip again.
	 */
	Runnable hideRunnable = new Runnable(){
		public void run() {
			startAnimation(CouponManager.sAniHide);			
			setVisibility(View.INVISIBLE);
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null)
				parent.removeView(CouponWidget.this);
		}
	};
	
	public void hide() {
		// The Runnable runs and removes the widget when LAYOUT_SHOWUP_TIME expires.
		postDelayed(hideRunnable, LAYOUT_SHOWUP_TIME);  
	}
}
