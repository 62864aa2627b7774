/*
 * Supplies list rows for a list of roads. Each row shows the road's name and an icon that
 * KmptRouteNodeAdapter.getHighwayImageResId picks from that name.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;

import java.util.ArrayList;

public class RouteSelectedAdapter extends BaseAdapter {
	
	Context mContext;
	ArrayList<KmptRoad> mKmptRoadList;
	
	public RouteSelectedAdapter(Context context, ArrayList<KmptRoad> kmptRoadList) {
		mContext = context;
		mKmptRoadList = kmptRoadList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index the list directly and need it
		// non-null.
		return mKmptRoadList == null ? 0 : mKmptRoadList.size();
	}

	@Override
	public Object getItem(int position) {
		return mKmptRoadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused.
		LinearLayout groupLayout = (LinearLayout) android.view.View.inflate(mContext, R.layout.layout_include_kmpt_selecte_item_icon_text, null);
		TextView textView = (TextView) groupLayout.findViewById(R.id.textView);
		ImageView imageView = (ImageView) groupLayout.findViewById(R.id.imageView);
	
		KmptRoad kmptRoad = mKmptRoadList.get(position);
		String roadName = kmptRoad.getName();
		textView.setText(roadName);
		
		// The icon is looked up from the name, so two roads with the same name always get the same
		// icon.
		int resImageId = KmptRouteNodeAdapter.getHighwayImageResId(roadName);
		imageView.setBackgroundResource(resImageId);
		return groupLayout;
	}

	
}
