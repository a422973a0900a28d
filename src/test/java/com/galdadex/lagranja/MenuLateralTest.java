/*
 * Builds Oferta with a Spanish locale and reads the side-menu rows from its fragment's adapter. It
 * checks that hidden classes are left out and visible ones appear in order. It also checks that a
 * click opens the matching screen and closes the sliding menu.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuLateralTest extends PruebaPantallas {

	@Test
	@Config(qualifiers = "es")
	public void elMenuMuestraLasFilasVisiblesEnOrdenYAbreLaPulsada() {
		Utilidades.setStringConf("fechaMenu", Utilidades.fechaHoy("yyyy-MM-dd")); // sin descarga del menú
		// Aviso is forced on and Configuracion off, so both rules show in one list.
		sql("UPDATE configuracionMenu SET visible = 1 WHERE clase = 'Aviso'");
		sql("UPDATE configuracionMenu SET visible = 0 WHERE clase = 'Configuracion'");
		Oferta oferta = Robolectric.buildActivity(Oferta.class).setup().get();
		ListView lv = (ListView) oferta.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.lvMenu);

		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position.
			nombres.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvNombre)).getText().toString());
		}
		assertEquals(Arrays.asList("Productos", "Ofertas", "Avisos", "¿Dónde Estamos?", "Ayuda"), nombres);

		oferta.toggle();
		assertTrue(oferta.getSlidingMenu().isMenuShowing());
		// Position 2 is Avisos in the list checked above.
		lv.performItemClick(null, 2, lv.getAdapter().getItemId(2));
		assertEquals(Aviso.class.getName(), shadowOf(oferta).getNextStartedActivity().getComponent().getClassName());
		assertFalse(oferta.getSlidingMenu().isMenuShowing());
	}
}
