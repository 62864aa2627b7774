/*
 * Builds a pressable button from an icon view and a one-line label, placed at fixed offsets in an
 * absolute layout, with its look taken from XML attributes or set in code. Every state change
 * reaches updateState, which picks the background, icon and label colour for disabled, highlite or
 * normal, falling back to the normal ones when a state has none of its own. Layout setters re-run
 * applyLayout and look setters re-run updateState, so each change shows at once.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;

/**
 * Button of three states (normal, highlite while pressed or focused, disabled), each with its own
 * background, icon and label colour. The icon and the label sit at their offsets in the button.
 * The click listener is kept, so callers can run it themselves (getOnClickListener).
 */
public class CompositeButton extends AbsoluteLayout {

	protected CharSequence mLabelString = "";
	protected float mLabelSize = 0;
	protected int mLabelColorNormal = Color.WHITE;
	protected int mLabelColorHighlite = Color.WHITE;
	protected int mLabelColorDisable = Color.GRAY;
	protected int mLabelOffsetX = 0;
	protected int mLabelOffsetY = 0;
	protected int mLabelMaxWidth = 0;
	protected boolean mLabelCenter = false;
	protected boolean mLabelWrapContent = false;
	protected boolean mLabelFillParent = false;

	protected Drawable mBackgroundNormal;
	protected Drawable mBackgroundHighlite;
	protected Drawable mBackgroundDisable;

	/**
	 * -1 marks no icon; updateState hides the icon view when the chosen resource is -1.
	 */
	protected int mIconNormal = -1;
	protected int mIconHighlite = -1;
	protected int mIconDisable = -1;
	protected boolean mIconGray = false;
	protected int mIconOffsetX = 0;
	protected int mIconOffsetY = 0;
	protected int mIconSize = 0;
	protected boolean mIconVerticalCenter = false;
	protected boolean mIconHorizontalCenter = false;

	protected boolean mDisabled = false;

	protected ImageView mIcon;
	protected TextView mLabel;
	protected TextView mDot;

	private View.OnClickListener mOnClickListener;
	private View.OnTouchListener mOnTouchUpListener;

	public CompositeButton(Context context) {
		super(context);
		createViews(context);
	}

