/*
 * Shows a lane-guidance strip of up to ten lane icons above a road-name panel, with optional
 * padding on either side. The constructor inflates the layout, collects the ten icons in order and
 * sizes the road-name panel from a menu icon's height. setLaneVisible asks the navigation engine
 * for the current lane codes and, through setDisplayLands and getLaneDrawable, shows one icon per
 * code. setArrowDirection picks which padding block is visible.
 */
package com.tortafen.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortafen.R;
import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

public class MultiLanesWidget extends LinearLayout {

	Context context;

	LinearLayout paddingRight;
	LinearLayout paddingLeft;
	
	ViewGroup rootView;
	
	ImageView laneIcon1;
	ImageView laneIcon2;
	ImageView laneIcon3;
	ImageView laneIcon4;
	ImageView laneIcon5;
	ImageView laneIcon6;
	ImageView laneIcon7;
	ImageView laneIcon8;
	ImageView laneIcon9;
	ImageView laneIcon10;
	
	LinearLayout roadNamePanel;
	LinearLayout laneLayout;

	/**
	 * The ten icons in index order; entry i shows the lane code at index i.
	 */
	ArrayList<ImageView> laneIcons = new ArrayList<ImageView>();

	/**
	 * Cached menu icon height; -1 means it has not been decoded yet.
	 */
	int iconHeight = -1;

