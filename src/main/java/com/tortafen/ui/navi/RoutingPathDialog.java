package com.tortafen.ui.navi;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

/**
 * The planned route as a list of roads with their turn, distance and traffic colour, with the
 * estimated distance and time; from here the user goes on to the trip plan, the sights along the
 * route or the simulation.
 */
public class RoutingPathDialog extends UIControl {

	private static final int COLOR_NO_DATA = -1;

	private ListBox mRouteList;
	private TextView mLabelTime, mLabelDistance;
	private View mFareHeader, mLabelFare;
	private CompositeButton mBtnTripPlan, mBtnAlongRoute, mBtnSimulation, mBtnBack;

	/** Traffic (CCTV and TMC) needs a version with internet functions and the TMC setting on. */
	public static boolean SupportCCTV() {
		return DeviceHelper.IsInternetOnline_VersionSet(NaviKing.getInstance()) && SettingsManager.getNaviTMC() == 1;
	}

	/** The CCTV pictures along the route are switched on. */
	public static boolean SupportCCTVTMC() {
		return SettingsManager.getNaviCCTVTMC() == 1;
	}

	/**
	 * Colour of a road by its traffic speed: green, yellow, dark yellow or red as the speed falls.
	 * Freeways (road state 1, 2, 20) or roads without a limit use fixed speeds (80, 60, 40 km/h),
	 * other roads the share of their limit. -1 (white, no tint) without speed data.
	 */
	public static int fetchSpeedColor(int speed, int speedLimit, int roadState) {
		if (speed < 0) {
			return COLOR_NO_DATA;
		}
		int level;
		if (roadState == 1 || roadState == 2 || roadState == 20 || speedLimit <= 0) {
			level = speed >= 80 ? 0 : speed > 60 ? 1 : speed > 40 ? 2 : 3;
		} else {
			int percent = speed * 100 / speedLimit;
			level = percent >= 80 ? 0 : percent > 60 ? 1 : percent > 40 ? 2 : 3;
		}
		switch (level) {
		case 0: return Color.rgb(0x30, 0xA0, 0x40);
		case 1: return Color.rgb(0xF0, 0xE0, 0x20);
		case 2: return Color.rgb(0xE0, 0x90, 0x10);
		default: return Color.rgb(0xE0, 0x20, 0x20);
		}
	}

	@Override
	protected void init() {
		setHeaderContent(activity.getString(R.string.navi_current_route), false);
		mRouteList = (ListBox) view.findViewById(R.id.route_list);
		mLabelTime = (TextView) view.findViewById(R.id.label_estimated_time);
		mLabelDistance = (TextView) view.findViewById(R.id.label_estimated_distance);
		mFareHeader = view.findViewById(R.id.label_estimated_fare_header);
		mLabelFare = view.findViewById(R.id.label_estimated_fare);
		mBtnTripPlan = (CompositeButton) view.findViewById(R.id.navi_btn_trip_plan);
		mBtnAlongRoute = (CompositeButton) view.findViewById(R.id.navi_btn_alongroute);
		mBtnSimulation = (CompositeButton) view.findViewById(R.id.navi_btn_simulation);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_RSK);

		mBtnTripPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_trip_plan_dialog);
			}
		});
		mBtnAlongRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_route_poi_dialog);
			}
		});
		mBtnSimulation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				NaviKing.naviManager.CallSimulator();
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.navi_main_dialog);
			}
		});
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		PathManager pathMgr = NaviKing.pathManager;
		ArrayList<Path> path = pathMgr.getRoutingPath();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		double total = 0;
		for (int i = 0; i < path.size(); i++) {
			Path p = path.get(i);
			total += p.distance;
			String[] dist = formatDistance(p.distance);
			ListItem item = new ListItem(PathManager.GetNaviTurnIconID(PathManager.GetWayType(p.wayIndex)),
					pathMgr.GetRoutingPathName(i), p.strRegion, dist[0], dist[1]);
			if (SupportCCTV() && p.roadsInfo != null && p.roadsInfo.aryID_SpeedLimit != null
					&& p.roadsInfo.aryID_SpeedLimit.size() > 0) {
				PathID_Speed speed = p.roadsInfo.aryID_SpeedLimit.get(0);
				item.setCCTVColor(fetchSpeedColor(speed.nTMCSpeed, speed.SpeedLimit, p.roadState));
			}
			items.add(item);
		}
		mRouteList.initListData(items);
		setPageBtn(mRouteList, (CompositeButton) view.findViewById(R.id.btn_page_up),
				(CompositeButton) view.findViewById(R.id.btn_page_down));

		String[] dist = formatDistance(total);
		mLabelDistance.setText(dist[0] + dist[1]);
		if (NaviPaint.strDrawInfo != null && NaviPaint.strDrawInfo.DrawNaviInfo != null) {
			mLabelTime.setText(NaviPaint.strDrawInfo.DrawNaviInfo.nTimeToTarget + "min");
		} else {
			mLabelTime.setText("");
		}
		// no fare is known for this route
		mFareHeader.setVisibility(View.GONE);
		mLabelFare.setVisibility(View.GONE);
		mBtnSimulation.setDisabled(path.size() == 0);
		super.onEnter();
	}

	/** {value, unit}: metres below 1 km, else kilometres with one decimal. */
	private String[] formatDistance(double metres) {
		if (metres < 1000) {
			return new String[] { String.valueOf((int) metres), activity.getString(R.string.navi_meter) };
		}
		return new String[] { String.format("%.1f", metres / 1000), activity.getString(R.string.navi_kilometer) };
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBtnBack.getOnClickListener().onClick(mBtnBack);
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
