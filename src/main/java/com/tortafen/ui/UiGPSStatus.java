/*
 * Shows live GPS status: speed, accuracy, degree, coordinates, a satellite view, and the date and
 * time. A Timer ticks once a second on its own thread and posts refreshAll to the UI thread. Each
 * tick passes NmeaParser's satellites to the view, feeds the last location to GPSStatusHelper and
 * reads its texts, then updates the clock. The task is cancelled in onPause and recreated in
 * onResume, and the Timer itself ends in onDestroy.
 */
package com.tortafen.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import android.location.Location;

import com.tortafen.utility.MyLocationManager;
import com.tortafen.utility.NmeaParser;
import com.tortafen.widget.GPSSatellitesView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class UiGPSStatus extends BaseActivity {

	private TextView speedView;
	private TextView errorDistanceView;
	private TextView degreeView;
	private TextView coordinatesView;
	private TextView dateView;
	private TextView timeView;
	
    /**
     * One Timer thread serves the activity's whole life; once cancelled in onDestroy, it accepts
     * no further tasks.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = null;
	private GPSSatellitesView statusView = null;

	private void refreshAll() {
		// Timer callbacks run off the UI thread, so view updates go through runOnUiThread.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateSatellites();
                // The helper is updated before the texts are read, so each tick shows the newest
                // fix.
                updateEngineStatus();
                updateGpsTexts();
                updateClock();
            }
        });
	}
	private void updateClock() {
        long currentTimeMillis = System.currentTimeMillis();
        java.util.Calendar currentTime = java.util.Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeMillis);
        String nowText;

        // Both formatters use the device's default time zone and locale.
        nowText = new SimpleDateFormat("yyyy/MM/dd").format(currentTime.getTime());
        dateView.setText(nowText);

        nowText = new SimpleDateFormat("HH:mm:ss").format(currentTime.getTime());
        timeView.setText(nowText);
    }

	/**
	 * dateView must already be bound, because the satellite view is added to its parent layout.
	 */
	private void initStatusView() {
        statusView = new GPSSatellitesView(UiGPSStatus.this);
        ((ViewGroup) dateView.getParent()).addView(statusView);
	}
	private void startTimer() {
		// A cancelled TimerTask cannot be scheduled again, so a new one is built each time.
		// Cancelling the old one first keeps onCreate followed by onResume from running two tasks.
		if (timerTask != null) timerTask.cancel();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                refreshAll();
            }
        };

        // The first refresh comes after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
	}
	private void updateEngineStatus() {

        // May be null before the first fix; speed is then 0 and null is passed. A speed of 5.5 m/s
        // gives 19.8, which the int cast truncates to 19 km/h.
        Location location = MyLocationManager.getLastLocation();

		// Speed in km/h from the last fix's m/s.
		GPSStatusHelper.updateInfo(location != null ? (int) (location.getSpeed() * 3.6f) : 0,
				location, location, MyLocationManager.hasGpsSignal());
	}
	private void updateSatellites() {
		statusView.updateGpsSatelliteInfo(NmeaParser.cSatellites);
	}
	private void updateGpsTexts() {

        speedView.setText(GPSStatusHelper.getSpeedStr());
        errorDistanceView.setText(GPSStatusHelper.getAccuracyStr());
        coordinatesView.setText(GPSStatusHelper.getCoordinatesText());
        degreeView.setText(GPSStatusHelper.getDegreeText(getResources()));
	}
    @Override
    public void findViews() {
        speedView = (TextView) findViewById(R.id.ui_gps_speed_tv);
        errorDistanceView = (TextView) findViewById(R.id.ui_gps_errordistance_tv);
        degreeView = (TextView) findViewById(R.id.ui_gps_degree_tv);
        coordinatesView = (TextView) findViewById(R.id.ui_gps_coordinates_tv);
        dateView = (TextView) findViewById(R.id.ui_gps_date_tv);
        timeView = (TextView) findViewById(R.id.ui_gps_time_tv);
    }
    @Override
    public void setListener() {
    }
    @Override
    public int getLayoutId() {
        return R.layout.ui_gps_status;
    }
    @Override
    protected void getBundle(Bundle args) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusView();
        startTimer();
    }
    @Override
	public void onPause() {
		super.onPause();

        // Only the task is cancelled. onResume restarts the refresh, and onDestroy stops the
        // Timer thread.
        if (timerTask != null) timerTask.cancel();
	}
    @Override
	public void onResume() {
		super.onResume();

        startTimer();
	}
    @Override
	public void onDestroy() {
        // Ends the Timer thread and any scheduled task before the activity is destroyed.
        timer.cancel();

		super.onDestroy();
	}
}
