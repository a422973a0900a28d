package com.galdadex.lagranja;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorWS;

/**
 * Base of the app's tests: InfoApp's statics outlive each test inside Robolectric's sandbox.
 * DemoGeoApplication.onCreate has set most of them again for this test's application; the ones it
 * leaves or appends to are set here. The stand-in web service (stubs/servidor) is started once per
 * sandbox with its store reloaded from its data file for each test, and the app points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	/** Root URL of the stand-in web service. */
	protected static String raiz;

	@Before
	public void reiniciaApp() throws Exception {
		InfoApp.myProfile = null;
		// The device id the app sends (ANDROID_ID, unset under Robolectric)
		Settings.Secure.putString(InfoApp.miContexto.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		raiz = ServidorWS.arranca();
		apunta(raiz);
	}

	/** Points the web service and the photo roots of the app at a server root ("http://host:port/"). */
	public static void apunta(String raiz) {
		InfoApp.raizweb = raiz + "webservices_" + Utilidades.versionFolder(InfoApp.APP_VERSION_NAME) + "/";
		InfoApp.rutaProductos = InfoApp.rutaCategorias = InfoApp.rutaOfertas = InfoApp.rutaTrabajos = InfoApp.rutaCatTrabajos = raiz + "gestor/fotos/";
	}

	/**
	 * Waits for the AsyncTasks started so far (execute() runs them one after another) and runs what
	 * they left on the main looper, three rounds for tasks started from onPostExecute.
	 */
	public static void esperaTareas() throws Exception {
		for (int i = 0; i < 3; i++) {
			FutureTask<Void> marca = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marca);
			marca.get(60, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first list shown inside a view, or null. */
	public static AdapterView<?> lista(View v) {
		if (v instanceof AdapterView) return (AdapterView<?>) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hijo = ((ViewGroup) v).getChildAt(i);
			if (hijo.getVisibility() == View.VISIBLE && lista(hijo) != null) return lista(hijo);
		}
		return null;
	}

	/** What a list shows, one line per row; the children of each group follow it, indented. */
	public static List<String> filas(AdapterView<?> lista) {
		List<String> filas = new ArrayList<String>();
		if (lista instanceof ExpandableListView) {
			ExpandableListAdapter a = ((ExpandableListView) lista).getExpandableListAdapter();
			for (int g = 0; g < a.getGroupCount(); g++) {
				filas.add(textos(a.getGroupView(g, true, null, lista)));
				for (int h = 0; h < a.getChildrenCount(g); h++) filas.add("  " + textos(a.getChildView(g, h, false, null, lista)));
			}
		} else {
			for (int i = 0; i < lista.getAdapter().getCount(); i++) filas.add(textos(lista.getAdapter().getView(i, null, lista)));
		}
		return filas;
	}

	/** The visible texts inside a view, separated by blanks. */
	public static String textos(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String texto = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String hijo = textos(((ViewGroup) v).getChildAt(i));
			if (!hijo.equals("")) texto += (texto.equals("") ? "" : " ") + hijo;
		}
		return texto;
	}
}
