/*
 * Plain holder of public view references for one list row: icons, text labels, a progress bar, a
 * checkbox, a settings button and an index label, with no behaviour of its own.
 */
package com.tortafen.utility.download;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.widget.SettingsButtonWidget;

public class ViewHolderDBN5 {
    public ImageView mImageViewIcon, mImageViewDivider;
    public TextView mTextViewName, mTextViewSize, mTextViewVersion, mPrgressValueText, mTextViewWifiHint;
    public ProgressBar mProgressBar;
    public CheckBox mCheckBox;
    public SettingsButtonWidget mSettingsButtonIntro;
    public TextView mTextViewIndex;
}
