package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorWS;

public class OfertaTest extends PruebaBase {

	@Test
	public void muestraLasOfertasDelServidorYQuitaLaRetirada() throws Exception {
		ActivityController<Oferta> oferta = Robolectric.buildActivity(Oferta.class).setup();
		esperaTareas();
		List<String> filas = filas(lista(oferta.get().findViewById(android.R.id.list)));
		assertEquals(2, filas.size());
		assertTrue(filas.get(0).startsWith("Cesta de fruta Cinco kilos de fruta de temporada por 8 € La Granja - Mercado de Verónicas"));
		assertTrue(InfoApp.miBDA.hayOfertasBaliza(1));

		String fecha = InfoApp.miBDA.getUltModificacionWS("getOfertaProductos");
		ServidorWS.cambia(ServidorWS.fila("ofertas", "_id", 2), "publicar", 2);
		oferta.pause().resume();
		esperaTareas();
		assertEquals(fecha, ServidorWS.recibido.get("getOfertaProductos").get("fechaSinc"));
		assertEquals(1, ServidorWS.respondido.get("getOfertaProductos").getJSONArray("oferta").length());
		filas = filas(lista(oferta.get().findViewById(android.R.id.list)));
		assertEquals(1, filas.size());
		assertTrue(filas.get(0).startsWith("Huevos y queso"));
	}
}
