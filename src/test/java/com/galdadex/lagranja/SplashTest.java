/*
 * Starts the Splash screen against ServidorWS and checks how the first and later launches get the
 * user's profile. arrancaSplash returns the screen Splash opens once both that screen and the GCM
 * step have shown up. Tests run it one or more times in the same app state, clearing stored
 * settings between runs to act like a reinstall.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorWS;

public class SplashTest extends PruebaBase {

	/**
	 * Starts Splash as the launcher does and waits for the screen it opens, and for the GCM step
	 * that its thread takes after it (a registration started, or the stored push id kept).
	 */
	static Intent arrancaSplash() throws Exception {
		// Clears services started earlier so a registration service from a previous run is not
		// taken as this run's GCM step.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Robolectric.setupActivity(Splash.class);
		Intent abierta = null;
		// Polls up to 200 times at 50 ms, about ten seconds; on timeout it returns whatever was
		// opened, which may be null.
		for (int i = 0; i < 200; i++) {
			// getNextStartedActivity removes the intent it returns, so it is only read until one
			// is found.
			if (abierta == null) abierta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			String regId = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
			boolean gcm = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
					|| (!regId.equals("") && regId.equals(Utilidades.getStringConf("idPush")));
			if (abierta != null && gcm) return abierta;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return abierta;
	}

	@Test
	public void primerArranqueRegistraElPerfilYAbreProductos() throws Exception {
		Intent abierta = arrancaSplash();
		assertNotNull(abierta);
		assertEquals(Productos.class.getName(), abierta.getComponent().getClassName());
		assertEquals(1, ServidorWS.datos.getJSONArray("perfiles").length());
		assertEquals(1, Utilidades.getUsuarioConf());
		assertEquals(1, InfoApp.myProfile.getIdPerfilCiego());
		// The device id sent is the one the app reads from the device, which PruebaBase sets
		// before each test.
		assertEquals(Utilidades.getIdDispositivo(), ServidorWS.recibido.get("setPerfilCiego").get("idDispositivo"));
	}

	@Test
	public void segundoArranqueCargaElPerfilGuardadoSinRegistrarOtraVez() throws Exception {
		arrancaSplash();
		InfoApp.myProfile = null;
		ServidorWS.recibido.clear();
		Intent abierta = arrancaSplash();
		assertEquals(Productos.class.getName(), abierta.getComponent().getClassName());
		// The second start loads the saved profile without calling setPerfilCiego again, and keeps
		// the device id set in PruebaBase.
		assertFalse(ServidorWS.recibido.containsKey("setPerfilCiego"));
		assertEquals(1, InfoApp.myProfile.getIdPerfilCiego());
		assertEquals("a1b2c3d4e5f60718", InfoApp.myProfile.getIdDispositivo());
	}

	@Test
	public void elMismoDispositivoRecibeElMismoPerfil() throws Exception {
		arrancaSplash();
		// Como tras reinstalar: sin usuario guardado se registra de nuevo
		Utilidades.setUsuarioConf(0);
		InfoApp.myProfile = null;
		arrancaSplash();
		// With the saved user cleared the app registers again, but the server matches the device
		// and returns profile 1 without adding another.
		assertEquals(1, ServidorWS.datos.getJSONArray("perfiles").length());
		assertEquals(1, Utilidades.getUsuarioConf());
	}
}
