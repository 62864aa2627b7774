/*
 * Offers a small theater information menu: home and back switch layouts, the movie button opens
 * the nearby theater list, and the film button fetches the currently playing films through the web
 * service. That fetch is handed to the internet-connecting screen as three runnables. The work
 * step calls the service and may update the movie sync table. The post step shows the film list or
 * a failure message, and the cancel step hides the connecting screen. Results travel from the work
 * step to the post step through the instance fields.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.Movie;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.List;

public class UITheaterSearch extends UIControl{
	
	private static final String TAG = "UITheaterSearch";

	private CompositeButton mBtnMovie;
	private CompositeButton mBtnFilm;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;

	//data
	private int mbWsResult;
	private String mWsStringResult;
	/**
	 * Status of the movie sync request; only 1 writes the response into the sync table, while 1 or
	 * 2 updates the sync record.
	 */
	private int mWsResult2;		
	private String mWsStringResult2;
	private List <Movie> mMovieList;
	
	@Override
	protected void init() {
		Log.v(TAG," init ");
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		
		mBtnMovie = (CompositeButton) view.findViewById(R.id.theater_btn_movie);
		mBtnFilm = (CompositeButton) view.findViewById(R.id.theater_btn_film);
		
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mBtnMovie.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				UINearbyTheaterList ctrl = (UINearbyTheaterList) SceneManager
				.getController(R.layout.info_nearby_theater_list);
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.info_nearby_theater_list);
			}
		});
		
		mBtnFilm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NaviKingService.beepValneVelHome();
				
				// Final so the post step can reach it to show the failure message.
				final UIInternetConnecting webConn =
					(UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);

				// Work step: the first call returns the film data, and the sync request is
				// attempted only when that call did not return 0.
				final Runnable Exec = new Runnable() { 
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(36);
						cmd.setUKCode("");
						client.setCommand(cmd);
						mbWsResult = client.syncStart();			
						
						if(mbWsResult == 1){
							mWsStringResult = cmd.getRespString();						
						}		
				
						if ( mbWsResult == 0 ) { 
							return;
						}
						
						// For example, if the first call returns 1 and the movie sync table needs
						// updating, a second command carries the latest stored time; a result of 1
						// writes its response into the table and then updates the record, whereas
						// 2 only updates the record.
						if( SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.MOVIE_SYNC) ) { 
							//Request Movie_Sync
							String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.MOVIE_SYNC);                                        
							WebServiceCommand cmd1 = new WebServiceCommand(44);
							cmd1.setDate(latestTime);
							cmd1.setSyncType(1);
							// The same client is reused with the new command.
							client.setCommand(cmd1);
							mWsResult2 = client.syncStart();							
							if(mWsResult2 == 1){
								mWsStringResult2 = cmd1.getRespString();   
								
								SyncTableManager.UpdateSyncTable(SyncTableManager.MOVIE_SYNC, mWsStringResult2);   	
								
							}																
							
							if (mWsResult2 == 1 || mWsResult2 == 2) {
								SyncTableManager.UpdateSyncTableRecord(SyncTableManager.MOVIE_SYNC);
							}
						}			
						
					}
				};
				
				
				final Runnable postExec = new Runnable() {
					
					public void run() {
						// Only the first call's status decides the outcome, so a failed sync
						// request still shows the film list.
						if (mbWsResult == 1) {
							UIPlayingFilmList1 control = (UIPlayingFilmList1)SceneManager
							.getController(R.layout.info_playing_film_list1);
							// The film list controller does the parsing, and the parsed list is
							// also kept in mMovieList.
							mMovieList = control.parseMovieString(mWsStringResult);
							control.setMovieList(mMovieList);
							control.needRefresh();
							SceneManager.setUIView(R.layout.info_playing_film_list1);								
						}
						else {
							Log.d("GeoBot","UIPlayingFilmList1 Failed");
							webConn.showConnFailedMsg();
						}
						
					}
				};
				
				
				final Runnable cancel = new Runnable() {			
					
					public void run() {
						webConn.hide();
					}
					
				};					
				
				// The runnables are registered before start so the connecting screen holds them
				// when it begins.
				webConn.setRunnables(Exec, postExec, cancel);
				webConn.start();
			}
		});
		
		

	}

	@Override
	protected void loadSubViews() {}
	
	@Override
	protected void onEnter() {
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {}

	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean b = true;
		
		switch (keyCode) {
			
		// Back replays the back button's click, which opens the info menu, only when that button
		// is shown and enabled; the key is reported as handled either way.
		case KeyEvent.KEYCODE_BACK:
			
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}
			
			break;
			
		default:
			
			b = super.onKeyPressed(keyCode, event);
		}
		
		return b;
	}


}
