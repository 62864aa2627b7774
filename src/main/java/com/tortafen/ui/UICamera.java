/*
 * Shows the camera preview on a surface and, on capture, writes the JPEG to a dated file under a
 * subfolder of the public DCIM directory. It then tags the file with the latitude and longitude
 * passed in the starting intent's extras and returns the file's path as the activity result. The
 * camera is held only between surfaceCreated and surfaceDestroyed, so the capture button does
 * nothing while mCamera is null. After a picture is taken the activity finishes, with RESULT_OK
 * and the path on success or RESULT_CANCELED after an IO failure.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.tortafen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a GPS photo: the camera preview, and on capture a JPEG in the pictures folder (DCIM) whose
 * EXIF location is the position handed in as "Lat" and "Lon" (degrees). The GPS photo list reads
 * photos by that location. The file's path goes back as "path".
 */
public class UICamera extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "UICamera";

	private Camera mCamera;
	/**
	 * These stay 0 when the intent carries no extras, and getDouble also gives 0 for a missing
	 * key, which tags the photo at 0 N and 0 E.
	 */
	private double mLat, mLon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mLat = extras.getDouble("Lat");
			mLon = extras.getDouble("Lon");
		}
		((SurfaceView) findViewById(R.id.camera_view)).getHolder().addCallback(this);
		findViewById(R.id.camera_btn_capture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					// Disabling the button keeps a second tap from calling takePicture before the
					// first JPEG arrives; the activity finishes afterwards, so the button is never
					// enabled again.
					v.setEnabled(false);
					mCamera.takePicture(null, null, mJpegCallback);
				}
			}
		});
		findViewById(R.id.camera_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private final Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "NaviKing");
			dir.mkdirs();
			// Locale.US keeps the date digits ASCII whatever the device locale is.
			File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// The stream is closed before ExifInterface opens the file, so the EXIF rewrite
				// sees the whole JPEG.
				try {
					out.write(data);
				} finally {
					out.close();
				}
				ExifInterface exif = new ExifInterface(file.getAbsolutePath());
				// toDms keeps only the magnitude and the REF tag carries the sign; for example,
				// -33.25 becomes "33/1,15/1,0/1000" with "S".
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(mLat));
				exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, mLat >= 0 ? "N" : "S");
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(mLon));
				exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, mLon >= 0 ? "E" : "W");
				exif.saveAttributes();
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			} catch (IOException e) {
				Log.e(TAG, "saving " + file, e);
				Toast.makeText(UICamera.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	};

	/** Degrees as EXIF rational degrees/minutes/seconds, e.g. 25.5 gives "25/1,30/1,0/1000". */
	static String toDms(double degrees) {
		// Seconds are kept in thousandths and rounded; for example, 121.5125 gives d 121, minutes
		// 30.75, m 30 and s 45000, so "121/1,30/1,45000/1000".
		degrees = Math.abs(degrees);
		int d = (int) degrees;
		double minutes = (degrees - d) * 60;
		int m = (int) minutes;
		int s = (int) Math.round((minutes - m) * 60 * 1000);
		return d + "/1," + m + "/1," + s + "/1000";
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening the camera or starting the preview throws, the camera is released and
			// mCamera is left null, so the capture button stays inert.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera", e);
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The camera is released whenever the surface goes away; surfaceCreated opens it again
			// if the surface comes back.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
