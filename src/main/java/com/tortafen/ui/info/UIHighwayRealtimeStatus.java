/*
 * Shows one highway's nodes as a scrolling list. Each row has a speed-coloured icon with the speed
 * drawn on it, the node name, its kilometre position and a camera button. The node JSON array
 * given to setHighwayInfo is read in loadSubViews, so it must be set before the screen loads. On
 * the first load the list jumps to the node nearest the current location. Choosing a node that has
 * cameras stores its id in mSelNodeID and calls loadCameraIDsFromWeb. The connecting screen then
 * runs two web calls (Exec) and a result step (postExec), which pass data through mWsResult and
 * mFirstCameraID. The result step opens the CCTV photo screen or shows a no-camera message.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.CCTVSource;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UIHighwayRealtimeStatus extends UIControl
{
	/**
	 * Direction codes passed to setDirection and matched in loadSubViews. Any other value,
	 * including the default -1, leaves the title as the bare highway name.
	 */
	public static final int SOUTH = 0;
	public static final int NORTH = 1;
	public static final int EAST = 2;
	public static final int WEST = 3;
	
	private final static String TAG = "UIHighwayRealtimeStatus";
	
	private TextView mTitle;
	/**
	 * Camera count for each row, in the same order as the adapter rows. It is rebuilt on every
	 * refresh and shared with StatusAdapter, which reads it without a bounds check.
	 */
	private List<Integer> m_cameraCounts;
	private ListView mStatusList;
	private CompositeButton btnPageUp;
	private CompositeButton btnPageDown;
	
	private int mHighwayID;
	private int mRouteID;
	private CharSequence mHighwayName;
	/**
	 * Each element must have node_Id, NodeSpeed, node_Name, meter, Camera_Count, Lat and Lon, as
	 * read in loadSubViews.
	 */
	private JSONArray mNodeArray;
	private int mDirection = -1;
	/**
	 * Set by init and reset. While it is true, loadSubViews rebuilds the adapter and then clears
	 * it, so coming back to the screen keeps the list and its scroll position.
	 */
	private boolean mIsNeedsRefresh;
	
	/**
	 * Together with mScrollY, this is saved when scrolling stops and restored by
	 * setSelectionFromTop in loadSubViews.
	 */
	private int mCurrFirstVisiblePos = 0;
	private int mScrollY = 0;
	
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	private int mCurrFirstVisibleIndex = 0;

	@Override
	protected void init()
	{
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}

		});
		
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});
		
		mTitle = (TextView) view.findViewById(R.id.title);
		
		mStatusList = (ListView) view.findViewById(R.id.highway_status_list);
		mStatusList.setBackgroundColor(Color.TRANSPARENT);
		mStatusList.setCacheColorHint(Color.TRANSPARENT);
		mStatusList.setVerticalFadingEdgeEnabled(false);
		mStatusList.setDivider(null);
		mStatusList.setDividerHeight(0);
		mStatusList.setSelector(new PaintDrawable(Color.rgb(255, 102, 0)));
		// Moves the selection by one row on a D-pad down or up press. At either end of the list,
		// or for any other key, it returns false and the event passes on. For example, with 5 rows
		// and row 4 selected, a down press is not consumed.
		mStatusList.setOnKeyListener(new View.OnKeyListener()
		{			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				Log.d(TAG, "onKey() keyCode=" + keyCode + ", event.getAction()=" + event.getAction());
				
				boolean isConsumed = true;
				
				int kAct = event.getAction();
				int iSel = mStatusList.getSelectedItemPosition();
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && kAct == KeyEvent.ACTION_DOWN) 
				{
					if(iSel < (mStatusList.getCount() - 1))
					{
						mStatusList.setSelection(iSel + 1);
						return isConsumed;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && kAct == KeyEvent.ACTION_DOWN) {
					if(iSel > 0)
					{
						mStatusList.setSelection(iSel - 1);
						return isConsumed;
					}
				}
				
				return false;
			}
		});
		
		mStatusList.setOnItemClickListener(new ListView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				NaviKingService.beepValneVelHome();
				
				//Load camera ID from the web with current id, if no camera, remain silent.
				int cameraCount = m_cameraCounts.get(position);
				if (cameraCount > 0) {
					String name = (String) mStatusList.getAdapter().getItem(position);
					mSelNodeID = (int)id;
					loadCameraIDsFromWeb(name);
				}
			}
			
		});
		
		mStatusList.setOnScrollListener(new ListView.OnScrollListener(){
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Only the idle state is saved, so positions passed through during a fling are
				// never stored.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					mCurrFirstVisiblePos = view.getFirstVisiblePosition();
					mScrollY = view.getScrollY();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{	
			}
		});
		
		mIsNeedsRefresh = true;
	}
	
	/**
	 * Needs mSelNodeID set before the call. The connecting screen receives three runnables. Exec
	 * does the network work, postExec acts on what Exec left in mWsResult and mFirstCameraID, and
	 * cancel hides the connecting screen.
	 */
	private void loadCameraIDsFromWeb(final String nodeName)
	{
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		
		// 63: cameras of a node (GET_KMPT_CCTV_BY_NODE), 68: image of a camera
		final WebServiceCommand cmd1 = new WebServiceCommand(63);
		final WebServiceCommand cmd2 = new WebServiceCommand(68);
		
		Runnable Exec = new Runnable()
		{
			@Override
			public void run()
			{
				cmd1.setKmptID(mSelNodeID);
				client.setCommand(cmd1);
				// A result of 1 counts as success everywhere in this class.
				mWsResult = client.syncStart();
				
				// Stays -1 if the call fails, the list is empty or the JSON cannot be read.
				int firstCameraID = -1;
				if (mWsResult == 1) {
					try{
						JSONArray json = cmd1.getRespJsonArray().getJSONObject(0).getJSONArray("KMPT_Camera");
						if (json != null && json.length() > 0) {
							firstCameraID = json.getJSONObject(0).getInt("Camera_ID");
							Log.e("HighwayRealtimeStatus", "Camera count = " + json.length());
						}
					}catch(JSONException e){
						Log.e("HighwayRealtimeStatus", "JSON array parse error!");
					}
				} else {
					Log.e("HighwayRealtimeStatus", "GET_KMPT_CCTV_BY_NODE web service error!");
				}
			
				// Stored in a field so postExec can see it. The image request runs only when a
				// camera was found, so in the no-camera case mWsResult still holds the first
				// call's result.
				mFirstCameraID = firstCameraID;
				if (mWsResult == 1 && firstCameraID != -1) {
					cmd2.setCameraID(firstCameraID);
					client.setCommand(cmd2);
					mWsResult = client.syncStart();
				}
			}
		};
		
		Runnable postExec = new Runnable()
		{
			@Override
			public void run()
			{
				if(mWsResult == 1)
				{
					String data = cmd2.getRespString();
					CCTVSource dataSrc = new CCTVSource();
					
					// Short-circuits when there is no camera, so parseData is skipped and the flow
					// reaches the no-camera dialog.
					if(mFirstCameraID == -1 || dataSrc.parseData(data))
					{
						Bitmap firstBmp = null;
						String strUrl = null;
						if (mFirstCameraID != -1) {
							// baseImage holds Base64 text. It is decoded to bytes and then to a
							// Bitmap.
							byte[] byteDatas = Base64.decode(new String(dataSrc.baseImage));
							firstBmp = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
							strUrl = dataSrc.url;
						}
						Log.e("HighwayRealtimeStatus", "First camera url = " + strUrl);
						
						JSONArray json = null;
						try {
							// The camera list is read again from the first response so that the
							// whole list can be handed to the photo screen.
							json = cmd1.getRespJsonArray().getJSONObject(0).getJSONArray("KMPT_Camera");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if (mFirstCameraID != -1 && json.length() > 0) {
							UICCTVPhotoNew ctrl = (UICCTVPhotoNew) SceneManager.getController(R.layout.info_cctv_photo_new);
							ctrl.reset();
							ctrl.setCameraInfos(nodeName, strUrl, firstBmp, json);
							SceneManager.setUIView(R.layout.info_cctv_photo_new);
							SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
						} else {
							final Resources res = activity.getResources();
							final UIMessage msgDialog = new UIMessage(activity, 4);
							msgDialog.setMessageTitle(nodeName);
							msgDialog.setMessageBody(res.getString(R.string.cctv_no_camera_searched));
							msgDialog.setNegativeButtonListener(new Button.OnClickListener()
							{
								public void onClick(View v)
								{
									NaviKingService.beepValneVelHome();
									// previous is read before setUIView and written back
									// afterwards, so this screen keeps the return target it had
									// before the dialog.
									int previous = SceneManager.getController(R.layout.info_highway_realtime_status).getPrevious();
									SceneManager.setUIView(R.layout.info_highway_realtime_status);
									SceneManager.getController(R.layout.info_highway_realtime_status).setPrevious(previous);
									msgDialog.dismiss();
								}
							});
							
							msgDialog.show();
						}
					}
				}else{
					// A failure of either web call ends here, with the connecting screen's failure
					// message.
					webConn.showConnFailedMsg();
				}
			}
		};
		
		Runnable cancel = new Runnable()
		{
			@Override
			public void run()
			{
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	@Override
	protected void loadSubViews()
	{
		switch(mDirection)
		{
		case SOUTH:
			mTitle.setText(mHighwayName + "-南下");
			break;
		case NORTH:
			mTitle.setText(mHighwayName + "-北上");
			break;
		case EAST:
			mTitle.setText(mHighwayName + "-東向");
			break;
		case WEST:
			mTitle.setText(mHighwayName + "-西向");
			break;
		default:
			mTitle.setText(mHighwayName);
			break;
		}
		
		if(mIsNeedsRefresh)
		{
			List<Integer> ids = new ArrayList<Integer>();
			List<Integer> speeds = new ArrayList<Integer>();
			List<String> names = new ArrayList<String>();
			List<Integer> positions = new ArrayList<Integer>();
			m_cameraCounts = new ArrayList<Integer>();
			
			// Finds the node nearest LocationEngine.currPos. Because minDistance starts at
			// 1000000, a node closer than that becomes the candidate. If the array is empty, or
			// every node is farther away, the index stays at 0.
			int minDistIndex = 0;
			double minDistance = 1000000;
			for(int i=0;i<mNodeArray.length();i++)
			{
				try
				{
					JSONObject jsonObj = mNodeArray.getJSONObject(i);
					ids.add(jsonObj.getInt("node_Id"));
					speeds.add(jsonObj.getInt("NodeSpeed"));
					names.add(jsonObj.getString("node_Name"));
					// Integer division truncates, so a meter value of 12500 becomes 12 and is
					// shown as "12K".
					positions.add(jsonObj.getInt("meter")/1000);
					m_cameraCounts.add(jsonObj.getInt("Camera_Count"));
					
					int latE6 = jsonObj.getInt("Lat");
					int lonE6 = jsonObj.getInt("Lon");
					
					// Lat and Lon are stored as integer microdegrees, for example 25033000 becomes
					// 25.033 degrees.
					double LatDelta = (latE6 / 1E6) - LocationEngine.currPos.Lat;
					double LonDelta = (lonE6 / 1E6) - LocationEngine.currPos.Lon;
					
					// degrees to meters
					double distance = (int)(Math.sqrt(LatDelta*LatDelta+LonDelta*LonDelta) * 111120.0);
					// Example: a LatDelta of 0.003 and a LonDelta of 0.004 give 0.005 degrees.
					// Times 111120 that is 555.6, truncated to 555.
					if(distance < minDistance)
					{
						minDistance = distance;
						minDistIndex = i;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			StatusAdapter adapter = new StatusAdapter(activity, ids, speeds, names, positions, m_cameraCounts);
			mStatusList.setAdapter(adapter);
			
			// On a refresh the list scrolls to the nearest node instead of any saved position.
			mCurrFirstVisiblePos = minDistIndex;
			mIsNeedsRefresh = false;
		}
		
		// Applies either the nearest-node index or the saved position, with mScrollY as the top
		// offset. After reset that offset is 0.
		mStatusList.setSelectionFromTop(mCurrFirstVisiblePos, mScrollY);
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews()
	{

	}

	/**
	 * Leaves mIsNeedsRefresh as it is. A new array therefore replaces the list only when the flag
	 * is already true, which is after init or reset.
	 */
	public void setHighwayInfo(int roadID, int routeID, CharSequence name, JSONArray array)
	{
		mHighwayID = roadID;
		mRouteID = routeID;
		mHighwayName = name;
		mNodeArray = array;
	}

	public void setDirection(int direction)
	{
		mDirection = direction;
	}
	
	/**
	 * Does not clear mNodeArray, mRouteID or m_cameraCounts. It only forces the next loadSubViews
	 * to rebuild and re-centre the list.
	 */
	public void reset()
	{
		mHighwayID = 0;
		mHighwayName = null;
		mDirection = -1;
		mCurrFirstVisiblePos = 0;
		mScrollY = 0;
		mIsNeedsRefresh = true;
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i(TAG, this.toString() + ".onKeyPressed(), keyCode = " + keyCode
				+ ", getAction() = " + event.getAction());
		// Back runs the back button's own listener, so the beep and returnToPrevious behave the
		// same as a tap. Other keys, or a missing listener, fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack != null)
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
				{
					ClickListener.onClick(btnBack);
					return true;
				}
			}
		}

		return super.onKeyPressed(keyCode, event);
	}

	/**
	 * Written by both web calls in Exec and read by postExec. When the image request runs,
	 * postExec sees its result instead of the camera-list result.
	 */
	private int mWsResult;
	
	/**
	 * First Camera_ID found by Exec, or -1 when the node has none or its list could not be read.
	 */
	private int mFirstCameraID = -1;
	
	/**
	 * Holds parallel per-row lists. getCount uses mIDList, and getView indexes mCameraCountList
	 * without a check, so every list must be at least as long as mIDList.
	 */
	private class StatusAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<Integer> mIDList;
		private List<Integer> mSpeedList;
		private List<String> mNameList;
		private List<Integer> mPositionList;
		private List<Integer> mCameraCountList;

		private Paint mPaint;
		private Resources mResources;
		
		public StatusAdapter(Context context, List<Integer> ids, List<Integer> speeds, List<String> names, List<Integer> positions, List<Integer> cameraCounts)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mIDList = ids;
			mSpeedList = speeds;
			mNameList = names;
			mPositionList = positions;
			mCameraCountList = cameraCounts;
			
			mResources = context.getResources();
			
			// One paint is shared by every row: anti-aliased white text, centred on x, at the size
			// given in resources.
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mResources.getDimension(R.dimen.highway_list_item_speed_text_size));
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
		
		/**
		 * Reads the row position from the tag that getView writes. The node id, name and other
		 * values are looked up from the lists, then the id is stored in mSelNodeID before
		 * loadCameraIDsFromWeb.
		 */
		private View.OnClickListener btnClickListener = new View.OnClickListener(){
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				//Load camera ID from the web with current id.
				int position = (Integer)v.getTag();
				int id = mIDList.get(position);
				int speed = mSpeedList.get(position);
				String name = mNameList.get(position);
				int posOfCamera = mPositionList.get(position);
				Log.i("HighwayRealtimeStatus", "id: " + id + "\nspeed: " + speed + "\nname: " + name + "\nposition: " + posOfCamera + "K");
				mSelNodeID = id;
				loadCameraIDsFromWeb(name);
			}
		};
		
		@Override
		public boolean isEnabled(int position)
		{
			return false;
		}
		
		@Override
		public int getCount()
		{
			return mIDList.size();
		}

		@Override
		public Object getItem(int position)
		{
			Object obj = null;
			// A position past the end returns null instead of throwing.
			if(position < mNameList.size())
				obj = mNameList.get(position);
			
			return obj;
		}

		@Override
		public long getItemId(int position)
		{
			long id = 0;
			if(position < mIDList.size())
				id = mIDList.get(position);
			
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			
			if(convertView == null)
			{
				v = mInflater.inflate(R.layout.highway_status_list_item, null);
			}
			else
			{
				v = convertView;
			}
			
			int resID = -1;
			String text = "";
			ImageView iconView = (ImageView) v.findViewById(android.R.id.icon);
			
			if(position < mSpeedList.size())
			{
				int speed = mSpeedList.get(position);
				
				// A negative speed means no data and shows "?". Otherwise, below 60 is bad, below
				// 80 is fair and anything else is good: 45 gives bad, 70 gives fair, 80 gives
				// good.
				if(speed < 0)
				{
					resID = R.drawable.traffic_nodata;
					text = "?";
				}
				else 
				{					
					if(speed < 60) resID = R.drawable.traffic_bad;
					else if(speed < 80) resID = R.drawable.traffic_fair;
					else resID = R.drawable.traffic_good;
					
					text = String.valueOf(speed);
				}
			}
			else
			{
				resID = R.drawable.traffic_nodata;
				text = "?";
			}
			// The icon is loaded again and redrawn on every getView call, so a recycled row never
			// keeps the previous row's text.
			iconView.setImageBitmap(drawTextOntoBitmap(mPaint, NaviKingUtils.readBitmap(mResources, resID), text));
						
			// The first row hides the up arrow and the last row hides the down arrow. With a
			// single row, position 0 takes the first branch, so its down arrow stays visible.
			if(position == 0)
			{
				v.findViewById(R.id.up).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.down).setVisibility(View.VISIBLE);
			}
			else if(position == getCount() - 1)
			{
				v.findViewById(R.id.up).setVisibility(View.VISIBLE);
				v.findViewById(R.id.down).setVisibility(View.INVISIBLE);
			}
			else
			{
				v.findViewById(R.id.up).setVisibility(View.VISIBLE);
				v.findViewById(R.id.down).setVisibility(View.VISIBLE);
			}
			
			if(position < mNameList.size())
			{
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText((mNameList.get(position)));
			}
			
			if(position < mPositionList.size())
			{
				TextView tv = (TextView) v.findViewById(android.R.id.text2);
				tv.setText(String.valueOf(mPositionList.get(position))+"K");
			}
			
			//Always update the camera counts and it's listener.
			int cameraCount = mCameraCountList.get(position);
			Button showCamera = (Button) v.findViewById(android.R.id.button1);
			// The tag and listener are set again on every call because convertView may belong to a
			// different row.
			showCamera.setTag(position);
			showCamera.setOnClickListener(btnClickListener);
			
			if (cameraCount > 0) {
				showCamera.setVisibility(View.VISIBLE);
			} else {
				showCamera.setVisibility(View.INVISIBLE);
			}
			
			return v;
		}
		
		private Bitmap drawTextOntoBitmap(Paint paint, Bitmap bm, String text)
		{
			// The copy is mutable so Canvas can draw on it, and the bitmap passed in is left
			// untouched.
			Bitmap newBm = bm.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(newBm);
			// x is the bitmap's centre, and the baseline is (height + text size) / 2.05 - 2. For
			// example, a height of 60 with size 20 gives 80 / 2.05 - 2, about 37.
			c.drawText(text, bm.getWidth() / 2, (bm.getHeight() + paint.getTextSize()) / 2.05f - 2, paint);
			return newBm;
		}
	}
	
	/**
	 * Set by the item click or the row button before loadCameraIDsFromWeb, and read by Exec as the
	 * node id for the camera-list request.
	 */
	private int mSelNodeID; 
}
