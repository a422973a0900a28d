package com.galdadex.lagranja.geofence;

import android.app.PendingIntent;

import java.util.List;

// SKELETON: no behaviour yet
public class GeofenceRemover {

	public void setInProgressFlag(boolean flag) {
	}

	public void removeGeofencesByIntent(PendingIntent intent) {
	}

	public void removeGeofencesById(List<String> ids) {
	}
}
