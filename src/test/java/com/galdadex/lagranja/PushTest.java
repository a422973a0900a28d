/*
 * Drives GCMIntentService with the intents a push delivery would bring and checks what each
 * message leads to: a registration id stored and uploaded, a notification whose intent opens the
 * right screen, a pending zone offer, or a statistics row on ServidorWS. mensaje builds the intent
 * from key and value pairs, entrega runs the service on it, and abre idles the main looper until
 * the notification with a given id exists. In these tests the notification id equals the message's
 * tipo.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.ServidorWS;

/**
 * Push messages reach GCMIntentService as the push service delivers them: an intent that starts it.
 */
public class PushTest extends PruebaPantallas {

	static void entrega(Intent intent) {
		// Creates the service and hands it the intent through one onStartCommand call, with no
		// flags and start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static Intent mensaje(String... extras) {
		Intent i = new Intent(GCMRegistrar.ACTION_RECEIVE).setClass(InfoApp.miContexto, GCMIntentService.class);
		// extras alternate key and value, so an odd count reads past the array and throws.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	static Intent oferta() {
		// An offer for shop 1 at a fixed point, with distancia 5 and an end date far ahead so it
		// has not expired.
		return mensaje("tipo", "1", "idOferta", "1", "titulo", "Huevos y queso", "latitud", "38.6130", "longitud", "-1.1150",
				"distancia", "5", "idEstablecimiento", "1", "fechaFin", "2099-12-31 23:59:59");
	}

	/** The user's stored position, and the device's. */
	static void situa(double latitud, double longitud) {
		Utilidades.inicializaEntorno(InfoApp.miContexto);
		InfoApp.myProfile.setLatitud(latitud);
		InfoApp.myProfile.setLongitud(longitud);
		LocationManager lm = (LocationManager) InfoApp.miContexto.getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same fresh fix, so either one the service reads gives this
		// position.
		for (String proveedor : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(proveedor);
			l.setLatitude(latitud);
			l.setLongitude(longitud);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(proveedor, l);
		}
	}

	static Notification notificacion(int id) {
		return shadowOf((NotificationManager) InfoApp.miContexto.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Waits for the notification and returns the intent it opens. */
	static Intent abre(int id) throws Exception {
		espera(() -> notificacion(id) != null);
		// The content intent is a PendingIntent; its shadow returns the Intent saved in it, which
		// names the screen it opens.
		return shadowOf(notificacion(id).contentIntent).getSavedIntent();
	}

	@Test
	public void elRegistroGuardaElIdYLoSubeAlServidor() throws Exception {
		Utilidades.inicializaEntorno(InfoApp.miContexto);
		InfoApp.myProfile.setIdPerfilCiego(1);
		GCMRegistrar.register(InfoApp.miContexto, "960917998223");
		// GCMRegistrar.register starts a service; its intent is run here as if the push service
		// had answered.
		entrega(shadowOf((android.app.Application) InfoApp.miContexto).getNextStartedService());
		// Waits until idPushUpload becomes true, which marks the id as sent to the server.
		espera(() -> Utilidades.getBooleanConf("idPushUpload", false));
		String id = GCMRegistrar.getRegistrationId(InfoApp.miContexto);
		assertEquals(id, Utilidades.getStringConf("idPush"));
		assertEquals(id, ServidorWS.recibido.get("setCodPushUsuario").get("idPush"));
	}

	@Test
	public void unaOfertaDentroDelRadioAbreSuDetalleYAnotaLaEstadistica() throws Exception {
		situa(38.6135, -1.1147);
		entrega(oferta());
		Intent i = abre(1);
		assertEquals(OfertaDetalle.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("idOferta", 0));
		JSONArray estadisticas = ServidorWS.datos.getJSONArray("estadisticas");
		espera(() -> estadisticas.length() > 0);
		// Each statistics row arrives as one text split by ';': field 1 holds the offer id and
		// field 2 the statistic type.
		String[] fila = estadisticas.getJSONObject(0).getString("fila").split(";");
		assertEquals("1", fila[1]);
		assertEquals(String.valueOf(InfoApp.ESTAD_OFERTAS_ENVIADAS), fila[2]);
	}

	@Test
	public void unaOfertaFueraDelRadioQuedaPendiente() throws Exception {
		situa(37.9870, -1.1300);
		entrega(oferta());
		// An offer outside the radius posts no notification and is kept in the zone offer table
		// under its id instead.
		espera(() -> InfoApp.miBDA.getOfertaZona(1) != null);
		Cursor c = InfoApp.miBDA.getOfertaZona(1);
		assertEquals(1, c.getInt(c.getColumnIndex("_id")));
		assertEquals("Huevos y queso", c.getString(c.getColumnIndex("nombre")));
		c.close();
		assertNull(notificacion(1));
	}

	@Test
	public void pedidoAvisoYOtrosAbrenSuPantalla() throws Exception {
		// tipo 2 opens Pedidos, tipo 4 opens AvisoDetalle with its idAviso, and tipo 3 opens
		// Productos.
		entrega(mensaje("tipo", "2", "message", "Tu pedido está listo"));
		assertEquals(Pedidos.class.getName(), abre(2).getComponent().getClassName());
		entrega(mensaje("tipo", "4", "idAviso", "1", "titulo", "Huevos del día"));
		Intent aviso = abre(4);
		assertEquals(AvisoDetalle.class.getName(), aviso.getComponent().getClassName());
		assertEquals(1, aviso.getIntExtra("idAviso", 0));
		entrega(mensaje("tipo", "3", "message", "Hola"));
		assertEquals(Productos.class.getName(), abre(3).getComponent().getClassName());
	}
}
