package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdadex.lagranja.db.HilosWS;

import org.json.JSONObject;
import org.junit.Test;

import servidor.ServidorWS;

public class MenuConfiguracionTest extends PruebaBase {

	@Test
	public void cambiaNombresYVisibilidadYSinCambiosDejaElMenu() throws Exception {
		JSONObject trabajos = ServidorWS.fila("menu", "opcionMenu", "menuTrabajos");
		// Cambios con la fecha que ya tenían: la primera sincronización (sin fecha) los trae igual
		trabajos.put("visible", 1).put("nombre", "Visitas y talleres");
		ServidorWS.fila("menu", "opcionMenu", "menuAyuda").put("visible", 0);
		new HilosWS.getMenuConfiguracion(InfoApp.miContexto).execute();
		esperaTareas();
		assertTrue(InfoApp.miBDA.getMenuVisible("menuTrabajos"));
		assertFalse(InfoApp.miBDA.getMenuVisible("menuAyuda"));
		assertEquals("Visitas y talleres", Utilidades.getStringConf("menuTrabajos"));

		// Sin cambios la respuesta no trae el menú, y el guardado sigue igual
		new HilosWS.getMenuConfiguracion(InfoApp.miContexto).execute();
		esperaTareas();
		assertFalse(ServidorWS.respondido.get("getMenuConfiguracion").has("menu"));
		assertTrue(InfoApp.miBDA.getMenuVisible("menuTrabajos"));
		assertTrue(InfoApp.miBDA.getMenuVisible("menuProductos"));
	}
}
