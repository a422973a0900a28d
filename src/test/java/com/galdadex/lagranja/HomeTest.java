/*
 * Checks that opening Productos with an out-of-date language and version, on the server and
 * locally, uploads the current InfoApp.idioma and APP_VERSION_NAME to profile 1. It also checks
 * that the version is stored locally and the company row is saved.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.ServidorWS;

public class HomeTest extends PruebaBase {

	@Test
	public void laPantallaPrincipalSubeIdiomaYVersionYGuardaLaEmpresa() throws Exception {
		SplashTest.arrancaSplash();
		// Como tras cambiar el idioma del móvil y actualizar la app
		JSONObject perfil = ServidorWS.fila("perfiles", "id", 1).put("idIdioma", "fr").put("versionName", "0.9");
		InfoApp.myProfile.setIdioma("fr");
		Utilidades.setStringConf("versionName", "0.9");

		Robolectric.buildActivity(Productos.class).setup();
		esperaTareas();

		// perfil is the row object edited above, read again after the screen has run.
		assertEquals(InfoApp.idioma, perfil.getString("idIdioma"));
		assertEquals(InfoApp.APP_VERSION_NAME, perfil.getString("versionName"));
		assertEquals(InfoApp.APP_VERSION_NAME, Utilidades.getStringConf("versionName"));
		Cursor empresa = InfoApp.miBDA.getEmpresa();
		assertEquals("La Granja Productos del Campo S.L.", empresa.getString(empresa.getColumnIndex("razonSocial")));
		empresa.close();
	}
}
