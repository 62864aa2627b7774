/*
 * Shows one POI record's introduction screen. On entry it takes the POI handle and selected id
 * from the theme list controller and fetches the record from the native engine. It then fills the
 * title, a combined text body with clickable web links, and a scaled first photo with a zoom
 * badge. The buttons lead to home, back, the POI info screen and the photo gallery, and the info
 * and gallery screens are primed with this record before the switch. The handle, id and record
 * stay in fields whose getters the gallery screen reads after this screen has entered, and the
 * Back and Menu keys replay the back and info button clicks.
 */
package com.tortafen.ui.info;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.model.POIInfo;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

public class UISPOIIntro extends UIControl{
	
	/**
	 * Landscape photo width is the screen-width dimension divided by this, so a 1200-pixel width
	 * gives a 400-pixel-wide photo.
	 */
	private static final float IMG_ORIENTATION_LAND_RATIO = 3F;
	
	/**
	 * Portrait photo height is the display height, less two header-tile heights, divided by this.
	 */
	private static final float IMG_ORIENTATION_PORT_RATIO = 2.3f;
	
	private TextView mTitle;
	
	private ImageView mIvPhoto;
	
	/**
	 * Handle and id are copied from the theme list on each entry and read back by the gallery
	 * screen through the getters.
	 */
	private int mPOIHandle;
	private int mPOIId;
	private SPOIData mSPOIData;
	private POIInfo mPOIInfo;
	
	private UIThemeList mControl;
	
	CompositeButton btnInfo;
	
