/*
 * A compound LinearLayout that inflates a layout with an icon, a title and a subtitle, caches
 * those inner views, and sends text, icon, background, padding, layout params and click listeners
 * to them instead of to itself. The constructors that take attributes call init before setupAttrs,
 * because every setter dereferences the cached inner views.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.R;

public class DrawableBigButton extends LinearLayout {

	protected LinearLayout mLinearLayoutParent,mLinearLayoutChild;
	protected ImageView drawableButtonIcon;
	protected TextView drawableButtonTitle,drawableButtonSubTitle;

	public DrawableBigButton(Context context) {
		super(context);
		init();
	}

	public DrawableBigButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setupAttrs(context,attrs);
	}


	public DrawableBigButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		setupAttrs(context,attrs);
	}

	private void setupAttrs(Context context, AttributeSet attrs) {
		// Values are read by fixed position in the SettingsButtonWidget styleable array, so
		// reordering that array changes which value each index returns.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget );

		// title
		String title = typeArray.getString(0);
		// Text is only applied when UtilityApi accepts it; otherwise the inflated layout keeps its
		// own text.
		if(UtilityApi.checkStringNotEmpty(title)){
			setTitle(title);
		}
		// subtitle
		String subTitle = typeArray.getString(2);
		if(UtilityApi.checkStringNotEmpty(subTitle)){
			setSubTitle(subTitle);
		}

		// left icon
		int leftIconResId = typeArray.getResourceId(4, 0);
		if(leftIconResId != 0){
			setLeftIcon(leftIconResId);
		}

		// Index 4 is read twice, as a resource id and then as a drawable; when both succeed the
		// drawable call runs last and sets the final image.
		Drawable leftIconDrawable = typeArray.getDrawable(4);
		if(leftIconDrawable != null){
			setLeftIcon(leftIconDrawable);
		}

		// background
		int backgroundId = typeArray.getResourceId(6, 0);
		if(backgroundId != 0){
			setBackgroundResource(backgroundId);
		}
		
		// The TypedArray must not be read after recycle, so every value is taken above.
		typeArray.recycle();
	}

	public void setTitle(String title){
		drawableButtonTitle.setText(title);
	}
	public void setTitle(int resId){
		drawableButtonTitle.setText(getResources().getString(resId));
	}
	public void setTitleSize(float size){
		drawableButtonTitle.setTextSize(size);
	}
	public void setSubTitle(String subTitle){
		drawableButtonSubTitle.setText(subTitle);
	}
	public void setSubTitleSize(float size){
		drawableButtonSubTitle.setTextSize(size);
	}
	public void setLeftIcon(int resId){
		drawableButtonIcon.setImageResource(resId);
	}
	public void setLeftIcon(Drawable drawable){
		drawableButtonIcon.setImageDrawable(drawable);
	}
	/**
	 * Redirected to the inner child layout, so the outer view gets no background from this call.
	 */
	@Override
	public void setBackgroundResource(int drawableId){
		mLinearLayoutChild.setBackgroundResource(drawableId);
	}
	public void setWidgetLayoutParams(LinearLayout.LayoutParams param){
		mLinearLayoutChild.setLayoutParams(param);
	}
	public void setWidgetPadding(int left, int top, int right, int bottom){
		mLinearLayoutChild.setPadding(left, top, right, bottom);
	}
	public String getTitle(){
		return drawableButtonTitle.getText().toString();
	}

	/**
	 * Inflation must come before findViews, which searches the newly added children.
	 */
	private void init(){
		initViews();
		findViews();

		setClickable(true);
	}
	
	@SuppressLint("InflateParams")
	private void initViews(){
		// With a null root, the layout's root layout_ attributes are ignored and addView gives it
		// default LinearLayout params.
		View view = LayoutInflater.from( getContext()).inflate( com.tortafen.R.layout.inflate_drawable_button, null);
		addView( view );
	}

	private void findViews(){
		mLinearLayoutParent = (LinearLayout) findViewById( com.tortafen.R.id.linearLayout_parent);
		mLinearLayoutChild = (LinearLayout) findViewById( com.tortafen.R.id.linearLayout_child);
		drawableButtonIcon = (ImageView) findViewById( com.tortafen.R.id.drawableButton_leftIcon);
		drawableButtonTitle = (TextView) findViewById( com.tortafen.R.id.drawableButton_title);
		drawableButtonSubTitle = (TextView) findViewById( com.tortafen.R.id.drawableButton_subTitle);
	}
	/**
	 * The listener goes on the inner parent layout, so it fires on touches handled there, not
	 * through the outer view's own click handling.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mLinearLayoutParent.setOnClickListener( l );
	}

}
