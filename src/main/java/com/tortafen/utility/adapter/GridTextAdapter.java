/*
 * Shows an array of strings as grid cells, each a centered, single-line, end-ellipsized
 * AutofitTextView on a hollow button background. getView reuses convertView or builds a cell with
 * initTextView, so style and text color are set once per cell and only the text changes on reuse.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.widget.AutofitTextView;

public class GridTextAdapter extends BaseAdapter {

	private static final boolean DEFAULT_HIGHT_LIGHT_COLOR_DISABLE = false;
	Context mContext;
	String[] mTextData;
	/**
	 * Read only in initTextView, so it picks cyan or the kind-list color for every cell of the
	 * adapter.
	 */
	boolean bHightLightColor;

	public GridTextAdapter(Context context, String[] textData,
			boolean isHightLightColor) {
		this.mContext = context;
		this.mTextData = textData;
		this.bHightLightColor = isHightLightColor;
	}

	public GridTextAdapter(Context context, String[] textData) {
		this(context, textData, DEFAULT_HIGHT_LIGHT_COLOR_DISABLE);
	}
	
	@Override
	public int getCount() {
		return mTextData.length;
	}

	@Override
	public Object getItem(int position) {
		return mTextData[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String name = (String) getItem(position);
		AutofitTextView textView;

		if (convertView == null) {
			textView = (AutofitTextView) initTextView();
		} else {
			textView = (AutofitTextView) convertView;
		}

		textView.setText(name);

		return textView;
	}

	
	TextView initTextView() {
		AutofitTextView textView = new AutofitTextView(mContext, false);
		// The pixel dimension divided by density gives dp, which COMPLEX_UNIT_DIP scales back: 36
		// px at density 2.0 becomes 18 dp and renders as 36 px.
		float size = mContext.getResources().getDimension(R.dimen.font_text_size_xl) / 
				mContext.getResources().getDisplayMetrics().density;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView.setBackgroundResource(R.drawable.button_hollow);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER);
		if(bHightLightColor){
			textView.setTextColor(mContext.getResources().getColor(R.color.cyan));
		} else {
			textView.setTextColor(mContext.getResources().getColor(R.color.search_kind_list_bg_color));
		}
		
		return textView;
	}
}
