/*
 * Turns a raw pixel buffer, returned with its size and code through WrapInt out-parameters, into
 * the underpass image. Nothing happens unless the car is centred; the view is hidden when the
 * distance is 0 or less or the view mode is not 1.
 */
package com.tortafen.utility.navi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.utility.Utility;

import java.nio.ByteBuffer;

import kr.co.citus.engine.wrap.WrapInt;

/**
 * Provide some helping methods for UnderCross
 */
public class UnderCrossHelper {

    /**
     * 依據螢幕方向決定 UnderPass 的圖片要怎麼顯示
     * @param screenSizeProvider 提供螢幕大小，若為 portrait 情況
     * @param isPortrait 螢幕方向，為 portrait 時會依螢幕高度縮放圖片
     * @param mViewMode MapViewMode
     * @param isCarCenter 為 false 時不做任何處理
     * @param wrapWidth
     * @param wrapHeight
     * @param wrapErrorCode
     * @param resultData
     */
    public static void setUnderPassImageView(
            Activity screenSizeProvider,
            ImageView underPassIv,
            int underPathDist,
            boolean isPortrait,
            int mViewMode,
            boolean isCarCenter,
            WrapInt wrapWidth,
            WrapInt wrapHeight,
            WrapInt wrapErrorCode,
            byte[] resultData) {

        if (isCarCenter) {
            if (underPathDist <= 0 || mViewMode != 1) {
                underPassIv.setVisibility(View.GONE);
                return;
            }

            // With code 1 the data is decoded; with 2 the view is only made visible, keeping its
            // current image; other codes change nothing.
            int ret = wrapErrorCode.value;
            int width = wrapWidth.value;
            int height = wrapHeight.value;

            // No data and no size leave the view untouched.
            if ((resultData == null) && (width == 0) && (height == 0)) {
                return;
            }

            Bitmap bmp = null;

            if (ret == 1) {
                if (resultData != null) {
                    try {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(resultData);
                        // RGB_565 uses two bytes per pixel, so the buffer is read as
                        // width*height*2 bytes.
                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        bmp.copyPixelsFromBuffer(byteBuffer);
                    } catch (ArrayIndexOutOfBoundsException aie) {
                        aie.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        underPassIv.setVisibility(View.GONE);
                        return;
                    }

                    // bmp stays null only when creating it threw.
                    if (bmp == null) {
                        return;
                    }

                    if (isPortrait) {
                        Point screenSize = Utility.getScreenSize2(screenSizeProvider);
                        // Scaled to the screen height while keeping the aspect ratio: a 400x300
                        // image on a 1200-pixel-high screen becomes 1600x1200. Multiplying before
                        // dividing keeps integer precision.
                        int dstWidth = screenSize.y * width / bmp.getHeight();
                        int dstHeight = screenSize.y;
                        Bitmap scaleUnderPassImg = Bitmap.createScaledBitmap(bmp,
                                dstWidth,
                                dstHeight,
                                false);

                        underPassIv.setImageBitmap(scaleUnderPassImg);
                    } else {
                        underPassIv.setImageBitmap(bmp);
                    }
                    underPassIv.setVisibility(View.VISIBLE);
                    underPassIv.postInvalidate();

                }
            } else if (ret == 2) {
                underPassIv.setVisibility(View.VISIBLE);
            }
        }
    }

}
