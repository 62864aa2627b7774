/*
 * Loads a web image into an ImageView through BaseImageLoader and can reshape the bitmap on the
 * background thread before display. Each setter raises a flag. processBitmapInBackground applies
 * only one mode, checking screen-width fit first, then circle crop, then trip-size fit, and
 * otherwise returns the bitmap unchanged. Images are cached in the app's system cache folder.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tortafen.api.web.BaseImageLoader;

import java.io.File;

public class WebImageLoader extends BaseImageLoader {

	/**
	 * Flags are only ever set, never cleared, so if several are raised the earlier branch in
	 * processBitmapInBackground wins.
	 */
	boolean bFitBitmapToScreenWidthBeforeDisplay = false;
	boolean bFitBitmapToTripDefineSizeBeforeDisplay = false;
	boolean bSetCircleBitmapBeforeDisplay = false;

	boolean DEBUG = false;

	public WebImageLoader(Context context, ImageView imageView, String photoUrl) {
		super(context, imageView, photoUrl);
	}

	public void setFitToScreenWhileDisplay() {
		bFitBitmapToScreenWidthBeforeDisplay = true;
	}

	public void setCircleImageWhileDisplay() { bSetCircleBitmapBeforeDisplay = true; }

	public void setFitTripDefineDisplay() { bFitBitmapToTripDefineSizeBeforeDisplay = true; }

	@Override
	public Bitmap processBitmapInBackground(Bitmap bitmap) {

		Bitmap bmp = null;
		if(bFitBitmapToScreenWidthBeforeDisplay) {
			bmp = BitmapProcess.getFitBitmapToScreen(mContext, bitmap);
		}
		else if(bSetCircleBitmapBeforeDisplay) {
			bmp = BitmapProcess.getDrawCircleImage(bitmap);
		}
		else if(bFitBitmapToTripDefineSizeBeforeDisplay) {
			bmp = BitmapProcess.getImageByFitTripDefineToScreen(mContext, bitmap);
		}
		else {
			bmp =  bitmap;
		}

		return bmp;
	}
	
	@Override
	public String getCachePath(Context context) {
		File cacheFile = DataDirectoryHelper.SystemCache.getSystemCacheFolder(context);
		return cacheFile.getAbsolutePath();
	}

	private static class BitmapProcess {

		/**
		 * Scales the width to the screen width and keeps the aspect ratio; a 400x300 image on a
		 * 1080-wide screen gives ratio 2.7 and 1080x810. Any exception, including a Context that
		 * is not an Activity, is caught and the method returns null.
		 */
		private static Bitmap getFitBitmapToScreen(Context ctx, Bitmap src) {

			Bitmap resizeBmp = null;

			try {
				int imgWidth = src.getWidth();
				int imgHeight = src.getHeight();

				Point xy = Utility.getScreenSize((Activity) ctx);
				int displayWidth = xy.x;

				float ratio = ((float) (displayWidth)) / ((float) (imgWidth));
				int scaleWidth = displayWidth;
				int scaleHeight = (int) (((float) imgHeight) * ratio);


				resizeBmp = Bitmap.createScaledBitmap(src, scaleWidth, scaleHeight, false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return resizeBmp;
		}

		private static Bitmap getImageByFitTripDefineToScreen(Context ctx, Bitmap result) {
			Bitmap resizeBmp = null;

			try {

				Point xy = Utility.getScreenSize((Activity)ctx);
				DisplayMetrics metrics = ((Activity) ctx).getResources().getDisplayMetrics();
				float w_dpi = metrics.density;

				int displayWidth = xy.x;

				if(Utility.getScreenOreintation((Activity) ctx) == Configuration.ORIENTATION_LANDSCAPE) {
					displayWidth /= 2;
				}

				// After landscape halving, 80dp is removed before the height follows the trip
				// image rate; 1080px portrait at density 3 gives 1080 - 240 = 840.
				displayWidth = (int) (displayWidth - (80.0f * w_dpi));

				int displayHeight = displayWidth * TripManager.IMAGE_HEIGHT_RATE /TripManager.IMAGE_WIDTH_RATE;

				resizeBmp = Bitmap.createScaledBitmap(result, displayWidth, displayHeight, false);

			} catch (Exception e){
				e.printStackTrace();
			}

			return resizeBmp;
		}

		public static Bitmap getDrawCircleImage(Bitmap bitmap) {
			Bitmap drawCircleBitmap = null;
			try {

				if(bitmap != null) {
					// Squared to 300x300 so the circle, centred with radius width/2, fills the
					// frame. A null bitmap skips this, and the following getWidth throws, which is
					// caught and yields null.
					bitmap = getResizedBitmap(bitmap, 300, 300);
				}
				drawCircleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

				// With CLAMP, the source pixels show inside the drawn circle, and the area outside
				// stays transparent in the ARGB_8888 bitmap.
				BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);

				Canvas c = new Canvas(drawCircleBitmap);
				c.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);


			} catch (Exception e) {
				e.printStackTrace();
			}

			return drawCircleBitmap;
		}

		/**
		 * Takes height before width. The scale factors go into a Matrix that filtered createBitmap
		 * applies: 600x400 to 300x300 gives width scale 0.5 and height scale 0.75.
		 */
		public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			Matrix matrix = new Matrix();

			matrix.postScale(scaleWidth, scaleHeight);

			return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		}
	}
}