	@Override
	protected void init() {
		// Built once with type 0 and a fixed title from resources. Only subBranch changes on each
		// entry, and the info button hands this same object over.
		mPOIInfo = new POIInfo(){{
			poiType = 0;
			poiTitle = activity.getResources().getString(R.string.guidebook_poi_info);
		}};
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnInfo = (CompositeButton) view.findViewById(R.id.btn_info);
		mIvPhoto	  = (ImageView)view.findViewById(R.id.image_poi_photo);
		
		btnHome.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.home);
				}
			}
		);
		
		btnInfo.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					// The info screen gets both the shared POIInfo and the current record before
					// it is shown, so its own entry can read them.
					UIPOIInfo mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
					mPOIInfoControl.setPOIInfo(mPOIInfo);
					mPOIInfoControl.setSPOIData(mSPOIData);
					SceneManager.setUIView(R.layout.info_poi_info);
				}
			}
		);
		
		btnBack.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					returnToPrevious();
				}
			}
		);
		
		mIvPhoto.setOnClickListener(
			new View.OnClickListener(){
				public void onClick(View v) {
					// The sub-branch is pushed into the gallery controller before the switch
					// because the gallery builds its title from it on entry. This reads mSPOIData,
					// which onEnter set.
					NaviKingService.beepValneVelHome();
					((UISPOIPhoto)SceneManager.getController(R.layout.info_spoi_photo)).
						setSubBranch(mSPOIData.SubBranch);
					SceneManager.setUIView(R.layout.info_spoi_photo);					
				}				
			}			
		);
		
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// The theme list controller must hold the current handle and selection before this screen
		// enters. The record is looked up fresh each time, and a null result leaves the title and
		// text empty.
		mControl = (UIThemeList)SceneManager.getController(R.layout.info_theme_list);
		mPOIHandle = mControl.getPOIHandle();
		mPOIId = mControl.getSelPOIId();
		mSPOIData = SPOINtvEngine.GetSPOIInfoById(mPOIHandle, mPOIId);
		
		// Each non-empty optional field is added on its own line after the introduction, in a
		// fixed order: recommend, story, bus time, price, internet. For example, an introduction
		// plus only a price gives two lines.
		String mIntroduction = "";
		if(mSPOIData != null){
			// 描述
			mIntroduction = mSPOIData.Introduction; 
			
			if(mSPOIData.Recommend.length() > 0){
				mIntroduction +=  "\n" + mSPOIData.Recommend;
			}
			
			if(mSPOIData.Story.length() > 0){
				mIntroduction +=  "\n" + mSPOIData.Story;
			}
		
			if(mSPOIData.Bus_Time.length() > 0){
				mIntroduction +=  "\n" + mSPOIData.Bus_Time;
			}
			
			if(mSPOIData.price.length() > 0){
				mIntroduction +=  "\n" + mSPOIData.price;
			}
			
			if(mSPOIData.internet.length() > 0){
				mIntroduction +=  "\n" + mSPOIData.internet;
			}
		}
				
		mTitle = (TextView)view.findViewById(R.id.info_guidebook_label_name);
		String strTitle = (mSPOIData != null) ? mSPOIData.Name : "";
		
		// Updated on every entry so the shared POIInfo carries this record's sub-branch, or an
		// empty string when no record was found.
		mPOIInfo.subBranch = (mSPOIData != null) ? mSPOIData.SubBranch : "";
		
		if(mSPOIData != null && mSPOIData.SubBranch != null && !mSPOIData.SubBranch.equals("")){
			strTitle += "(" + mSPOIData.SubBranch + ")";
		}			
		
		if(mTitle != null){
			mTitle.setText(strTitle);
		}
		
		TextView tvIntro = (TextView)view.findViewById(R.id.label_poi_intro);
		// Web URLs in the combined text, such as one from the internet field, become tappable
		// links.
		tvIntro.setAutoLinkMask(Linkify.WEB_URLS);
		tvIntro.setLinksClickable(true);
		tvIntro.setText(mIntroduction);
		
		int photoLen = 0;
		byte[] bs = { 0 };
		byte[] tempBS = null;

		photoLen = SPOINtvEngine.GetSPOIPhotoInfoById(mPOIHandle, mPOIId, 0);		// 取得第一張照片之類型資訊與長度
		
		// A length of 0 means there is no photo, so the view is hidden.
		if(photoLen == 0){
			mIvPhoto.setVisibility(View.GONE);
		}else{
			mIvPhoto.setVisibility(View.VISIBLE);
			bs = new byte[photoLen];
			// ReadPhotoData takes no index, so it is called straight after the length query for
			// index 0 on the same handle.
			tempBS = SPOINtvEngine.ReadPhotoData(mPOIHandle, photoLen);
			try{
				Bitmap bm = BitmapFactory.decodeByteArray(tempBS, 0, photoLen);
				// If decoding fails or runs out of memory, the view is hidden.
				if (bm != null) {
					mIvPhoto.setImageBitmap(getRightSizeBitmap(bm));
				} else {
					mIvPhoto.setVisibility(View.GONE);
				}
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				mIvPhoto.setVisibility(View.GONE);
			}
		}		
		
		ScrollView sv = (ScrollView) view.findViewById(R.id.poi_intro_scrollview);
		// The screen is reused, so scrolling is reset to the top on each entry.
		sv.scrollTo(0, 0);
	}
	
	/**
	 * Scales src to the current orientation while keeping its aspect ratio, then draws the
	 * photo_view badge in the bottom-right corner. Landscape: a 1200 screen width gives width 400,
	 * and an 800x600 photo (ratio 1.33) gets height 300. Portrait: a 1280 display height with a
	 * 60-pixel header tile leaves 1160, giving height 504 and width 672. Both src and the badge
	 * are recycled here, so the caller uses only the returned bitmap.
	 */
	private Bitmap getRightSizeBitmap(Bitmap src){
	    final DisplayMetrics dm = NaviKingUtils.Screen.GetDisplayMetrics();
	    	    
	    Bitmap bmZoom = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.photo_view);
	    Bitmap bmResize;
	    int nOrientation = activity.getResources().getConfiguration().orientation;
	    float ratio = (float)src.getWidth() / (float)src.getHeight(); 
	    int photo_width, photo_height;
	    
	    if(nOrientation == Configuration.ORIENTATION_LANDSCAPE){
	    	int total_width = activity.getResources().getDimensionPixelOffset(R.dimen.screen_width);
	    	photo_width = (int) (total_width / IMG_ORIENTATION_LAND_RATIO);
	    	photo_height = (int) (photo_width / ratio);
	    }else{
	    	int bottom_height = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.head_tile).getHeight();
	    	int total_height = dm.heightPixels - (bottom_height * 2);
	    	photo_height = (int) (total_height / IMG_ORIENTATION_PORT_RATIO);
	    	photo_width = (int) (photo_height * ratio);
	    }
	    
	    bmResize = Bitmap.createScaledBitmap(src, photo_width, photo_height, false);
	    // createScaledBitmap returns src itself when the size is unchanged. A mutable copy is
	    // needed because a Canvas can only draw into a mutable bitmap and src is recycled below.
	    if (bmResize == src) {
	    	bmResize = src.copy(Bitmap.Config.ARGB_8888, true);
	    }
	    Canvas canvas = new Canvas(bmResize);
        // Using the photo size minus the badge size as offsets pins the badge to the bottom-right
        // corner.
        canvas.drawBitmap(bmZoom, (photo_width - bmZoom.getWidth()), (photo_height - bmZoom.getHeight()), new Paint());
        
        bmZoom.recycle();
        src.recycle();
             
        return bmResize;
	}		
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}
	
	public int getPOIHandle()
	{ return mPOIHandle; }
	
	public int getPOIId()
	{ return mPOIId; }
	
	public SPOIData getSPOIData()
	{ return mSPOIData; }
	
	public POIInfo getPOIInfo()
	{ return mPOIInfo; }
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		
		boolean result = true; // Consume the key event.

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back and Menu are consumed even when their button is hidden or disabled; only other keys
		// fall through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				
				if (clickListener != null) {
					clickListener.onClick(btnBack);
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu opens the info screen by replaying the info button's listener.
			CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_info);
			
			if (btnOption.isShown() && !btnOption.isDisabled()) {
				View.OnClickListener clickListener = btnOption.getOnClickListener();
				
				if (clickListener != null) {
					clickListener.onClick(btnOption);
				}
			}
		}
		else {
			result = super.onKeyPressed(keyCode, event);
		}

		return result;
	}
}
