/*
 * Builds the rows of a download list in which each row stands for a group of version results. The
 * first result of a group decides the row's icon, name, version and intro, while the shown size is
 * the sum over the whole group. getView inflates or recycles a row, caches its child views in a
 * holder, then runs updateViews and setListener with that group. Categories 0, 1 and 7 are regular
 * download rows, while 10 and 11 are text-only notice rows shown through the intro button. A
 * single enabled flag, set from outside, governs every row at once.
 */
package com.tortafen.n5.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.DialogAgent;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.utility.Utility;
import com.tortafen.utility.download.DBVersionResult;
import com.tortafen.utility.download.ViewHolderDBN5;
import com.tortafen.widget.SettingsButtonWidget;

import java.util.ArrayList;

public class BaseAdapterDownloadItem extends BaseAdapter {
    Context mContext;
    ArrayList<ArrayList<DBVersionResult>> mResultList;
    /**
     * Read by isEnabled for every position, so toggling it enables or disables all rows together.
     */
    boolean mItemsEnabled =true ;

    public BaseAdapterDownloadItem(Context mContext, ArrayList<ArrayList<DBVersionResult>> resultList) {
        this.mContext = mContext;
        this.mResultList = resultList;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderDBN5 viewHolder;
        // The first use of a row inflates the layout and stores the looked-up child views as its
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.inflate_download_list, null);
            viewHolder = new ViewHolderDBN5();
            findViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderDBN5) convertView.getTag();
        }

        ArrayList<DBVersionResult> result = mResultList.get(position);
        // An empty group gets neither data nor a listener, so a recycled view keeps whatever the
        // previous row left on it.
        if (result.size() > 0) {
            updateViews(convertView, viewHolder, result);
            setListener(viewHolder,result.get(0));
        }
        return convertView;
    }

    private void findViews(View convertView, ViewHolderDBN5 viewHolder) {
        viewHolder.mImageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
        viewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.textViewName);
        viewHolder.mTextViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
        viewHolder.mTextViewVersion = (TextView) convertView.findViewById(R.id.textViewVersion);
        viewHolder.mPrgressValueText = (TextView) convertView.findViewById(R.id.textViewProgressValue);
        viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        viewHolder.mSettingsButtonIntro = (SettingsButtonWidget) convertView.findViewById(R.id.btn_intro);
        viewHolder.mTextViewIndex = (TextView) convertView.findViewById(R.id.TextView_index);
        viewHolder.mImageViewDivider = (ImageView)convertView.findViewById(R.id.imageView_divider);
    }

    private void updateViews(View convertView, ViewHolderDBN5 viewHolder, ArrayList<DBVersionResult> dataList) {
        if (dataList == null || dataList.size() <= 0)
            return;
        // Only the first result supplies the icon, name, version and intro; the rest of the group
        // only adds to the size.
        DBVersionResult data = dataList.get(0);
        viewHolder.mImageViewIcon.setImageResource(getIconId(data.getCategory()));
        viewHolder.mTextViewName.setText(getName(data.getCategory()));
        // Views are set visible before the category branches because a recycled view may come from
        // a notice row that hid them.
        viewHolder.mTextViewName.setVisibility(View.VISIBLE);
        viewHolder.mTextViewSize.setVisibility(View.VISIBLE);
        viewHolder.mImageViewIcon.setVisibility(View.VISIBLE);
        viewHolder.mCheckBox.setVisibility(View.VISIBLE);
        viewHolder.mImageViewDivider.setVisibility(View.VISIBLE);
        viewHolder.mSettingsButtonIntro.setVisibility(View.GONE);

        // Category 7 rows keep the space of the version text but leave it blank.
        if (data.mCatogory == 7) {
            viewHolder.mTextViewVersion.setVisibility(View.INVISIBLE);
        } else if (data.mCatogory == 10|| data.getCategory()==11 ) {
            // notice rows only show the intro button
            viewHolder.mTextViewName.setVisibility(View.GONE);
            viewHolder.mTextViewSize.setVisibility(View.GONE);
            viewHolder.mTextViewVersion.setVisibility(View.GONE);
            viewHolder.mPrgressValueText.setVisibility(View.GONE);
            viewHolder.mCheckBox.setChecked(false);
            viewHolder.mCheckBox.setVisibility(View.INVISIBLE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
            viewHolder.mSettingsButtonIntro.setVisibility(View.VISIBLE);
            viewHolder.mSettingsButtonIntro.setTitle(getName(data.getCategory()));
            viewHolder.mSettingsButtonIntro.hideRightIcon();
            viewHolder.mImageViewIcon.setVisibility(View.GONE);
            viewHolder.mTextViewIndex.setVisibility(View.GONE);
            viewHolder.mImageViewDivider.setVisibility(View.GONE);

        } else {
            viewHolder.mTextViewVersion.setVisibility(View.VISIBLE);
            viewHolder.mTextViewVersion.setText(data.mVersion);
        }
        // Runs for every category; for example, results of 300 and 200 bytes pass 500 to the size
        // formatter.
        viewHolder.mTextViewSize.setText(Utility.convertByteToGbOrMbString(getTotalFilesSize(dataList)));
        // A non-empty intro turns the intro button into an announcement entry titled by category,
        // and the divider gets no left margin and 0.4 alpha.
        if (UtilityApi.checkStringNotEmpty(data.getIntro())) {
            viewHolder.mSettingsButtonIntro.setBackgroundResource(R.drawable.selector_preference_item_n5_download);
            viewHolder.mSettingsButtonIntro.setTitle(getIntroTitle(data.getCategory()));
            viewHolder.mSettingsButtonIntro.setVisibility(View.VISIBLE);
            setDivierStyle(viewHolder,R.drawable.divide_line_parent,0,0.4f);
        }
    }

    /**
     * Accumulates in a long, so a group total beyond the int range is still kept.
     */
    private long getTotalFilesSize(ArrayList<DBVersionResult> dataList) {
        long totalFileSize =0;
        for (DBVersionResult result : dataList) {
            totalFileSize += result.getSize();
        }
        return totalFileSize;
    }

    private void setListener(final ViewHolderDBN5 viewHolder,final DBVersionResult data) {
        viewHolder.mSettingsButtonIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on notice rows do nothing; other rows open a dialog with the category's
                // announcement title and the intro text, which its button dismisses.
                if (data.getCategory() != 10 && data.getCategory()!=11)
                    DialogAgent.getBaseDialog(mContext, getIntroTitle(data.getCategory()), data.getIntro(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            }
        });
    }

    /**
     * Categories 10 and 11 return fixed notice text, 0, 1 and 7 return labels from string
     * resources, and any other category returns an empty string.
     */
    private String getName(int category) {
        String name = "";
        switch (category) {
            case 10:
                name = "＊即日起「高速下載」由廣告商贊助，只要您看完廣告，即可幫助導航王提供更穩定快速的圖資下載服務。\n＊開始下載後，您可自由切換至其他程式，並利用「通知中心」檢視目前下載進度。";
                break;
            case 11:
               name = "已購買聲控導航\n請下載資料庫，以啟動聲控功能";
               break;
            case 1:
                name = mContext.getString(R.string.ui_tv_app);
                break;
            case 0:
                name = mContext.getString(R.string.ui_tv_map_data);
                break;
            case 7:
                name = mContext.getString(R.string.ui_tv_vr);
                break;
        }
        return name;
    }

    /**
     * Unlisted categories, the notice rows included, fall back to the avatar drawable.
     */
    private int getIconId(int category) {
        int resId = R.drawable.avatar;
        switch (category) {
            case 1:
                resId = R.drawable.arrow01_01;
                break;
            case 0:
                resId = R.drawable.arrow01_00;
                break;
            case 7:
                resId = R.drawable.arrow01_02;
                break;
        }
        return resId;
    }

    /**
     * Gives the announcement title for categories 0, 1 and 7; any other category, notice rows
     * included, gets an empty title.
     */
    private String getIntroTitle(int category) {
        String introTitle = "";
        switch (category) {

            case 1:
                introTitle = "主程式更新公告";
                break;
            case 0:
                introTitle = "圖資更新公告";
                break;
            case 7:
                introTitle = "聲控更新公告";
                break;
        }
        return introTitle;
    }

    public void setItemsEnabled(boolean enabled) {
        mItemsEnabled = enabled;
    }

    /**
     * Answers with the shared flag whatever the position, so no single row can be enabled on its
     * own.
     */
    public boolean isEnabled(int position)
    {
        return mItemsEnabled;
    }

    /**
     * The cast requires the divider's parent to be a LinearLayout; setting the params back after
     * changing the margin is what applies the new margin.
     */
    private void setDivierStyle(ViewHolderDBN5 viewHolder,int drawerResId,int leftMarginValue,float alphaValue){
        //設定divder的style
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.mImageViewDivider.getLayoutParams();
        lp.setMargins(leftMarginValue, 0, 0, 0);
        viewHolder.mImageViewDivider.setBackgroundResource(drawerResId);
        viewHolder.mImageViewDivider.setLayoutParams(lp);
        viewHolder.mImageViewDivider.setAlpha(alphaValue);
    }
}
