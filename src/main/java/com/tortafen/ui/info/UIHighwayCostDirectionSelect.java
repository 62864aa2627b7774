/*
 * Offers the two travel directions of a chosen highway for toll lookup. When one is picked, it
 * fetches that route's interchange nodes from the web service and opens the interchange selection
 * scene. Callers must call setHighwayRouteInfo and setDirection before the scene loads, because
 * loadSubViews uses both to label the buttons. The first button shows the stored direction and the
 * second shows the opposite one. A click whose tag equals mDirection loads the first route_Id in
 * the route data; any other tag loads the second. The request runs through the shared connecting
 * scene's Exec, postExec and cancel runnables.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import org.json.JSONArray;
import org.json.JSONException;

public class UIHighwayCostDirectionSelect extends UIControl{
	private final static String TAG = "UIHighwayCostDirectionSelect";
	
	private CompositeButton mBtnFirst, mBtnSecond;
	private TextView mTitle;
	private int mDirection;
	private int mHighwayID;
	private CharSequence mHighwayName;
	/**
	 * Expected to hold at least two objects with a route_Id key; the first belongs to the
	 * direction in mDirection.
	 */
	private JSONArray mHighwayRouteData;
	private int mFirstRouteID, mSecondRouteID;
	private int mSelDirectionTag;
	
	private int mWsResult;

	/**
	 * Both tables are indexed by the TAG_ constants, so their order must match TAG_SOUTH through
	 * TAG_WEST.
	 */
	static String[] mStrBtnText = new String[4];
	
	private static final int TYPE_DEFAULT = 0;
	private static final int TYPE_HIGHT_COST = 1;
	
	static int[] mIconRes;
	
	static final int TAG_SOUTH = 0;
	static final int TAG_NORTH = 1;
	static final int TAG_EAST = 2;
	static final int TAG_WEST = 3;
	
	static{
		mStrBtnText[0] = "南　下";
		mStrBtnText[1] = "北　上";
		mStrBtnText[2] = "東　向";
		mStrBtnText[3] = "西　向";
		mIconRes = new int[4];
		mIconRes[0] = R.drawable.icon_middle_south_off;
		mIconRes[1] = R.drawable.icon_middle_north_off;
		mIconRes[2] = R.drawable.icon_middle_east_off;
		mIconRes[3] = R.drawable.icon_middle_west_off;
	}
	
	@Override
	protected void init() {
		CompositeButton mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		CompositeButton mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_highway_cost_select_list);
			}
		});
		mTitle = (TextView)view.findViewById(R.id.title);
		mBtnFirst = (CompositeButton) view.findViewById(R.id.btn_direction_1);
		mBtnSecond = (CompositeButton) view.findViewById(R.id.btn_direction_2);
		mBtnFirst.setOnClickListener(mOnClickListener);
		mBtnSecond.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void loadSubViews() {
		setTitleAndButtons(mDirection);
	}
	
	private void setTitleAndButtons(int direction){
		mTitle.setText(mHighwayName);
		try {
			// If the data has fewer than two entries or lacks route_Id, the exception is only
			// logged, and the route IDs keep whatever values they held before.
			mFirstRouteID = mHighwayRouteData.getJSONObject(0).getInt("route_Id");
			mSecondRouteID = mHighwayRouteData.getJSONObject(1).getInt("route_Id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A direction outside 0 to 3 matches no case, so the buttons keep their previous label,
		// icons and tag.
		switch(direction){
		case TAG_SOUTH:
			setBtnType(mBtnFirst,TAG_SOUTH);
			setBtnType(mBtnSecond, TAG_NORTH);
			break;
		case TAG_NORTH:
			setBtnType(mBtnFirst, TAG_NORTH);
			setBtnType(mBtnSecond, TAG_SOUTH);
			break;
		case TAG_EAST:
			setBtnType(mBtnFirst, TAG_EAST);
			setBtnType(mBtnSecond, TAG_WEST);
			break;
		case TAG_WEST:
			setBtnType(mBtnFirst, TAG_WEST);
			setBtnType(mBtnSecond, TAG_EAST);
			break;
		}
	}
	
	private void setBtnType(CompositeButton btn, int tag){
		btn.setLabelString(mStrBtnText[tag]);
		btn.setIconNormal(mIconRes[tag]);
		btn.setIconHighlite(mIconRes[tag]);
		// The click listener reads this tag to pick which route to load.
		btn.setTag(tag);
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}
	
	public void setHighwayRouteInfo(int highwayID, CharSequence highwayName, JSONArray routeData){
		mHighwayID = highwayID;
		mHighwayName = highwayName;
		mHighwayRouteData = routeData;
	}
	
	public void setDirection(int direction){
		mDirection = direction;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			mSelDirectionTag = (Integer)v.getTag();
			// For example, with mDirection TAG_NORTH the first button carries TAG_NORTH and loads
			// mFirstRouteID; the second carries TAG_SOUTH and loads mSecondRouteID.
			if(mDirection == mSelDirectionTag){
				loadNodeDataFromWeb(mFirstRouteID);
			}else{
				loadNodeDataFromWeb(mSecondRouteID);
			}
		}
	};
	
	private void loadNodeDataFromWeb(final int routeID) {
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);

		final GeoBotWSClient client = new GeoBotWSClient();
		// Command 86 carries the route ID through setKmptID.
		final WebServiceCommand cmd = new WebServiceCommand(86);
		
		Runnable Exec = new Runnable() {
			
			public void run() {
				cmd.setKmptID(routeID);
				client.setCommand(cmd);
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable() {
			
			public void run() {
				// After either outcome, postExec hides the connecting scene.
				if (mWsResult == 1) {
					try {
						/**
						 * 
						 * 此處要注意, 回應的json陣列中只有一個元素,
						 * 交流道節點陣列在該元素的KMPT_Node欄位中
						 * */
						JSONArray jsonArray = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("KMPT_Node");
						
						// 取得了路線交流道list資訊後, 進入選交流道介面
						UIHighwayCostSelectListIC ctrl = (UIHighwayCostSelectListIC) SceneManager.getController(R.layout.info_highway_cost_select_list_ic);
						// The target is marked for refresh and given its node data before it is
						// shown.
						ctrl.needRefresh();
						ctrl.setNodeICData(jsonArray);
						SceneManager.setUIView(R.layout.info_highway_cost_select_list_ic);
					} catch (JSONException e) {
						Log.e("HighwayRealtimeStatus", "JSON array parse error!");
						// The failure message is posted to the UI thread through the activity.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								webConn.showConnFailedMsg();
							}
						});
					}
					
				} else {
					Log.e("HighwayRealtimeStatus", "GET_KMPT_NODE web service error!");
					// 在UI執行緒顯示連線失敗訊息
					activity.runOnUiThread(new Runnable() {
						public void run() {
							webConn.showConnFailedMsg();
						}
					});
				}
				// close connecting view
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);

			}
		};

		// On cancel, only the connecting scene is closed.
		Runnable cancel = new Runnable() {
			
			public void run() {
				// request is cancelled , close view directly
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i(TAG, this.toString() + ".onKeyPressed(), keyCode = " + keyCode + ", getAction() = " + event.getAction());
		// Only ACTION_DOWN of the back key is handled. It is consumed only when the back button
		// has a listener; otherwise the superclass handles it.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if(btnBack != null){
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if(ClickListener != null){
					ClickListener.onClick(btnBack);
					return true;
				}
			}
		}
		return super.onKeyPressed(keyCode, event);
	}
	
}
