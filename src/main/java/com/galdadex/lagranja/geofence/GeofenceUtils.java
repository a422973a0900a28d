package com.galdadex.lagranja.geofence;

import android.app.Activity;
import android.database.Cursor;

import com.galdadex.lagranja.InfoApp;
import com.google.android.gms.location.Geofence;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Zones (geofences) of the establishments and of their beacons. Zone ids as in HilosWS's remove
 * lists: establishment 7 is "7"; its beacon 3 is "7B3" (classic Bluetooth) or "7BL3" (BLE).
 */
public class GeofenceUtils {

	public enum REQUEST_TYPE { ADD, REMOVE }

	public enum REMOVE_TYPE { INTENT, LIST }

	/**
	 * Creates the zone store, requester and remover, and reads back the zones already watched.
	 */
	public static void inicializaGeofence(Activity actividad) {
		InfoApp.mPrefs = new SimpleGeofenceStore(actividad);
		InfoApp.mCurrentGeofences = InfoApp.mPrefs.getZonas();
		InfoApp.mGeofenceRequester = new GeofenceRequester(actividad);
		InfoApp.mGeofenceRemover = new GeofenceRemover(actividad);
	}

	/**
	 * Adds the zones of the establishments in InfoApp.mGeofenceIdsToAdd (radio) and of the beacons
	 * in InfoApp.mGeofenceBeaconToAdd (radioBaliza, centred on their establishment). With no zones
	 * watched yet, an empty list stands for all.
	 */
	public static void creaZonas() {
		boolean todas = InfoApp.mCurrentGeofences == null || InfoApp.mCurrentGeofences.isEmpty();
		List<Geofence> zonas = new ArrayList<Geofence>();

		Cursor c = (todas || !InfoApp.mGeofenceIdsToAdd.equals("")) ? InfoApp.miBDA.getEstablecimientos(InfoApp.mGeofenceIdsToAdd) : null;
		while (c != null && !c.isAfterLast()) {
			zonas.add(InfoApp.mPrefs.guardaZona(c.getString(c.getColumnIndex("_id")), c.getDouble(c.getColumnIndex("latitud")),
					c.getDouble(c.getColumnIndex("longitud")), c.getFloat(c.getColumnIndex("radio"))));
			c.moveToNext();
		}
		if (c != null) c.close();

		c = (todas || !InfoApp.mGeofenceBeaconToAdd.equals("")) ? InfoApp.miBDA.getEstablecimientosBaliza(InfoApp.mGeofenceBeaconToAdd) : null;
		while (c != null && !c.isAfterLast()) {
			int ble = c.getInt(c.getColumnIndex("BLE"));
			if (ble == InfoApp.soyBLE) {
				String id = c.getString(c.getColumnIndex("idEstablecimiento")) + (ble == InfoApp.NOBLE ? "B" : "BL") + c.getString(c.getColumnIndex("_id"));
				zonas.add(InfoApp.mPrefs.guardaZona(id, c.getDouble(c.getColumnIndex("latitud")),
						c.getDouble(c.getColumnIndex("longitud")), c.getFloat(c.getColumnIndex("radioBaliza"))));
			}
			c.moveToNext();
		}
		if (c != null) c.close();

		InfoApp.mCurrentGeofences = InfoApp.mPrefs.getZonas();
		if (!zonas.isEmpty()) InfoApp.mGeofenceRequester.addGeofences(zonas);
	}

	/**
	 * Removes the zones of InfoApp.mGeofenceIdsToRemove (copied: the caller empties it afterwards).
	 */
	public static void removeGeofence(SlidingFragmentActivity actividad) {
		if (InfoApp.mGeofenceRemover == null) InfoApp.mGeofenceRemover = new GeofenceRemover(actividad);
		InfoApp.mGeofenceRemover.removeGeofencesById(new ArrayList<String>(InfoApp.mGeofenceIdsToRemove));
	}
}
