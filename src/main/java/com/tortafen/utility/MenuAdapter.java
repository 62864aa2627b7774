package com.tortafen.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortafen.R;
import com.tortafen.model.CompositeButtonData;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;

/**
 * The grid of menu buttons of the main screens: one CompositeButton per CompositeButtonData, with
 * its label, icons, dot count, enabled state and click listener. The tag holds the position.
 */
public class MenuAdapter extends BaseAdapter {
	ArrayList<CompositeButtonData> mDataList;
	private Context mContext;

	public MenuAdapter(Context c, ArrayList<CompositeButtonData> _dataList) {
		mContext = c;
		mDataList = _dataList;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CompositeButton btn;
		if (convertView == null) {
			btn = (CompositeButton) LayoutInflater.from(mContext).inflate(R.layout.item_button, null);
		} else {
			btn = (CompositeButton) convertView;
		}

		CompositeButtonData btnData = mDataList.get(position);
		btn.setLabelMaxWidth(btn.getWidth());
		btn.setLabelString(btnData.lable);
		if (btnData.res_normal_id != -1) {
			btn.setIconNormal(btnData.res_normal_id);
		}
		if (btnData.res_highlight_id != -1) {
			btn.setIconHighlite(btnData.res_highlight_id);
		}
		btn.settingDotNumber(btnData.dot_number);
		btn.setOnClickListener(btnData.onClickListener);
		btn.setDisabled(btnData.isDisable());
		btn.setTag(Integer.valueOf(position));
		btn.init(mContext);
		// Not focusable, so the GridView keeps focus and gets the item clicks.
		btn.setFocusable(false);
		return btn;
	}
}
