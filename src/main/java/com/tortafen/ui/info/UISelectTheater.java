/*
 * Lists the theaters showing one movie. The list is built by looking up a set of ubcodes in the
 * engine, then sorted and shown with area and distance, and picking one opens the POI info screen
 * for it. Callers supply the movie, its id and the ubcodes, then call needRefresh(). onEnter
 * rebuilds only when that flag is set and the id is nonzero. The rebuild fills mKwnBranchArray and
 * UBCodeMap alongside the list items, and the click handler reads both to set up the film program
 * and POI info controllers before switching.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.model.Movie;
import com.tortafen.model.POIInfo;
import com.tortafen.model.Theater;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UISelectTheater extends UIControl {

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private ListBox mListList;
	private POIInfo mPOIInfo;
	private Movie mMovie;

	/**
	 * Holds branch records in the same sorted order as the visible list, so a list position
	 * indexes straight into it. onEnter clears it before each rebuild.
	 */
	private ArrayList<KwnBranch> mKwnBranchArray = new ArrayList<KwnBranch>();
	private int MovieId;
	private String[] mUbCodes;
	private ArrayList<ListItem> mArrayList;
	/**
	 * Maps each list item's tag back to the theater's ubcode, and is replaced on every rebuild.
	 */
	private Map<Integer, String> UBCodeMap;

	private boolean needRefresh;

	@Override
	protected void init() {
		needRefresh = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

		mListList = (ListBox) view.findViewById(R.id.nearby_theater_list_list);
		mListList.initListData(new ArrayList<ListItem>());

		// A shared POI descriptor whose fixed type fields are set in an instance initializer. Only
		// its icon changes, once per click.
		mPOIInfo = new POIInfo() {
			{
				poiType = 2;
				poiDetailInfoType = 3;
				poiTitle = activity.getResources()
						.getString(R.string.theater_poi_title);
				subBranch = activity.getResources().getString(
						R.string.theater_type_film);
			}
		};

		mListList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

				NaviKingService.beepValneVelHome();
				ListItem item = (ListItem) av.getItemAtPosition(pos);
				int poiID = item.getTag();

				UIFilmProgram control = (UIFilmProgram) SceneManager
						.getController(R.layout.info_film_program);
				UIPOIInfo poiCtl = (UIPOIInfo) SceneManager
						.getController(R.layout.info_poi_info);

				// Indexed by list position, which lines up only because both lists were sorted the
				// same way in updateMovieList.
				KwnBranch kwData = mKwnBranchArray.get(pos);
				control.setTitle(mMovie.name);
				control.setUKCode(UBCodeMap.get(poiID));
				control.setMovieID(mMovie.id);
				control.setMovie(mMovie);

				// Both controllers get the same ubcode and movie before setUIView, though only the
				// POI info screen is shown here.
				poiCtl.setUKCode(UBCodeMap.get(poiID));
				mPOIInfo.poiIcon = KwnEngine.getEngineBmp(kwData
						.getFullCategory());
				poiCtl.setMovie(mMovie, mMovie.id);
				poiCtl.setKwnBranchData(kwData, mPOIInfo);
				SceneManager.setUIView(R.layout.info_poi_info);
			}
		});

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);

	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		if (needRefresh) {
			// With no movie id set, the flag is still cleared and the previous list stays as it
			// was.
			if (MovieId != 0) {
				mKwnBranchArray.clear();
				updateMovieList(mUbCodes);
			}
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		public void onClick(View v) {
			NaviKingService.beepValneVelHome();
			returnToPrevious();
		}
	};

	public void needRefresh() {
		needRefresh = true;
	}

	public int getMovieId() {
		return MovieId;
	}

	public void setMovieId(int movieId) {
		MovieId = movieId;
	}

	private void updateMovieList(String[] ubCodes) {
		mArrayList = new ArrayList<ListItem>();
		UBCodeMap = new HashMap<Integer, String>();
		List<Theater> list = new ArrayList<Theater>();

		// Ubcodes the engine cannot resolve are skipped entirely and add neither a theater nor a
		// branch.
		for (String ub : ubCodes) {
			KwnBranch kwData = KwnEngine.GetPOIBranchByUbcode(ub);
			String area = "";
			double dist = 0;

			if (kwData == null)
				continue;

			area = KwnEngine.GetCityTownNameFromPosition(kwData.longitude,
					kwData.latitude);

			try {
				// Stored coordinates are divided by 1,000,000 before the distance lookup, so
				// 121500000 becomes 121.5. If the returned text does not parse, dist stays 0.
				dist = Double.parseDouble(KwnEngine.getDistByXY(
						kwData.longitude / 1000000.0, kwData.latitude
								/ 1000000.0, 0));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (kwData != null) {
				Theater theater = new Theater();
				theater.name = kwData.getFullName();
				theater.area = area;
				theater.distance = dist;
				kwData.distance = dist;
				theater.ubcode = ub;
				theater.kind = kwData.getFullCategory();
				list.add(theater);
			}
			mKwnBranchArray.add(kwData);
		}
		// Theaters and branches are sorted separately, each by its own ordering, and the click
		// handler depends on these two orders agreeing.
		Collections.sort(list);
		Collections.sort(mKwnBranchArray);

		// If movie list is empty, message view will show up.
		TextView txtHint = (TextView) this.activity
				.findViewById(R.id.msg_body_text);
		// Visibility is reset first so an earlier empty result does not keep the list hidden. The
		// hint view is looked up from the activity rather than from this view.
		txtHint.setVisibility(View.GONE);
		mListList.setVisibility(View.VISIBLE);

		if (list.isEmpty()) {
			txtHint.setVisibility(View.VISIBLE);
			mListList.setVisibility(View.GONE);
		} else {
			for (Theater theater : list) {
				Bitmap listIcon = KwnEngine.getEngineBmp(theater.kind);
				ListItem item = new ListItem(listIcon, theater.name,
						theater.area, String.valueOf(theater.distance), "公里");
				// The tag and the UBCodeMap key are the same theater id, which is how a click
				// finds its ubcode.
				item.setTag(theater.id);
				UBCodeMap.put(theater.id, theater.ubcode);
				mArrayList.add(item);
			}
			mListList.refreshListData(mArrayList);
		}
	}

	public Movie getMovie() {
		return mMovie;
	}

	public void setMovie(Movie movie) {
		mMovie = movie;
	}

	public void setUbCodes(String[] ubCodes) {
		mUbCodes = ubCodes;
	}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = "
				+ keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is always consumed, but it replays the back button's listener, which returns to
			// the previous screen, only when that button is shown and enabled.
			if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
				View.OnClickListener ClickListener = mBtnBack
						.getOnClickListener();
				if (ClickListener != null) {
					ClickListener.onClick(mBtnBack);
				}
			}

		} else {
			return super.onKeyPressed(keyCode, event);
		}
		return true;
	}
}
