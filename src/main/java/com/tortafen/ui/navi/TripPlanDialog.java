/*
 * Shows the trip's start point and its list of destinations, and lets the user reorder, delete or
 * sort them by distance, then confirm, cancel or simulate the route. The destinations live in the
 * shared TargetManager. Each button changes them there and then calls refreshDestList, which
 * copies them into mDestList, builds rows in mBackup, and hands those to the ListBox through
 * mDestArray while re-deriving which buttons are enabled. onEnter snapshots the destination list
 * with BackupDestList, so Home and Cancel can restore it when CheckChange reports edits, while
 * Confirm drops the snapshot and keeps them. The Back and center keys are routed to the Cancel and
 * Confirm handlers.
 */
package com.tortafen.ui.navi;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.MyLocation;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.Position;
import com.tortafen.navi.TargetManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TripPlanDialog extends UIControl {
	private String TAG = "TripPlanDialog";
	
	private CompositeButton mBtnHome;

	private CompositeButton mBtnConfirm;
	private CompositeButton mBtnCancel;
	private CompositeButton mBtnDown;
	private CompositeButton mBtnUp;
	private CompositeButton mBtnDelete;
	private CompositeButton mBtnSort;
	private CompositeButton mBtnSimulation;
	
	private ListBox mList;
	
	private TextView mStartName;
	private TextView mStartRegion;
	
	private PathManager mPathMgr;
	private TargetManager mTargetMgr;
	private NaviManager mNaviMgr;
	
	/**
	 * Copies of the manager's destinations taken by fillDestList. The Sort handler sorts this
	 * array and writes it back to the manager, so it must reflect the latest refresh before
	 * sorting.
	 */
	private Position[] mDestList;
	/**
	 * Selected row. fillDestList sets it to -1 when there are no destinations, and updateList
	 * reads -1 as nothing selected.
	 */
	private int mSelIndex = 0;
	/**
	 * Destination count read at the last fill; the Up and Down handlers check their bounds against
	 * it.
	 */
	private int mDestCount;
	
	/**
	 * Rows handed to the ListBox. updateList rebuilds this list from mBackup, which only
	 * fillDestList fills.
	 */
	private ArrayList<ListItem> mDestArray;
	private ArrayList<ListItem> mBackup;

	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnConfirm = (CompositeButton) view.findViewById(R.id.btn_confirm);
		mBtnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
		
		mBtnDown = (CompositeButton) view.findViewById(R.id.navi_btn_down);
		mBtnUp = (CompositeButton) view.findViewById(R.id.navi_btn_up);
		mBtnDelete = (CompositeButton) view.findViewById(R.id.navi_btn_delete);
		mBtnSort = (CompositeButton) view.findViewById(R.id.navi_btn_sort);
		mBtnSimulation = (CompositeButton) view.findViewById(R.id.navi_btn_simulation);
		
		mPathMgr = NaviKing.pathManager;
		mTargetMgr = NaviKing.targetManager;
		mNaviMgr = NaviKing.naviManager;
		
		mDestArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();

		mList = (ListBox) view.findViewById(R.id.destination_list);
		mList.initListData(new ArrayList<ListItem>());
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				NaviKingService.beepValneVelHome();
				// Only the selected index changes here; refreshDestList then rebuilds the rows and
				// works out which buttons suit the new position.
				mSelIndex = position;
				mList.setSelection(mSelIndex);
				mList.setHighlightPos(mSelIndex);
				mList.refreshListData(mDestArray);
				refreshDestList();
			}
		});
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Edits made since onEnter are undone by restoring the snapshot, and the snapshot
				// is dropped before leaving for the home screen.
				if (mTargetMgr.CheckChange()) {
					mTargetMgr.RestoreBackupDestList();
					mTargetMgr.ClearBackupDest();
				}
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				if (mTargetMgr.CheckChange()) {
					// route planning
					mTargetMgr.ClearBackupDest();
					
					if (mTargetMgr.DestAvailable()) {
						mNaviMgr.GoNavi();
					} else {
						mNaviMgr.setNaviStatus(1);
						mNaviMgr.StopRouting(true);
						mNaviMgr.setGuideMode(0);
						SceneManager.setUIView(R.layout.navi_main_dialog);
					}
				} else {
					// Nothing changed, so the current route is kept as it was.
					returnToPrevious();
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				if (mTargetMgr.CheckChange()) {
					mTargetMgr.RestoreBackupDestList();
					mTargetMgr.ClearBackupDest();
				}
				returnToPrevious();
			}
		});
		
		mBtnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				if (mDestCount >= 2) {
					// Swaps only when a next row exists; for example, with 3 rows a selection of 2
					// stays put. The manager holds the order, and the refresh reads it back.
					if (mSelIndex + 1 <= (mDestCount - 1)) {
						mTargetMgr.ExchangeDest(mSelIndex, mSelIndex + 1);
						mSelIndex++;
						refreshDestList();
					}
				}
			}
		});
		
		mBtnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				if (mDestCount >= 2) {
					// Swaps only when a previous row exists, so row 0 never moves up.
					if (mSelIndex - 1 >= 0) {
						mTargetMgr.ExchangeDest(mSelIndex, mSelIndex - 1);
						mSelIndex--;
						refreshDestList();
					}
				}
			}
		});
		
		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// After removal the selection moves to the previous row; for example, deleting row
				// 2 of 3 leaves row 1 of 2 selected. If no destinations remain, fillDestList
				// resets the selection to -1.
				mTargetMgr.RemoveDest(mSelIndex);
				if (mSelIndex > 0) {
					mSelIndex--;
				}
				refreshDestList();
			}
		});
		
		mBtnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Orders the copies by distance from the current position, which is read anew for
				// each comparison. A point with no location counts as distance 0 and sorts first.
				// The manager's list is then cleared and refilled in the sorted order.
				Arrays.sort(mDestList, new Comparator<Position> () {
					@Override
					public int compare(Position object1, Position object2) {
						double dist1 = 0, dist2 = 0;
						double currentX, currentY;
						MyLocation location = mPathMgr.GetPointLocation(object1.pointID, 0);
						if (location != null) {
							currentX = LocationEngine.currPos.Lon;
							currentY = LocationEngine.currPos.Lat;
							dist1 = getDistance(location.lon, location.lat, currentX, currentY);
						}
						
						location = mPathMgr.GetPointLocation(object2.pointID, 0);
						if (location != null) {
							currentX = LocationEngine.currPos.Lon;
							currentY = LocationEngine.currPos.Lat;
							dist2 = getDistance(location.lon, location.lat, currentX, currentY);
						}
						
						// Returns the sign of the difference, so distances less than 1 apart still
						// order correctly.
						return ((dist1 - dist2) > 0) ? 1 : ((dist1 - dist2) < 0) ? -1 : 0;
					}
				});
				
				mTargetMgr.ClearDest();
				for (int i = 0; i < mDestList.length; i++) {
					mTargetMgr.AddDest(mDestList[i], false);
				}
				
				refreshDestList();
			}
		});
		
		mBtnSimulation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				
				// In guide mode 1 with navi type 1, a message asks the location engine to close
				// its GPS source before simulation starts.
				if (mNaviMgr.g_GuideMode == 1) {
					if (mNaviMgr.g_NaviType == 1) {
						Message msg = new Message();
		                msg.what = LocationEngine.MSG_CLOSE_GPS;
		                msg.arg1 = LocationEngine.NAVI_GPS;
		                msg.arg2 = 0;
		                LocationEngine.postMessage(msg);
					}
					mNaviMgr.g_NaviStatusBack = false;
				}
				
				if (mTargetMgr.CheckChange()) {
					//路線規劃
					mNaviMgr.StopRouting(false);
					mNaviMgr.setNaviStatus(0);
					mNaviMgr.setGuideMode(2);
					mNaviMgr.setNaviGuide(true);
					mNaviMgr.doRouting();
				} else {
					NaviPaint.SetMajorSimiulateAgain("TripStartSimulatr");
					mNaviMgr.setGuideMode(2);
					mNaviMgr.setNaviGuide(true);
					SceneManager.setUIView(R.layout.navi_main_dialog);
				}
			}
		});

		// Initial state only; the refresh in onEnter sets these again from the list contents.
		mBtnDown.setDisabled(true);
		mBtnUp.setDisabled(true);
		mBtnDelete.setDisabled(true);
		mBtnSort.setDisabled(true);
	}

	@Override
	protected void loadSubViews() { }
	
	private void setPanelHeight()
	{
		if(NaviKing.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			RelativeLayout bPanel = (RelativeLayout)view.findViewById(R.id.navi_trip_panel);
		}
	}
	
	@Override
	protected void onEnter() {
		Log.v(TAG, "onEnter()");
		super.onEnter();
		
		setPanelHeight();
		
		// A snapshot is taken on every entry. Home and Cancel restore it, and Confirm drops it.
		mTargetMgr.BackupDestList();
		mSelIndex = 0;
		
		// Simulation is disabled while the guide mode is already 2. fillDestList may disable it
		// further when there is no start point or no destination.
		if(mNaviMgr.g_GuideMode != 2)
		{
			mBtnSimulation.setDisabled(false);
		}
		else
		{
			mBtnSimulation.setDisabled(true);
		}
		
		refreshDestList();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() { }
	
	private void refreshDestList() {
		Log.v(TAG, "refreshDestList()");
		fillDestList();
		updateList();
	}
	
	private void fillDestList() {
		Log.v(TAG, "fillDestList()");
		mBackup.clear();

		Bitmap iconBitmap;
		ViewGroup pooInfo;
		ViewGroup pooItem;
		ImageView pooIcon;
		TextView pooName;
		TextView pooRegion;
		TextView pooZero;
		TextView pooUnit;
		String regionStr;
		
		int mPaddingValue = activity.getResources().getDimensionPixelOffset(R.dimen.new_listbox_outter_padding_value);

		pooInfo = (ViewGroup) view.findViewById(R.id.navi_trip_start_poi);
		pooItem = (ViewGroup) pooInfo.findViewById(R.id.inner_layout);
		pooIcon = (ImageView) pooInfo.findViewById(R.id.layout_icon);
		pooZero = (TextView) pooInfo.findViewById(R.id.layout_text3);
		pooUnit = (TextView) pooInfo.findViewById(R.id.layout_text4);
		pooName = (TextView) pooInfo.findViewById(R.id.layout_text1);
		pooRegion = (TextView) pooInfo.findViewById(R.id.layout_text2);
		mStartName = pooName;
		mStartRegion = pooRegion;
		
		pooZero.setText("");
		pooUnit.setText("");
		// On this SDK level with screen metrics type 0, the start row gets a fixed height in
		// pixels.
		if((NaviKing.SDKVersion == Build.VERSION_CODES.CUPCAKE) && (NaviKingUtils.Screen.GetScreenMetricsType() == 0))
		{
			pooInfo.getLayoutParams().height = 65;
		}
		
		pooItem.setPadding(mPaddingValue, mPaddingValue, mPaddingValue, mPaddingValue);
		pooName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.px_listBox_text1_size));
		pooRegion.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.px_listBox_text2_size));
		pooName.setTextColor(activity.getResources().getColor(R.color.listbox_text1));
		pooRegion.setTextColor(activity.getResources().getColor(R.color.listbox_text2));
		
		//Start point
		iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_start, newBitmapOption.getDecodeBitmapOption());
		pooIcon.setImageBitmap(iconBitmap);
		
		String pointName;
		MyLocation location;
		Position start;
			
		// Without a start point the row shows a prompt string and Simulation is disabled.
		if (mTargetMgr.StartAvailable()) {
			start = mTargetMgr.StartData();
			pooName.setText("");
			pooRegion.setText("");
			
			// If the start has no name or no location, that part of the row stays empty.
			if (start != null && start.pointID != 0) {
				pointName = mPathMgr.GetPointName(start.nameID);
				location = mPathMgr.GetPointLocation(start.pointID, 0);
				if (pointName != null && pointName.length() > 0) {
					pooName.setText(pointName);
				}
				
				if (location != null) {
					regionStr = mPathMgr.GetRegionName(location);
					if (regionStr != null && regionStr.length() > 0) {
						pooRegion.setText(regionStr);
					}
				}
			}
		} else {
			pooName.setText(activity.getString(R.string.navi_no_start_set));
			pooRegion.setText("");
			mBtnSimulation.setDisabled(true);
		}
		

		String strDist;
		String strUnit = "公里";
		double currentX, currentY;
		double distance;

		mDestCount = mTargetMgr.GetDestCount();
		
		// With no destinations the selection is cleared and every list button, including
		// Simulation, is disabled.
		if (mDestCount == 0) {
			mSelIndex = -1;
			mBtnDelete.setDisabled(true);
			mBtnUp.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnSort.setDisabled(true);
			mBtnSimulation.setDisabled(true);
		} else {
			// Old copies are cleared before the array is replaced with fresh copies of the
			// manager's current destinations.
			if (mDestList != null) {
				for (int i = 0; i < mDestList.length; i++) {
					mDestList[i].Clear();
					mDestList[i] = null;
				}
			}
			mDestList = new Position[mDestCount];
			
			for (int i = 0; i < mDestCount; i++) {
				mDestList[i] = new Position();
				mDestList[i].copy(mTargetMgr.DestData(i));
			}

			// add the destinations to the list
			for (int i = 0; i < mDestCount; i++) {
				iconBitmap = null;
				
				// Two destinations show waypoint 1 and then the goal; three show waypoints 1 and 2
				// and then the goal. Any other count falls through to the goal icon for every row.
				if (mDestCount == 2) {
					if (i == 0) {
						iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_waypoint_1, newBitmapOption.getDecodeBitmapOption());
					} else if (i == 1) {
						iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_goal, newBitmapOption.getDecodeBitmapOption());
					}
				} else if (mDestCount == 3) {
					if (i == 0) {
						iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_waypoint_1, newBitmapOption.getDecodeBitmapOption());
					} else if (i == 1) {
						iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_waypoint_2, newBitmapOption.getDecodeBitmapOption());
					} else if (i == 2) {
						iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_goal, newBitmapOption.getDecodeBitmapOption());
					}
				}
				
				if (iconBitmap == null) {
					iconBitmap = NaviPaint.CreateScaleBitmap(activity, R.drawable.panel_guide_goal, newBitmapOption.getDecodeBitmapOption());
				}
				
				pointName = mPathMgr.GetPointName(mDestList[i].nameID);
				location = mPathMgr.GetPointLocation(mDestList[i].pointID, 0);
				regionStr = "";
				// A destination with no location keeps the distance text 0.0 and an empty region.
				// Otherwise the distance is measured from the current position, not from the start
				// point.
				strDist = "0.0";
				
				if (location != null) {
					currentX = LocationEngine.currPos.Lon;
					currentY = LocationEngine.currPos.Lat;
					distance = getDistance(location.lon, location.lat, currentX, currentY);
					
					strDist = getDistanceStr(distance);
					regionStr = mPathMgr.GetRegionName(location);
				}
				
				// Every row carries the same fixed unit string.
				mBackup.add(new ListItem(iconBitmap, pointName, regionStr, strDist, strUnit));
			}
		}
	}
	
	private void updateList() {
		mDestArray.clear();
		mDestArray.addAll(mBackup);
		if(mDestArray.size() > 0)
		{
			// The selection is applied before the data refresh, and only when rows exist, because
			// mSelIndex is -1 when the list is empty.
			mList.setSelection(mSelIndex);
			mList.setHighlightPos(mSelIndex);
		}
		mList.refreshListData(mDestArray);
		
		// Delete needs a selection, Down is off on the last row and Up is off on the first. Sort
		// needs at least two rows.
		if (mSelIndex >= 0) {
			mBtnDelete.setDisabled(false);
			if (mSelIndex + 1 == mDestArray.size()) {
				mBtnDown.setDisabled(true);
			} else {
				mBtnDown.setDisabled(false);
			}
			if (mSelIndex == 0) {
				mBtnUp.setDisabled(true);
			} else {
				mBtnUp.setDisabled(false);
			}
		} else {
			mBtnDelete.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnUp.setDisabled(true);
		}
		if (mDestArray.size() > 1) {
			mBtnSort.setDisabled(false);
		} else {
			mBtnSort.setDisabled(true);
		}
	}
	
	/**
	 * Truncates the decimal text rather than rounding it. Above 100 it keeps one decimal, so
	 * 123.456 gives 123.4; otherwise it keeps two, so 3.3389 gives 3.33.
	 */
	private String getDistanceStr(double distance) {
		double km = distance;
		String dst = Double.toString(km);
		dst = dst.trim();
		if (km > 100) {
			dst = dst.substring(0, Math.min(dst.indexOf('.') + 2, dst.length()));
		} else {
			dst = dst.substring(0, Math.min(dst.indexOf('.') + 3, dst.length()));
		}
		return dst;
	}
	
	/**
	 * Adds the absolute differences of both coordinate pairs and scales the sum by 111.12 per
	 * degree. For example, differences of 0.01 and 0.02 give about 3.33. Callers pass longitude
	 * first despite the parameter names, which does not change the sum.
	 */
	private double getDistance(double Lat1, double Lon1, double Lat2, double Lon2) {
		return (Math.abs(Lat1 - Lat2) + Math.abs(Lon1 - Lon2)) * 111.12f;
	}
	
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

        // Back and center are reported as handled even when the target button is hidden or
        // disabled; all other keys go to the superclass.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CompositeButton btn = (CompositeButton) view.findViewById(R.id.btn_cancel);
            if (btn.isShown() && !btn.isDisabled()) {
                View.OnClickListener ClickListener = btn.getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(btn);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            CompositeButton btn = (CompositeButton) view.findViewById(R.id.btn_confirm);
            if (btn.isShown() && !btn.isDisabled()) {
                View.OnClickListener ClickListener = btn.getOnClickListener();
                if (ClickListener != null)
                	ClickListener.onClick(btn);
            }
        } else {
        	ret = super.onKeyPressed(keyCode, event);
        }
        return ret;
    }

}