	public MultiLanesWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout();
	}

	private void bindViews(View view) {

		laneIcon1 = (ImageView) view.findViewById(R.id.road_one);
		laneIcon2 = (ImageView) view.findViewById(R.id.road_two);
		laneIcon3 = (ImageView) view.findViewById(R.id.road_three);
		laneIcon4 = (ImageView) view.findViewById(R.id.road_four);
		laneIcon5 = (ImageView) view.findViewById(R.id.road_five);
		laneIcon6 = (ImageView) view.findViewById(R.id.road_six);
		laneIcon7 = (ImageView) view.findViewById(R.id.road_seven);
		laneIcon8 = (ImageView) view.findViewById(R.id.road_eight);
		laneIcon9 = (ImageView) view.findViewById(R.id.road_nine);
		laneIcon10 = (ImageView) view.findViewById(R.id.road_ten);

		roadNamePanel = (LinearLayout) view.findViewById(R.id.road_name_panel_layout);
		laneLayout = (LinearLayout) view.findViewById(R.id.multi_lane_lay);

		paddingLeft = (LinearLayout) view.findViewById(R.id.multi_road_padding_left);
		paddingRight = (LinearLayout) view.findViewById(R.id.multi_road_padding_right);

		// Cleared first so a second bind does not append ten more entries.
		laneIcons.clear();
		laneIcons.add(laneIcon1);
		laneIcons.add(laneIcon2);
		laneIcons.add(laneIcon3);
		laneIcons.add(laneIcon4);
		laneIcons.add(laneIcon5);
		laneIcons.add(laneIcon6);
		laneIcons.add(laneIcon7);
		laneIcons.add(laneIcon8);
		laneIcons.add(laneIcon9);
		laneIcons.add(laneIcon10);
		
		// Needs roadNamePanel to be bound above.
		updateRoadNameHeight();
	}

	private void hideLanes() {
		laneLayout.setVisibility(GONE);
		for (View laneIcon : laneIcons) {
			if (laneIcon != null)
				laneIcon.setVisibility(GONE);
		}
	}
	
	private void inflateLayout() {
		
		rootView = (ViewGroup) View.inflate(getContext(), R.layout.multi_road_widegt, null);
		// Inflated without a parent and then added, so the inflated root is kept as this layout's
		// child.
		this.addView(rootView);
		
		bindViews(rootView);
	}

	/**
	 * Sets only the height; the width stays as the layout gives it. A null view is skipped.
	 */
	private void setViewHeight(View targetView, int viewHeight) {

		if (targetView == null)
			return;

		ViewGroup.LayoutParams params = targetView.getLayoutParams();
		params.height = viewHeight;
		targetView.setLayoutParams(params);
	}

	private void setDisplayLands(int[] currentLaneInfo) {

		// Every icon is hidden first, so icons left from a longer earlier lane list do not linger.
		hideLanes();

		if (currentLaneInfo != null && currentLaneInfo.length > 0) {

			for (int i = 0; i < currentLaneInfo.length; i++) {

				// Codes past the tenth have no icon and are dropped; the strip still becomes
				// visible.
				if (i < laneIcons.size()) {

					int iconResId = getLaneDrawable(currentLaneInfo[i]);

					laneIcons.get(i).setImageResource(iconResId);
					laneIcons.get(i).setVisibility(VISIBLE);
				}
			}

			laneLayout.setVisibility(VISIBLE);
		}
	}

	public void updateRoadNameHeight() {

		// The bitmap is decoded only once and later calls reuse its height. Example: a 64-pixel
		// icon gives a 60-pixel panel.
		if(iconHeight < 0){
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.navi_bottombar_menu_off);
			iconHeight = icon.getHeight();
			icon.isRecycled();
		}

		setViewHeight(roadNamePanel,iconHeight-4);
	}

	public void setArrowDirection(int trafficSide) {
		// -1 shows the left padding, 1 the right, and any other value neither.
		if (trafficSide == -1) {
			paddingLeft.setVisibility(VISIBLE);
			paddingRight.setVisibility(GONE);
		} else if (trafficSide == 1) {
			paddingLeft.setVisibility(GONE);
			paddingRight.setVisibility(VISIBLE);
		} else {
			paddingLeft.setVisibility(GONE);
			paddingRight.setVisibility(GONE);
		}
	}

	public void setLaneVisible(boolean doShow) {
		if (doShow) {
			int[] laneInfo = EngineApi.GUIDE_GetCurrentLaneInfo();
			// A null or empty lane list hides the strip but still shows the road-name panel.
			if (laneInfo != null && laneInfo.length > 0) {
				setDisplayLands(laneInfo);
			} else {
				laneLayout.setVisibility(GONE);
			}
			roadNamePanel.setVisibility(VISIBLE);
		}else{
			laneLayout.setVisibility(GONE);
			// INVISIBLE keeps the panel's space in the layout, unlike the lanes, which collapse.
			roadNamePanel.setVisibility(INVISIBLE);
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getLaneDrawable(int itemId) {

		// Odd codes 19 to 37 map to off drawables, and the even code after each maps to the
		// matching on drawable. 18 maps to laneturn_1_on, and every other code, such as 17 or
		// lower or 39 and up, falls to laneturn_1_off.
		switch (itemId) {

			default:
				return R.drawable.laneturn_1_off;

			case 18:
				return R.drawable.laneturn_1_on;

			case 19:
				return R.drawable.laneturn_3_off;

			case 20:
				return R.drawable.laneturn_3_on;

			case 21:
				return R.drawable.laneturn_5_off;

			case 22:
				return R.drawable.laneturn_5_on;

			case 23:
				return R.drawable.laneturn_9_off;

			case 24:
				return R.drawable.laneturn_9_on;

			case 25:
				return R.drawable.laneturn_10_off;

			case 26:
				return R.drawable.laneturn_10_on;

			case 27:
				return R.drawable.laneturn_2_off;

			case 28:
				return R.drawable.laneturn_2_on;

			case 29:
				return R.drawable.laneturn_4_off;

			case 30:
				return R.drawable.laneturn_4_on;

			case 31:
				return R.drawable.laneturn_7_off;

			case 32:
				return R.drawable.laneturn_7_on;

			case 33:
				return R.drawable.laneturn_6_off;

			case 34:
				return R.drawable.laneturn_6_on;

			case 35:
				return R.drawable.laneturn_0_off;

			case 36:
				return R.drawable.laneturn_0_on;

			case 37:
				return R.drawable.laneturn_8_off;

			case 38:
				return R.drawable.laneturn_8_on;
		}
	}
}
