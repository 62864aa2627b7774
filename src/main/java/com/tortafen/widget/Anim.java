/*
 * Starts the fade_in or fade_out animation resource on an ImageView and returns that same view so
 * calls can be chained.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tortafen.R;

public class Anim {

	private final static String TAG = "Anim";
	public static ImageView fadeIn(Context mContext, ImageView element){
		// loadAnimation builds a fresh Animation on each call, so no animation object is shared
		// between views.
		Animation ani_fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		element.startAnimation(ani_fade_in);
   	return element;
	}
	
	public static ImageView fadeOut(Context mContext, ImageView element){
		Animation ani_fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		element.startAnimation(ani_fade_in);
   	return element;
	}
}
