/*
 * Removes zones asynchronously, one request at a time. pideBaja stores the ids or the
 * PendingIntent and connects a new LocationClient. onConnected issues the removal, and the
 * matching result callback deletes the zones from InfoApp.mPrefs, reloads
 * InfoApp.mCurrentGeofences, clears mInProgress and disconnects. Either remove method also records
 * its type in InfoApp.mRequestType and mRemoveType before the busy check.
 */
package com.galdadex.lagranja.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.galdadex.lagranja.InfoApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.Arrays;
import java.util.List;

/**
 * Removes zones from the location client, by id or all those of a PendingIntent, and deletes them
 * from InfoApp.mPrefs.
 */
public class GeofenceRemover implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnRemoveGeofencesResultListener {

	private final Activity mActividad;
	private LocationClient mLocationClient;
	private List<String> mIds;
	private PendingIntent mPendingIntent;
	/**
	 * True from the connect request until a result, disconnect or connection failure; while true,
	 * new removals are dropped with a log line, not queued.
	 */
	private boolean mInProgress;

	public GeofenceRemover(Activity actividad) {
		mActividad = actividad;
	}

	public void setInProgressFlag(boolean flag) {
		mInProgress = flag;
	}

	public void removeGeofencesByIntent(PendingIntent intent) {
		// mRemoveType is set even when pideBaja then returns because a removal is already running.
		InfoApp.mRemoveType = GeofenceUtils.REMOVE_TYPE.INTENT;
		pideBaja(null, intent);
	}

	public void removeGeofencesById(List<String> ids) {
		InfoApp.mRemoveType = GeofenceUtils.REMOVE_TYPE.LIST;
		pideBaja(ids, null);
	}

	private void pideBaja(List<String> ids, PendingIntent intent) {
		InfoApp.mRequestType = GeofenceUtils.REQUEST_TYPE.REMOVE;
		if (mInProgress) {
			Log.d("DemogeoLog", "baja de zonas en curso");
			return;
		}
		mInProgress = true;
		// A null mIds is what makes onConnected take the PendingIntent path; each remove method
		// passes exactly one of the two.
		mIds = ids;
		mPendingIntent = intent;
		mLocationClient = new LocationClient(mActividad, this, this);
		mLocationClient.connect();
	}

	@Override
	public void onConnected(Bundle datos) {
		if (mIds != null) mLocationClient.removeGeofences(mIds, this);
		else mLocationClient.removeGeofences(mPendingIntent, this);
	}

	@Override
	public void onRemoveGeofencesByRequestIdsResult(int codigo, String[] ids) {
		Log.d("DemogeoLog", "baja de zonas " + Arrays.toString(ids) + ": " + codigo);
		// Only the ids the client reports back are deleted from the store; the in-memory list is
		// then rebuilt from the preferences rather than edited.
		for (String id : ids) InfoApp.mPrefs.borraZona(id);
		InfoApp.mCurrentGeofences = InfoApp.mPrefs.getZonas();
		mInProgress = false;
		mLocationClient.disconnect();
	}

	@Override
	public void onRemoveGeofencesByPendingIntentResult(int codigo, PendingIntent intent) {
		Log.d("DemogeoLog", "baja de todas las zonas: " + codigo);
		// Clears every zone held in the store, then reloads the now empty list.
		InfoApp.mPrefs.borraZonas();
		InfoApp.mCurrentGeofences = InfoApp.mPrefs.getZonas();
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
		// Cleared first so a later request can start; if Play services offers a resolution, its
		// result returns to the activity under CONNECTION_FAILURE_RESOLUTION_REQUEST, and
		// otherwise the failure is silent.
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
