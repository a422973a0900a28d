/*
 * Each test stores the rating counter in the shared preferences, opens Productos, presses one
 * button of its dialog or none, and reads the counter back. A counter of 5 brings up the dialog
 * and 3 shows none and is raised by one; neutral resets it to 0, negative and positive set it to
 * -1, and -1 stays as it is.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rating dialog of the home screen (Productos) and Home.onClick's answers, as
 * Utilidades.modificaValoracion counts them.
 */
public class ValoracionTest extends PruebaPantallas {

	static int valoracion() {
		// Returns 0 when the counter was never stored.
		return InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE).getInt("valoracion", 0);
	}

	/** Opens the home screen with the counter at inicial and presses boton of the dialog, if any. */
	static Productos responde(int inicial, int boton) {
		// Resets the dialog shadow so getLatestAlertDialog only sees a dialog shown by this
		// opening.
		ShadowAlertDialog.reset();
		// commit writes synchronously, so the screen reads the new value when it is created.
		InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE).edit().putInt("valoracion", inicial).commit();
		Utilidades.setStringConf("fechaMenu", Utilidades.fechaHoy("yyyy-MM-dd"));
		Productos home = Robolectric.buildActivity(Productos.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// boton 0 means press nothing; for any other value a dialog must have been shown, or d is
		// null and the click throws.
		if (boton != 0) {
			d.getButton(boton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return home;
	}

	@Test
	public void lasRespuestasCambianElContador() {
		responde(5, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, valoracion());
		responde(5, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, valoracion());
		responde(-1, 0);
		assertEquals(-1, valoracion());
	}

	@Test
	public void valorarAbreLaTiendaYNoVuelveAPreguntar() {
		Productos home = responde(5, DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, valoracion());
		Intent tienda = shadowOf(home).getNextStartedActivity();
		// The positive answer opens the store page of this package.
		assertEquals("market://details?id=com.galdadex.lagranja", tienda.getDataString());
	}

	@Test
	public void sinDialogoCadaAperturaSuma() {
		responde(3, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, valoracion());
	}
}
