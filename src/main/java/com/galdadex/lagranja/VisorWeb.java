package com.galdadex.lagranja;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the page of the "url" extra in a WebView, titled with the "titulo" extra. The "home" extra
 * names the screen type that opened it (InfoApp.CONTACTO_CLIENTE, InfoApp.AYUDA); the home button
 * closes this screen, which returns there.
 */
public class VisorWeb extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visorweb);
		Utilidades.inicializaEntorno(this);
		Bundle extras = getIntent().getExtras();
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(extras.getString("titulo"));
		WebView wvWeb = (WebView) findViewById(R.id.wvWeb);
		// Links open inside this same view instead of an outside browser.
		wvWeb.setWebViewClient(new WebViewClient());
		wvWeb.loadUrl(extras.getString("url"));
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
		if (item.getItemId() == android.R.id.home) finish();
		return true;
	}
}
