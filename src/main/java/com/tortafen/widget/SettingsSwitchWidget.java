/*
 * Settings row with icons, a title, a subtitle, a summary and a ToggleButton, where a tap on the
 * inner parent layout flips the switch. The constructor inflates the layout, looks up the views
 * and wires the tap to switchButton.toggle. Only then does it apply the XML attributes, so every
 * setter relies on findViews having run first. Check state lives only in the ToggleButton:
 * setChecked, isEnabled and setOnCheckedChangeListener pass straight through to it. A listener
 * registered there therefore hears both taps and programmatic changes that alter the state.
 * Background and layout-parameter changes go to the inner RelativeLayout, not to this view.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tortafen.R;

import com.tortafen.utility.Utility;

public class SettingsSwitchWidget extends LinearLayout {
	TextView titleView;
	TextView subTitleView;
	ImageView leftIcon;
	ImageView rightIcon;

	ToggleButton switchButton;

	RelativeLayout rootLayout;
	LinearLayout parentLayout;
	TextView summaryView;

	public SettingsSwitchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		applyAttributes(context, attrs);
	}

	private void findViews() {
		parentLayout = (LinearLayout) findViewById(R.id.linearLayout_parent);
		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		leftIcon = (ImageView) findViewById(R.id.imageView_icon);
		titleView = (TextView) findViewById(R.id.textView_title);
		subTitleView = (TextView) findViewById(R.id.textView_subtitle);
		summaryView = (TextView) findViewById(R.id.textView_summary);
		rightIcon = (ImageView) findViewById(R.id.imageView_right_icon);
		switchButton = (ToggleButton) findViewById(R.id.switch_enabled);
	}

	private void init() {
		inflateLayout();
		findViews();
		attachClickListener();
		setClickable(true);
	}

	private void inflateLayout() {
		// View.inflate with a null root drops the layout root's XML layout parameters, so
		// fill-width, wrap-height parameters are set before the view is added.
		View rootView = View.inflate(getContext(), R.layout.inflate_setting_switch_widget, null);

		if (rootView == null) {
			return;
		}

		rootView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(rootView);
	}

	/**
	 * The divider's background, left indent and transparency are set together; the LayoutParams
	 * cast needs the divider's parent to be a LinearLayout.
	 */
	private void styleDivider(int bgDrawable, int leftMargin, float alpha) {
		ImageView divider = (ImageView) findViewById(R.id.imageView_divider);

		LayoutParams param = (LayoutParams) divider.getLayoutParams();
		param.setMargins(leftMargin, 0, 0, 0);
		divider.setBackgroundResource(bgDrawable);
		divider.setLayoutParams(param);
		divider.setAlpha(alpha);
	}

	private void attachClickListener() {
		// The listener sits on the inner parent layout, so taps there toggle the switch and this
		// view's own click listener is not set.
		parentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchButton.toggle();
			}
		});
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		// The title (2), subtitle (5) and divider (0) use the same styleable indices as the select
		// button; here 1 and 3 are the left and right icons and 4 the background, and each is
		// skipped when its resource id is 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);

		String title = a.getString(2);
		if (Utility.checkStringNotEmpty(title)) {
			setTitle(title);
		}

		String subTitle = a.getString(5);
		if (Utility.checkStringNotEmpty(subTitle)) {
			setSubTitle(subTitle);
		}

		int leftIconResId = a.getResourceId(1, 0);
		if (leftIconResId != 0) {
			setLeftIcon(leftIconResId);
		}

		int rightIconResId = a.getResourceId(3, 0);
		if (rightIconResId != 0) {
			setRightIcon(rightIconResId);
		}

		int backgroundResId = a.getResourceId(4, 0);
		if (backgroundResId != 0) {
			// This goes to the override below, so the background lands on rootLayout.
			setBackgroundResource(backgroundResId);
		}

		if (a.getBoolean(0, false)) {
			showDivider();
		}

		a.recycle();
	}

	public void showDivider() {
		// The divider gets the child line drawable, is indented by the normal padding and is drawn
		// at 40 percent opacity.
		styleDivider(R.drawable.divide_line_child, (int) getResources().getDimension(R.dimen.setting_common_padding_normal), .4f);
	}

	@Override
	public boolean isEnabled() {
		return switchButton.isEnabled();
	}

	@Override
	public void setBackgroundResource(int resid) {
		rootLayout.setBackgroundResource(resid);
	}

	/**
	 * The Boolean is unboxed for the call, so null throws a NullPointerException.
	 */
	public void setChecked(Boolean isCheck) {
		switchButton.setChecked(isCheck);
	}

	public void setLeftIcon(int resId) {
		leftIcon.setImageResource(resId);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checklistener) {
		switchButton.setOnCheckedChangeListener(checklistener);
	}

	public void setRightFixedSizeIcon(int resId) {
		// Width and height are read before the image changes and then set as minimums, so a
		// smaller image cannot shrink the icon; a 48 by 48 icon given a 24-pixel image keeps a 48
		// by 48 minimum, while before the first layout both read 0.
		int originalRightIconWidth = rightIcon.getWidth();
		int originalRightIconHeight = rightIcon.getHeight();

		setRightIcon(resId);

		rightIcon.setMinimumHeight(originalRightIconHeight);
		rightIcon.setMinimumWidth(originalRightIconWidth);
	}

	public void setRightIcon(int resId) {
		rightIcon.setImageResource(resId);
	}

	public void setSubTitle(String subTitle) {
		if (Utility.checkStringNotEmpty(subTitle)) {
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(subTitle);
		} else {
			// INVISIBLE keeps the subtitle's space, and its old text stays in the view.
			subTitleView.setVisibility(View.INVISIBLE);
		}
	}

	public void setSubTitleSize(float size) {
		subTitleView.setTextSize(size);
	}

	public void setSummary(String summary) {
		// The summary is made visible on every call, even for empty text.
		summaryView.setVisibility(View.VISIBLE);
		summaryView.setText(summary);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleSize(float size) {
		titleView.setTextSize(size);
	}

	public void setWidgetLayoutParams(LayoutParams layoutParams) {
		// The parameters must suit the rootLayout's parent; LayoutParams here resolves to
		// LinearLayout.LayoutParams.
		rootLayout.setLayoutParams(layoutParams);
	}
}
