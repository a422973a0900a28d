// Stand-in for Google Play services' LocationClient (2013 API; the service that watches zones on a device is
// not here): it connects at once, keeps the zones it is given and their pending intent, answers success through
// the listeners, and delivers a zone transition to that pending intent as the device would.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {

	public interface OnAddGeofencesResultListener {
		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {
		void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

		void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	private static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";
	private static final Map<String, Geofence> watched = new LinkedHashMap<String, Geofence>();
	private static PendingIntent watcher;

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
	}

	public void connect() {
		callbacks.onConnected(null);
	}

	public void disconnect() {
	}

	public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
		List<String> ids = new ArrayList<String>();
		for (Geofence geofence : geofences) {
			watched.put(geofence.getRequestId(), geofence);
			ids.add(geofence.getRequestId());
		}
		watcher = pendingIntent;
		listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids.toArray(new String[0]));
	}

	public void removeGeofences(List<String> geofenceRequestIds, OnRemoveGeofencesResultListener listener) {
		watched.keySet().removeAll(geofenceRequestIds);
		listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, geofenceRequestIds.toArray(new String[0]));
	}

	public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
		watched.clear();
		listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
	}

	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		List<Geofence> geofences = new ArrayList<Geofence>();
		for (String id : intent.getStringArrayExtra(EXTRA_IDS)) {
			if (watched.containsKey(id)) geofences.add(watched.get(id));
		}
		return geofences;
	}

	/** The device's side: the zones being watched now (a map the caller may clear). */
	public static Map<String, Geofence> getWatchedGeofences() {
		return watched;
	}

	/** The device's side: the user crossed these watched zones; sends the pending intent the zones came with. */
	public static void deliverTransition(Context context, int transition, String... ids) throws PendingIntent.CanceledException {
		watcher.send(context, 0, new Intent().putExtra(EXTRA_TRANSITION, transition).putExtra(EXTRA_IDS, ids));
	}
}
