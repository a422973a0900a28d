package com.galdadex.lagranja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.android.FbDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ArranqueTest extends PruebaBase {

	@Test
	public void elMenuLateralSeAbreYSeCierraConToggle() {
		Configuracion actividad = Robolectric.buildActivity(Configuracion.class).setup().get();
		assertFalse(actividad.getSlidingMenu().isMenuShowing());
		actividad.toggle();
		assertTrue(actividad.getSlidingMenu().isMenuShowing());
		assertNotNull(actividad.getSlidingMenu().findViewById(R.id.frame));
		actividad.toggle();
		assertFalse(actividad.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void compartirOfreceCincoAppsYAvisaDeLaQueNoEsta() {
		Configuracion actividad = Robolectric.buildActivity(Configuracion.class).setup().get();
		Utilidades.listaCompartir(actividad, "texto", "titulo");
		AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, lista.getListView().getCount());
		shadowOf(lista).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(actividad.getString(R.string.appNoDisp), ShadowToast.getTextOfLatestToast());

		ResolveInfo whatsapp = new ResolveInfo();
		whatsapp.activityInfo = new ActivityInfo();
		whatsapp.activityInfo.packageName = "com.whatsapp";
		whatsapp.activityInfo.name = "com.whatsapp.Enviar";
		Intent enviar = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(enviar, whatsapp);
		shadowOf(lista).clickOnItem(4);
		Intent elegir = shadowOf(actividad).getNextStartedActivity();
		Intent compartido = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", compartido.getPackage());
		assertEquals("texto", compartido.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void compartirEnFacebookAbreSuDialogo() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Configuracion actividad = Robolectric.buildActivity(Configuracion.class).setup().get();
		Utilidades.listaCompartir(actividad, "texto", "titulo");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FbDialog);
		WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/feed?"));
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
