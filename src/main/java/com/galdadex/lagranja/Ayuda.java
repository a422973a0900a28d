package com.galdadex.lagranja;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Help menu screen: the help page (in the device's language), the terms of use and the privacy
 * policy in VisorWeb, the contact mail, the maker's web in the browser and the business's own
 * contact screen ContactoCliente.
 */
public class Ayuda extends SlidingFragmentActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		Utilidades.configuraMenuLateral(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuAyuda"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		for (int id : new int[] {R.id.tvAyuda, R.id.tvTerminos, R.id.tvPrivacidad, R.id.tvCorreo, R.id.tvWeb, R.id.tvContacto}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		// Only one side-menu activity is kept alive.
		if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) InfoApp.actividadMenu.finish();
		InfoApp.actividadMenu = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) toggle();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAyuda:
			// rutaAyuda ends in "ayuda_": the page is named by language, e.g. ayuda_es.html.
			abreWeb(InfoApp.rutaAyuda + InfoApp.idioma + ".html", R.string.ayuda);
			break;
		case R.id.tvTerminos:
			abreWeb(InfoApp.rutaTerminos, R.string.terminos);
			break;
		case R.id.tvPrivacidad:
			abreWeb(InfoApp.rutaPrivacidad, R.string.privacidad);
			break;
		case R.id.tvCorreo:
			Utilidades.enviarCorreo(this, InfoApp.correoContacto);
			break;
		case R.id.tvWeb:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoApp.rutaGaldadex)));
			} catch (ActivityNotFoundException e) {
				Utilidades.mensajeToast(this, getString(R.string.appNoDisp), true);
			}
			break;
		case R.id.tvContacto:
			startActivity(new Intent(this, ContactoCliente.class));
			break;
		}
	}

	private void abreWeb(String url, int titulo) {
		InfoApp.andMediaTracker.trackView("/Ayuda-" + getString(titulo));
		Intent i = new Intent(this, VisorWeb.class);
		i.putExtra("url", url);
		i.putExtra("titulo", getString(titulo));
		i.putExtra("home", InfoApp.AYUDA);
		startActivity(i);
	}
}
