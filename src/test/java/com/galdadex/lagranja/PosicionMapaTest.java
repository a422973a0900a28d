/*
 * Checks how the device position reaches the profile and the local database, when a new reading is
 * taken or skipped, the prompt shown when GPS is off, and the shop map. Each position test puts a
 * last known GPS fix in place through posicion and then calls GestionPosicion. Both the age of
 * that fix and the position date stored in the profile decide whether the reading is used.
 * InfoApp.myProfile and InfoApp.miBDA hold the state the assertions read.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.galdadex.lagranja.components.GestionPosicion;
import com.galdadex.lagranja.db.HilosWS;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PosicionMapaTest extends PruebaBase {

	private Application app;
	private LocationManager gps;

	@Before
	public void dispositivo() {
		app = RuntimeEnvironment.getApplication();
		// Location permissions and an enabled GPS provider are set before each test so
		// consultaPosicion can read a fix; the GPS-off test switches the provider off itself.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Utilidades.inicializaEntorno(app);
	}

	/**
	 * Sets the GPS provider's last known fix; hace is its age in milliseconds, so 6 * 60000L gives
	 * a fix six minutes old.
	 */
	private void posicion(double latitud, double longitud, long hace) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setTime(System.currentTimeMillis() - hace);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void laPosicionDelDispositivoLlegaAlPerfilYALaBaseDeDatos() {
		// Calp, near the meridian: the longitude keeps the four characters that DemogeoDb reads.
		posicion(38.6447, 0.0445, 0);
		GestionPosicion.consultaPosicion(app, 6);
		assertEquals("(386447,0445)", InfoApp.myProfile.getGeoPoint());
		Cursor c = InfoApp.miBDA.getPerfilCiego(InfoApp.myProfile.getIdPerfilCiego());
		assertEquals(445, c.getInt(c.getColumnIndex("geoLong")));
		c.close();

		// Backdates the stored position time one minute past SUMARMINUTOSPOSICION so the next call
		// treats the saved position as stale and takes the new fix; without it the second reading
		// would be ignored, as the next test shows.
		InfoApp.myProfile.setFechaPosicion(Utilidades.fechaActualMas(InfoApp.DATETIMESQLLITE, -InfoApp.SUMARMINUTOSPOSICION - 1));
		posicion(38.614512, -1.116209, 0);
		GestionPosicion.consultaPosicion(app, 6);

		assertEquals(38.614512, InfoApp.myProfile.getLatitud(), 1e-9);
		assertEquals("(386145,-11162)", InfoApp.myProfile.getGeoPoint());
		c = InfoApp.miBDA.getPerfilCiego(InfoApp.myProfile.getIdPerfilCiego());
		assertEquals(-1.116209, c.getDouble(c.getColumnIndex("longitud")), 1e-9);
		// The columns hold cut forms of the geoPoint text: geoLat 86145 is 386145 without its
		// leading digit, and geoLong -111 is the first four characters of -11162, just as 445 came
		// from 0445.
		assertEquals(86145, c.getInt(c.getColumnIndex("geoLat")));
		assertEquals(-111, c.getInt(c.getColumnIndex("geoLong")));
		c.close();
		// The reading comes from the last known fix, and no location update listener is left
		// registered afterwards.
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unaPosicionRecienteNoSeVuelveAPedirYUnaLecturaAntiguaNoSeGuarda() {
		posicion(38.6, -1.1, 6 * 60000L);
		GestionPosicion.consultaPosicion(app, 6);
		// A fix six minutes old, with 6 passed to consultaPosicion, is not stored, so the profile
		// still has no geoPoint.
		assertEquals(null, InfoApp.myProfile.getGeoPoint());

		posicion(38.6, -1.1, 0);
		GestionPosicion.consultaPosicion(app, 6);
		posicion(40.4, -3.7, 0);
		GestionPosicion.consultaPosicion(app, 6);
		// The profile keeps 38.6: a position saved moments ago stops the fresh 40.4 fix from being
		// read.
		assertEquals(38.6, InfoApp.myProfile.getLatitud(), 1e-9);

		InfoApp.myProfile.setFechaPosicion(Utilidades.fechaActualMas(InfoApp.DATETIMESQLLITE, -InfoApp.SUMARMINUTOSPOSICION - 1));
		// With the saved time backdated, the same call now takes the 40.4 fix, which is still the
		// last known one.
		GestionPosicion.consultaPosicion(app, 6);
		assertEquals(40.4, InfoApp.myProfile.getLatitud(), 1e-9);
	}

	@Test
	public void conElGpsApagadoSePreguntaSiSeEnciende() {
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Home home = Robolectric.buildActivity(Home.class).get();
		// habilitaGPS returns true and shows a dialog while the GPS provider is off, and returns
		// false once it is on.
		assertTrue(GestionPosicion.habilitaGPS(home, home));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertFalse(GestionPosicion.habilitaGPS(home, home));
	}

	@Test
	public void dondeEstamosDibujaCadaTiendaYAlUsuarioCentradoEnLaTiendaPedida() throws Exception {
		// Loads the shops from ServidorWS into the database before the screen reads them.
		new HilosWS.getEstablecimientos(null).execute();
		esperaTareas();
		InfoApp.myProfile.setLatitud(38.60);
		InfoApp.myProfile.setLongitud(-1.10);

		DondeEstamos pantalla = Robolectric.buildActivity(DondeEstamos.class, new Intent(app, DondeEstamos.class)
				.putExtra("idEstablecimiento", 2).putExtra("centrarPosicion", true)).setup().get();

		GoogleMap mapa = ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
		// Three markers: the user's plus one for each synced shop, and InfoApp.markersMapa keeps
		// the same three.
		assertEquals(3, mapa.getMarkers().size());
		assertEquals(3, InfoApp.markersMapa.size());
		// The camera is on 37.9870, the latitude of the requested shop 2, not on the user's 38.60.
		assertEquals(37.9870, mapa.getCameraPosition().target.latitude, 1e-9);
		for (Marker m : mapa.getMarkers()) {
			boolean pedida = m.getTitle().equals("La Granja - Mercado de Verónicas");
			// Only the marker titled with R.string.miPosicion uses the miposicion icon and every
			// shop uses icono_mapa; only the requested shop has its info window open, with its
			// address and phone as the snippet.
			assertEquals(m.getTitle().equals(pantalla.getString(R.string.miPosicion)) ? R.drawable.miposicion : R.drawable.icono_mapa, m.getIconResourceId());
			assertEquals(pedida, m.isInfoWindowShown());
			if (pedida) assertEquals("Plaza de Verónicas, puesto 12 Tel. 968210200", m.getSnippet());
		}
	}
}
