/*
 * Syncs the shops' postal codes, then checks that the province list, and the town list for
 * province 30, show only places with a shop's postal code, each town with its code.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;

import com.galdadex.lagranja.db.HilosWS;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListaProvinciasTest extends PruebaBase {

	@Test
	public void provinciasYPoblacionesSeLlenanDeLaSincronizacion() throws Exception {
		// Solo se listan las provincias y poblaciones con códigos postales de alguna tienda
		new HilosWS.getEstablecimientoPostal(InfoApp.miContexto).execute();
		esperaTareas();
		ListaProvincias provincias = Robolectric.buildActivity(ListaProvincias.class).setup().get();
		esperaTareas();
		assertEquals(Arrays.asList("Alicante", "Murcia"), filas(lista(provincias.findViewById(R.id.lvProvPobl))));

		// Set before the town screen is built, this picks which province's towns are listed.
		InfoApp.provinciaSel = 30;
		ListaPoblaciones poblaciones = Robolectric.buildActivity(ListaPoblaciones.class).setup().get();
		esperaTareas();
		assertEquals(Arrays.asList("Murcia 30004", "Yecla 30510"), filas(lista(poblaciones.findViewById(R.id.lvProvPobl))));
	}
}
