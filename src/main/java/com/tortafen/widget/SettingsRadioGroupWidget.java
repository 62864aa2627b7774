/*
 * Holds settings radio rows in a RadioGroup and keeps them in a list in the order they are
 * registered. The rows are LinearLayouts rather than RadioButtons, so the group's own single-check
 * handling does not reach them. Callers keep one row checked by calling setOtherRadioButtonUncheck
 * with the index of the chosen row. A list index follows registration order, not child position,
 * because the inflated layout is added as a child first.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.tortafen.R;

import java.util.ArrayList;

public class SettingsRadioGroupWidget extends RadioGroup
{
    private ArrayList<SettingsRadioButtonWidget> radioButtons;

    public SettingsRadioGroupWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
        readAttributes(context, attrs);
    }

    private SettingsRadioButtonWidget getRadioButton(int index)
    {
        return radioButtons.get(index);
    }

    private void initView()
    {
        inflateLayout();

        radioButtons = new ArrayList<SettingsRadioButtonWidget>();
    }

    @SuppressLint("InflateParams")
    private void inflateLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.inflate_setting_radio_group_widget, null);

        addView(view);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Reads only the background, at index 4 of the shared styleable, and applies it to the
        // group itself.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);

        int background = typedArray.getResourceId(4, 0);
        if(background != 0) {
            setBackgroundResource(background);
        }

        typedArray.recycle();
    }

    private int getButtonCount()
    {
        return radioButtons.size();
    }

    /**
     * Adds the row as a child and registers it, so its list index is the number of rows registered
     * before it.
     */
    public void addRadioButton(SettingsRadioButtonWidget radio)
    {
        addView(radio);

        registerButton(radio);
    }

    /**
     * Registers a row that is already in the hierarchy, such as one from XML, without adding it as
     * a child; registering the same row twice lists it twice.
     */
    public void registerButton(SettingsRadioButtonWidget radio)
    {
        radioButtons.add(radio);
    }

    @Override
    public void setBackgroundResource(int resId)
    {
        super.setBackgroundResource(resId);
    }

    /**
     * Unchecks every registered row except checkedIndex, and does not check that one. With three
     * rows and index 1, rows 0 and 2 are unchecked; an index outside the list unchecks them all.
     */
    public void setOtherRadioButtonUncheck(int checkedIndex)
    {
        for(int i = 0; i < getButtonCount(); i++)
        {
            if(i != checkedIndex)
            {
                getRadioButton(i).setChecked(false);
            }
        }
    }
}
