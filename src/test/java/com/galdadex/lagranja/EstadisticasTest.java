/*
 * Sends stored statistics of offers, beacon traceability and beacon offers to ServidorWS, then
 * checks which rows are still pending. Rows the server stores are deleted locally, while rejected
 * rows stay pending and raise an errorEstadisticas toast. With the server down, the rows stay
 * pending.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.galdadex.lagranja.db.HilosWS;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWS;

public class EstadisticasTest extends PruebaBase {

	/**
	 * Asserts the cursor has exactly one row, returns its int field and closes the cursor.
	 */
	private static int unico(Cursor c, String campo) {
		assertEquals(1, c.getCount());
		int valor = c.getInt(c.getColumnIndex(campo));
		c.close();
		return valor;
	}

	/** Stores beacon id of shop 1. */
	private static void baliza(int id) throws Exception {
		// The id fills the name, the last MAC digit and minor; for example, 9 gives B-1-9 and
		// minor '9'.
		InfoApp.miBDA.setEstablecimientoBaliza(new JSONObject("{_id:" + id + ", publicar:1, idEstablecimiento:1, nombre:'B-1-" + id
				+ "', BLE:1, MAC:'00:1A:7D:DA:71:1" + id + "', UUID:'f7826da6-4fa2-4e98-8024-bc5b71e0893e', major:'1', minor:'" + id + "'}"));
	}

	@Test
	public void seBorranLasQueGuardaElServidorYSeDesmarcanLasRechazadas() throws Exception {
		InfoApp.enviandoEstad = false;
		InfoApp.enviandoEstadBalizas = false;
		// La baliza 9 solo existe en el teléfono: el servidor rechaza sus filas, y las de la oferta 99
		for (int id : new int[] { 1, 9 }) {
			baliza(id);
			Utilidades.registraTrazabilidad(6, id);
			Utilidades.registraTrazabilidad(9, id);
		}
		InfoApp.miBDA.setEstadisticaOferta(3, 1, 0);
		InfoApp.miBDA.setEstadisticaOferta(3, 99, 0);

		new HilosWS.setEstadisticaOferta().execute();
		new HilosWS.setEstadisticaTrazabilidad().execute();
		new HilosWS.setEstadisticaOfertaBaliza().execute();
		esperaTareas();

		assertEquals(99, unico(InfoApp.miBDA.getEstadisticasOfertasPtes(0), "idOferta"));
		assertEquals(9, unico(InfoApp.miBDA.getEstadisticasTrazPtes(false), "idBaliza"));
		assertEquals(9, unico(InfoApp.miBDA.getEstadisticasTrazPtes(true), "idBaliza"));
		// Six rows were queued: two offers and two per beacon. The three for beacon 1 and offer 1
		// reached the server, and the three for beacon 9 and offer 99 stay pending.
		assertEquals(3, ServidorWS.datos.getJSONArray("estadisticas").length());
		assertEquals(InfoApp.miContexto.getString(R.string.errorEstadisticas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void conElServidorCaidoLasDeOfertasDeBalizaQuedanPendientes() throws Exception {
		baliza(1);
		Utilidades.registraTrazabilidad(9, 1);
		apunta("http://127.0.0.1:1/");
		new HilosWS.setEstadisticaOfertaBaliza().execute();
		esperaTareas();
		assertEquals(1, unico(InfoApp.miBDA.getEstadisticasTrazPtes(true), "idBaliza"));
	}
}
