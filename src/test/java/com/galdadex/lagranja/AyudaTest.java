/*
 * Taps the help link and checks the viewer receives the help page for the current language, opens
 * that page with the title "Ayuda", and that the contact link opens ContactoCliente.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AyudaTest extends PruebaPantallas {

	@Test
	public void laAyudaAbreSuPaginaEnElVisorYElContactoDelCliente() {
		Ayuda a = Robolectric.buildActivity(Ayuda.class).setup().get();
		a.findViewById(R.id.tvAyuda).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		// The page path is the help path, then the language, then ".html", so a language "xx"
		// yields rutaAyuda + "xx.html".
		assertEquals(InfoApp.rutaAyuda + InfoApp.idioma + ".html", web.getStringExtra("url"));

		VisorWeb visor = Robolectric.buildActivity(VisorWeb.class, web).setup().get();
		assertEquals("Ayuda", visor.getSupportActionBar().getTitle());
		// The web view must load exactly the url the intent carried.
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) visor.findViewById(R.id.wvWeb)).getLastLoadedUrl());

		a.findViewById(R.id.tvContacto).performClick();
		assertEquals(ContactoCliente.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
