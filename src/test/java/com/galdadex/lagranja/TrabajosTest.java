/*
 * Checks that Trabajos lists the server's work groups with their items indented, and that opening
 * it again sends the stored sync date back. With nothing changed on the server, that second sync
 * gets no rows and the list stays the same.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.ServidorWS;

public class TrabajosTest extends PruebaBase {

	static List<String> abreTrabajos() throws Exception {
		Trabajos t = Robolectric.buildActivity(Trabajos.class).setup().get();
		esperaTareas();
		return filas(lista(t.findViewById(R.id.elvTrabajos)));
	}

	@Test
	public void muestraLoDelServidorYLuegoSoloPideLosCambios() throws Exception {
		List<String> esperadas = Arrays.asList("Visitas a la granja", "  Visita escolar 3 €", "  Visita guiada 5 €",
				"Talleres", "  Taller de huerto 10 €", "  Taller de queso 15 €");
		assertEquals(esperadas, abreTrabajos());
		String fecha = InfoApp.miBDA.getUltModificacionWS("getTrabajos");
		// Sin cambios en el servidor la segunda sincronización no trae filas y la lista sigue igual
		assertEquals(esperadas, abreTrabajos());
		// The second request carries the date stored by the first sync.
		assertEquals(fecha, ServidorWS.recibido.get("getTrabajos").get("fechaSinc"));
		assertEquals(0, ServidorWS.respondido.get("getTrabajos").getJSONArray("trabajo").length());
	}
}
