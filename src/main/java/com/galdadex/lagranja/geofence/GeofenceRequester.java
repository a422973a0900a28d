package com.galdadex.lagranja.geofence;

import android.app.PendingIntent;

import com.google.android.gms.location.Geofence;

import java.util.List;

// SKELETON: no behaviour yet
public class GeofenceRequester {

	public void setInProgressFlag(boolean flag) {
	}

	public void addGeofences(List<Geofence> geofences) {
	}

	public PendingIntent getRequestPendingIntent() {
		return null;
	}
}
