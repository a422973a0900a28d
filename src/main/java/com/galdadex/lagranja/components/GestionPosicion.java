package com.galdadex.lagranja.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.R;
import com.galdadex.lagranja.Utilidades;
import com.google.android.maps.GeoPoint;

/**
 * The user's position: asks to turn the GPS on and stores the position in InfoApp.myProfile and in
 * the database. A position younger than InfoApp.SUMARMINUTOSPOSICION minutes is not asked again.
 */
public class GestionPosicion {

	/**
	 * With the GPS off and no recent position, asks whether to turn it on (the answer goes to the
	 * listener) and returns true; otherwise false.
	 */
	public static boolean habilitaGPS(Activity actividad, DialogInterface.OnClickListener listener) {
		Utilidades.inicializaEntorno(actividad);
		LocationManager manejador = (LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE);
		if (posicionReciente() || manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) return false;
		Utilidades.mostrarAlert(actividad, listener, R.string.gpsTitulo, R.string.gpsTexto, R.string.gpsActivar, R.string.gpsAhoraNo, true);
		return true;
	}

	/**
	 * Reads the position (GPS when on, else the network) with MapLocation, whose listener is stopped
	 * once read. A reading older than InfoApp.POSICIONANTIGUA minutes is not stored.
	 */
	public static void consultaPosicion(Context contexto, int origen) {
		Utilidades.inicializaEntorno(contexto);
		if (posicionReciente()) return;
		if (InfoApp.locListener == null) InfoApp.locListener = new MapLocation();
		LocationManager manejador = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		InfoApp.locListener.startLocation(contexto, manejador.isProviderEnabled(LocationManager.GPS_PROVIDER));
		GeoPoint punto = InfoApp.locListener.myLocationGeoPoint();
		Location posicion = InfoApp.locListener.getLocalizacion();
		InfoApp.locListener.stopLocation();
		if (punto == null || posicion.getTime() < System.currentTimeMillis() - InfoApp.POSICIONANTIGUA * 60000L) {
			Log.i("DemogeoLog", "sin posición actual (origen " + origen + ")");
			return;
		}
		InfoApp.myProfile.setLatitud(posicion.getLatitude());
		InfoApp.myProfile.setLongitud(posicion.getLongitude());
		// En diezmilésimas de grado, "(386145,-11162)", como el geoPoint de los establecimientos:
		// DemogeoDb lee geoLat de los caracteres 2 a 6 y geoLong de los 8 a 11 ("0445" en Calp).
		InfoApp.myProfile.setGeoPoint("(" + punto.getLatitudeE6() / 100 + "," + String.format("%04d", punto.getLongitudeE6() / 100) + ")");
		InfoApp.myProfile.setFechaPosicion(Utilidades.fechaHoy(InfoApp.DATETIMESQLLITE));
		InfoApp.miBDA.updateLocation();
	}

	private static boolean posicionReciente() {
		String fecha = InfoApp.myProfile.getFechaPosicion();
		return fecha != null && fecha.compareTo(Utilidades.fechaActualMas(InfoApp.DATETIMESQLLITE, -InfoApp.SUMARMINUTOSPOSICION)) > 0;
	}
}
