/*
 * Settings row with a title, an optional subtitle and a check mark that flips when the row is
 * tapped. The constructor inflates the row layout, looks up its views and installs a default
 * listener that calls toggle. Only after that does it apply the XML attributes, so the views exist
 * before any setter runs. Clicks do not go through the normal View listener: setOnClickListener
 * only stores the listener, and dispatchTouchEvent calls it on a release inside the bounds. The
 * checked flag and the icon's visibility are kept in step only by setChecked.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;

import com.tortafen.utility.Utility;

public class SettingsSelectButtonWidget extends LinearLayout {

	TextView titleView;
	TextView subTitleView;
	ImageView checkIcon;

	/**
	 * Called from dispatchTouchEvent; it starts as the toggling listener from attachClickListener
	 * and is replaced, not added to, by any later setOnClickListener call.
	 */
	View.OnClickListener clickListener;
	boolean checked;

	public SettingsSelectButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		applyAttributes(context, attrs);
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.textView_title);
		subTitleView = (TextView) findViewById(R.id.textView_subtitle);
		checkIcon = (ImageView) findViewById(R.id.imageView_OK);
	}

	private void init() {
		inflateLayout();
		findViews();
		attachClickListener();
		setClickable(true);
	}

	private void inflateLayout() {
		// Inflating with a null root drops the layout root's XML layout parameters, so fill-width,
		// wrap-height parameters are set on the next line before the row is added.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.inflate_select_button, null);
		rootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		addView(rootView);
	}

	private void attachClickListener() {
		// This call goes to the override below, so the toggle listener lands in clickListener
		// rather than in View's own listener.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	private void applyAttributes(Context ctx, AttributeSet attrs) {
		// Attributes are read by position in the SettingsButtonWidget styleable: index 2 feeds the
		// title, 5 the subtitle, 0 the divider flag and 6 the subtitle color.
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);

		String title = a.getString(2);
		if (Utility.checkStringNotEmpty(title)) {
			setTitle(title);
		}

		String subtitle = a.getString(5);
		if (Utility.checkStringNotEmpty(subtitle)) {
			setSubTitle(subtitle);
		}

		if (a.getBoolean(0, false)) {
			showDivider();
		}

		int subtitleColor = a.getColor(6, 0);
		// A color of 0 counts as unset, so a fully transparent subtitle color cannot be applied
		// from XML.
		if (subtitleColor != 0) {
			setSubTitleColor(subtitleColor);
		}

		a.recycle();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.setPressed(true);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The stored listener runs on an ACTION_UP that lands inside this view's bounds. With the
			// default listener, that flips the check mark.
			boolean inside = ev.getX() >= 0 && ev.getX() < getWidth() && ev.getY() >= 0 && ev.getY() < getHeight();
			if (clickListener != null && inside) {
				clickListener.onClick(SettingsSelectButtonWidget.this);
			}
		}
		// The event is still passed on after the stored listener runs, so the usual touch handling
		// of this view and its children keeps working.
		return super.dispatchTouchEvent(ev);
	}

	public void showDivider() {
		ImageView divider = (ImageView) findViewById(R.id.imageView_divider);

		// The cast needs the divider's parent to be a LinearLayout; any other parent type throws
		// ClassCastException here.
		LayoutParams param = (LayoutParams) divider.getLayoutParams();
		param.setMargins((int) getResources().getDimension(R.dimen.setting_common_padding_normal), 0, 0, 0);
		divider.setLayoutParams(param);
	}

	public void toggle() {
		setChecked(!checked);
	}

	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
		if (isChecked) {
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so the text does not shift when the row is checked
			// or unchecked.
			checkIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Super is not called, so View itself never holds a listener and dispatchTouchEvent is the
		// only place it runs.
		this.clickListener = listener;
	}

	public void setSubTitle(String subTitle) {
		if (Utility.checkStringNotEmpty(subTitle)) {
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(subTitle);
		} else {
			// An empty subtitle is only hidden; its previous text stays in the view.
			subTitleView.setVisibility(View.INVISIBLE);
		}
	}

	public void setSubTitleColor(int color) {
		subTitleView.setTextColor(color);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

}
