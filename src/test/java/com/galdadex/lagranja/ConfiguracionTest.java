/*
 * Checks that unticking the offer-push box on Configuracion reaches profile 1 on ServidorWS, the
 * local setting and InfoApp.myProfile once the screen is destroyed and the queued tasks finish,
 * while pushAviso and pushPedido stay at 1.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorWS;

public class ConfiguracionTest extends PruebaBase {

	@Test
	public void losInterruptoresLleganAlServidorYAlAlmacenLocal() throws Exception {
		// The Splash start registers the profile first, so there is a profile for the change to
		// update.
		SplashTest.arrancaSplash();
		ActivityController<Configuracion> configuracion = Robolectric.buildActivity(Configuracion.class).setup();
		CheckBox oferta = (CheckBox) configuracion.get().findViewById(R.id.cbPushOferta);
		assertTrue(oferta.isChecked());
		oferta.setChecked(false);
		// Al cerrar la pantalla se envían los cambios
		configuracion.pause().stop().destroy();
		esperaTareas();

		JSONObject perfil = ServidorWS.fila("perfiles", "id", 1);
		assertEquals(0, perfil.getInt("pushOferta"));
		assertEquals(1, perfil.getInt("pushAviso"));
		assertFalse(Utilidades.getBooleanConf("pushOferta", true));
		assertEquals(0, InfoApp.myProfile.getPushOferta());
		assertEquals(1, InfoApp.myProfile.getPushPedido());
	}
}
