package com.selmetix;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's position for a report: the last fix Android's location manager knows, from the GPS
 * provider, else from the network provider. Without either, canGetLocation() is false.
 */
public class GPSTracker {

	Location location;

	public GPSTracker(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			location = null;
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
