/*
 * A debug screen that, while open, shows the NMEA sentences buffered in
 * MyLocationManager.resolve_nmea_data in a text view. onEnter raises the static bStartLogging flag
 * and calls showNMEAStatus, which sets the title and, only when NMEA parsing is on, starts the
 * refreshNmeaStauts loop on a Handler. Each pass takes MyLocationManager.mSp, appends the buffered
 * sentences as HTML with their tags highlighted, empties the shared list, and reposts itself.
 * onExit lowers the flag, empties the list under the same semaphore and removes the pending pass.
 */
package com.tortafen.ui.navi;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class GPSDebugMode extends UIControl {

	TextView debugTitle, textView, debugNMEA;
	/**
	 * Delay in milliseconds between refresh passes, used when each pass reposts itself.
	 */
	int delayTime = 500;
	/**
	 * Flipped by tapping the NMEA text; while true each refresh scrolls the view to its bottom.
	 */
	boolean bAutoScroll = true;
	Handler mHandler;

	/**
	 * Public static flag that is true from onEnter until onExit of this screen.
	 */
	public static boolean bStartLogging = false;

	@Override
	protected void init()
	{
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.internet_btn_back);
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);

		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				NaviKingService.beepValneVelHome();
				returnToPrevious();
				
			}
		});

	}

	@Override
	protected void loadSubViews()
	{
	}

	@Override
	protected void onEnter()
	{
		bStartLogging = true;
		showNMEAStatus();
	}

	@Override
	protected void onExit() {

		try
		{
			if (debugNMEA != null)
			{
				debugNMEA.setText("");
			}

			bStartLogging = false;

			// The list is shared with its producer, so it is emptied while holding the same
			// semaphore the refresh uses; acquireUninterruptibly keeps an interrupt from skipping
			// the clear.
			if (MyLocationManager.resolve_nmea_data != null)
			{
				Semaphore mSp = MyLocationManager.mSp;
				if (mSp != null)
				{
					mSp.acquireUninterruptibly();
				}
				try
				{
					MyLocationManager.resolve_nmea_data.clear();
				}
				finally
				{
					if (mSp != null)
					{
						mSp.release();
					}
				}
			}

			// Removing the callback stops the self-reposting loop; the handler is dropped so the
			// next showNMEAStatus creates a new one. If onEnter never ran, mHandler is null here
			// and the catch below absorbs it.
			mHandler.removeCallbacks(refreshNmeaStauts);
			mHandler = null;
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void unloadSubViews() {
	}
	
	private void showNMEAStatus()
	{
		boolean bOpen = MyLocationManager.IsUsingNMEAParsing();
		debugTitle = (TextView) view.findViewById(R.id.gps_debug_title);
		debugNMEA = (TextView) view.findViewById(R.id.gps_debug_nmea);

		// A Handler built with no arguments binds to the calling thread's looper, so every refresh
		// runs on that thread.
		if (mHandler == null)
		{
			mHandler = new Handler();
		}

		debugNMEA.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				NaviKingService.beepValneVelHome();
				bAutoScroll = !bAutoScroll;
			}
		});

		if (bOpen)
		{
			// source type 1 is the external (Bluetooth) GPS
			boolean bExtGPS = (MyLocationManager.GetGpsSourceType() == 1);
			debugTitle.setText("Using NMEA." + (bExtGPS ? "(Bluetooth)" : "(Internal)"));
			// The first pass runs at once; it keeps reposting itself every delayTime ms until
			// onExit removes it. With parsing off only the title is set and no loop starts.
			refreshNmeaStauts.run();
		}
		else
		{
			debugTitle.setText("Using INTERNAL-GPS.");
		}
	}

	Runnable refreshNmeaStauts = new Runnable() {

		public void run()
		{
			ArrayList<String> nmeaDatas = MyLocationManager.resolve_nmea_data;
			Semaphore mSp = MyLocationManager.mSp;
			
			if (mSp != null && nmeaDatas != null)
			{
				try
				{
					mSp.acquire();

					debugNMEA.setLineSpacing(0, (float) 0.9);

					for (String s : nmeaDatas)
					{
						// Each known sentence tag gets a line break and a bold colored label
						// before Html.fromHtml renders it, e.g. "$GPRMC,..." becomes "<br
						// /><b><font color='#ffFF00'>$GPRMC</font></b>,..." so each sentence
						// starts on its own line.
						String data = s.replace("$GPGGA", "<br /><b><font color='#ff0000'>$GPGGA</font></b>")
								.replace("$GPGSA", "<br /><b><font color='#ff0000'>$GPGSA</font></b>")
								.replace("$GPRMC", "<br /><b><font color='#ffFF00'>$GPRMC</font></b>")
								.replace("$GPVTG", "<br /><b><font color='#ffFF00'>$GPVTG</font></b>")
								.replace("$GPGSV", "<br /><b><font color='#ffFFff'>$GPGSV</font></b>");

						debugNMEA.append(Html.fromHtml(data));
					}

					// Clearing while the semaphore is still held means each buffered sentence is
					// shown once and none added mid-loop is lost.
					nmeaDatas.clear();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					mSp.release();
				}
			}

			if (bAutoScroll)
			{
				((ScrollView) view.findViewById(R.id.gps_debug_scrollview)).fullScroll(ScrollView.FOCUS_DOWN);
			}

			// Reposting at the end is what keeps the loop alive.
			mHandler.postDelayed(refreshNmeaStauts, delayTime);
		}
	};
}
