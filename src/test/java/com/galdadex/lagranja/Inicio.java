package com.galdadex.lagranja;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start: the app as Android runs it (DemoGeoApplication, then the launcher Splash, which
 * registers the profile and opens the home screen) against the stand-in web service, or against
 * the server given with -DraizWS=http://host:port/. Prints the home screen's title and list.
 * Not part of the suite (surefire does not pick the name); run with
 * mvn -B -o -q test -Dtest=Inicio
 * The device is a Spanish one, as the shop's customers.
 */
@Config(qualifiers = "es-rES")
public class Inicio extends PruebaBase {

	@Test
	public void arrancaLaApp() throws Exception {
		if (System.getProperty("raizWS") != null) apunta(System.getProperty("raizWS"));
		System.out.println("Servidor: " + InfoApp.raizweb);
		Intent home = SplashTest.arrancaSplash();
		if (home == null) {
			System.out.println("Splash no abrió ninguna pantalla");
			return;
		}
		Activity pantalla = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
		esperaTareas();
		System.out.println("Pantalla: " + pantalla.getClass().getSimpleName() + " (perfil " + InfoApp.myProfile.getIdPerfilCiego() + ")");
		System.out.println("Título: " + ((SherlockFragmentActivity) pantalla).getSupportActionBar().getTitle());
		if (lista(pantalla.getWindow().getDecorView()) != null) {
			for (String fila : filas(lista(pantalla.getWindow().getDecorView()))) System.out.println(fila);
		}
	}
}
