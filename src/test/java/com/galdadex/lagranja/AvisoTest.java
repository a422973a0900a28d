/*
 * Opens the notices screen, lets the sync finish, checks the single row and its title, checks that
 * a sync date was stored, and checks that tapping the row starts a screen with its id.
 */
package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AvisoTest extends PruebaPantallas {

	@Test
	public void laListaDeAvisosSeSincronizaYAbreElPulsado() throws Exception {
		Aviso a = Robolectric.buildActivity(Aviso.class).setup().get();
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Without waiting for the pending tasks, the sync may not have filled the list yet and the
		// count would be 0.
		esperaTareas();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tvMensaje).getVisibility());
		View fila = lv.getAdapter().getView(0, null, lv);
		assertEquals("Huevos del día", ((TextView) fila.findViewById(R.id.tvNombre)).getText().toString());
		// A non-empty date shows the sync saved its date under the service name "getAvisos".
		assertFalse(InfoApp.miBDA.getUltModificacionWS("getAvisos").equals(""));

		lv.performItemClick(fila, 0, lv.getAdapter().getItemId(0));
		// The default 0 would mean no idAviso extra was sent; the tapped notice must carry id 1.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("idAviso", 0));
	}
}
