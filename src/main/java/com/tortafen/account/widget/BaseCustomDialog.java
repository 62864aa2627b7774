/*
 * Every constructor runs an initialize variant that sets the layout, caches the content and bottom
 * containers and sizes the window, so these are ready before any setter runs. Title, message and
 * buttons are looked up by id on each call. setView puts a caller's view into the content area.
 * setCustomViewMarginTop and setBottomButtonsGone adjust the content area's RelativeLayout params.
 */
package com.tortafen.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;

/*
 * 預設寬650 高420
 * 中間區塊可插入 自訂的 view
 * 可設定pos,neg按鈕文字
 */
public class BaseCustomDialog extends Dialog {
	
	public static final int DEFAULT_DIALOG_WIDTH = 650;
	public static final int DEFAULT_DIALOG_HEIGHT = 420;
	
	LinearLayout mLayoutContent, mLayoutBottom;
	
	public BaseCustomDialog(Context context) {
		super(context);
		initialize();
	}

	public BaseCustomDialog(Context context, int theme) {
		super(context, theme);
		initialize();
	}
	
	/**
	 * The given layout must contain the same view ids as dialog_custom_message, because findViews
	 * and every setter look views up by those ids.
	 */
	public BaseCustomDialog(Context context, int theme, int layout_id) {
		super(context, theme);
		initialize(layout_id);
	}
	
	protected BaseCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initialize();
	}
	
	
	protected void initialize() {
		setContentView(R.layout.dialog_custom_message);
		findViews();
		setWindowSize(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);
	}

	protected void initialize(int layout_id) {
		setContentView(layout_id);
		findViews();
		setWindowSize(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);
	}
	
	protected void findViews() {
		mLayoutContent = (LinearLayout) findViewById(R.id.linearlayout_content);
		mLayoutBottom = (LinearLayout) findViewById(R.id.linearlayout_bottom);
	}
	
	public void setTitle(String title) {
		((TextView) findViewById(R.id.textview_title)).setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		((TextView) findViewById(R.id.textview_title)).setText(getContext().getString(titleId));
	}
	
	public void setMessage(String message) {
		((TextView) findViewById(R.id.textView_message)).setText(message);
	}
	
	public void setMessage(int messageId) {
		((TextView) findViewById(R.id.textView_message)).setText(getContext().getString(messageId));
	}	

	public void setCustomViewMarginTop(int marginTop) {
		// The cast assumes the content container's parent is a RelativeLayout; any other parent
		// throws ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutContent.getLayoutParams();
		params.topMargin = marginTop;
		mLayoutContent.setLayoutParams(params);		
	}
	
	public void setBottomButtonsGone() {
		mLayoutBottom.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutContent.getLayoutParams();
		// Dropping the ABOVE rule lets the content area extend into the space the hidden bottom
		// bar used; the params object is edited in place without a setLayoutParams call.
		params.removeRule(RelativeLayout.ABOVE);
	}
	
	public void setNegativeButton(CharSequence text, android.view.View.OnClickListener listener) {
		Button button = (Button) findViewById(R.id.button_negative);
		button.setText(text);
		button.setOnClickListener(listener);
		// Visibility is set explicitly so the button shows even if the layout starts it hidden or
		// gone.
		button.setVisibility(Button.VISIBLE);
	}
	
	public void setPositiveButton(CharSequence text, android.view.View.OnClickListener listener) {
		Button button = (Button) findViewById(R.id.button_positive);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(Button.VISIBLE);
	}

	/*
	 * 設定此dialog的寬度,高度(單位:px)
	 */
	public Dialog setWindowSize(int width, int height) {
		// Sizes are raw pixels, not scaled by screen density. The dialog is returned so calls can
		// be chained.
		getWindow().setLayout(width, height);
		return this;
	}
	
	/*
	 * 將自訂的 view 放在 layout_content
	 */
	public void setView(View view) {
		// Any earlier custom view is removed first, so the content area holds one view at a time,
		// filling its width and wrapping its height.
		mLayoutContent.removeAllViews();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
				);

		mLayoutContent.addView(view, params);
	}
}
