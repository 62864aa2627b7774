/*
 * Shows a scrollable grid of a record's photos with an index counter. On entry it reads the
 * handle, id and record from the intro controller. It builds the title from the record name plus
 * the sub-branch pushed in through setSubBranch, then attaches a fresh adapter sized by getCount.
 * The adapter decodes each photo from the native engine on demand, keeps the bitmaps in a weak map
 * keyed by position, and sizes each cell from the grid's current dimensions.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.SPOIData;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.WeakHashMap;

/**
 * 依父容器寬高分兩種情況,
 * 一、寬<高: 寬取90%, 高依比例
 * 二、寬>=高: 高取滿, 寬依比例
 * 以此調整圖片顯示大小
 */
public class UISPOIPhoto extends UIControl{
	
	private UISPOIIntro mControl;
	private SPOIData mSPOIData;
	
	private String subBranch;
	
	private int mPOIHandle;
	private int mPOIId;

	private TextView tvTitle;
	private TextView tvIndexCount;
	private GridView gridView;
	private CompositeButton btnPageUp;
	private CompositeButton btnPageDown;

	// 一次可顯示row顆
	private int mVisibleItemCount = 0;
	// 一共可顯示row顆
	private int mTotalItemCount = 0;
	// 可顯示第row顆
	private int mCurrFirstVisibleIndex = 0;
	
	private static final int  MAX_PHOTO_COUNT = 10;
	
	private class MyGridViewAdapter extends BaseAdapter{
		private Context mContext;
		private int mCount;
		/**
		 * Bitmaps by grid position. A position is read from the engine again if its entry is
		 * missing or holds null.
		 */
		private WeakHashMap<Integer,Bitmap> mWeakArray;
		
		public MyGridViewAdapter(Context context,int count){
			super();
			mContext = context;
			mCount = count;
			mWeakArray = new WeakHashMap<Integer, Bitmap>();
		}
		
		/**
		 * Returning false for every position makes the cells neither clickable nor selectable.
		 */
		public boolean isEnabled(int position) {  
			return false;  
		}
		
		public int getCount() {
			return mCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}
			    
			
			// The cache is checked first so that scrolling back to a position does not decode it
			// again.
			Bitmap bmp = mWeakArray.get(position);
			if(bmp == null) {
				bmp = getFromSPOIEngine(position);
				mWeakArray.put(position, bmp);
			}
			
			// With no bitmap, the view is cleared so a recycled one does not show another
			// position's photo.
			if(bmp == null) {
				imageView.setImageDrawable(null);
				return imageView;
			}
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Layout params are recomputed for each cell from the grid's size at bind time.
			imageView.setLayoutParams(ZoomImageSize(bmp, parent.getWidth(), parent.getHeight()));
			imageView.setImageBitmap(bmp);
			
			return imageView;
		}
		
		/**
		 * A non-positive length, or an OutOfMemoryError during decoding, yields null, which
		 * getView shows as an empty cell.
		 */
		Bitmap getFromSPOIEngine(int photoIndex){
			int photoLen = SPOINtvEngine.GetSPOIPhotoInfoById(mPOIHandle, mPOIId, photoIndex);
			Bitmap bm = null;
			
			if(photoLen > 0){
				try{
					bm = BitmapFactory.decodeByteArray(SPOINtvEngine.ReadPhotoData(mPOIHandle,photoLen), 0, photoLen);
				}catch(OutOfMemoryError memory_leak){
					memory_leak.printStackTrace();
				}
			}
			
			return bm;
		}
		
		/**
		 * Fits the bitmap to the parent while keeping its aspect ratio. A 400x800 portrait parent
		 * gives width 360 (90%) and, for a 640x480 photo, height 270. An 800x400 landscape parent
		 * gives height 400 and width 533. Before the parent is measured its size is 0, and -1 on
		 * both sides is MATCH_PARENT.
		 */
		private AbsListView.LayoutParams ZoomImageSize(Bitmap bmp,int parentWidth, int parentHeight){
			AbsListView.LayoutParams parmas;
			int cutPic = 90;
			int width = -1;
			int height = -1;
			
			if(parentWidth == 0 || parentHeight == 0 ){
				return new AbsListView.LayoutParams(width, height);
			}
			
			if(parentWidth < parentHeight){
				width = parentWidth * cutPic / 100;
				height = width * bmp.getHeight() / bmp.getWidth();
			}else{
				height = parentHeight;
				width = height * bmp.getWidth() / bmp.getHeight();
			}
			
			parmas = new AbsListView.LayoutParams(width, height);
			
			return parmas;
		}
	}
	

	@Override
	protected void init() {
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		tvTitle	 = (TextView) view.findViewById(R.id.info_label_name);
		
		btnHome.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					NaviKingService.beepValneVelHome();
					SceneManager.setUIView(R.layout.home);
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
		
				
		tvIndexCount = (TextView)view.findViewById(R.id.info_spoi_photo_index_count);
		gridView	 = (GridView)view.findViewById(R.id.info_spoi_photo_gridview);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(tvIndexCount != null){
					// Shows the first visible position plus one over the total; for example, first
					// 0 of 3 gives 1/3.
					tvIndexCount.setText( (firstVisibleItem + 1) + "/" + totalItemCount);
				}
			}			
		});
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The handle, id and record all come from the intro controller, so this screen depends on
		// the intro having entered first.
		mControl = (UISPOIIntro)SceneManager.getController(R.layout.info_spoi_intro);
		
		mPOIHandle  = mControl.getPOIHandle();
		mPOIId  	= mControl.getPOIId(); 
		mSPOIData 	= mControl.getSPOIData(); 
		
		if(tvTitle != null){
			String title = mSPOIData.Name;
			
			// subBranch is set by the intro's photo click before this screen is shown.
			if(subBranch != null && !subBranch.equals("")){
				title += ("(" + subBranch + ")");
			}
			
			tvTitle.setText(title);
		}
		
		int count = getCount();

		// A new adapter on each entry drops the previous record's cached bitmaps.
		gridView.setAdapter(new MyGridViewAdapter(activity, count));
		gridView.scrollTo(0, 0);
	}
	
	/**
	 * Probes indices 0 through MAX_PHOTO_COUNT inclusive and returns one past the highest index
	 * that has data, so gaps count. Photos at only 0 and 2 give 3, and the grid shows an empty
	 * cell at 1.
	 */
	public int getCount() {
		int count = 0;
		int photoLen = 0;
		for(int i = 0; i  <= MAX_PHOTO_COUNT; i++){
			photoLen = SPOINtvEngine.GetSPOIPhotoInfoById(mPOIHandle, mPOIId, i);
			if(photoLen > 0) count = i + 1;
		}
		return count;
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	
	public void setSubBranch(String subBranch){
		this.subBranch = subBranch;
	}	
}
