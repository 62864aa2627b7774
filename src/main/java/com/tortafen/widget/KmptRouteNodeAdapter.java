/*
 * Binds a list of merged route nodes to item views, one row per node, for a route list that can be
 * laid out vertically or horizontally. getView inflates or reuses a row layout and, in a fixed
 * order, fills the node name and its highlight, the speed text and its colored background, a
 * switch-route icon, two camera buttons, and finally hides the speed buttons on the last row.
 * Three pieces of adapter state steer every row: the display mode limits which direction's speed
 * and camera buttons show, the closest index picks the highlighted row, and the direction callback
 * decides text layout, arrow direction and view reuse. Speed colors come from KmptSpeedColorUtil
 * using the currently selected road, and clicks are forwarded to the KmptSwitchRouteClick
 * callback. None of the setters refreshes the list, so their changes appear only when rows are
 * next bound.
 */
package com.tortafen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.webdata.response.kmpt.KmptOtherRoadInfo;
import com.tortafen.model.webdata.response.kmpt.KmptRoad;
import com.tortafen.utility.kmpt.KmptMergeNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Note for mFoundClothestIndex.
 * If mFoundClothestIndex is not -1, its node name is drawn with the "now" background.
 */
public class KmptRouteNodeAdapter extends BaseAdapter {
	private static final String TAG = "KmptRouteNodeAdaper";
	private Context mContext;
	private KmptRoad mKmptSelectedRoad;
	private ArrayList<KmptMergeNode> mKmptMergeNodeList;
	/**
	 * TWO_WAY shows both directions; POSITIVE or REVERSE makes isNotCurrentDirection hide the
	 * other direction's speed and camera buttons.
	 */
	private RouteDisplayMode mRouteDisplayMode = RouteDisplayMode.TWO_WAY;
	private KmptSwitchRouteClick mKmptSwitchRouteClick;
	/**
	 * Compared against adapter positions, so it must be set as a row position; clearCloesetIndex
	 * restores -1.
	 */
	private int mFoundClothestIndex = -1;
	/**
	 * Asked again on every bind, so a rotation takes effect on the next getView; when null, rows
	 * are treated as portrait for text and view reuse, and speed backgrounds are skipped.
	 */
	private IListViewDirection mListViewDirectionInterface;

	public enum ListViewDirection {
		LEFT_RIGHT, TOP_DOWN
	}
	
	public interface KmptSwitchRouteClick {
		public void onSwitchToOtherRoute(KmptOtherRoadInfo kmptOtherRoadInfo);
		public void onCameraClick(int nodeId);
	}
	
	public enum RouteDisplayMode {
		TWO_WAY, POSITIVE, REVERSE
	}

	/**
	 * Built lazily by getRoadIconResMap and shared by every adapter instance.
	 */
	static HashMap<String, Integer> mRoadIconMap;
	
	public interface IListViewDirection {
		boolean isPortraitDirection();
	}

