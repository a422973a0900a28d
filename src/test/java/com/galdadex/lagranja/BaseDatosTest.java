/*
 * Checks the database copied at startup: schema version 11, five menu options with menuProductos
 * first, and the sync-date store, which is empty before a save and returns what was saved.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class BaseDatosTest extends PruebaBase {

	@Test
	public void laBaseDeDatosSeCopiaYSeActualizaAVersion11() {
		// DemoGeoApplication.onCreate ya ha copiado el asset con Utilidades.inicializaBDA
		Cursor c = InfoApp.miBDA.getOpcionesMenu();
		assertEquals(11, InfoApp.miBDA.getReadableDatabase().getVersion());
		assertEquals(5, c.getCount());
		assertEquals("menuProductos", c.getString(c.getColumnIndex("opcionMenu")));
		c.close();
		// Before any sync the stored date is "", which is what GestionWS.sinc sends the first
		// time.
		assertEquals("", InfoApp.miBDA.getUltModificacionWS("getEmpresa"));
		// The setter returns true when the date was written.
		assertTrue(InfoApp.miBDA.setUltModificacionWS("getEmpresa", "2026-01-02 03:04:05"));
		assertEquals("2026-01-02 03:04:05", InfoApp.miBDA.getUltModificacionWS("getEmpresa"));
	}
}
