package com.tortafen.n5.download;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.tortafen.utility.download.DBVersionResult;
import com.tortafen.utility.download.ViewHolderDBN5;

import java.util.ArrayList;

/**
 * The map-database download list: one checkable row per category (BaseAdapterDownloadItem), and
 * the progress of the category being downloaded shown on its row.
 */
public class DBListViewWidget extends ListView {

    public interface ReadyListener {
        void onReady();
    }

    int currentItem = 0;
    int totalSize = 0;

    public DBListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_MULTIPLE);
    }

    /** The listener runs once the rows of the new list are laid out. */
    public void setItems(ArrayList<ArrayList<DBVersionResult>> items, final ReadyListener listener) {
        clearChoices();
        setAdapter(new BaseAdapterDownloadItem(getContext(), items));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    ViewHolderDBN5 getHolder(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : (ViewHolderDBN5) row.getTag();
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        setSelection(position);
    }

    public void setTotalSize(int size) {
        totalSize = size;
    }

    public void setProgressValueText(String text) {
        ViewHolderDBN5 holder = getHolder(currentItem);
        if (holder != null) {
            holder.mPrgressValueText.setVisibility(View.VISIBLE);
            holder.mPrgressValueText.setText(text);
        }
    }

    public void setProgressValueText(int resId) {
        setProgressValueText(getContext().getString(resId));
    }

    public void setTextWarningColor() {
        ViewHolderDBN5 holder = getHolder(currentItem);
        if (holder != null) holder.mPrgressValueText.setTextColor(Color.RED);
    }

    public void setTextNormalColor() {
        ViewHolderDBN5 holder = getHolder(currentItem);
        if (holder != null) holder.mPrgressValueText.setTextColor(Color.BLACK);
    }

    /** Shows "label:NN%" and moves the row's progress bar, e.g. ("下載", 42.5f) gives "下載:42%". */
    public void updateProgress(String label, float progress) {
        setProgressValueText(label + ":" + (int) progress + "%");
        ViewHolderDBN5 holder = getHolder(currentItem);
        if (holder != null) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mProgressBar.setIndeterminate(false);
            holder.mProgressBar.setProgress((int) progress);
        }
    }

    /** The index counts the files of the category still to go, out of the total size. */
    public void showVrIndex(int category, int remaining) {
        ViewHolderDBN5 holder = getHolder(currentItem);
        if (holder != null && totalSize > 1) {
            holder.mTextViewIndex.setVisibility(View.VISIBLE);
            holder.mTextViewIndex.setText((totalSize - remaining + 1) + "/" + totalSize);
        }
    }

    public void stopIndeterminate() {
        ViewHolderDBN5 holder = getHolder(currentItem);
        if (holder != null) holder.mProgressBar.setIndeterminate(false);
    }

    public void hideCheckBoxes() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolderDBN5 holder = (ViewHolderDBN5) getChildAt(i).getTag();
            if (holder != null) holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    /** Shows the row's progress views, as a row that is taking part in the download. */
    public void showItem(int position) {
        ViewHolderDBN5 holder = getHolder(position);
        if (holder != null) {
            holder.mPrgressValueText.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNoneChecked() {
        return getCheckedItemCount() == 0;
    }
}
