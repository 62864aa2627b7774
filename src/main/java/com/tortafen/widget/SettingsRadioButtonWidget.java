/*
 * Builds a settings row with a radio button: it inflates its layout, caches the child views, and
 * makes a click on the inner row toggle the radio and report the new state to an
 * OnRadioCheckedListener. XML attributes come from the SettingsButtonWidget styleable at the same
 * positions, without the summary. Inflation runs even in the layout editor and no setter checks
 * for null, so the inflated layout must contain every id looked up. setOnClick is told only about
 * row clicks, while setOnCheckedChangeListener hears every change of the radio, including changes
 * from setChecked.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.utility.Utility;

public class SettingsRadioButtonWidget extends LinearLayout
{
    LinearLayout parentLayout;
    RelativeLayout relativeLayout;
    ImageView iconView;
    TextView titleView, subtitleView, summaryView;
    ImageView rightIconView;
    RadioButton radioButton;

    /**
     * Receives this widget and the radio state as it is after the toggle.
     */
    public interface OnRadioCheckedListener {
        public void onCheckedChanged(SettingsRadioButtonWidget button, boolean isChecked);
    }

    /**
     * Set through setOnClick; while it is null, clicks only toggle the radio.
     */
    private OnRadioCheckedListener checkListener = null;

    public SettingsRadioButtonWidget(Context context)
    {
        super(context);
        initView();
    }

    public SettingsRadioButtonWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
        readAttributes(context, attrs);
    }

    private void findViews()
    {
        parentLayout = (LinearLayout) findViewById(R.id.linearLayout_parent);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        iconView = (ImageView) findViewById(R.id.imageView_icon);
        titleView = (TextView) findViewById(R.id.textView_title);
        subtitleView = (TextView) findViewById(R.id.textView_subtitle);
        summaryView = (TextView) findViewById(R.id.textView_summary);
        rightIconView = (ImageView) findViewById(R.id.imageView_right_icon);
        radioButton = (RadioButton) findViewById(R.id.radio_display_color_btn);
    }

    /**
     * setClickListener dereferences parentLayout and radioButton, so it must follow findViews.
     */
    private void initView()
    {
        inflateLayout();
        findViews();
        setClickListener();
        setClickable(true);
    }

    @SuppressLint("InflateParams")
    private void inflateLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.inflate_setting_radio_button_widget, null);
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        addView(view);
    }

    /**
     * There is no null check, so the layout must contain imageView_divider inside LinearLayout
     * params.
     */
    private void setDivider(int resId, int marginLeft, float value)
    {
        ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
        LayoutParams params = (LayoutParams) divider.getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);

        divider.setBackgroundResource(resId);
        divider.setLayoutParams(params);
        divider.setAlpha(value);
    }

    private void setClickListener()
    {
        parentLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // RadioButton.toggle only checks an unchecked button. Clicking a row that is
                // already checked leaves it checked, and the listener still receives true.
                radioButton.toggle();

                if(checkListener != null)
                    checkListener.onCheckedChanged(SettingsRadioButtonWidget.this, radioButton.isChecked());
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Uses the same positions as the plain button row: 2 title, 5 subtitle, 1 left icon, 3
        // right icon, 4 background and 0 the divider flag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);

        String title = typedArray.getString(2);
        if(Utility.checkStringNotEmpty(title)) {
            setTitle(title);
        }

        final String subTitle = typedArray.getString(5);
        if(Utility.checkStringNotEmpty(subTitle)) {
            setSubTitle(subTitle);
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

        typedArray.recycle();
    }

    public void applyPadding()
    {
        // setPadding takes raw pixels, so the spacing does not scale with screen density.
        relativeLayout.setPadding(20, 20, 20, 20);
    }

    public void showDivider()
    {
        setDivider(
                R.drawable.divide_line_child,
                (int) getResources().getDimension(R.dimen.setting_common_padding_normal),
                0.4f
        );
    }

    //region Getter / Setter
    @Override
    public void setBackgroundResource(int resId)
    {
        relativeLayout.setBackgroundResource(resId);
    }

    /**
     * A change of state reaches a listener set with setOnCheckedChangeListener but not the
     * OnRadioCheckedListener.
     */
    public void setChecked(Boolean checked)
    {
        radioButton.setChecked(checked);
    }

    public void setLeftIcon(int resId)
    {
        iconView.setImageResource(resId);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        radioButton.setOnCheckedChangeListener(listener);
    }

    public void setOnClick(OnRadioCheckedListener listener) {
        checkListener = listener;
    }

    /**
     * Width and height are taken before the swap and kept as minimums; before the first layout
     * both are 0.
     */
    public void setRightFixedSizeIcon(int resId) {
        int originWidth = rightIconView.getWidth();
        int originHeight = rightIconView.getHeight();

        setRightIcon(resId);

        rightIconView.setMinimumHeight(originHeight);
        rightIconView.setMinimumWidth(originWidth);
    }

    public void setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
    }

    public void setSubTitle(String text) {
        // Empty or null text hides the subtitle but keeps its space.
        if(Utility.checkStringNotEmpty(text)) {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(text);
        } else
            subtitleView.setVisibility(INVISIBLE);
    }

    public void setSubTitleSize(float size) {
        subtitleView.setTextSize(size);
    }

    /**
     * Always shows the summary, whatever the text.
     */
    public void setSummary(String text) {
        summaryView.setVisibility(VISIBLE);
        summaryView.setText(text);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * The size is in scaled pixels.
     */
    public void setTitleSize(float size) {
        titleView.setTextSize(size);
    }

    public void setWidgetLayoutParams(LayoutParams layoutParams)
    {
        relativeLayout.setLayoutParams(layoutParams);
    }
    //endregion
}
