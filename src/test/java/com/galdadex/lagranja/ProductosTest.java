/*
 * Checks that the Productos list shows the catalogue served by ServidorWS and that later openings
 * sync only the changes. abreProductos opens the screen, waits for its download tasks and returns
 * the rows of the expandable list, with each group as it is and its products indented by two
 * spaces. The first sync sends an empty fechaSinc and stores the date the server returns; the next
 * sync sends that date back.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.ServidorWS;

public class ProductosTest extends PruebaBase {

	static List<String> abreProductos() throws Exception {
		Productos p = Robolectric.buildActivity(Productos.class).setup().get();
		esperaTareas();
		return filas(lista(p.findViewById(R.id.elvProducts)));
	}

	@Test
	public void muestraLoDelServidorYLuegoSoloPideLosCambios() throws Exception {
		List<String> filas = abreProductos();
		assertEquals(10, filas.size());
		assertEquals("Huevos y lácteos", filas.get(0));
		assertTrue(filas.contains("  Huevos camperos (docena) 3.2 €"));
		assertEquals("", ServidorWS.recibido.get("getServicios").get("fechaSinc"));
		String fecha = InfoApp.miBDA.getUltModificacionWS("getServicios");
		assertEquals(ServidorWS.respondido.get("getServicios").getString("fechaSinc"), fecha);

		ServidorWS.cambia(ServidorWS.fila("servicios", "_id", 1), "precio", 3.5);
		filas = abreProductos();
		assertEquals(fecha, ServidorWS.recibido.get("getServicios").get("fechaSinc"));
		// After one price change, the second sync gets a single product row and no categories, yet
		// the list keeps all 10 rows, so unchanged rows come from the local database.
		assertEquals(1, ServidorWS.respondido.get("getServicios").getJSONArray("subcategoria").length());
		assertEquals(0, ServidorWS.respondido.get("getCategoriasServicio").getJSONArray("categoria").length());
		assertTrue(filas.contains("  Huevos camperos (docena) 3.5 €"));
		assertEquals(10, filas.size());
	}

	@Test
	public void loRetiradoEnElServidorDesaparece() throws Exception {
		assertTrue(abreProductos().contains("  Cordero (kg) 12.5 €"));
		// publicar 2 withdraws a row on the server; the product with _id 7 and the category with
		// id 2 must vanish from the next listing while other products stay.
		ServidorWS.cambia(ServidorWS.fila("servicios", "_id", 7), "publicar", 2);
		ServidorWS.cambia(ServidorWS.fila("categoriasServicio", "id", 2), "publicar", 2);
		List<String> filas = abreProductos();
		assertFalse(filas.contains("  Cordero (kg) 12.5 €"));
		assertFalse(filas.contains("Frutas y verduras"));
		assertTrue(filas.contains("  Pollo de corral (kg) 7.8 €"));
	}
}
