/*
 * Callback interface that receives each new device location as it changes.
 */
package com.tortafen.utility;

import android.location.Location;

public interface LocationEvent {	
	public void onLocationChange(Location l);
}
