/*
 * Screen that lists nearby CCTV cameras. setNearCameraInfos stores the camera JSON and needRefresh
 * marks the list stale; the next onEnter then rebuilds it through getNearByList. That method
 * builds CAIECCTV from the JSON entries that parse, sorts it by straight-line distance from
 * LocationEngine.currPos and makes one row per camera. Tapping a row passes the sorted entry to
 * updateCCTV, which runs the snapshot request through the connecting screen's runnables and opens
 * the photo screen on success.
 */
package com.tortafen.ui.info;

import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.CityTownManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Lists the CCTV cameras near the current position, from the JSON given to setNearCameraInfos,
 * sorted by distance. updateCCTV fetches one camera's snapshot and shows it.
 */
public class UINearbyCCTVList extends UIControl
{
	private ListBox mListNearbyCCTV;
	private TextView mLabelNotAvailable;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private JSONArray mCameraInfos;
	/**
	 * This is true after init and after needRefresh(). onEnter clears it once the list is rebuilt,
	 * so coming back from the photo screen keeps the list and its order.
	 */
	private boolean needRefresh;

	private int IC_TRAFFIC;
	/**
	 * Holds the parsed cameras sorted by distance; row tags index into it, so it must match the
	 * rows shown when a tap arrives.
	 */
	private CameraInfoEx_CCTV[] CAIECCTV;

	/** Written by the background Exec runnable and read by postExec. 1 means success. */
	private static byte mWsResult;

