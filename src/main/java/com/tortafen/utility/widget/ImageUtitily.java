/*
 * Fits a photo from a file path into an ImageView, setting the view's height to keep the image's
 * aspect ratio. The bitmap is decoded only after layout, so the view's real width is known, and it
 * is scaled to the given screen width. If full decoding fails, the EXIF thumbnail stored in the
 * file is used instead.
 */
package com.tortafen.utility.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.IOException;

public class ImageUtitily {	
	
	public static void rescaleImageView( final ImageView imageView, final String gpsFilePath, final int SCREEN_WIDTH){
	         try{
	             ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
	             // The listener waits for layout because getWidth is 0 before it; it removes
	             // itself so it runs once.
	             viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	             @Override
	             public void onGlobalLayout()
	             {
	                 imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                 try {
	
	                	 Bitmap imageBitmap = getGPSPhotoBitmap(gpsFilePath, SCREEN_WIDTH);
	                	 // For a 400x300 bitmap in an 800-pixel-wide view, the ratio is 0.75 and
	                	 // the height becomes 600.
	                	 float bmpRation = (float)imageBitmap.getHeight()/(float)imageBitmap.getWidth();

	                     float newImageWidth =(float)imageView.getWidth();
	                     float newImageHeight = newImageWidth * bmpRation;
	                     
	                     imageView.getLayoutParams().height =(int)newImageHeight;
	                     
	                     imageView.setImageBitmap(imageBitmap);
                                                                
	                 }catch (NullPointerException e){
	                	 e.printStackTrace();
	                 }
	             }
	             });
	         } catch(NullPointerException e){
	        	 e.printStackTrace();
	         }
	}
	
	private static Bitmap getGPSPhotoBitmap(String gpsPath, int SCREEN_WIDTH)throws NullPointerException{
    	Bitmap bmp = null;
    	try{
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
        	// This pass reads only outWidth and outHeight without allocating pixels.
        	options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(gpsPath, options);
    	
            final float _SCREEN_WIDTH = SCREEN_WIDTH;
            float RATION = (float)options.outWidth/(float)options.outHeight;
            // A 4000x3000 photo on a 1080-pixel screen gives ratio 1.333 and a target height of
            // 810.
            final float _SCREEN_HEIGHT = _SCREEN_WIDTH/RATION;
            
            // RGB_565 uses two bytes per pixel instead of four.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            Bitmap _bmp = BitmapFactory.decodeFile(gpsPath, options);
            
            BitmapFactory.Options optionsForThumbnail = new BitmapFactory.Options();
            optionsForThumbnail.inPreferredConfig = Bitmap.Config.RGB_565;
        	// Scales and center-crops to the target size; OPTIONS_RECYCLE_INPUT frees the
        	// full-size bitmap.
        	bmp = ThumbnailUtils.extractThumbnail(_bmp, (int)_SCREEN_WIDTH, (int)_SCREEN_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        
    	}catch(OutOfMemoryError e){
    		bmp = null;
    		e.printStackTrace();
    	}catch (NullPointerException e){
    		e.printStackTrace();
    	}
		
		// Out-of-memory or null errors leave bmp null, which selects the EXIF fallback.
		if (bmp == null){
			bmp = getThumbBmpFromExif(gpsPath);
		}
		
		return bmp;
	}
	
	
	/**
	 * Returns null when the file has no EXIF thumbnail, cannot be read, or the thumbnail runs out
	 * of memory while decoding.
	 */
	public static Bitmap getThumbBmpFromExif(String filePath){
    	Bitmap bmp = null;
    	try{
			ExifInterface exifInterface = new ExifInterface(filePath);
			byte[] thumbByteArray= null;
			if (exifInterface.hasThumbnail()){
    			thumbByteArray = exifInterface.getThumbnail();
    		}
			if (thumbByteArray != null){
    			try{
    				bmp  = BitmapFactory.decodeByteArray(thumbByteArray, 0, thumbByteArray.length);
    			}catch(OutOfMemoryError e){
    				e.printStackTrace();
    			}
    		}
		} catch (IOException e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
    	return bmp;
	} 
	
}
