package com.galdadex.lagranja.geofence;

import android.app.Activity;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

// SKELETON: no behaviour yet
public class GeofenceUtils {

	public enum REQUEST_TYPE { ADD, REMOVE }

	public enum REMOVE_TYPE { INTENT, LIST }

	public static void inicializaGeofence(Activity actividad) {
	}

	public static void creaZonas() {
	}

	public static void removeGeofence(SlidingFragmentActivity actividad) {
	}
}