	@Override
	protected void init()
	{
		needRefresh = true;
		IC_TRAFFIC = R.drawable.icon_small_traffic_off;

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mLabelNotAvailable = (TextView) view.findViewById(R.id.label_not_available);
		mListNearbyCCTV = (ListBox) view.findViewById(R.id.nearby_cctv_list_list);
		mListNearbyCCTV.initListData(new ArrayList<ListItem>());

		mBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				returnToPrevious();
			}
		});

		mListNearbyCCTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				NaviKingService.beepValneVelHome();
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				// The tag is the index into the sorted CAIECCTV array.
				updateCCTV(CAIECCTV[item.getTag()]);
			}
		});
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		if (needRefresh)
		{
			// setNearCameraInfos must have been called before this, because getNearByList reads
			// mCameraInfos.
			refreshList();
			needRefresh = false;
		}
	}

	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void loadSubViews() {}

	@Override
	protected void unloadSubViews() {}

	public void needRefresh()
	{
		needRefresh = true;
	}

	public void setNearCameraInfos(JSONArray cameraInfos)
	{
		mCameraInfos = cameraInfos;
	}

	private void refreshList()
	{
		ArrayList<ListItem> list = getNearByList();

		mListNearbyCCTV.refreshListData(list);

		// An empty result, for example when no entry parses, hides the list and shows the
		// not-available label instead.
		if (list.size() > 0) {
			mListNearbyCCTV.setVisibility(View.VISIBLE);
			mLabelNotAvailable.setVisibility(View.INVISIBLE);
		} else {
			mListNearbyCCTV.setVisibility(View.INVISIBLE);
			mLabelNotAvailable.setVisibility(View.VISIBLE);
		}
	}

	private ArrayList<ListItem> getNearByList()
	{
		ArrayList<ListItem> list = new ArrayList<ListItem>();

		int count = mCameraInfos.length();
		// The array is sized for every entry, but entries that fail to parse are skipped. n counts
		// the filled slots, and copyOf trims the array to them so the sort sees no nulls.
		CAIECCTV = new CameraInfoEx_CCTV[count];
		int ID = 0, latE6 = 0, lonE6 = 0, n = 0;
		String name = null;

		for (int i = 0; i < count; i++) {
			try {
				JSONObject jsonObj = mCameraInfos.getJSONObject(i);
				ID = jsonObj.getInt("Camera_ID");
				latE6 = jsonObj.getInt("Lat");
				lonE6 = jsonObj.getInt("Lon");
				name = jsonObj.getString("Camera_Name");
				// All spaces are removed from the camera name before display.
				name = name.replace(" ", "");
			}
			catch (JSONException e) {
				e.printStackTrace();
				continue;
			}

			// Lat and Lon in the JSON are in millionths of a degree, so they are divided back to
			// degrees before the current position is subtracted.
			double LatDelta = (double) latE6 / 1000000 - LocationEngine.currPos.Lat;
			double LonDelta = (double) lonE6 / 1000000 - LocationEngine.currPos.Lon;
			// Degrees to whole meters, truncated.
			double distance = (int) (Math.sqrt(LatDelta * LatDelta + LonDelta * LonDelta) * 111120);

			CAIECCTV[n++] = new CameraInfoEx_CCTV(ID, latE6, lonE6, name, (int) distance);
		}
		CAIECCTV = Arrays.copyOf(CAIECCTV, n);
		count = n;

		Arrays.sort(CAIECCTV, new Comparator<CameraInfoEx_CCTV>() {
			public int compare(CameraInfoEx_CCTV object1, CameraInfoEx_CCTV object2) {
				// Sorts by ascending distance, so the nearest camera comes first.
				return object1.ref_distance == object2.ref_distance
						? 0 : (object1.ref_distance > object2.ref_distance ? 1 : -1);
			}
		});

		NumberFormat nf = NumberFormat.getInstance();
		// The engine is initialised before getCityCode is called for each camera below.
		KwnEngine.engineInit();
		for (int i = 0; i < count; i++) {
			String area = CityTownManager.GetCityTownName(KwnEngine.getCityCode(CAIECCTV[i].Lon, CAIECCTV[i].Lat), ",");
			int refDistance = CAIECCTV[i].ref_distance;
			// One fraction digit from 100 km on, two below.
			int digits = (refDistance >= 100000) ? 1 : 2;
			nf.setMaximumFractionDigits(digits);
			nf.setMinimumFractionDigits(digits);

			ListItem item = new ListItem(IC_TRAFFIC, IC_TRAFFIC, CAIECCTV[i].POINAME,
					area, nf.format(refDistance / 1000F), "公里");
			item.setTag(i);
			list.add(item);
		}

		return list;
	}

	/**
	 * Requests the camera's snapshot (web service command 30) through the connecting screen, then
	 * shows it on the photo screen, whose back button returns to the screen this was called from.
	 */
	public static void updateCCTV(final CameraInfoEx_CCTV info)
	{
		final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(30);
		final UICCTVPhoto control = (UICCTVPhoto) SceneManager.getController(R.layout.info_cctv_photo);
		// This is read before the request starts, so the photo screen gets the calling screen as
		// its previous view.
		final int previousView = SceneManager.getCurrentViewLayoutResId();
		// The camera info is set on the photo screen up front; only the image and previous view
		// are added when the request succeeds.
		control.setCameraInfo_CCTV(info);

		Runnable Exec = new Runnable() {
			public void run() {
				cmd.setCameraID(info.Camera_ID);
				client.setCommand(cmd);
				// The result goes into the static field because Runnable.run returns nothing, and
				// postExec reads it from there.
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable() {
			public void run() {
				if (mWsResult == 1) {
					// The image arrives as Base64 text.
					byte[] imgData = Base64.decode(new String(cmd.getRespImage()));
					control.setPhoto(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
					control.setPreviousView(previousView);
					SceneManager.setUIView(R.layout.info_cctv_photo);
				} else {
					// Any result other than 1 shows the connection failure message.
					webConn.showConnFailedMsg();
				}
			}
		};
		Runnable cancel = new Runnable() {
			public void run() {
			}
		};

		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// The back key goes through the back button's own listener, so it beeps and
				// returns the same way. It does nothing while the button is hidden or disabled,
				// and it is consumed in either case.
				if (mBtnBack.isShown() == true && mBtnBack.isDisabled() == false) {
					View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
					if (ClickListener != null)
						ClickListener.onClick(mBtnBack);
				}
				result = true;
				break;
			default:
				result = super.onKeyPressed(keyCode, event);
				break;
		}
		return result;
	}
}
