package com.galdadex.lagranja.geofence;

import android.app.Activity;
import android.database.Cursor;

import com.galdadex.lagranja.InfoApp;
import com.google.android.gms.location.Geofence;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Zonas (geocercas) de los establecimientos y de sus balizas. Ids de zona como las listas de baja de
 * HilosWS: establecimiento 7 es "7"; su baliza 3 es "7B3" (Bluetooth clásico) o "7BL3" (BLE).
 */
public class GeofenceUtils {

	public enum REQUEST_TYPE { ADD, REMOVE }

	public enum REMOVE_TYPE { INTENT, LIST }

	/**
	 * Crea el almacén, el solicitante y el eliminador de zonas, y recupera las zonas ya vigiladas.
	 */
	public static void inicializaGeofence(Activity actividad) {
		InfoApp.mPrefs = new SimpleGeofenceStore(actividad);
		InfoApp.mCurrentGeofences = InfoApp.mPrefs.getZonas();
		InfoApp.mGeofenceRequester = new GeofenceRequester(actividad);
		InfoApp.mGeofenceRemover = new GeofenceRemover(actividad);
	}

	/**
	 * Da de alta las zonas de los establecimientos de InfoApp.mGeofenceIdsToAdd (radio) y de las
	 * balizas de InfoApp.mGeofenceBeaconToAdd (radioBaliza, centradas en su establecimiento). Sin
	 * zonas vigiladas aún, una lista vacía vale por todos.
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
	 * Da de baja las zonas de InfoApp.mGeofenceIdsToRemove (se copia: quien llama la vacía después).
	 */
	public static void removeGeofence(SlidingFragmentActivity actividad) {
		if (InfoApp.mGeofenceRemover == null) InfoApp.mGeofenceRemover = new GeofenceRemover(actividad);
		InfoApp.mGeofenceRemover.removeGeofencesById(new ArrayList<String>(InfoApp.mGeofenceIdsToRemove));
	}
}
