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
 * Posición del usuario: pide encender el GPS y guarda la posición en InfoApp.myProfile y en la base
 * de datos. Una posición de hace menos de InfoApp.SUMARMINUTOSPOSICION minutos no se vuelve a pedir.
 */
public class GestionPosicion {

	/**
	 * Con el GPS apagado y sin posición reciente pregunta si se enciende (la respuesta va al listener)
	 * y devuelve true; si no, false.
	 */
	public static boolean habilitaGPS(Activity actividad, DialogInterface.OnClickListener listener) {
		Utilidades.inicializaEntorno(actividad);
		LocationManager manejador = (LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE);
		if (posicionReciente() || manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) return false;
		Utilidades.mostrarAlert(actividad, listener, R.string.gpsTitulo, R.string.gpsTexto, R.string.gpsActivar, R.string.gpsAhoraNo, true);
		return true;
	}

	/**
	 * Lee la posición (GPS si está encendido, si no la red) con MapLocation. Una lectura de más de
	 * InfoApp.POSICIONANTIGUA minutos no se guarda.
	 */
	public static void consultaPosicion(Context contexto, int origen) {
		Utilidades.inicializaEntorno(contexto);
		if (posicionReciente()) return;
		if (InfoApp.locListener == null) InfoApp.locListener = new MapLocation();
		LocationManager manejador = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		InfoApp.locListener.startLocation(contexto, manejador.isProviderEnabled(LocationManager.GPS_PROVIDER));
		GeoPoint punto = InfoApp.locListener.myLocationGeoPoint();
		Location posicion = InfoApp.locListener.getLocalizacion();
		if (punto == null || posicion.getTime() < System.currentTimeMillis() - InfoApp.POSICIONANTIGUA * 60000L) {
			Log.i("DemogeoLog", "sin posición actual (origen " + origen + ")");
			return;
		}
		InfoApp.myProfile.setLatitud(posicion.getLatitude());
		InfoApp.myProfile.setLongitud(posicion.getLongitude());
		// En diezmilésimas de grado, "(386145,-11162)", como el geoPoint de los establecimientos:
		// DemogeoDb lee geoLat de los caracteres 2 a 6 y geoLong de los 8 a 11.
		InfoApp.myProfile.setGeoPoint("(" + punto.getLatitudeE6() / 100 + "," + punto.getLongitudeE6() / 100 + ")");
		InfoApp.myProfile.setFechaPosicion(Utilidades.fechaHoy(InfoApp.DATETIMESQLLITE));
		InfoApp.miBDA.updateLocation();
	}

	private static boolean posicionReciente() {
		String fecha = InfoApp.myProfile.getFechaPosicion();
		return fecha != null && fecha.compareTo(Utilidades.fechaActualMas(InfoApp.DATETIMESQLLITE, -InfoApp.SUMARMINUTOSPOSICION)) > 0;
	}
}
