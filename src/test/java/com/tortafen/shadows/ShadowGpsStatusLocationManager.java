// Stand-in for the device's GPS status (LocationManager's GpsStatus calls) on this host: Android refuses them only to
// apps that target an API above 30, but Robolectric's ShadowLocationManager refuses them on every API above 30. No GPS
// chip here: the status lists no satellites.
package com.tortafen.shadows;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
	/** The last target API level whose apps may use the GpsStatus calls (Android's change BLOCK_GPS_STATUS_USAGE). */
	private static final int LAST_GPS_STATUS_TARGET = 30;

	private static void checkTarget() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > LAST_GPS_STATUS_TARGET)
			throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
	}

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		checkTarget();
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		checkTarget();
		return GpsStatus.create(new GnssStatus.Builder().build(), 0);
	}
}