	public CompositeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompositeButton);
		CharSequence label = a.getText(R.styleable.CompositeButton_tbLabel);
		if (label != null) mLabelString = label;
		mLabelSize = a.getDimension(R.styleable.CompositeButton_tbLabelSize, 0);
		mLabelColorNormal = a.getColor(R.styleable.CompositeButton_tbLabelColorNormal, mLabelColorNormal);
		// The highlite colour defaults to the normal colour just read, so this line must stay
		// after the one above.
		mLabelColorHighlite = a.getColor(R.styleable.CompositeButton_tbLabelColorHighlite, mLabelColorNormal);
		mLabelColorDisable = a.getColor(R.styleable.CompositeButton_tbLabelColorDisable, mLabelColorDisable);
		mLabelOffsetX = a.getDimensionPixelOffset(R.styleable.CompositeButton_tbLabelOffsetX, 0);
		mLabelOffsetY = a.getDimensionPixelOffset(R.styleable.CompositeButton_tbLabelOffsetY, 0);
		mLabelMaxWidth = a.getDimensionPixelSize(R.styleable.CompositeButton_tbLabelMaxWidth, 0);
		mLabelCenter = a.getBoolean(R.styleable.CompositeButton_tbLabelCenter, false);
		mLabelWrapContent = a.getBoolean(R.styleable.CompositeButton_tbLabelWrapContent, false);
		mLabelFillParent = a.getBoolean(R.styleable.CompositeButton_tbLabelFillParent, false);
		mBackgroundNormal = a.getDrawable(R.styleable.CompositeButton_tbBackgroundNormal);
		mBackgroundHighlite = a.getDrawable(R.styleable.CompositeButton_tbBackgroundHighlite);
		mBackgroundDisable = a.getDrawable(R.styleable.CompositeButton_tbBackgroundDisable);
		mIconNormal = a.getResourceId(R.styleable.CompositeButton_tbIconNormal, -1);
		// Highlite and disable icons default to the normal icon, which must therefore be read
		// first.
		mIconHighlite = a.getResourceId(R.styleable.CompositeButton_tbIconHighlite, mIconNormal);
		mIconDisable = a.getResourceId(R.styleable.CompositeButton_tbIconDisable, mIconNormal);
		mIconOffsetX = a.getDimensionPixelOffset(R.styleable.CompositeButton_tbIconOffsetX, 0);
		mIconOffsetY = a.getDimensionPixelOffset(R.styleable.CompositeButton_tbIconOffsetY, 0);
		mIconSize = a.getDimensionPixelSize(R.styleable.CompositeButton_tbIconSize, 0);
		mIconVerticalCenter = a.getBoolean(R.styleable.CompositeButton_tbIconVerticalCenter, false);
		mIconHorizontalCenter = a.getBoolean(R.styleable.CompositeButton_tbIconHorizontalCenter, false);
		mDisabled = a.getBoolean(R.styleable.CompositeButton_tbDisabled, false);
		a.recycle();
		createViews(context);
	}

	private void createViews(Context context) {
		// Clickable and focusable let the button take the pressed and focused states that
		// updateState shows as highlite.
		setClickable(true);
		setFocusable(true);
		mIcon = new ImageView(context);
		// The icon and label copy the button's drawable state, so pressing the button also presses
		// them.
		mIcon.setDuplicateParentStateEnabled(true);
		addView(mIcon);
		mLabel = new TextView(context);
		mLabel.setDuplicateParentStateEnabled(true);
		mLabel.setMaxLines(1);
		addView(mLabel);
		applyLayout();
		// Goes through the overridden setEnabled, which also draws the first state now that the
		// views exist.
		setEnabled(!mDisabled);
	}

	/**
	 * Applies the properties set so far to the icon and label. Callers that build a button in code
	 * set its properties first and then call init.
	 */
	public void init(Context context) {
		applyLayout();
		updateState();
	}

	private void applyLayout() {
		mLabel.setText(mLabelString);
		if (mLabelSize > 0) mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSize);
		// The label width is the max width when one is set; otherwise centre or fill-parent
		// stretch it across the button, and else it wraps its text. E.g. max width 120 with centre
		// on gives a 120-wide label with its text centred inside.
		int width = mLabelMaxWidth > 0 ? mLabelMaxWidth
				: (mLabelCenter || mLabelFillParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
		int height = mLabelCenter || mLabelFillParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		mLabel.setGravity(mLabelCenter ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		mLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, mLabelOffsetX, mLabelOffsetY));

		int iconWidth = mIconHorizontalCenter ? LayoutParams.MATCH_PARENT : (mIconSize > 0 ? mIconSize : LayoutParams.WRAP_CONTENT);
		int iconHeight = mIconVerticalCenter ? LayoutParams.MATCH_PARENT : (mIconSize > 0 ? mIconSize : LayoutParams.WRAP_CONTENT);
		// FIT_CENTER scales the image into the icon box only when an explicit size sets that box
		// on both axes; when either axis fills the button, CENTER keeps the image at its own size
		// in the middle.
		mIcon.setScaleType(mIconSize > 0 && !mIconHorizontalCenter && !mIconVerticalCenter
				? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
		mIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(iconWidth, iconHeight, mIconOffsetX, mIconOffsetY));
	}

	/** Shows the background, icon and label colour of the current state. */
	protected void updateState() {
		// Returns until createViews has built the label, made after the icon, so state calls made
		// before both views exist do nothing.
		if (mLabel == null) return;
		// A disabled button is never highlite, even while pressed or focused.
		boolean highlite = !mDisabled && (isPressed() || isFocused());
		// Example: disabled with no disable background shows the normal one; pressed with no
		// highlite background also shows the normal one.
		Drawable bg = mDisabled ? (mBackgroundDisable != null ? mBackgroundDisable : mBackgroundNormal)
				: (highlite && mBackgroundHighlite != null ? mBackgroundHighlite : mBackgroundNormal);
		// Setting only on change keeps a state change from reapplying the same drawable.
		if (getBackground() != bg) setBackgroundDrawable(bg);
		int icon = mDisabled ? (mIconDisable != -1 ? mIconDisable : mIconNormal)
				: (highlite && mIconHighlite != -1 ? mIconHighlite : mIconNormal);
		if (icon != -1) {
			mIcon.setImageResource(icon);
			mIcon.setVisibility(View.VISIBLE);
		} else {
			mIcon.setImageDrawable(null);
			mIcon.setVisibility(View.GONE);
		}
		// The gray flag multiplies the icon by gray in every state, not only the normal one.
		if (mIconGray) mIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		else mIcon.clearColorFilter();
		mLabel.setTextColor(mDisabled ? mLabelColorDisable : (highlite ? mLabelColorHighlite : mLabelColorNormal));
	}

	@Override
	protected void drawableStateChanged() {
		// Runs whenever the pressed, focused or enabled state changes, so the look follows the
		// touch.
		super.drawableStateChanged();
		updateState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch-up listener runs before the default handling that fires the click, and its
		// return value is ignored, so it cannot consume the event.
		if (event.getAction() == MotionEvent.ACTION_UP && mOnTouchUpListener != null) {
			mOnTouchUpListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Kept here because View offers no public getter for its click listener.
		mOnClickListener = l;
		super.setOnClickListener(l);
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnTouchUpListener(View.OnTouchListener l) {
		mOnTouchUpListener = l;
	}

	public boolean isDisabled() {
		return mDisabled;
	}

	public void setDisabled(boolean disabled) {
		// Goes through setEnabled so the flag, the view's enabled state and the look change
		// together.
		setEnabled(!disabled);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// mDisabled is set first because super.setEnabled refreshes the drawable state, which
		// calls updateState, and updateState reads the flag.
		mDisabled = !enabled;
		super.setEnabled(enabled);
		updateState();
	}

	public TextView getLabel() {
		return mLabel;
	}

	public CharSequence getLabelString() {
		return mLabel.getText();
	}

	public void setLabelString(CharSequence label) {
		// null becomes an empty label.
		mLabelString = label == null ? "" : label;
		mLabel.setText(mLabelString);
	}

	/** Shows the label masked and returns its text. */
	public CharSequence setLabelPassword(CharSequence label) {
		// Masking is set before the text and stays until setLabelNormalTextFormat clears it.
		mLabel.setTransformationMethod(PasswordTransformationMethod.getInstance());
		setLabelString(label);
		return mLabelString;
	}

	public void setLabelNormalTextFormat() {
		mLabel.setTransformationMethod(null);
	}

	public void setLabelSize(float size) {
		mLabelSize = size;
		// A size of zero or less is stored, but the label keeps its current size.
		if (size > 0) mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setLabelColorNormal(int color) {
		mLabelColorNormal = color;
		updateState();
	}

	public void setLabelColorHighlite(int color) {
		mLabelColorHighlite = color;
		updateState();
	}

	public void setLabelColorDisable(int color) {
		mLabelColorDisable = color;
		updateState();
	}

	public void setLabelOffsetX(int x) {
		// Each offset or width setter rebuilds the label's layout params through applyLayout,
		// which also resets text, size and gravity from the fields.
		mLabelOffsetX = x;
		applyLayout();
	}

	public void setLabelOffsetY(int y) {
		mLabelOffsetY = y;
		applyLayout();
	}

	public void setLabelMaxWidth(int width) {
		mLabelMaxWidth = width;
		applyLayout();
	}

	public void setLabelCenter(boolean center) {
		mLabelCenter = center;
		applyLayout();
	}

	public int getIconNormal() {
		return mIconNormal;
	}

	public void setIconNormal(int resId) {
		// Calling without gray clears any earlier gray setting.
		setIconNormal(resId, false);
	}

	/** With gray set, the icon is drawn greyed out. */
	public void setIconNormal(int resId, boolean gray) {
		mIconNormal = resId;
		mIconGray = gray;
		updateState();
	}

	public void setIconHighlite(int resId) {
		mIconHighlite = resId;
		updateState();
	}

	public void setIconDisable(int resId) {
		mIconDisable = resId;
		updateState();
	}

	public void setBackgroundNormal(int resId) {
		// The resource id is turned into a drawable here and stored like any other background.
		setBackgroundNormal(getResources().getDrawable(resId));
	}

	public void setBackgroundNormal(Drawable d) {
		mBackgroundNormal = d;
		updateState();
	}

	public void setBackgroundHighlite(int resId) {
		setBackgroundHighlite(getResources().getDrawable(resId));
	}

	public void setBackgroundHighlite(Drawable d) {
		mBackgroundHighlite = d;
		updateState();
	}

	public void setBackgroundDisable(int resId) {
		setBackgroundDisableDrawable(getResources().getDrawable(resId));
	}

	public void setBackgroundDisableDrawable(Drawable d) {
		mBackgroundDisable = d;
		updateState();
	}

	/** Shows a count in the button's top right corner; zero or less hides it. */
	public void settingDotNumber(int number) {
		// The count view is made on first use and added last, so it is drawn above the icon and
		// label.
		if (mDot == null) {
			mDot = new TextView(getContext());
			mDot.setTextColor(Color.WHITE);
			mDot.setBackgroundColor(Color.RED);
			mDot.setGravity(Gravity.CENTER);
			addView(mDot);
		}
		mDot.setText(String.valueOf(number));
		// The number is set even when hidden; e.g. 0 sets the text 0 and hides the view.
		mDot.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Added without layout params, the count starts at the top left; each layout moves it to
		// the top right, and only while it is shown.
		if (mDot != null && mDot.getVisibility() == View.VISIBLE) {
			// the count sits in the top right corner
			mDot.layout(getWidth() - mDot.getMeasuredWidth(), 0, getWidth(), mDot.getMeasuredHeight());
		}
	}
}
