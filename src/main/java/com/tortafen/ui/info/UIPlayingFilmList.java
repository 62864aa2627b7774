/*
 * Lists the movies handed in through setMovieList, each row showing a rating icon and the movie
 * name. A tap fetches that movie's schedule through the web-service client and opens the film
 * program screen. The list is rebuilt in onEnter only while the needRefresh flag is set; init sets
 * the flag and so does needRefresh(). A tap fills the UIFilmProgram controller and then gives the
 * connecting screen three runnables. Exec sends the request and stores its status and response in
 * fields, postExec reads those fields to load the schedule or show a failure, and cancel hides the
 * connecting screen.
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

public class UIPlayingFilmList extends UIControl {

	ListBox mListTheater;

	private TextView tvNoFilm;
	private TextView tvIndexCount;

	ArrayList<ListItem> mArrayTheater;
	
	
	private int mSelIndex;
	/**
	 * Rows line up with list positions because updateMovieList adds one item per movie in list
	 * order, and a tap uses the row position as the index into this list.
	 */
	private List<Movie> mMovieList;

	private final int IC_Film_0 = R.drawable.icon_small_movie_00;
	private final int IC_Film_1 = R.drawable.icon_small_movie_01;
	private final int IC_Film_2 = R.drawable.icon_small_movie_02;
	private final int IC_Film_3 = R.drawable.icon_small_movie_03;
	private final int IC_Film_4 = R.drawable.icon_small_movie_04;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	private boolean needRefresh;
	/**
	 * Set through setUKCode and passed on each tap both to the program controller and to the
	 * request.
	 */
	private String UKCode;
	
	private String mWsStringResult;
	/**
	 * Holds the status from syncStart, and 1 counts as success here. Only on success is
	 * mWsStringResult overwritten, so after a failure it still holds the previous response.
	 */
	private int mbWsResult;

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void unloadSubViews() {

	}

	@Override
	protected void init() {
		needRefresh = true;
		
		tvNoFilm = (TextView) view.findViewById(R.id.label_theater_no_film);
		tvIndexCount = (TextView)view.findViewById(R.id.playing_film_list_index_count);
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mListTheater = (ListBox)view.findViewById(R.id.playing_film_list_list);

		// The list starts empty and gets its rows at the first onEnter.
		mListTheater.initListData(new ArrayList<ListItem>());
		mListTheater.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {

				NaviKingService.beepValneVelHome();

				mSelIndex = position;

				// Reads mMovieList by row position, so it must be the same list that built the
				// rows.
				final Movie movie = mMovieList.get(mSelIndex);
				
				final UIFilmProgram control = (UIFilmProgram) SceneManager
						.getController(R.layout.info_film_program);
				control.setTitle(movie.name);
				// These setters run before the request, so the program controller already holds
				// the movie even if the request fails.
				control.setUKCode(UKCode);
				control.setMovieID(movie.id);
				control.setMovie(movie);

				final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
						.getController(R.layout.weblocation_internet_connecting);

				Runnable Exec = new Runnable() {
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(38);
						cmd.setUKCode(UKCode);
						cmd.setMovieID(movie.id);
						client.setCommand(cmd);
						// postExec reads this field later, which ties the two runnables together
						// through shared state.
						mbWsResult = client.syncStart();
						if(mbWsResult==1){
							mWsStringResult = cmd.getRespString();
						}

					}
				};
				Runnable postExec = new Runnable() {

					public void run() {
						if (mbWsResult == 1) {
							UIFilmProgram control = (UIFilmProgram)SceneManager
									.getController(R.layout.info_film_program);
							// The raw response is converted by the program controller's own
							// getMovieSchedule before the screen is switched.
							control.setMovieSchedule(control.getMovieSchedule(mWsStringResult));
							SceneManager.setUIView(R.layout.info_film_program);
						} else {
							Log.d("GeoBot","UIFilmProgram Failed");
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

	public void needRefresh() {
		needRefresh = true;
	}
	
	public void setUKCode(String ubcode) {
		UKCode = ubcode;
	}
	
	private void updateMovieList(List<Movie> movies){

		// A new list is built on each refresh instead of clearing the old one, and it is then
		// handed to refreshListData.
		mArrayTheater = new ArrayList<ListItem>();

		for (Movie movie : movies) {
			ListItem item = new ListItem(getRatingIcon(movie.rating), movie.name);				
			item.setTag(movie.id);
			mArrayTheater.add(item);
		}
		
		// With no movies the list and index counter are hidden and the no-film label is shown
		// instead.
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
	 * Splits on semicolons and keeps only entries that contain a comma. For example, "1,A,2;junk;"
	 * splits into "1,A,2" and "junk" because Java drops the trailing empty piece, and this yields
	 * one Movie built from the comma-split fields.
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
	 * Ratings 1 to 4 map to icons 01 to 04, rating 5 maps to icon 00, and any other value, such as
	 * 0 or 6, gives the blank drawable.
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
			returnToPrevious();
		}
	};
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean result = true;
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Looks the back button up by id on each key press. The key is reported as handled
        	// even if the button is hidden or disabled.
        	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            if (btnBack.isShown() && !btnBack.isDisabled()) {
            	View.OnClickListener ClickListener = btnBack.getOnClickListener();
            	if (ClickListener != null) {
            		ClickListener.onClick(btnBack);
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
