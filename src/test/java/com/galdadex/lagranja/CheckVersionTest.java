/*
 * Edits the fake server's version answer, opens the Oferta screen and waits for its tasks, then
 * checks which version dialog appears. A newer blocking version shows the blocking dialog, whose
 * neutral button closes the screen; an equal version shows none, although the version request is
 * still sent.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.ServidorWS;

public class CheckVersionTest extends PruebaPantallas {

	@Before
	public void sinDialogos() {
		// The dialogs live in InfoApp static fields, so they are cleared before each test so that
		// an earlier test's dialog cannot pass these checks.
		InfoApp.ckVersion = null;
		InfoApp.dialogVersionBlock = null;
		InfoApp.dialogVersionNoBlock = null;
		Utilidades.setStringConf("fechaMenu", Utilidades.fechaHoy("yyyy-MM-dd"));
	}

	static Oferta abreConVersion(int versionCode, int bloqueante) throws Exception {
		// The first entry of the server's "version" list is changed in place before the screen is
		// opened, so the screen's request sees the new values.
		JSONObject version = ServidorWS.datos.getJSONArray("version").getJSONObject(0);
		version.put("versionCode", versionCode).put("bloqueante", bloqueante);
		Oferta home = Robolectric.buildActivity(Oferta.class).setup().get();
		esperaTareas();
		return home;
	}

	@Test
	public void unaVersionBloqueanteMasNuevaMuestraSuDialogoQueCierraLaPantalla() throws Exception {
		// One above the installed version, with bloqueante 1: for an installed 12 the server says
		// 13, so only the blocking dialog appears.
		Oferta home = abreConVersion(Utilidades.appVersion() + 1, 1);
		AlertDialog d = (AlertDialog) InfoApp.dialogVersionBlock;
		assertTrue(d.isShowing());
		assertNull(InfoApp.dialogVersionNoBlock);
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the work the button click posted to the main thread before checking that the screen
		// is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void laMismaVersionNoMuestraNada() throws Exception {
		abreConVersion(Utilidades.appVersion(), 1);
		assertNull(InfoApp.dialogVersionBlock);
		assertNull(InfoApp.dialogVersionNoBlock);
		// Even with no dialog shown, the server must have received the getVersion request.
		assertTrue(ServidorWS.recibido.containsKey("getVersion"));
	}
}
