package com.tortafen.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tortafen.NaviKing;

/** Builds a button background of a given width from its left, middle and right pieces. */
public class ImageComposition {

	/** The left and right pieces keep their size; the middle one is stretched between them. */
	public static Bitmap CombineImage(int leftResId, int middleResId, int rightResId, int width) {
		Resources res = NaviKing.getInstance().getResources();
		Bitmap left = BitmapFactory.decodeResource(res, leftResId);
		Bitmap middle = BitmapFactory.decodeResource(res, middleResId);
		Bitmap right = BitmapFactory.decodeResource(res, rightResId);
		int height = Math.max(left.getHeight(), Math.max(middle.getHeight(), right.getHeight()));

		Bitmap result = Bitmap.createBitmap(Math.max(width, 1), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(left, 0, 0, null);
		int middleEnd = Math.max(left.getWidth(), width - right.getWidth());
		canvas.drawBitmap(middle, null, new Rect(left.getWidth(), 0, middleEnd, height), null);
		canvas.drawBitmap(right, middleEnd, 0, null);
		left.recycle();
		middle.recycle();
		right.recycle();
		return result;
	}
}
