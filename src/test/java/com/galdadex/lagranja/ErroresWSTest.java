/*
 * Checks three failing province syncs: a refused connection, a server that never answers, and a
 * reply without fechaSinc. The first two show errorConexion in a toast and store no province. The
 * third stores the rows and shows the JSON error text, and like the first it leaves the sync date
 * empty.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import com.actionbarsherlock.app.SherlockActivity;
import com.galdadex.lagranja.db.HilosWS;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWS;

public class ErroresWSTest extends PruebaBase {

	@Test
	public void conElServidorCaidoSaleElErrorYNoSeGuardaNada() throws Exception {
		// Nothing is expected to listen on port 1, so the connection is refused at once.
		apunta("http://127.0.0.1:1/");
		new HilosWS.getProvincias((SherlockActivity) null).execute();
		esperaTareas();
		assertEquals(InfoApp.miContexto.getString(R.string.errorConexion), ShadowToast.getTextOfLatestToast());
		assertNull(InfoApp.miBDA.getProvincia(30));
		assertEquals("", InfoApp.miBDA.getUltModificacionWS("getProvincias"));
	}

	@Test
	public void unServidorQueNoRespondeDaElErrorTrasLosReintentos() throws Exception {
		// It takes the connection and never answers.
		try (ServerSocket mudo = new ServerSocket(0)) {
			apunta("http://127.0.0.1:" + mudo.getLocalPort() + "/");
			new HilosWS.getProvincias((SherlockActivity) null).execute();
			esperaTareas();
		}
		assertEquals(InfoApp.miContexto.getString(R.string.errorConexion), ShadowToast.getTextOfLatestToast());
		assertNull(InfoApp.miBDA.getProvincia(30));
	}

	@Test
	public void sinFechaSincSeGuardanLasFilasPeroNoLaFecha() throws Exception {
		ServidorWS.registra("getProvincias", c -> new JSONObject().put("provincia", ServidorWS.datos.getJSONArray("provincias")));
		new HilosWS.getProvincias((SherlockActivity) null).execute();
		esperaTareas();
		assertEquals("No value for fechaSinc", ShadowToast.getTextOfLatestToast());
		assertNotNull(InfoApp.miBDA.getProvincia(30));
		assertEquals("", InfoApp.miBDA.getUltModificacionWS("getProvincias"));
	}
}
