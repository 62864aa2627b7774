/*
 * Builds a clickable settings row by inflating a fixed layout into this LinearLayout, caching its
 * child views, and applying title, subtitle, summary, icons, background and divider from XML
 * attributes. The constructor order matters: inflation must finish before findViews, and
 * readAttributes then drives the same public setters that callers use later. In the layout editor
 * inflation is skipped, so every cached view stays null, which is why each setter checks for null
 * and otherwise does nothing. Background, click listener, enabled state and layout params go to
 * inner views rather than to this container.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.utility.Utility;

public class SettingsButtonWidget extends LinearLayout {

    /**
     * Child views cached by findViews; all stay null in edit mode, where no layout is inflated.
     */
    LinearLayout parentLayout;
    RelativeLayout relativeLayout;
    ImageView iconView;
    TextView titleView, subtitleView, summaryView;
    ImageView rightIconView;

    public SettingsButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        readAttributes(context, attrs);
    }

    /**
     * Looks up ids inside the inflated layout, so it must run after inflateLayout; an id missing
     * from that layout leaves its field null.
     */
    private void findViews() {
        parentLayout = (LinearLayout) findViewById(R.id.linearLayout_parent);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        iconView = (ImageView) findViewById(R.id.imageView_icon);
        titleView = (TextView) findViewById(R.id.textView_title);
        subtitleView = (TextView) findViewById(R.id.textView_subtitle);
        summaryView = (TextView) findViewById(R.id.textView_summary);
        rightIconView = (ImageView) findViewById(R.id.imageView_right_icon);
    }

    /**
     * Wraps the title's current text in an AbsoluteSizeSpan over the whole string. The float is
     * truncated to whole pixels, so 18.7f gives an 18 px span; with no title view the span covers
     * an empty string, from 0 to 0.
     */
    private Spannable buildSizedTitle(float size) {

        // The character sequence to span.
        String raw;

        if(titleView != null)
            raw = titleView.getText().toString();
        else
            raw = "";

        Spannable spanRegular = new SpannableString(raw);

        // Resize title textview size
        spanRegular.setSpan(
                new AbsoluteSizeSpan((int)size), //What size
                0, //Start index at which the specified span is to start
                raw.length(), //End index at which the specified span is to end
                Spanned.SPAN_INCLUSIVE_INCLUSIVE  //The flags to specify the span's expansion behaviour
        );

        return spanRegular;
    }

    private void initView() {
        inflateLayout();
        findViews();
        setClickable(true);
    }

    @SuppressLint("InflateParams")
    private void inflateLayout() {
        // In the layout editor nothing is inflated, which leaves the row empty and every cached
        // view null.
        if(isInEditMode())
            return;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The view is inflated with no parent, so the root's XML layout params are dropped; the
        // params set below make it fill the width and wrap its height.
        View view = inflater.inflate(R.layout.inflate_click_button_with_right_arrow, null);
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        addView(view);
    }

    /**
     * Sets the divider's drawable, its left inset in pixels and its alpha. It returns without
     * change if the layout has no divider, and the cast expects the divider to hold LinearLayout
     * params.
     */
    private void setDivider(int resId, int marginLeft, float value) {
        ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
        if(divider == null)
            return;
        LayoutParams params = (LayoutParams) divider.getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);

        divider.setBackgroundResource(resId);
        divider.setLayoutParams(params);
        divider.setAlpha(value);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by position in the styleable: 2 title, 5 subtitle, 8 summary, 1 left
        // icon, 3 right icon, 4 background and 0 the divider flag. An empty string or a resource
        // id of 0 counts as unset and keeps the layout's default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);

        String title = typedArray.getString(2);
        if(Utility.checkStringNotEmpty(title)) {
            setTitle(title);
        }

        final String subTitle = typedArray.getString(5);
        if(Utility.checkStringNotEmpty(subTitle)) {
            setSubTitle(subTitle);
        }

        final String summary = typedArray.getString(8);
        if(Utility.checkStringNotEmpty(summary)) {
            setSummary(summary);
        }

        int leftIcon = typedArray.getResourceId(1, 0);
        if(leftIcon != 0) {
            setLeftIcon(leftIcon);
        }

        int rightIcon = typedArray.getResourceId(3, 0);
        if(rightIcon != 0) {
            setRightIcon(rightIcon);
        }

        int background = typedArray.getResourceId(4, 0);
        if(background != 0) {
            setBackgroundResource(background);
        }

        boolean divider = typedArray.getBoolean(0, false);

        if(divider) {
            showDivider();
        }

        // Hands the TypedArray back for reuse, so it must not be read after this line.
        typedArray.recycle();
    }

    public void hideRightIcon() {
        // GONE also frees the icon's space in the layout.
        if (rightIconView != null)
            rightIconView.setVisibility(GONE);
    }

    public void showDivider() {
        // The left margin is a dimension resource converted to pixels, and an alpha of 0.4 fades
        // the line.
        setDivider(
                R.drawable.divide_line_child,
                (int) getResources().getDimension(R.dimen.setting_common_padding_normal),
                0.4f
        );
    }

    //region Getter / Setter
    public String getTitle() {
        // Returns plain text, because toString drops any size span set by setTitleSize.
        if(titleView != null)
            return titleView.getText().toString();
        else
            return "";
    }

    /**
     * The background goes to the inner RelativeLayout, not to this container, and that includes a
     * background set through readAttributes.
     */
    @Override
    public void setBackgroundResource(int resId) {
        if(relativeLayout != null)
            relativeLayout.setBackgroundResource(resId);
    }

    public void setLeftIcon(int resId) {
        if(iconView != null)
            iconView.setImageResource(resId);
    }

    /**
     * The listener is attached to the inner parent layout, so that view, not this widget, is the
     * one passed to onClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (parentLayout != null)
            parentLayout.setOnClickListener(l);
    }

    /**
     * Keeps the new icon at least as large as the old one. Width and height are read before the
     * swap and set as minimums afterwards; before the first layout both read 0, so no minimum
     * takes effect.
     */
    public void setRightFixedSizeIcon(int resId) {
        if (rightIconView != null) {
            int originWidth = rightIconView.getWidth();
            int originHeight = rightIconView.getHeight();

            setRightIcon(resId);

            rightIconView.setMinimumHeight(originHeight);
            rightIconView.setMinimumWidth(originWidth);
        }
    }

    public void setRightIcon(int resId) {
        if(rightIconView != null)
            rightIconView.setImageResource(resId);
    }

    /**
     * Empty or null text hides the subtitle with INVISIBLE, which keeps its space in the layout.
     */
    public void setSubTitle(String text) {
        if(subtitleView != null) {
            if(Utility.checkStringNotEmpty(text)) {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(text);
            } else
                subtitleView.setVisibility(INVISIBLE);
        }
    }

    /**
     * setTextSize(float) uses scaled pixels, unlike setTitleSize, which applies raw pixels through
     * a span.
     */
    public void setSubTitleSize(float size) {
        if(subtitleView != null)
            subtitleView.setTextSize(size);
    }

    /**
     * Always shows the summary, even when the text is empty or null.
     */
    public void setSummary(String text) {
        if(summaryView != null) {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(text);
        }
    }

    /**
     * resId names a color resource and is resolved to a color value here.
     */
    public void setSummaryColor(int resId) {
        if(summaryView != null)
            summaryView.setTextColor(getResources().getColor(resId));
    }

    public void setTitle(String text) {
        // Null text is ignored. Plain text also replaces any size span from setTitleSize, so a
        // resize must come after a title change to stay in effect.
        if(titleView != null && text != null)
            titleView.setText(text);
    }

    public void setTitleSize(float size) {
        if(titleView != null)
            titleView.setText(buildSizedTitle(size));
    }

    public void setTitleTextColor(int resId) {
        if(titleView != null)
            titleView.setTextColor(getResources().getColor(resId));
    }

    /**
     * Only the inner clickable layout is enabled or disabled, and that layout decides whether the
     * click listener can fire.
     */
    public void setWidgetEnable(boolean enabled) {
        if(parentLayout != null)
            parentLayout.setEnabled(enabled);
    }

    public void setWidgetLayoutParams(LayoutParams layoutParams) {
        if(relativeLayout != null)
            relativeLayout.setLayoutParams(layoutParams);
    }
    //endregion
}
