/*
 * Adds geofences asynchronously, one request at a time. addGeofences stores the list and connects
 * a new LocationClient, onConnected submits the zones with a cached PendingIntent aimed at
 * ReceptorZonas, and the result callback logs the outcome, clears mInProgress and disconnects. A
 * connection failure clears the flag and, when possible, starts the Play services resolution on
 * the activity.
 */
package com.galdadex.lagranja.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.galdadex.lagranja.InfoApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.Arrays;
import java.util.List;

/**
 * Adds zones to the location client; their entries and exits reach ReceptorZonas. When the
 * connection fails with a resolution, Home retries it in onActivityResult
 * (InfoApp.CONNECTION_FAILURE_RESOLUTION_REQUEST).
 */
public class GeofenceRequester implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnAddGeofencesResultListener {

	private final Activity mActividad;
	private LocationClient mLocationClient;
	/**
	 * Built once per requester on first use and then reused for every add.
	 */
	private PendingIntent mPendingIntent;
	private List<Geofence> mZonas;
	private boolean mInProgress;

	public GeofenceRequester(Activity actividad) {
		mActividad = actividad;
	}

	public void setInProgressFlag(boolean flag) {
		mInProgress = flag;
	}

	public void addGeofences(List<Geofence> geofences) {
		InfoApp.mRequestType = GeofenceUtils.REQUEST_TYPE.ADD;
		// A second list arriving while one is pending is dropped after logging its size; it is not
		// merged or queued.
		if (mInProgress) {
			Log.d("DemogeoLog", "alta de zonas en curso, no se piden " + geofences.size());
			return;
		}
		mInProgress = true;
		mZonas = geofences;
		mLocationClient = new LocationClient(mActividad, this, this);
		mLocationClient.connect();
	}

	public PendingIntent getRequestPendingIntent() {
		if (mPendingIntent == null) {
			Intent intent = new Intent(mActividad, ReceptorZonas.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same system PendingIntent for
			// this target, and FLAG_MUTABLE lets the location service add the transition extras
			// that ReceptorZonas reads.
			mPendingIntent = PendingIntent.getBroadcast(mActividad, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		}
		return mPendingIntent;
	}

	@Override
	public void onConnected(Bundle datos) {
		// Sends the list kept by the last addGeofences call that was accepted.
		mLocationClient.addGeofences(mZonas, getRequestPendingIntent(), this);
	}

	@Override
	public void onAddGeofencesResult(int codigo, String[] ids) {
		// Success and failure end the same way; on failure the zones stay in InfoApp.mPrefs, since
		// creaZonas stores them before asking.
		Log.d("DemogeoLog", (codigo == LocationStatusCodes.SUCCESS ? "zonas dadas de alta: " : "error " + codigo + " al dar de alta: ") + Arrays.toString(ids));
		mInProgress = false;
		mLocationClient.disconnect();
	}

	@Override
	public void onDisconnected() {
		mInProgress = false;
		// A new client is built for each request, so the old one is dropped here.
		mLocationClient = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult resultado) {
		// Cleared so a later addGeofences is not blocked; without a resolution the failure is not
		// reported anywhere.
		mInProgress = false;
		if (resultado.hasResolution()) {
			try {
				resultado.startResolutionForResult(mActividad, InfoApp.CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}
}
