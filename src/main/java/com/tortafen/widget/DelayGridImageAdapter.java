/*
 * Shows a grid of image file thumbnails, each cell being an ImageView square of thumbDecodeSize
 * pixels. For each bind, getView records which path the ImageView now stands for in
 * imageViewMappingPath, keyed by the view's hash code. It then shows the default image and starts
 * a BitmapWorkerTask for files that exist. The task checks that mapping before decoding and again
 * before setting the bitmap, so a view recycled to another position never receives a stale
 * thumbnail. Decoding tries the EXIF-embedded thumbnail first, and otherwise decodes the whole
 * file and crops it to a square.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortafen.utility.widget.ImageUtitily;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DelayGridImageAdapter extends BaseAdapter {

	String TAG = "ImageAdapter";

	Context context;
	ArrayList<File> allJPGFileList;
	
	int defaultImageResId = -1;
	/**
	 * Sets the decode target size, the cell size of newly created views, and the bitmap padding.
	 */
	int thumbDecodeSize = 150;
	int preloadThumbSize = 30;

	public DelayGridImageAdapter(Context ctx, ArrayList<File> fileList, int defaultImageResId) {
		this.context = ctx;
		this.defaultImageResId = defaultImageResId;
		setData(fileList);
		initMappingPhotoPath();
	}

	/**
	 * Update delay grid data.
	 */
	public void setData(ArrayList<File> fileList) {
		this.allJPGFileList = fileList;
	}

	/**
	 * Maps String.valueOf(view hashCode) to that view's current path. It is written on the UI
	 * thread and read from background tasks, so every access is synchronized on the map.
	 */
	HashMap<String,String> imageViewMappingPath;
	
	/**
	 * Init mapping path for checking current thumb.
	 */
	void initMappingPhotoPath(){

		// Creates the map on first use; later calls clear it, which makes every pending task's
		// check fail.
		if(imageViewMappingPath == null){
			imageViewMappingPath = new HashMap<String,String>();
		}
		else {
			imageViewMappingPath.clear();
		}
	}

	public void setDecodeSize(int thumbDecodeSize) {
		this.thumbDecodeSize = thumbDecodeSize;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (this.allJPGFileList != null) {
			count = this.allJPGFileList.size();
		}

		return count;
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

		String photoPath = allJPGFileList.get(position).getAbsolutePath();

		// Creates a square ImageView only when no recycled view is supplied.
		View contentView = getViewIfDoesntExist(convertView);

		// Directly load thumb.
		if(new File(photoPath).exists()) {
			ImageView thumbnail = (ImageView) contentView;

			setTagIntoImageView(thumbnail, photoPath);
			refreshImageViewPath(thumbnail, photoPath);
			// The default image is shown until the task delivers, replacing the previous
			// position's bitmap on recycled views.
			initImage(thumbnail, photoPath); // init to default resource id.
			loadBitmap(thumbnail, photoPath);
		}
		else {
			refreshImageViewPath((ImageView) contentView, photoPath);
			initImage((ImageView) contentView, photoPath);
		}

		return contentView;
	}

	void setTagIntoImageView(ImageView thumbnail, String photoPath) {
		thumbnail.setTag(photoPath); // set imageview path.
	}

	void initImage(ImageView thumbnail, String photoPath) {
		thumbnail.setImageResource(defaultImageResId); // default
	}

	/**
	 * Overwrites the view's entry, so only the most recent path for a given view passes the check.
	 */
	void refreshImageViewPath(ImageView thumbnail, String photoPath) {
		synchronized (imageViewMappingPath) {
			imageViewMappingPath.put(String.valueOf(thumbnail.hashCode()),photoPath);
		}
	}


	/**
	 * Shared by all instances and tasks. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's
	 * 4.
	 */
	static BitmapFactory.Options options;
	static {
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.outWidth = 500;
		options.outHeight = 500;

	}
	/**
	 * @param thumbnail 
	 * @param thumbPhotoPath
	 */
	void loadBitmap(final ImageView thumbnail, final String thumbPhotoPath) {
		BitmapWorkerTask task = new BitmapWorkerTask(thumbnail,thumbPhotoPath);
		task.execute();
	}

	/**
	 * Decodes one thumbnail off the UI thread and applies it only if the view still maps to that
	 * path.
	 */
	class BitmapWorkerTask extends AsyncTask<Void,Void,Bitmap> {

		String TAG = "BitmapWorkerTask";

		/**
		 * A weak reference, so a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public String decodeFilePath = null;
		
		public BitmapWorkerTask(ImageView imageView,String decodeFilePath) {
			// Use weak ref for avoid memory leak.
			super();
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.decodeFilePath = decodeFilePath;

		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap finalBitmap = null;

			// Skips decoding entirely when the view was already rebound or collected before the
			// task ran.
			if(checkViewPostionIsCurrent(imageViewReference.get(),decodeFilePath)){
				// View still shows this path.
				final boolean isCancel = false;
				if(isCancel){ // Cancel request.
				}
				else {
					try {
						/***
						 * First Step.
						 * Try get fast thumb image first.
						 */
						finalBitmap = ImageUtitily.getThumbBmpFromExif(decodeFilePath);

						/***
						 * Second Step.
						 * If fast thumb method is failed, use normal method.
						 * If not, return final Bitmap.
						 */
						if(finalBitmap == null){
							// The full-size decode is cropped by extractThumbnail to a centred
							// square of thumbDecodeSize. An OutOfMemoryError is caught below, and
							// the task then returns null.
							Bitmap image = BitmapFactory.decodeFile(decodeFilePath,options);
							finalBitmap = ThumbnailUtils.extractThumbnail(image, thumbDecodeSize, thumbDecodeSize);							
						}

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}

			return finalBitmap;
		}



		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's bitmap is discarded.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null ) {
					// Checked again here because the view may have been rebound while decoding
					// ran.
					if(checkViewPostionIsCurrent(imageView,decodeFilePath)){
						imageView.setImageBitmap(bitmap);
						// For example, the default size 150 gives 150/15 = 10 pixels of padding on
						// each side.
						final int mPaddingValue = thumbDecodeSize/15;
						imageView.setPadding(mPaddingValue, mPaddingValue, mPaddingValue, mPaddingValue);
					}		
				}
			}
		}

		/**
		 * True only when the view is non-null and its mapped path equals the requested path; an
		 * unmapped view yields false.
		 */
		boolean checkViewPostionIsCurrent(ImageView imageView,String reqeustPath){
			// Need current path for keeping image request path.
			boolean bEqual = false;

			if(imageView != null){
				String imageViewCurrentPath;
				synchronized (imageViewMappingPath) {
					imageViewCurrentPath = imageViewMappingPath.get(String.valueOf(imageView.hashCode()));
				}

				if(reqeustPath.equals(imageViewCurrentPath)){ // current path is right.
					bEqual = true;
				}
			}

			return bEqual;
		}

	}

	/**
	 * New views get square AbsListView layout params. A later setDecodeSize call does not resize
	 * views created earlier and then recycled.
	 */
	View getViewIfDoesntExist(View convertView) {
		if(convertView == null ){
			convertView = new ImageView(this.context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(thumbDecodeSize, thumbDecodeSize));
		}

		return convertView;
	}

}
