/*
 * Opens the detail screens for jobs, offers and notices, either from rows written straight into
 * the local database or fetched from ServidorWS when the id is not stored. Each test builds the
 * screen through Robolectric with the id as an intent extra, waits for the background tasks, then
 * reads the shown text. Expired or withdrawn items must raise a dialog whose neutral button
 * finishes the screen, which cierraConElAviso checks; the HilosWS calls made with no screen end in
 * a broadcast, read back by ultimoAviso.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;

import com.galdadex.lagranja.db.HilosWS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorWS;

public class DetallesTest extends PruebaPantallas {

	/**
	 * An end date far ahead, so inserted rows never count as expired; the expired cases use a 2001
	 * date instead.
	 */
	static final String FUTURO = "2099-12-31 23:59:00";

	/**
	 * Reads the text of view id, and throws ClassCastException if that view is not a TextView.
	 */
	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds, creates and resumes activity clase with one int extra; for example,
	 * abre(AvisoDetalle.class, "idAviso", 5) opens the notice with _id 5.
	 */
	static <T extends Activity> T abre(Class<T> clase, String extra, int id) {
		return Robolectric.buildActivity(clase, new Intent(InfoApp.miContexto, clase).putExtra(extra, id)).setup().get();
	}

	@Test
	public void elDetalleDeTrabajoMuestraElTrabajoGuardado() {
		sql("INSERT INTO trabajo (_id, idCategoria, foto, precio, nombre, descripcion, fechaSinc) VALUES (7, 1, '', 25.5, 'Poda de olivos', 'Con <b>retirada</b> de ramas', ?)", FUTURO);
		// The job screen takes its id from the trabajoSel setting, not from an intent extra.
		Utilidades.setIntConf("trabajoSel", 7);
		TrabajosDetalle a = Robolectric.buildActivity(TrabajosDetalle.class).setup().get();
		assertEquals("Poda de olivos", a.getSupportActionBar().getTitle());
		// The stored description holds <b> markup, but only its text is expected on screen.
		assertEquals("Con retirada de ramas", texto(a, R.id.tvDescripcion));
		assertEquals("25.5", texto(a, R.id.tvPrecioValor));
	}

	@Test
	public void laOfertaPulsadaEnLaListaSeMuestraEnSuDetalle() throws Exception {
		OfertaDetalle a = OfertaTest.abrePrimeraOferta();
		assertEquals("Cesta de fruta", texto(a, R.id.tvNombre));
		assertEquals("La Granja - Mercado de Verónicas", texto(a, R.id.tvTienda));
		// The end date appears as day/month hour:minute, here 31/12 23:59.
		assertEquals("31/12 23:59", texto(a, R.id.tvFechaFin));
	}

	@Test
	public void unaOfertaGuardadaCaducadaMuestraSuAvisoYCierra() {
		sql("INSERT INTO oferta (_id, idCategoria, idEstablecimiento, alcance, fechaFin, nombre, descripcion, foto) VALUES (4, 1, 1, 5, '2001-01-01 00:00:00', 'Vieja', 'x', '')");
		OfertaDetalle a = abre(OfertaDetalle.class, "idOferta", 4);
		cierraConElAviso(a, R.string.ofertaCaducadaT);
	}

	@Test
	public void elDetalleDeAvisoMuestraElGuardadoYLoMarcaLeido() {
		sql("INSERT INTO aviso (_id, titulo, mensaje, fechaFin, idEstablecimiento, codAviso, leido) VALUES (5, 'Cerramos el lunes', 'Por fiesta local', ?, 1, '', 0)", FUTURO);
		AvisoDetalle a = abre(AvisoDetalle.class, "idAviso", 5);
		assertEquals("Cerramos el lunes", texto(a, R.id.tvNombre));
		assertEquals("Por fiesta local", texto(a, R.id.tvMensaje));
		Cursor c = InfoApp.miBDA.getAvisoSel(5);
		assertEquals(1, c.getInt(c.getColumnIndex("leido")));
		c.close();

		// A notice stored with no end date is shown, with no date.
		sql("INSERT INTO aviso (_id, titulo, mensaje, fechaFin, idEstablecimiento, codAviso, leido) VALUES (7, 'Abierto', 'Todo el año', '', 1, '', 0)");
		a = abre(AvisoDetalle.class, "idAviso", 7);
		assertEquals("Abierto", texto(a, R.id.tvNombre));
		assertEquals("", texto(a, R.id.tvFechaFin));
	}

	@Test
	public void unAvisoGuardadoCaducadoMuestraSuAvisoYCierra() {
		sql("INSERT INTO aviso (_id, titulo, mensaje, fechaFin, idEstablecimiento, codAviso, leido) VALUES (6, 'Viejo', 'x', '2001-01-01 00:00:00', 1, '', 0)");
		cierraConElAviso(abre(AvisoDetalle.class, "idAviso", 6), R.string.avisoCaducadoTit);
	}

	@Test
	public void unaOfertaNoGuardadaSePideAlServidorYSeMuestra() throws Exception {
		OfertaDetalle a = abre(OfertaDetalle.class, "idOferta", 2);
		esperaTareas();
		assertEquals("Cesta de fruta", texto(a, R.id.tvNombre));
		// The request to getOfertasPush carried the id as the string "2".
		assertEquals("2", ServidorWS.recibido.get("getOfertasPush").get("idOferta"));
		// Asked for with no screen, it is stored and the offers are told to refresh.
		new HilosWS.getIdOferta(InfoApp.miContexto, null, null).execute(1);
		esperaTareas();
		assertTrue(InfoApp.miBDA.getOfertaId(1));
		assertEquals("SINCRONIZAR_OFERTA", ultimoAviso());
	}

	@Test
	public void unaOfertaCaducadaEnElServidorMuestraSuAvisoYCierra() throws Exception {
		// Offer 2 is not stored locally, so only the server's past date can raise the dialog.
		ServidorWS.cambia(ServidorWS.fila("ofertas", "_id", 2), "fechaFin", "2001-01-01 00:00:00");
		OfertaDetalle a = abre(OfertaDetalle.class, "idOferta", 2);
		esperaTareas();
		cierraConElAviso(a, R.string.ofertaCaducadaT);
	}

	@Test
	public void unAvisoNoGuardadoSePideAlServidorYSeMuestra() throws Exception {
		AvisoDetalle a = abre(AvisoDetalle.class, "idAviso", 1);
		esperaTareas();
		assertEquals("Huevos del día", texto(a, R.id.tvNombre));
		Cursor c = InfoApp.miBDA.getAvisoSel(1);
		assertEquals(1, c.getInt(c.getColumnIndex("leido")));
		c.close();
		// Asked for with no screen, it is stored again and the notices are told to refresh.
		new HilosWS.getAvisosId(InfoApp.miContexto, null, null).execute(1);
		esperaTareas();
		assertEquals("SINCRONIZAR_AVISOS", ultimoAviso());
	}

	@Test
	public void unAvisoRetiradoDelServidorMuestraSuAvisoYCierra() throws Exception {
		// publicar 2 withdraws the notice on the server, and the screen must handle it like an
		// expired one.
		ServidorWS.cambia(ServidorWS.fila("avisos", "_id", 1), "publicar", 2);
		AvisoDetalle a = abre(AvisoDetalle.class, "idAviso", 1);
		esperaTareas();
		cierraConElAviso(a, R.string.avisoCaducadoTit);
	}

	/** The action of the last broadcast sent. */
	static String ultimoAviso() {
		List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// With no broadcast sent, get(-1) throws IndexOutOfBoundsException.
		return enviados.get(enviados.size() - 1).getAction();
	}

	/**
	 * Asserts the latest dialog has the given title, presses its neutral button and idles the main
	 * looper so the click's posted work runs before isFinishing is checked.
	 */
	static void cierraConElAviso(Activity a, int titulo) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(titulo), shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
