/*
 * An AsyncTask loads the image. doInBackground, on a worker thread, reads the cached file or
 * downloads it first. onPostExecute, on the main thread, puts the bitmap into the view.
 * getCachePath and processBitmapInBackground are both called on the worker thread.
 */
package com.tortafen.api.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a web image into an ImageView: from the cache folder the subclass names when it is there,
 * otherwise downloaded and kept there; the subclass may change the bitmap before it is shown.
 */
public abstract class BaseImageLoader extends AsyncTask<Object, Object, Bitmap> {

	protected Context mContext;
	protected ImageView mImageView;
	protected String mPhotoUrl;

	public BaseImageLoader(Context context, ImageView imageView, String photoUrl) {
		mContext = context;
		mImageView = imageView;
		mPhotoUrl = photoUrl;
	}

	public abstract Bitmap processBitmapInBackground(Bitmap bitmap);

	public abstract String getCachePath(Context context);

	@Override
	protected Bitmap doInBackground(Object... params) {
		// A null or empty URL gives null, and the view is left unchanged.
		if (mPhotoUrl == null || mPhotoUrl.length() == 0)
			return null;
		try {
			// The cache file is named by the hex form of the URL's hashCode, so a hash of 255
			// names it "ff" and -1 names it "ffffffff". URLs with equal hashes share one file.
			File cacheFile = new File(getCachePath(mContext), Integer.toHexString(mPhotoUrl.hashCode()));
			if (!cacheFile.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(mPhotoUrl).openConnection();
				InputStream in = null;
				OutputStream out = null;
				try {
					// Connecting and reading may each wait up to 20 seconds before throwing, which
					// leads to null.
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);
					in = connection.getInputStream();
					// The cache folder is created only after the response stream has opened, so a
					// failed connection creates nothing.
					cacheFile.getParentFile().mkdirs();
					out = new FileOutputStream(cacheFile);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					// Setting out to null marks a complete copy. The finally block finds it
					// non-null only after a failure and then deletes the partial file, so the next
					// load downloads again.
					out.close();
					out = null;
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
						cacheFile.delete();
					}
					if (in != null) {
						try {
							in.close();
						} catch (Exception ignored) {
						}
					}
					connection.disconnect();
				}
			}
			// A file that does not decode gives null, and processBitmapInBackground is skipped.
			Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			return bitmap == null ? null : processBitmapInBackground(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap or view leaves the screen unchanged.
		if (bitmap != null && mImageView != null)
			mImageView.setImageBitmap(bitmap);
	}
}
