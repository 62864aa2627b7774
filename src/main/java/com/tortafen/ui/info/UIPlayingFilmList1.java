/*
 * Lists the movies handed in through setMovieList with rating icons. A tap asks the web service
 * for the codes of theaters showing that movie and opens the theater selection screen. Rows are
 * rebuilt in onEnter only while needRefresh is set. The same ListItem list instance is given to
 * the ListBox at init and is cleared and refilled on every refresh. A tap stores the movie id and
 * the Movie in UISelectTheater. The connecting screen then runs Exec, which makes the request into
 * shared fields, postExec, which passes the split result on or shows a failure, and cancel, which
 * hides it.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.Movie;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

public class UIPlayingFilmList1 extends UIControl {

	ListBox mListTheater;

	private TextView tvNoFilm;
	private TextView tvIndexCount;
	
	/**
	 * Created once in init and reused: updateMovieList clears and refills it instead of replacing
	 * it.
	 */
	ArrayList<ListItem> mArrayTheater;
	
	private int mSelIndex;

	private final int IC_Film_0 = R.drawable.icon_small_movie_00;
	private final int IC_Film_1 = R.drawable.icon_small_movie_01;
	private final int IC_Film_2 = R.drawable.icon_small_movie_02;
	private final int IC_Film_3 = R.drawable.icon_small_movie_03;
	private final int IC_Film_4 = R.drawable.icon_small_movie_04;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private boolean needRefresh;
	
	/**
	 * Indexed by row position on a tap, so its order must match the rows built from it.
	 */
	private List<Movie> mMovieList;
	
	private String mWsStringResult;
	/**
	 * Holds the syncStart status, and 1 counts as success. A failed call leaves mWsStringResult
	 * holding the previous response.
	 */
	private byte mWsResult;

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void init() {
		needRefresh = true;

		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		tvNoFilm = (TextView) view.findViewById(R.id.label_theater_no_film);
		tvIndexCount = (TextView)view.findViewById(R.id.playing_film_list1_index_count);

		mArrayTheater = new ArrayList<ListItem>();
		
		mListTheater = (ListBox)view.findViewById(R.id.playing_film_list_list);
		mListTheater.initListData(mArrayTheater);
		mListTheater.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {

				NaviKingService.beepValneVelHome();

				mSelIndex = position;

			    final ListItem item = (ListItem)parent.getItemAtPosition(position);
			    // The movie id comes from the row's tag, which updateMovieList set to movie.id,
			    // while the Movie object comes from mMovieList by position.
			    final int movieID = item.getTag();
				
				
				final UISelectTheater control = (UISelectTheater) SceneManager
						.getController(R.layout.info_select_theater);
				control.setMovieId(movieID);
				control.setMovie(mMovieList.get(mSelIndex));

				final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
						.getController(R.layout.weblocation_internet_connecting);

				Runnable Exec = new Runnable() {

					public void run() {
						
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(37);
						cmd.setMovieID(movieID);
						client.setCommand(cmd);
						mWsResult = client.syncStart();
						
						// The response is kept and logged only on success, and postExec checks the
						// same status before using it.
						if(mWsResult == 1){
							mWsStringResult = cmd.getRespString();
							Log.d("GeoBot", "UISelectTheater RespStr="+mWsStringResult);
						}

					}
				};

				Runnable postExec = new Runnable() {

					public void run() {

						if (mWsResult == 1) {
							UISelectTheater control = (UISelectTheater)SceneManager.getController(R.layout.info_select_theater);
							// The response is split on semicolons, one code per piece. For
							// example, "A;B" gives two codes, and needRefresh makes the theater
							// screen rebuild from them on entry.
							String[] ubCodes = mWsStringResult.split(";");
							control.setUbCodes(ubCodes);
							control.needRefresh();
						    SceneManager.setUIView(R.layout.info_select_theater);
						} else {
							Log.d("GeoBot", "UISelectTheater Failed");
							webConn.showConnFailedMsg();
						}
					}
				};
				Runnable cancel = new Runnable() {
					public void run() {
						webConn.hide();
					}
				};

				webConn.setRunnables(Exec, postExec, cancel);
				webConn.start();
			}

		});

		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);

	}

	@Override
	protected void onEnter() {
		super.onEnter();

		if (needRefresh) {
			// mMovieList must be non-null whenever a refresh is pending, because updateMovieList
			// iterates it directly.
			updateMovieList(mMovieList);
			needRefresh = false;
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	public void needRefresh(){
		this.needRefresh = true;
	}
	
	private void updateMovieList(List<Movie> movies){
		
		// Clearing the shared list keeps the ListBox bound to the same instance while its contents
		// are replaced.
		mArrayTheater.clear();
		
		for (Movie movie : movies) {
			ListItem item = new ListItem(getRatingIcon(movie.rating), movie.name);				
			item.setTag(movie.id);
			mArrayTheater.add(item);
		}
		
		// With no movies the list and index counter are hidden and the no-film label is shown.
		if(mArrayTheater.size() == 0){
			tvNoFilm.setVisibility(View.VISIBLE);
			mListTheater.setVisibility(View.INVISIBLE);
			tvIndexCount.setVisibility(View.INVISIBLE);
		} else {
			tvNoFilm.setVisibility(View.INVISIBLE);
			mListTheater.setVisibility(View.VISIBLE);
			tvIndexCount.setVisibility(View.VISIBLE);
		}

		mListTheater.refreshListData(mArrayTheater);
	}
	
	/**
	 * Keeps only semicolon-separated entries that contain a comma. For example, "1,A,2;x" yields
	 * one Movie built from the pieces "1", "A" and "2".
	 */
	public List<Movie> parseMovieString(String movieString){
		
		List<Movie> list = new ArrayList<Movie>();
		
		String[] movieList = movieString.split(";");
		for(String strRep: movieList){
			if(strRep.contains(",")){
				Movie movie = new Movie(strRep.split(","));
				list.add(movie);
			}
		}
		
		return list;
	}
	
	public void setMovieList(List<Movie> movieList){
		this.mMovieList = movieList;
	}

	/**
	 * Ratings 1 to 4 map to icons 01 to 04, rating 5 maps to icon 00, and any other value gives
	 * the blank drawable.
	 */
	private int getRatingIcon(int rate) {
		int iconRes = R.drawable.blank;

		switch (rate) {
		case 1:
			iconRes = IC_Film_1;
			break;
		case 2:
			iconRes = IC_Film_2;
			break;
		case 3:
			iconRes = IC_Film_3;
			break;
		case 4:
			iconRes = IC_Film_4;
			break;
		case 5:
			iconRes = IC_Film_0;
			break;
		default:
			iconRes = R.drawable.blank;
			break;
		}

		return iconRes;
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
			// Back always opens the theater search layout rather than returning to the previous
			// screen.
			SceneManager.setUIView(R.layout.info_theater_search);
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true;
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The key is reported as handled even when the back button is hidden or disabled and
            // nothing happens.
            if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
            	View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
            	if (ClickListener != null) {
            		ClickListener.onClick(mBtnBack);
            	}
            }
            break;
        default:
        	result = super.onKeyPressed(keyCode, event);
            break;
        }

		return result;
	}

}
