/*
 * Scans the internal "/sdcard/DCIM/" tree, and the external photo folder when it differs, for JPEG
 * files that carry a GPS tag, then shows them in a Gallery. refreshPhotoList fills three parallel
 * lists (full path, file name, position) through getGPSPhotoList and folderScan, then binds
 * MyImageAdapter to the path list. Gallery selection keeps mSelIndex in step, and getPhotoPath and
 * getPhotoName expose that selection to the delete confirmation screen. Clicking an item turns the
 * photo into POI data and opens the POI info scene. The delete button confirms through a UIMessage
 * dialog, deletes the file, and rebuilds the list through clearCache and onEnter; onEnter rebuilds
 * only while needRefresh is set.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.GPSTagNtvEngine;
import com.tortafen.jni.PhotoAttribute;
import com.tortafen.jni.SPOIData;
import com.tortafen.model.POIInfo;
import com.tortafen.model.Position;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UIGPSPhotoList extends UIControl {
	
	
	/**
	 * Decodes photos lazily into a per-position bitmap cache whose size is fixed from the path
	 * list at construction. A new adapter is therefore needed whenever the list changes, which is
	 * what refreshPhotoList does.
	 */
	public class MyImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> photoList;
		private Bitmap[] bmArray;

		int mGalleryItemBackground;
		
		public MyImageAdapter(Context c, List<String> photos) {
			mContext = c;
			photoList = photos;
			bmArray = new Bitmap[photos.size()];
			
			TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery);
			// Resource id of the first attribute in the Gallery styleable, or 0 if it is unset. It
			// is used as the background of every item.
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return photoList.size();
		}

		/**
		 * Returns the position itself rather than a path; callers look up photo data by index in
		 * the parallel lists.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Items are square, sized to the smaller side of the gallery's layout params.
			int dim = Math.min(parent.getLayoutParams().height, parent.getLayoutParams().width);
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(dim, dim));
				imageView.setBackgroundResource(mGalleryItemBackground);
			} else {
				imageView = (ImageView) convertView;
			}
			
			// Decoding takes two passes. A coarse decode at 1/32 scale only finds the rough size,
			// then a second decode uses the sample size chosen from it.
			if (bmArray[position] == null) {	// load if target image not exist
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 32;	// small probe decode to keep memory low
				Bitmap bm = BitmapFactory.decodeFile(photoList.get(position),options);
				if (bm == null) {	// photo cannot be decoded, show an empty item
					imageView.setImageBitmap(null);
					return imageView;
				}
				
				// Estimates the full image size by scaling the probe dimensions back up by 32.
				int org_height = bm.getHeight()*32;
				int org_width = bm.getWidth()*32;
				int rate = 1;
				
				// default the bigger one
				rate = (org_height/dim)+1;
				// rate is the larger of height/dim+1 and width/dim+1. Example: a 100x75 probe
				// gives 3200x2400, and with dim 200 that is 17 and 13, so rate is 17, which the
				// next step turns into 18.
				rate = ((org_width/dim)+1 > rate) ? ((org_width/dim)+1) : rate;
				
				// round rate up to an even number
				rate += rate % 2;
				
				options.inSampleSize = rate;
				// start load photo
				bmArray[position] = BitmapFactory.decodeFile(photoList.get(position),options);
				
				//release photo array, only preserve 5 pictures (front and back)
				if (position-5 > 0) {
					// Runs only once position exceeds 5. It clears cached bitmaps walking down
					// from position-5 and up from position+5, and each walk stops at the first
					// empty slot or at the end of the array.
					for (int i=position-5; i>=0 && bmArray[i] != null; --i) 
						bmArray[i] = null;
					for (int i=position+5; i<bmArray.length && bmArray[i] != null; ++i) 
						bmArray[i] = null;
				}
			}
			imageView.setImageBitmap(bmArray[position]);
			return imageView;
		}
	}
	

	/**
	 * Internal photo root. It is also compared with the external folder so that the same tree is
	 * not scanned twice.
	 */
	private final static String GPS_PHOTO_PATH = "/sdcard/DCIM/";
	private String GPS_EX_PHOTO_PATH = null;
	/**
	 * mPhotoArray, mPhotoName and mPhotoPosition are parallel lists. getGPSPhotoList appends to
	 * all three together, so one index addresses the same photo in each.
	 */
	private ArrayList<String> mPhotoArray;
	private ArrayList<String> mPhotoName;
	private ArrayList<Position> mPhotoPosition;
	
	/**
	 * Starts at -1, which makes getPhotoPath and getPhotoName return null until the gallery
	 * reports a selection.
	 */
	private int mSelIndex = -1;	// gallery selected item index
	/**
	 * Counted by folderScan and reset by refreshPhotoList; nothing here reads it.
	 */
	private int folderCount = 0;
	
	private POIInfo mPOIInfo;
	private UIPOIInfo mPOIInfoControl;
	private boolean needRefresh; //check this view need refresh
	
	private TextView mLabelPhotoName;
	private SPOIData mSPOIData;
	
	private final String TAG = "GPSPhoto";
	/**
	 * Name of the photo whose confirmation dialog was last shown. It stops a second dialog opening
	 * for the same photo, and it is reset to "" when either dialog button is used.
	 */
	private String mCurrentDeleteName = "";
	
	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	protected void init() {	
		
		// Forces the first onEnter to build the photo list.
		needRefresh = true;	//default for the first time run
		
		mPOIInfoControl = (UIPOIInfo) SceneManager.getController(R.layout.info_poi_info);
		
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnDelete = (CompositeButton)view.findViewById(R.id.btn_delete);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
				
		mLabelPhotoName = (TextView) view.findViewById(R.id.gallery_gps_photo_name);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.gpsphoto_title));
				
				String photoName = getPhotoName();
				
				if ( photoName != null) {
					Log.v(TAG,"Press Delete PhotoName: "+photoName);
					
					msgDialog.setMessageBody(activity.getString(R.string.gpsphoto_confirm)+photoName.substring(0,photoName.length()-4)+"?");
					
					msgDialog.setNegativeButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							mCurrentDeleteName="";
							msgDialog.dismiss();	
						}
					});
					
					msgDialog.setPositiveButtonListener(new View.OnClickListener() {
						public void onClick(View v) {
							NaviKingService.beepValneVelHome();
							try{
								String photoPath = getPhotoPath();
						
								if (photoPath != null) {
									File f = new File(photoPath);
									//delete this photo
									boolean bHasDelete = f.delete();
									mCurrentDeleteName="";
									
									// can not delete file
									if(bHasDelete==false) {
										// A failed delete only shows a toast; the dialog is still
										// dismissed and the list is still rebuilt.
										Toast.makeText(
												NaviKing.getInstance(), 
												NaviKing.getInstance().getString(R.string.gpsphoto_cant_delete), 
												Toast.LENGTH_LONG).show();
									}
									
									msgDialog.dismiss();
									// clearCache resets the selection to 0 and sets needRefresh,
									// so the onEnter call that follows rescans the folders and
									// binds a fresh adapter.
									clearCache();
									onEnter();
								} else
									Log.v(TAG,"Photo path is null,do nothing");
							}catch (NullPointerException e) {
								e.printStackTrace();
							}		
						}
					});
					
					// Shows the dialog only when it is not already the one last opened for this
					// photo.
					if (mCurrentDeleteName.equals(photoName) == false)
						msgDialog.show();
					
					mCurrentDeleteName = photoName;
				
				}else
					Log.v(TAG,"Photo name is null,do nothing");
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				SceneManager.setUIView(R.layout.info_main);
			}
		});
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		Log.v(TAG,"onEnter()");
		if (needRefresh){
			refreshPhotoList();
			needRefresh = false;
		}
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	public void clearCache() {
		// Moves the selection back to the first photo and makes the next onEnter rescan the
		// folders.
		this.mSelIndex = 0;
		this.needRefresh = true;
	}

	public String getPhotoPath() {
		// Returns null when there is no selection or when the index lies past the end of the
		// current list.
		if (mSelIndex < 0)
			return null;
		
		String photoPath;
		try {
			photoPath = mPhotoArray.get(mSelIndex);
		} catch (IndexOutOfBoundsException e) {
			photoPath = null;
		}
		return photoPath;
	}
	
	public String getPhotoName() {
		if (mSelIndex < 0)
			return null;
		
		String photoName;
		try {
			photoName = mPhotoName.get(mSelIndex);
		} catch (IndexOutOfBoundsException e) {
			photoName = null;
		}
		return photoName;
	}
	
	/**
	 * Returns the subfolders to scan, relative to path. The first entry is "" for path itself,
	 * added only when the directory lists at least one entry, followed by each non-hidden direct
	 * subdirectory as "name/". Deeper levels are not visited, and a path that is not a directory
	 * yields an empty list.
	 */
	public ArrayList<String> folderScan(String path) {
		File file = new File(path);
		ArrayList<String> subpath = new ArrayList<String>();

		if (file.isDirectory()) {
			File[] array = file.listFiles();

			for (int i = 0; i < array.length; i++) {
				try {
					if ( i==0 ) {
						subpath.add("");
						++folderCount;						
					}
					
					File f = array[i];
					if (f.isDirectory()) {
						String name = f.getName();
						// Folders whose names start with a dot are treated as hidden and skipped.
						boolean bIncludePreDot = name.startsWith(".");
						
						// 以點開始資料夾為隱藏資料夾
						if ( bIncludePreDot == false ) 
						{
							subpath.add(name+"/");
							++folderCount;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return subpath;
	}
	
	int photoCount = 0;
	/**
	 * Rebuilds all three lists from scratch and replaces the adapter, so the gallery never holds
	 * bitmaps for a stale list.
	 */
	private void refreshPhotoList() {
		photoCount = 0;
		folderCount = 0;
		mPhotoArray = new ArrayList<String>();
		mPhotoName = new ArrayList<String>();
		mPhotoPosition = new ArrayList<Position>();
		
		// for NAND Original Photo Path
		getGPSPhotoList(GPS_PHOTO_PATH);
		
		// for SDCard Photo Path
		GPS_EX_PHOTO_PATH = DataDirectoryHelper.GetPhotoExtFolder();
		// Compares the raw external folder with the internal root before "/DCIM/" is appended.
		// Only a folder that differs gets its own DCIM tree scanned.
		if ( GPS_EX_PHOTO_PATH!=null && GPS_EX_PHOTO_PATH.equals(GPS_PHOTO_PATH)==false ) {
			GPS_EX_PHOTO_PATH += "/DCIM/";

			getGPSPhotoList(GPS_EX_PHOTO_PATH);
		}
		
		Gallery gallery = (Gallery) view.findViewById(R.id.gallery_gps_photo);
		gallery.setAdapter(new MyImageAdapter(activity, mPhotoArray));
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				NaviKingService.beepValneVelHome();

				itemSelected(position);
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Keeps mSelIndex in step with the gallery, so delete and getPhotoPath act on the
				// photo on screen.
				mSelIndex = arg2;
				if (mLabelPhotoName != null)
					mLabelPhotoName.setText(mPhotoName.get(mSelIndex));
				
				updateItemCounter();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				// With nothing selected, the index falls back to 0 rather than -1.
				mSelIndex = 0;
				if (mLabelPhotoName != null)
					mLabelPhotoName.setText("");
				
				updateItemCounter();
			}
		});
		
		// Restores the previous selection while it still fits the new list; after clearCache it is
		// 0.
		if (mSelIndex < gallery.getCount())
			gallery.setSelection(mSelIndex);
		
		// 檢查是否有gps相片
		if ( photoCount == 0 )
		{
			// With no tagged photos, the message names every scanned root: "/sdcard/DCIM/" alone,
			// or joined by a comma with the external DCIM path. The gallery, the delete button and
			// the counter are then hidden.
			TextView tvNoPhoto = (TextView) view.findViewById(R.id.label_no_photos);
			String resultString = "";
			if ( GPS_EX_PHOTO_PATH==null || GPS_EX_PHOTO_PATH.equals(GPS_PHOTO_PATH) )
				resultString = GPS_PHOTO_PATH;
			else
				resultString = GPS_PHOTO_PATH + "," + GPS_EX_PHOTO_PATH;
			tvNoPhoto.setText(resultString+activity.getString(R.string.gpsphoto_no_photo));
			
			tvNoPhoto.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.INVISIBLE);
			
			CompositeButton btnDelete = (CompositeButton)view.findViewById(R.id.btn_delete);
			btnDelete.setVisibility(View.INVISIBLE);
			
			TextView tvIndexCount = (TextView)view.findViewById(R.id.list_index_count);
			tvIndexCount.setVisibility(View.INVISIBLE);
			
			if (mLabelPhotoName != null)
				mLabelPhotoName.setText("");
		}
		else
		{
			TextView tvNoPhoto = (TextView) view.findViewById(R.id.label_no_photos);
			// The label text is still set here, but the label itself is hidden.
			tvNoPhoto.setText(GPS_PHOTO_PATH+activity.getString(R.string.gpsphoto_no_photo));			
			
			tvNoPhoto.setVisibility(View.INVISIBLE);
			gallery.setVisibility(View.VISIBLE);
			
			CompositeButton btnDelete = (CompositeButton)view.findViewById(R.id.btn_delete);
			btnDelete.setVisibility(View.VISIBLE);
			
			TextView tvIndexCount = (TextView)view.findViewById(R.id.list_index_count);
			tvIndexCount.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Holds the listing of the folder being scanned and is reassigned for each folder.
	 */
	String[] dir = null;
	/**
	 * Returns at once when the root does not exist. For each folder from folderScan it keeps files
	 * ending in ".jpg" in any letter case whose native attribute read reports a GPS tag and whose
	 * latitude and longitude both differ from 361. An exception on one file skips only that file.
	 */
	private void getGPSPhotoList(String gpsFolderPath) {
		File rootFolder = new File(gpsFolderPath);
		if (rootFolder.exists() == false)
			return;
		
		// 取得所有子目錄
		ArrayList<String> subdir = folderScan(gpsFolderPath);
	
		for (String subdirPath : subdir) {
			dir = new File(gpsFolderPath+subdirPath).list();

			if (dir != null) {
				for (int i = 0; i < dir.length; i++) {
					// only load image file
					if (dir[i].toLowerCase().endsWith(".jpg")) {
						try {
							File file = new File(gpsFolderPath + subdirPath	+ dir[i]);
														
							PhotoAttribute photoAttr = GPSTagNtvEngine.GetPhotoAttribute(file.getAbsolutePath(),true);
							if ( photoAttr.GPS_TAG ) {
								double[] geoTag = { photoAttr.lat, photoAttr.lon };
								
								if( photoAttr.lat != 361 && photoAttr.lon != 361 ) {
									mPhotoPosition.add(new Position((float) geoTag[0], (float) geoTag[1]));
									mPhotoArray.add(gpsFolderPath + subdirPath + dir[i]);
									mPhotoName.add(dir[i]);
									++photoCount;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} // end add file
				}// end add dir
			}
		}	
	}
	
	/**
	 * Shows a 1-based position, so index 2 of 10 photos reads "3/10".
	 */
	private void updateItemCounter() {
		TextView tvIndexCount = (TextView)view.findViewById(R.id.list_index_count);
		if (tvIndexCount != null)
			tvIndexCount.setText((mSelIndex+1)+"/"+mPhotoArray.size());
	}

	/**
	 * Builds the POI from the parallel lists at the clicked index. The name loses its last four
	 * characters (".jpg"), and the coordinates are scaled by 1E06 and truncated to int, so 25.0330
	 * becomes 25033000. Both objects are handed to the POI info controller fetched in init before
	 * the scene switches.
	 */
	private void itemSelected(int position) {		
		mSelIndex = position;	
		
		mPOIInfo = new POIInfo() {
			{
				poiType = 6;
				poiTitle = activity.getString(R.string.gpsphoto_title);
				gpsPhotoPath = mPhotoArray.get(mSelIndex);
			}
		};
		
		mSPOIData = new SPOIData() {
			{
				Name = new String(mPhotoName.get(mSelIndex).toString().substring(0, mPhotoName.get(mSelIndex).toString().length()-4));
				SubBranch = new String("");
				address = new String("");
				tel = new String("");
				Lat = (int) (mPhotoPosition.get(mSelIndex).Lat * 1E06);
				Lon = (int) (mPhotoPosition.get(mSelIndex).Lon * 1E06);
			}
		};
		
		mPOIInfoControl.setPOIInfo(mPOIInfo);
		mPOIInfoControl.setSPOIData(mSPOIData);
		SceneManager.setUIView(R.layout.info_poi_info);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bOnKeyHandled = false;
		
		// Back is always reported as handled. It runs the back button's listener, which returns to
		// the info main scene, only while that button is shown and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() == true && btnBack.isDisabled() == false) {
				View.OnClickListener clickListener = btnBack.getOnClickListener();
				if (clickListener != null) {
					clickListener.onClick(btnBack);
				}
			}
			bOnKeyHandled = true;
		} else {
			bOnKeyHandled = super.onKeyPressed(keyCode, event);			
		}
		
		return bOnKeyHandled;
	}
}
