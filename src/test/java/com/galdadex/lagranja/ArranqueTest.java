/*
 * Builds the Configuracion screen under Robolectric and checks that toggle opens the sliding menu,
 * that the open menu contains the frame view, and that a second toggle closes it.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArranqueTest extends PruebaBase {

	@Test
	public void elMenuLateralSeAbreYSeCierraConToggle() {
		Configuracion actividad = Robolectric.buildActivity(Configuracion.class).setup().get();
		assertFalse(actividad.getSlidingMenu().isMenuShowing());
		actividad.toggle();
		assertTrue(actividad.getSlidingMenu().isMenuShowing());
		// The frame is looked up while the menu is open, inside the menu view itself.
		assertNotNull(actividad.getSlidingMenu().findViewById(R.id.frame));
		actividad.toggle();
		assertFalse(actividad.getSlidingMenu().isMenuShowing());
	}
}