	/**
	 * The list is stored by reference, so the caller's later changes to it are what getCount and
	 * getItem see.
	 */
	public KmptRouteNodeAdapter(Context context, KmptRoad kmptSelectedRoad, 
			ArrayList<KmptMergeNode> kmptMergeNodeList,
			IListViewDirection listViewDirectionInterface,
			KmptSwitchRouteClick kmptSwitchRouteClick) {
		mContext = context;
		mKmptSelectedRoad = kmptSelectedRoad;
		mKmptMergeNodeList = kmptMergeNodeList;
		mKmptSwitchRouteClick = kmptSwitchRouteClick;
		mListViewDirectionInterface = listViewDirectionInterface;
	} 
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return (mKmptMergeNodeList == null) ? 0 : mKmptMergeNodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Not guarded against null; the list view only calls it with positions below getCount.
		return mKmptMergeNodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setRouteDisplayMode(RouteDisplayMode routeDisplayMode) {
		mRouteDisplayMode = routeDisplayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup layoutGroup = getConvertView(convertView);
		// A new holder looks up every child view on each bind instead of being cached on the row.
		ViewHolder viewHolder = new ViewHolder(layoutGroup);
		KmptMergeNode kmptNode = (KmptMergeNode) getItem(position);

		setNodeNameView(viewHolder, kmptNode);
		// Runs for every row because a reused view still carries the previous row's background.
		setNodeNameBackgroundIfFoundIndex(viewHolder, position);
		
		setSpeedView(viewHolder, kmptNode);
						
		// Only the positive-side button is used; it shows the positive road info or, when that is
		// null, the reverse one.
		setupMoveRouteButton(
				viewHolder.btnMoveToPositiveRoute, viewHolder.btnMoveToPositiveRouteOuter, 
				kmptNode.getPositiveKmptOtherRoadInfo(), kmptNode.getReverseKmptOtherRoadInfo());
		
		showCameraButton(viewHolder.btnShowPositiveCameara, kmptNode.hasPositiveCamera(), kmptNode.getPositiveNodeId(), RouteDisplayMode.POSITIVE);
		showCameraButton(viewHolder.btnShowReverseCameara, kmptNode.hasReverseCamera(), kmptNode.getReverseNodeId(), RouteDisplayMode.REVERSE);
		
		// Must come after setSpeedView, because setSpeedText makes both speed buttons visible
		// again and would undo the hiding.
		hideButtonIfLastItem(viewHolder, position);
	
		return layoutGroup;
	}
	
	void setNodeNameBackgroundIfFoundIndex(ViewHolder viewHolder,
			int position) {
		if (mFoundClothestIndex == position) {
			viewHolder.textNodeName.setBackgroundResource(R.drawable.bg_junction_now);
		} else {
			viewHolder.textNodeName.setBackgroundResource(R.drawable.bg_junction);
		}
	}
	
	void setNodeNameView(ViewHolder viewHolder, KmptMergeNode kmptNode) {
		String nodeName = kmptNode.getNodeName();
		// The text is removed before the name is split into lines, so the removed characters never
		// end up broken across lines.
		nodeName = removeJunctionTextIfLandRotation(nodeName);
		nodeName = convertTextToVerticalIfLeftRightMode(nodeName);
		viewHolder.textNodeName.setText(nodeName);
	}
	
	void setSpeedView(ViewHolder viewHolder, KmptMergeNode kmptNode) {
		setSpeedText(viewHolder.btnPositiveSpeed, kmptNode.getPositiveSpeed());
		setSpeedText(viewHolder.btnReverseSpeed, kmptNode.getReverseSpeed());
		
		// With no callback, the speed text is still set but the background stays whatever the
		// layout or reused row had.
		if (mListViewDirectionInterface != null) {			
			if (mListViewDirectionInterface.isPortraitDirection()) {				
				setSpeedBackgroundButton(viewHolder.btnPositiveSpeed, KmptSpeedColorUtil.DrawableDirection.DOWN, kmptNode.getPositiveSpeed(), RouteDisplayMode.POSITIVE);
				setSpeedBackgroundButton(viewHolder.btnReverseSpeed, KmptSpeedColorUtil.DrawableDirection.UP, kmptNode.getReverseSpeed(), RouteDisplayMode.REVERSE);
			} else {				
				setSpeedBackgroundButton(viewHolder.btnPositiveSpeed, KmptSpeedColorUtil.DrawableDirection.RIGHT, kmptNode.getPositiveSpeed(), RouteDisplayMode.POSITIVE);
				setSpeedBackgroundButton(viewHolder.btnReverseSpeed, KmptSpeedColorUtil.DrawableDirection.LEFT, kmptNode.getReverseSpeed(), RouteDisplayMode.REVERSE);
			}
		}
	}
	
