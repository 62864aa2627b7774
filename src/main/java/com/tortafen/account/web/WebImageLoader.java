/*
 * Loads a web image into an ImageView through BaseImageLoader and can reshape the bitmap in the
 * background before it is shown. Each of the three setters turns on one transform: scale to screen
 * width, a fixed-ratio fit to the screen, or a 300 by 300 circular crop, and
 * processBitmapInBackground applies at most one of them. The cache folder comes from the system's
 * external cache directories, or from a custom folder under the app storage path when the system
 * gives none.
 */
package com.tortafen.account.web;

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
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tortafen.utility.StoragePathHelper;
import com.tortafen.api.utility.FileApi;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.api.web.BaseImageLoader;

import java.io.File;

public class WebImageLoader extends BaseImageLoader {

	/**
	 * Flags that the setters only turn on; processBitmapInBackground checks them in the order
	 * screen width, circle, fitted size.
	 */
	boolean bFitBitmapToScreenWidthBeforeDisplay = false;
    boolean bFitBitmapToTripDefineSizeBeforeDisplay = false;
    boolean bSetCircleBitmapBeforeDisplay = false;

    boolean DEBUG = false;

	public WebImageLoader(Context ctx, ImageView resultImageView, String photoUrl) {
		super(ctx, resultImageView, photoUrl);
	}

    public void setFitToScreenWhileDisplay() {
		bFitBitmapToScreenWidthBeforeDisplay = true;
	}

    public void setCircleImageWhileDisplay() {
        bSetCircleBitmapBeforeDisplay = true;
    }

    public void setFitTripDefineDisplay() {
        bFitBitmapToTripDefineSizeBeforeDisplay = true;
    }
		
	@Override
	public Bitmap processBitmapInBackground(Bitmap bitmap) {
		
		Bitmap result = bitmap;
		
		// If more than one flag is set, only the first match here takes effect; with none, the
		// input bitmap is returned unchanged, and each transform returns null if it throws.
		if( bFitBitmapToScreenWidthBeforeDisplay ) {
			result = BitmapProcess.getFitBitmapToScreen(mContext, bitmap);
		} else if( bSetCircleBitmapBeforeDisplay){
            result = BitmapProcess.getDrawCircleImage(bitmap);
        } else if (bFitBitmapToTripDefineSizeBeforeDisplay) {
            result = BitmapProcess.getImageByFitTripDefineToScreen(mContext, bitmap);
        }
        return result;
	}

    @Override
    public String getCachePath(Context ctx) {

        String cacheFolderPath;

        // The system folder is used as returned; only the custom fallback path is created here,
        // and a null fallback path is returned as null.
        File sysCacheFile = Cache.getSystemCacheFolder(ctx);
        if( sysCacheFile != null ) {
            cacheFolderPath = sysCacheFile.getAbsolutePath();
        } else {
            //use customize cache path if system api cannot get cache folder path
            cacheFolderPath = Cache.getCustomizeCachePath(ctx);
            if(cacheFolderPath != null) FileApi.createFolderIfNotExist(cacheFolderPath);
        }
        return cacheFolderPath;
    }

    public static class Cache {

        /** Cache folder */
        public static final String CUSTOMIZE_FOLDER_CACHE = "cache";

        /** give system choose one folder of external storage which no other apps use it */
        public static File getSystemCacheFolder(Context ctx) {
            // Returns absolute paths to application-specific directories
            File[] cacheFolders = ContextCompat.getExternalCacheDirs(ctx);
            // No array means no cache folder; otherwise the loop scans from the end, preferring
            // later storage over the primary one and skipping null entries for storage that is not
            // available.
            if( cacheFolders == null ) return null;

            //We choose the last non-null external storage folder from system as cache folder
            for (int i = cacheFolders.length - 1; i >= 0; i--) {
                if(cacheFolders[i] != null){
                    return cacheFolders[i];
                }
            }
            return null;
        }

        public static String getCustomizeCachePath(Context ctx) {
            String compatStorageDirPath = StoragePathHelper.getCompatStorageDirPath(ctx);
            return FileApi.connectFolder(compatStorageDirPath, CUSTOMIZE_FOLDER_CACHE);
        }
    }
	
	private static class BitmapProcess {

		/**
		 * Scales to full screen width, keeping the aspect ratio: a 540x300 bitmap on a 1080 pixel
		 * wide screen gives scale 2.0 and a 1080x600 result. The context must be an Activity, or
		 * the cast throws and null is returned.
		 */
		private static Bitmap getFitBitmapToScreen(Context mContext,  Bitmap result) {
			Bitmap resizeBmp = null;
			try {
				
				int sourceBitmapWidth = result.getWidth();
				int sourceBitmapHeight = result.getHeight();
				
				Point screenSize = UtilityApi.Screen.getScreenSize((Activity) mContext);
				int screenWidth = screenSize.x;
				
				float scale = screenWidth / ((float) sourceBitmapWidth);
				
				resizeBmp = Bitmap.createScaledBitmap(result, screenWidth, (int) (sourceBitmapHeight * scale),
						false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resizeBmp;
		}

        private static Bitmap getImageByFitTripDefineToScreen(Context mContext, Bitmap result)
        {
            Bitmap resizeBmp = null;
            try
            {
                Point screenSize = UtilityApi.Screen.getScreenSize((Activity) mContext);
                DisplayMetrics metrics = ((Activity) mContext).getResources().getDisplayMetrics();

                int screenWidth = screenSize.x;

                // In landscape only half the screen width is used; then 80dp of margin is
                // subtracted, and the compound assignment truncates the float result back to int.
                if (UtilityApi.Screen.getScreenOrientation((Activity) mContext) == Configuration.ORIENTATION_LANDSCAPE)
                {
                    screenWidth = screenWidth / 2;
                }

                screenWidth -= 80.0F * metrics.density;

                // Height is two thirds of the width whatever the source's shape: a portrait 1080
                // pixel wide screen at density 3 gives 1080 - 240 = 840 wide and 560 high.
                int imageHeight = screenWidth * 2 / 3;

                resizeBmp = Bitmap.createScaledBitmap(result, screenWidth, imageHeight, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return resizeBmp;
        }

        public static Bitmap getDrawCircleImage(Bitmap bitmap) {

            Bitmap output = null;
            try {
                if(bitmap != null)
                    bitmap = getResizedBitmap(bitmap, 300, 300);

                output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader (bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                Canvas c = new Canvas(output);
                c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return output;

        }

        public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

            int width = bm.getWidth();

            int height = bm.getHeight();
            // Width and height are scaled independently, so the aspect ratio can change: a 600x400
            // bitmap resized to 300x300 gets factors 0.5 and 0.75.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();

            matrix.postScale(scaleWidth, scaleHeight);

            return Bitmap.createBitmap(bm, 0, 0, width, height,

                    matrix, true);

        }
	}
}
