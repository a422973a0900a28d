/*
 * Exercises the offer list and the offer detail. abrePrimeraOferta opens the list, clicks its
 * first row and builds OfertaDetalle from the intent the click started; compartir then drives the
 * options menu to get the share dialog. The tests check that the list follows ServidorWS across
 * incremental syncs, down to an empty list with its message. They also check that sharing offers
 * five choices, with a toast for one not installed and a chooser for a matching app, and that the
 * Facebook choice loads a feed URL carrying the offer text.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.facebook.android.FbDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWS;

public class OfertaTest extends PruebaBase {

	/**
	 * The shared text: offer name, a newline, then the description.
	 */
	static final String TEXTO = "Cesta de fruta\nCinco kilos de fruta de temporada por 8 €";

	/** Opens the first offer of the offer list, as the user does. */
	static OfertaDetalle abrePrimeraOferta() throws Exception {
		// Today's fechaMenu keeps the screen from downloading the menu.
		Utilidades.setStringConf("fechaMenu", Utilidades.fechaHoy("yyyy-MM-dd"));
		Oferta lista = Robolectric.buildActivity(Oferta.class).setup().get();
		esperaTareas();
		ListView lv = (ListView) lista.findViewById(android.R.id.list);
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		// The intent started by the row click is fed to the detail activity, as Android would.
		return Robolectric.buildActivity(OfertaDetalle.class, shadowOf(lista).getNextStartedActivity()).setup().get();
	}

	/** Presses Compartir on the offer shown and returns the share list. */
	private static AlertDialog compartir(OfertaDetalle detalle) {
		MenuBuilder menu = new MenuBuilder(detalle);
		// The menu is built and the item selected by hand, without an action bar.
		detalle.onCreateOptionsMenu(menu);
		assertEquals("Compartir", menu.findItem(R.id.menuCompartir).getTitle().toString());
		detalle.onOptionsItemSelected(menu.findItem(R.id.menuCompartir));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void muestraLasOfertasDelServidorYQuitaLaRetirada() throws Exception {
		ActivityController<Oferta> oferta = Robolectric.buildActivity(Oferta.class).setup();
		esperaTareas();
		List<String> filas = filas(lista(oferta.get().findViewById(android.R.id.list)));
		assertEquals(2, filas.size());
		assertTrue(filas.get(0).startsWith("Cesta de fruta Cinco kilos de fruta de temporada por 8 € La Granja - Mercado de Verónicas"));
		assertTrue(InfoApp.miBDA.hayOfertasBaliza(1));

		String fecha = InfoApp.miBDA.getUltModificacionWS("getOfertaProductos");
		// publicar 2 withdraws offer 2, and the next resume syncs again.
		ServidorWS.cambia(ServidorWS.fila("ofertas", "_id", 2), "publicar", 2);
		oferta.pause().resume();
		esperaTareas();
		// The second sync sends the date stored by the first, and the reply carries only the
		// changed offer.
		assertEquals(fecha, ServidorWS.recibido.get("getOfertaProductos").get("fechaSinc"));
		assertEquals(1, ServidorWS.respondido.get("getOfertaProductos").getJSONArray("oferta").length());
		filas = filas(lista(oferta.get().findViewById(android.R.id.list)));
		assertEquals(1, filas.size());
		assertTrue(filas.get(0).startsWith("Huevos y queso"));

		// With the last offer withdrawn the list empties and says so.
		ServidorWS.cambia(ServidorWS.fila("ofertas", "_id", 1), "publicar", 2);
		oferta.pause().resume();
		esperaTareas();
		assertEquals(0, filas(lista(oferta.get().findViewById(android.R.id.list))).size());
		assertEquals(View.VISIBLE, oferta.get().findViewById(R.id.tvMensaje).getVisibility());
	}

	@Test
	public void compartirLaOfertaOfreceCincoAppsYAvisaDeLaQueNoEsta() throws Exception {
		OfertaDetalle detalle = abrePrimeraOferta();
		AlertDialog lista = compartir(detalle);
		assertEquals(5, lista.getListView().getCount());
		// Choice 4 resolves to no installed app here, so the appNoDisp toast appears.
		shadowOf(lista).clickOnItem(4);
		ShadowLooper.idleMainLooper();
		assertEquals(detalle.getString(R.string.appNoDisp), ShadowToast.getTextOfLatestToast());

		ResolveInfo gmail = new ResolveInfo();
		gmail.activityInfo = new ActivityInfo();
		gmail.activityInfo.packageName = "com.google.android.gm";
		gmail.activityInfo.name = "com.google.android.gm.Enviar";
		Intent enviar = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Registers an app for text/plain ACTION_SEND so that choice 2 can resolve to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(enviar, gmail);
		shadowOf(compartir(detalle)).clickOnItem(2);
		// The started intent is a chooser: EXTRA_TITLE is the offer name, and EXTRA_INTENT is the
		// share aimed at that package.
		Intent elegir = shadowOf(detalle).getNextStartedActivity();
		assertEquals("Cesta de fruta", elegir.getStringExtra(Intent.EXTRA_TITLE));
		Intent compartido = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.google.android.gm", compartido.getPackage());
		assertEquals(TEXTO, compartido.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void compartirLaOfertaEnFacebookAbreSuDialogoConElTexto() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		shadowOf(compartir(abrePrimeraOferta())).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FbDialog);
		String url = shadowOf(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url.contains("/feed?"));
		// The description is TEXTO percent-encoded, with %20 for spaces and %0A for the newline.
		assertTrue(url.contains("description=Cesta%20de%20fruta%0ACinco%20kilos"));
	}

	/**
	 * Depth-first search of the view tree for the first WebView; returns null if there is none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
