/*
 * Keeps the events to list in mEvents, filled from a parsed server answer or directly by
 * setArrayList, and marks the list stale whenever the events or the group change. onEnter rebuilds
 * the rows from mEvents only when stale, in the same order, so a clicked position indexes mEvents.
 * prepareRoadInfo builds the server request, with road ids from the routing path in group 1. The
 * group also decides the title and whether the event dialog offers a detour.
 */
package com.tortafen.ui.navi;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.navi.CMS;
import com.tortafen.model.navi.CMS_GetRoadInfo;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.model.navi.DT_Class;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.CityTownManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The list of traffic events: all events (group 0, and group 2 when not navigating), those on
 * the route (1) or the major events the navigation found (4). A click shows the event on the
 * map (navi_cms_info).
 */
public class UICMSList extends UIControl {

	private static final String TAG = "UICMSList";

	private ListBox mList;
	private TextView mTitle, mEmpty;
	private int mActiveGroupId = 0;
	/**
	 * Starts true so the first onEnter builds the rows; every setter sets it again.
	 */
	private boolean mNeedRefresh = true;
	private final ArrayList<DT_Class> mEvents = new ArrayList<DT_Class>();

	/** Road name of a road id; without one, the city and town at (x, y) in micro-degrees. */
	public static String GetRoadNameWithInit(long roadId, int cityId, long x, long y) {
		// Falls back to the place name when the engine gives no road name, and finally to an empty
		// string, so callers never get null.
		String name = NaviEngine.KwRoadIDToRoadInfo(cityId, roadId);
		if (name == null || name.length() == 0) {
			// Coordinates arrive in millionths of a degree: 121500000 becomes 121.5.
			name = CityTownManager.GetLocationName(x / 1000000.0, y / 1000000.0);
		}
		return name == null ? "" : name;
	}

	@Override
	protected void init() {
		setHeaderContent(activity.getString(R.string.navi_cms_list_title), false);
		mTitle = (TextView) view.findViewById(R.id.header_title);
		mList = (ListBox) view.findViewById(R.id.cms_list);
		mEmpty = (TextView) view.findViewById(R.id.mTextView);
		mList.initListData(new ArrayList<ListItem>());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				NaviKingService.beepValneVelHome();
				showEvent(mEvents.get(position));
			}
		});
		CompositeButton back = (CompositeButton) view.findViewById(R.id.btn_RSK);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				close();
			}
		});
		mNeedRefresh = true;
	}

	private void close() {
		// The list is either its own scene, left through the previous one, or an overlay on
		// another scene, which is only hidden.
		if (SceneManager.getCurrentViewLayoutResId() == R.layout.navi_cms_list) {
			returnToPrevious();
		} else {
			// shown over the navigation screen
			SceneManager.hideUIView(R.layout.navi_cms_list);
		}
	}

	private void showEvent(DT_Class event) {
		UICMSInfo info = (UICMSInfo) SceneManager.getController(R.layout.navi_cms_info);
		// Event coordinates are scaled from millionths of a degree, Y passed as latitude and X as
		// longitude; the distance is left empty, so the dialog shows the road name alone.
		info.setCMSInfo(GetRoadNameWithInit(event.getRoadID(), event.getCityID(), event.getX(), event.getY()),
				event.getType(), event.getContent(), NaviPaint.TMC2Info.GetIconResIdFromTypeName(event.getType()),
				event.getRoadID(), event.getCityID(), event.getY() / 1000000.0, event.getX() / 1000000.0, "");
		// Only the route groups, 1 and 4, get the detour key.
		info.enableDetourBtn(mActiveGroupId == 1 || mActiveGroupId == 4);
		info.setEntry(UICMSInfo.ENTRY_LIST);
		SceneManager.setUIView(R.layout.navi_cms_info);
	}

	/** 0 all events, 1 on the route, 2 all events when not navigating, 4 the major events on the route */
	public void setActiveGroupId(int groupId) {
		mActiveGroupId = groupId;
		mNeedRefresh = true;
	}

	public void needRefresh() {
		mNeedRefresh = true;
	}

	public void setArrayList(ArrayList<DT_CityEvent> events) {
		mEvents.clear();
		mEvents.addAll(events);
		mNeedRefresh = true;
	}

	/** The road ids the server is asked about: those on the route (group 1), else none (all). */
	public CMS_GetRoadInfo prepareRoadInfo() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Each path adds the UID of every speed-limit segment, in path order; paths without road
		// info are skipped. Without a path manager, or in other groups, the list stays empty.
		if (mActiveGroupId == 1 && NaviKing.pathManager != null) {
			for (Path path : NaviKing.pathManager.getRoutingPath()) {
				if (path.roadsInfo == null || path.roadsInfo.aryID_SpeedLimit == null) continue;
				for (PathID_Speed speed : path.roadsInfo.aryID_SpeedLimit) {
					ids.add(speed.getUID());
				}
			}
		}
		// The boxed ids are copied into an int array for the request; an empty list gives a
		// zero-length array.
		int[] roadIds = new int[ids.size()];
		for (int i = 0; i < roadIds.length; i++) {
			roadIds[i] = ids.get(i);
		}
		return new CMS_GetRoadInfo(roadIds, CMS.DEFAULT_TIME, CMS.DEFAULT_TIME);
	}

	/** Fills the list from the server's answer: city events and accident-prone spots. */
	public void updateCMSListFromPathManager(JSONArray answer) {
		// Cleared first, so a null answer or one that fails to parse leaves the empty-list label
		// showing.
		mEvents.clear();
		if (answer != null) {
			try {
				CMS cms = new CMS(answer);
				mEvents.addAll(cms.getCityEvent());
				mEvents.addAll(cms.getAccidentProne());
			} catch (JSONException e) {
				Log.e(TAG, "CMS answer", e);
			}
		}
		mNeedRefresh = true;
	}

	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		// Only the rows are cached; the title and empty label below are set on every entry.
		if (mNeedRefresh) {
			ArrayList<ListItem> items = new ArrayList<ListItem>();
			for (DT_Class event : mEvents) {
				items.add(new ListItem(NaviPaint.TMC2Info.GetIconResIdFromTypeName(event.getType()),
						GetRoadNameWithInit(event.getRoadID(), event.getCityID(), event.getX(), event.getY()),
						event.getContent()));
			}
			mList.refreshListData(items);
			mNeedRefresh = false;
		}
		mTitle.setText(activity.getString(mActiveGroupId == 1 || mActiveGroupId == 4
				? R.string.navi_cms_list_title_in_Navi : R.string.navi_cms_list_title));
		mEmpty.setVisibility(mEvents.isEmpty() ? View.VISIBLE : View.GONE);
		super.onEnter();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		// Back leaves the same way as the right key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyPressed(keyCode, event);
	}
}
