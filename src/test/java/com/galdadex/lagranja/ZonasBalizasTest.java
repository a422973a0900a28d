/*
 * Checks geofences for shops and beacons and the notices that follow crossing them. sincroniza
 * downloads shops and beacons, which registers their geofences in the map returned by
 * LocationClient.getWatchedGeofences, and cruza delivers a transition to Home. A beacon seen after
 * entering, through a BLE scan callback or a classic discovery broadcast, leads to the offer
 * notice with id 6. Each test starts with the watched map and the static InfoApp geofence and scan
 * fields reset, since they outlive each test.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.galdadex.lagranja.db.HilosWS;
import com.galdadex.lagranja.geofence.GeofenceUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Map;

import servidor.ServidorWS;

public class ZonasBalizasTest extends PruebaBase {

	private Home home;
	/**
	 * Map of the watched geofences by request id, which the tests read to see which zones are
	 * registered.
	 */
	private Map<String, Geofence> zonas = LocationClient.getWatchedGeofences();
	private NotificationManager avisos;

	@Before
	public void sinZonas() {
		// Clears the zones and InfoApp's static geofence lists and scan flags so ones left by an
		// earlier test are not counted.
		zonas.clear();
		InfoApp.mCurrentGeofences = null;
		InfoApp.mGeofenceIdsToAdd = InfoApp.mGeofenceBeaconToAdd = "";
		InfoApp.mGeofenceIdsToRemove = null;
		InfoApp.hiloBusquedaBLE = InfoApp.hiloBusquedaNOBLE = false;
		InfoApp.soyBLE = InfoApp.BLE;
		// Home is created without running its lifecycle; inicializaEntorno and inicializaGeofence
		// then set up the profile and the geofence handling on it.
		home = Robolectric.buildActivity(Home.class).get();
		Utilidades.inicializaEntorno(home);
		GeofenceUtils.inicializaGeofence(home);
		avisos = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	private void sincroniza() throws Exception {
		// Both tasks run one after the other on AsyncTask's serial executor; esperaTareas waits
		// for them and for what they post to the main looper.
		new HilosWS.getEstablecimientos(home).execute();
		new HilosWS.getEstablecimientosBaliza(home).execute();
		esperaTareas();
	}

	private void cruza(int transicion, String zona) throws Exception {
		LocationClient.deliverTransition(home, transicion, zona);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int trazas(int tipo) {
		// Counts the traceability rows of one statistic type; each crossing stores one row.
		Cursor c = InfoApp.miBDA.getReadableDatabase().rawQuery("SELECT * FROM estadisticaTrazabilidad WHERE idEstadisticaTipo = ?", new String[] { String.valueOf(tipo) });
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void lasTiendasYBalizasSincronizadasSonZonasYUnaRetiradaSeDaDeBaja() throws Exception {
		sincroniza();
		// Shop zones get radius 300 and beacon zones 50; the three ids are shops 1 and 2 and the
		// beacon zone 1BL1.
		assertEquals(300, zonas.get("1").getRadius(), 0);
		assertEquals(37.9870, zonas.get("2").getLatitude(), 1e-9);
		assertEquals(50, zonas.get("1BL1").getRadius(), 0);
		assertEquals(3, zonas.size());

		// Withdrawing shop 2 on the server makes the next sync drop its geofence, leaving two
		// current zones.
		ServidorWS.cambia(ServidorWS.fila("establecimientos", "_id", 2), "publicar", 2);
		sincroniza();
		assertFalse(zonas.containsKey("2"));
		assertEquals(2, InfoApp.mCurrentGeofences.size());
	}

	@Test
	public void entrarEnLaZonaDeUnaTiendaMuestraSuOfertaPendiente() throws Exception {
		sincroniza();
		// A pending push offer for shop 1 is shown as notification 1 when the user enters zone 1,
		// and is then deleted.
		InfoApp.miBDA.setPushOfertaPend(1, 1, "2099-12-31 23:59:59", "Huevos y queso a 7 €");
		cruza(Geofence.GEOFENCE_TRANSITION_ENTER, "1");
		assertEquals("Huevos y queso a 7 €", shadowOf(shadowOf(avisos).getNotification(1)).getContentText());
		assertNull(InfoApp.miBDA.getOfertaZona(1));
	}

	@Test
	public void unaBalizaLEConOfertaLocalDaSuAvisoUnaVezAlDia() throws Exception {
		sincroniza();
		InfoApp.miBDA.setOferta(ServidorWS.fila("ofertas", "_id", 1));
		InfoApp.miBDA.setOfertaBaliza(ServidorWS.fila("ofertasBaliza", "idBaliza", 1));
		BluetoothDevice baliza = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
		shadowOf(baliza).setName("1-B-1");

		// Two rounds of enter, scan and exit: the first gives notice 6 and the second, on the same
		// day, gives none, while both rounds record an entry and an exit trace.
		for (int vez = 0; vez < 2; vez++) {
			avisos.cancelAll();
			cruza(Geofence.GEOFENCE_TRANSITION_ENTER, "1BL1");
			// Feeds the scan result straight into the registered LE callback, with signal -60 and
			// an empty scan record.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(baliza, -60, new byte[0]);
			assertEquals(vez == 0, shadowOf(avisos).getNotification(6) != null);
			cruza(Geofence.GEOFENCE_TRANSITION_EXIT, "1BL1");
		}
		assertEquals(2, trazas(InfoApp.ESTAD_ENTRADA_ZONA));
		assertEquals(2, trazas(InfoApp.ESTAD_SALIDA_ZONA));
	}

	@Test
	public void unaBalizaClasicaSinOfertaLocalPreguntaAlServidor() throws Exception {
		InfoApp.soyBLE = InfoApp.NOBLE;
		// Adds a classic beacon 2 (BLE 0) for shop 2, copied from beacon 1 through its text so the
		// original row stays unchanged, plus a server-side offer for it dated now that the app
		// does not hold locally.
		ServidorWS.datos.getJSONArray("balizas").put(new JSONObject(ServidorWS.fila("balizas", "_id", 1).toString())
				.put("_id", 2).put("idEstablecimiento", 2).put("BLE", 0));
		ServidorWS.datos.getJSONArray("ofertasBaliza").put(new JSONObject().put("idOferta", 2).put("idBaliza", 2).put("fecha", ServidorWS.ahora()));
		sincroniza();
		cruza(Geofence.GEOFENCE_TRANSITION_ENTER, "2B2");
		BluetoothDevice baliza = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:14");
		shadowOf(baliza).setName("2-B-2");
		// A classic scan reports devices through the ACTION_FOUND broadcast instead of the LE
		// callback.
		home.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, baliza));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling runs the broadcast receiver, then esperaTareas waits for the getOfertasBaliza
		// request it starts.
		esperaTareas();

		assertEquals("2", ServidorWS.recibido.get("getOfertasBaliza").get("idBaliza"));
		assertNotNull(shadowOf(avisos).getNotification(6));
	}
}
