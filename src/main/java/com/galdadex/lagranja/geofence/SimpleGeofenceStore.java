package com.galdadex.lagranja.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdadex.lagranja.InfoApp;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Watched zones kept in the preferences ("latitud;longitud;radio" per zone id), so that the list
 * InfoApp.mCurrentGeofences outlives the application's close.
 */
public class SimpleGeofenceStore {

	private final SharedPreferences mPrefs;

	public SimpleGeofenceStore(Context contexto) {
		mPrefs = contexto.getSharedPreferences("geocercas", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the zone and returns it as a Geofence of entry and exit that never expires.
	 */
	public Geofence guardaZona(String id, double latitud, double longitud, float radio) {
		mPrefs.edit().putString(id, latitud + ";" + longitud + ";" + radio).commit();
		return zona(id, latitud, longitud, radio);
	}

	private Geofence zona(String id, double latitud, double longitud, float radio) {
		return new Geofence.Builder().setRequestId(id).setCircularRegion(latitud, longitud, radio)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setLoiteringDelay(InfoApp.loiteringDelay)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
	}

	public void borraZona(String id) {
		mPrefs.edit().remove(id).commit();
	}

	public void borraZonas() {
		mPrefs.edit().clear().commit();
	}

	public List<Geofence> getZonas() {
		List<Geofence> zonas = new ArrayList<Geofence>();
		for (String id : mPrefs.getAll().keySet()) {
			String[] valores = mPrefs.getString(id, "").split(";");
			zonas.add(zona(id, Double.parseDouble(valores[0]), Double.parseDouble(valores[1]), Float.parseFloat(valores[2])));
		}
		return zonas;
	}
}
