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
		assertTrue(c.getCount() > 0);
		c.close();
		assertEquals("", InfoApp.miBDA.getUltModificacionWS("getEmpresa"));
		assertTrue(InfoApp.miBDA.setUltModificacionWS("getEmpresa", "2026-01-02 03:04:05"));
		assertEquals("2026-01-02 03:04:05", InfoApp.miBDA.getUltModificacionWS("getEmpresa"));
	}
}