	// In landscape the item view is always inflated anew instead of being reused.
	ViewGroup getConvertView(View convertView) {
		// A null callback counts as portrait here, so reuse of convertView stays allowed.
		boolean bIsRightDirection = (mListViewDirectionInterface != null) && !mListViewDirectionInterface.isPortraitDirection();
		return (ViewGroup) ((convertView == null) || bIsRightDirection ? 
				View.inflate(mContext, R.layout.layout_include_kmpt_item, null) : convertView);
	}
	
	private String removeJunctionTextIfLandRotation(String nodeName) {
		if ((nodeName != null) && !nodeName.isEmpty()) {
			if ((mListViewDirectionInterface != null) && !mListViewDirectionInterface.isPortraitDirection()) {
				// replace drops every occurrence of the text, not only a trailing one.
				nodeName = nodeName.replace("交流道", "");
			}
		}
		return nodeName;
	}

	// Puts each character on its own line, keeping runs of digits together.
	private String convertTextToVerticalIfLeftRightMode(String nodeName) {
		if ((nodeName != null) && !nodeName.isEmpty()) {
			if ((mListViewDirectionInterface != null) && !mListViewDirectionInterface.isPortraitDirection()) {
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < nodeName.length(); i++) {
					try {
						final char currChar = nodeName.charAt(i);
						stringBuilder.append(currChar);
						if (i != nodeName.length() - 1) {
							final char nextChar  = nodeName.charAt(i+1);							
							// A line break follows each character except between two digits; for
							// example "A12B" becomes "A", "12", "B" on three lines.
							if (!Character.isDigit(currChar) || !Character.isDigit(nextChar)) {
								stringBuilder.append("\n");
							}
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				nodeName = stringBuilder.toString();
			}
		}
		return nodeName;
	}

	private void setupMoveRouteButton(ImageView btn, ViewGroup viewGroupOutter, 
			KmptOtherRoadInfo kmptOtherPositionRoadInfo,
			KmptOtherRoadInfo kmptOtherReverseRoadInfo) {
		String strRoadName = ((kmptOtherPositionRoadInfo != null) ? kmptOtherPositionRoadInfo.getRoadName() : null);
		// With no other road in either direction, the icon and its container are hidden and the
		// listener cleared so a reused row cannot switch routes.
		if ((kmptOtherPositionRoadInfo == null) && (kmptOtherReverseRoadInfo == null)) {
			viewGroupOutter.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.INVISIBLE);
			btn.setOnClickListener(null);
		} else {
			// The positive road wins when both are present, for both the icon and the click.
			KmptOtherRoadInfo kmptOtherRoadInfo = ((kmptOtherPositionRoadInfo != null) ? kmptOtherPositionRoadInfo : kmptOtherReverseRoadInfo);
			final int imgResId = getHighwayImageResId(kmptOtherRoadInfo.getRoadName());
			btn.setImageResource(imgResId);
			viewGroupOutter.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);			
			// A final copy is needed for the anonymous listener to capture it.
			final KmptOtherRoadInfo info = kmptOtherRoadInfo;
			btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// A click with no callback registered does nothing.
					if (mKmptSwitchRouteClick != null) {
						mKmptSwitchRouteClick.onSwitchToOtherRoute(info);
					}
				}
			});
		}
	}
	
	// True when only one direction is shown and it is not the given one.
	boolean isNotCurrentDirection(RouteDisplayMode routeDisplayMode) {
		// For example, in REVERSE mode a POSITIVE query gives true and a REVERSE query gives
		// false; in TWO_WAY every query gives false.
		return ((mRouteDisplayMode != RouteDisplayMode.TWO_WAY) &&
			(mRouteDisplayMode != routeDisplayMode));
	}

	/**
	 * A null road name or one not in the map falls back to the generic highway icon.
	 */
	public static int getHighwayImageResId(String strRoadName) {
		int imageResId = R.drawable.icon_highway;
		if (strRoadName != null) {
			HashMap<String, Integer> roadIconMap = getRoadIconResMap();
			Integer resImageId = roadIconMap.get(strRoadName);
			if (resImageId != null) {
				imageResId = resImageId.intValue();
			}
		}
		return imageResId;
	}

	static HashMap<String, Integer> getRoadIconResMap() {
		// Filled on first call only; later calls return the same map.
		if (mRoadIconMap == null) {
			mRoadIconMap = new HashMap<String, Integer>();
			mRoadIconMap.put("國道1號", R.drawable.icon_highway1);
			mRoadIconMap.put("汐五高架", R.drawable.icon_highway1a);
			mRoadIconMap.put("國道2號", R.drawable.icon_highway2);
			mRoadIconMap.put("台2己", R.drawable.icon_highway2a);
			mRoadIconMap.put("國道3號", R.drawable.icon_highway3);
			mRoadIconMap.put("國道3甲", R.drawable.icon_highway3a);
			mRoadIconMap.put("國道4號", R.drawable.icon_highway4);
			mRoadIconMap.put("國道5號", R.drawable.icon_highway5);
			mRoadIconMap.put("國道6號", R.drawable.icon_highway6);
			mRoadIconMap.put("國道8號", R.drawable.icon_highway8);
			mRoadIconMap.put("國道10號", R.drawable.icon_highway10);
			mRoadIconMap.put("快速公路62號", R.drawable.icon_highway62);
			mRoadIconMap.put("快速公路64號", R.drawable.icon_highway64);
			mRoadIconMap.put("快速公路66號", R.drawable.icon_highway66);
			mRoadIconMap.put("快速公路68號", R.drawable.icon_highway68);
			mRoadIconMap.put("快速公路72號", R.drawable.icon_highway72);
			mRoadIconMap.put("快速公路74號", R.drawable.icon_highway74);
			mRoadIconMap.put("快速公路74號甲", R.drawable.icon_highway74a);
			mRoadIconMap.put("快速公路76號", R.drawable.icon_highway76);
			mRoadIconMap.put("快速公路78號", R.drawable.icon_highway78);
			mRoadIconMap.put("快速公路82號", R.drawable.icon_highway82);
			mRoadIconMap.put("快速公路84號", R.drawable.icon_highway84);
			mRoadIconMap.put("快速公路86號", R.drawable.icon_highway86);
			mRoadIconMap.put("快速公路88號", R.drawable.icon_highway88);
			mRoadIconMap.put("南港連絡道", R.drawable.icon_highway_nankang);
		}
		return mRoadIconMap;
	}

	private void showCameraButton(ImageView btn, boolean showCamera, final int nodeId, RouteDisplayMode routeDisplayMode) {
		// In a one-direction mode the other direction's camera is hidden whether or not a camera
		// exists.
		if (isNotCurrentDirection(routeDisplayMode)) {
			btn.setVisibility(View.INVISIBLE);
		} else {
			btn.setVisibility(showCamera ? View.VISIBLE : View.INVISIBLE);
			// The listener is only set when the camera is shown.
			if (showCamera) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mKmptSwitchRouteClick.onCameraClick(nodeId);
					}
				});
			}
		}
	}
	
	private void hideButtonIfLastItem(ViewHolder viewHolder, final int position) {
		// With one node the single row is also the last, so its speed buttons are hidden.
		boolean isLast = ((position == getCount()-1) ? true : false);
		if (isLast) {
			viewHolder.btnPositiveSpeed.setVisibility(View.INVISIBLE);
			viewHolder.btnReverseSpeed.setVisibility(View.INVISIBLE);
			// Null is handled so a layout without this view still binds.
			if (viewHolder.viewCameraSpeedEmptryBlock != null) {
				viewHolder.viewCameraSpeedEmptryBlock.setVisibility(View.GONE);
			}
		}
		else {
			if (viewHolder.viewCameraSpeedEmptryBlock != null) {
				viewHolder.viewCameraSpeedEmptryBlock.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	private void setSpeedText(Button btnPositiveSpeed, int speed) {
		btnPositiveSpeed.setVisibility(View.VISIBLE);
		String speedStr = String.valueOf(speed);
		// Only -1 blanks the text; 0 and other negative values are shown as numbers.
		final boolean bHideTextIfNegative = (speed == -1);
		if (bHideTextIfNegative) {
			speedStr = "";
		}
		btnPositiveSpeed.setText(speedStr);
	}
	
	private void setSpeedBackgroundButton(Button btnSpeed, KmptSpeedColorUtil.DrawableDirection drawableDirection, int speed,
			RouteDisplayMode routeDisplayMode) {
		if (isNotCurrentDirection(routeDisplayMode)) {						
			btnSpeed.setVisibility(View.INVISIBLE);
		} else {			
			btnSpeed.setVisibility(View.VISIBLE);
			// The road type is derived from the current selected road on each bind, so
			// updateKmptSelectedRoad changes colors for rows bound afterwards.
			KmptSpeedColorUtil.RoadType roadType = KmptSpeedColorUtil.getRoadTypeByKmptRoad(mKmptSelectedRoad);
			KmptSpeedColorUtil.SpeedColorIndex speedColorIndex = KmptSpeedColorUtil.getSpeedImageResIdBySpeed(roadType, speed);
			int imageResId = KmptSpeedColorUtil.getImageResIdBySpeedColorIndex(speedColorIndex, drawableDirection);
			btnSpeed.setBackgroundResource(imageResId);
		}
	}

    /**
     * Replaces the list reference without refreshing; a null list makes getCount return 0.
     */
    public void setMergeNodeList(ArrayList<KmptMergeNode> mergeNodeList) {
        mKmptMergeNodeList = mergeNodeList;
    }

    public void updateKmptSelectedRoad(KmptRoad kmptSelectedRoad) {
        mKmptSelectedRoad = kmptSelectedRoad;
    }

	public ArrayList<KmptMergeNode> getMergeNodeList() {
		return mKmptMergeNodeList;
	}
	
	public void setCloesetIndex(int foundIndex) {
		mFoundClothestIndex = foundIndex;
	}
	
	public void clearCloesetIndex() {
		mFoundClothestIndex = -1;
	}
	
	
	/**
	 * Built fresh in each getView call; the reverse-route fields are looked up but not bound by
	 * this adapter.
	 */
	class ViewHolder {
		TextView textNodeName;
		Button btnPositiveSpeed;
		Button btnReverseSpeed;
		ImageView btnMoveToPositiveRoute;
		ImageView btnMoveToReverseRoute;
		ImageView btnShowPositiveCameara;
		ImageView btnShowReverseCameara;
		ViewGroup viewCameraSpeedEmptryBlock;
		ViewGroup btnMoveToPositiveRouteOuter;
		ViewGroup btnMoveToReverseRouteOuter;

		public ViewHolder(ViewGroup viewRoot) {
			textNodeName = (TextView) viewRoot.findViewById(R.id.txtNodeName);
			btnPositiveSpeed = (Button) viewRoot.findViewById(R.id.btnPositiveSpeed);
			btnReverseSpeed = (Button) viewRoot.findViewById(R.id.btnReverseSpeed);
			btnMoveToPositiveRoute = (ImageView) viewRoot.findViewById(R.id.btnMoveToPositiveRoute);
			btnMoveToReverseRoute = (ImageView) viewRoot.findViewById(R.id.btnMoveToReverseRoute);
			btnShowPositiveCameara = (ImageView) viewRoot.findViewById(R.id.btnShowPositiveCamera);
			btnShowReverseCameara = (ImageView) viewRoot.findViewById(R.id.btnShowReverseCamera);
			
			viewCameraSpeedEmptryBlock = (ViewGroup) viewRoot.findViewById(R.id.cameraSpeedEmptryBlock);			
			btnMoveToPositiveRouteOuter = (ViewGroup) viewRoot.findViewById(R.id.btnMoveToPositiveRouteOuter);
			btnMoveToReverseRouteOuter = (ViewGroup) viewRoot.findViewById(R.id.btnMoveToReverseRouteOuter);			
		}
	}
}
