package com.galdadex.lagranja.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.Utilidades;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

/**
 * Zone entries and exits reported by the location client (GeofenceRequester's PendingIntent).
 * Beacon zone ("7B3", "7BL3"): records the entry or exit and starts or stops the beacon search.
 * Establishment zone ("7"): on entry shows its pending offer.
 */
public class ReceptorZonas extends BroadcastReceiver {

	@Override
	public void onReceive(Context contexto, Intent intent) {
		Utilidades.inicializaEntorno(contexto);
		boolean entra = LocationClient.getGeofenceTransition(intent) == Geofence.GEOFENCE_TRANSITION_ENTER;

		for (Geofence zona : LocationClient.getTriggeringGeofences(intent)) {
			String[] ids = zona.getRequestId().split("BL?");
			int idEstablecimiento = Integer.parseInt(ids[0]);
			if (ids.length > 1) {
				Utilidades.registraTrazabilidad(entra ? InfoApp.ESTAD_ENTRADA_ZONA : InfoApp.ESTAD_SALIDA_ZONA, Integer.parseInt(ids[1]));
				if (entra) {
					BusquedaBalizas.inicia(contexto);
				} else {
					BusquedaBalizas.para();
					InfoApp.miBDA.deleteBusquedaEstablecimiento(idEstablecimiento + "-B-" + ids[1], InfoApp.soyBLE);
				}
			} else if (entra) {
				Cursor c = InfoApp.miBDA.getOfertaZona(idEstablecimiento);
				if (c != null) {
					Utilidades.generaPushOferta(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("nombre")));
					c.close();
					InfoApp.miBDA.borrarPushOfertaPend(idEstablecimiento);
				}
				InfoApp.miBDA.borrarPushCaducados();
			}
		}
	}
}
