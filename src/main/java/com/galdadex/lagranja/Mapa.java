package com.galdadex.lagranja;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class Mapa extends SherlockFragmentActivity {
	
	private ActionBar ab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Utilidades.inicializaEntorno(this);
		
		// Markers from a previous visit are cleared before any new point is added.
		if(InfoApp.markersMapa != null)
			InfoApp.markersMapa.clear();
		
		// Si se conoce la posicion del usuario se mete un punto. Si no, no
		if(InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLongitud() != null){
			// The user's own position is added only when both latitude and longitude are known. It
			// is added before the layout is inflated.
			Utilidades.anyadePuntoMapa(InfoApp.myProfile.getLatitud(), InfoApp.myProfile.getLongitud(), getString(R.string.miPosicion), 
					"", "", R.drawable.miposicion, "", null, false, -1, 0, false, false, true);
		}
		
		setContentView(R.layout.mapa);
		
		// Llamamos a crear los componentes de la IU
		setupUI();

	}
	
	private void setupUI(){
		ab=getSupportActionBar();
	    // Mostramos título, icono y botón atrás en el action bar
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_HOME);
		// Título action bar
		ab.setTitle(getString(R.string.menuMapa));
		// Icono action bar
		ab.setIcon(R.drawable.ic_action_demogeo);
		// Establecemos si el action bar pulsado (home button + ...) actúa como atrás o no
		ab.setHomeButtonEnabled(true);
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so the superclass never handles a menu selection. Only home
		// has an action.
		switch (item.getItemId()) {      
			case android.R.id.home:
				finish();
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
