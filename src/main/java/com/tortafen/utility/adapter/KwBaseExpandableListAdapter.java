/*
 * Abstract base for expandable list adapters: subclasses supply groups, children and their views,
 * while ids come straight from positions and all children are selectable. It also offers shared
 * helpers: a child's icon bitmap through KwBaseAdapter.IconAgent, a fade-and-slide animation for
 * an ExpandableListView, and the arrow image and bar color of a group header.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.ListItem;
import com.tortafen.utility.KwBaseAdapter;

public abstract class KwBaseExpandableListAdapter extends BaseExpandableListAdapter {

	protected Context mContext;
	
	public KwBaseExpandableListAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public abstract Object getChild(int groupPosition, int childPosition);

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is its position within its group, so the same id repeats across groups; group
		// ids are likewise the group position.
		return childPosition;
	}

	@Override
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent);

	@Override
	public abstract int getChildrenCount(int groupPosition);

	@Override
	public abstract Object getGroup(int groupPosition);

	@Override
	public abstract int getGroupCount();

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public Bitmap getBitmapIconByChildIndex(int groupPosition, int childPosition){
		// getChild must return a ListItem here, or the cast fails.
		ListItem listItem = (ListItem) getChild(groupPosition, childPosition);
		return KwBaseAdapter.IconAgent.getIconBitmapByListItem(mContext, listItem);
	}
	
	public static void addAnimation(ExpandableListView expListView){
		
		// Passing true makes both animations share the set's interpolator; the fade runs 500 ms
		// from clear to opaque, while the slide starts one own height above and settles in 100 ms.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
		    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);
		
		expListView.setAnimation(set);
		
	}	
	
	/**
	 * countText's parent must be a LinearLayout, whose background shows the expanded or collapsed
	 * color, and view must contain exp_list_group_img, which gets the up triangle when expanded
	 * and the down one otherwise.
	 */
	protected void setExpandBarIcon( boolean isExpanded, View view, TextView countText){
		
		LinearLayout topLayout = (LinearLayout) countText.getParent();
		
		ImageView img = (ImageView) view .findViewById(R.id.exp_list_group_img);

		if (isExpanded) {
			img.setBackgroundResource(R.drawable.triangle_up);
			topLayout.setBackgroundColor(mContext.getResources().getColor(R.color.expendablelist_isexpand_true));
		} else {
			img.setBackgroundResource(R.drawable.triangle_down);
			topLayout.setBackgroundColor(mContext.getResources().getColor(R.color.expendablelist_isexpand_false));
		}		
	}
}
