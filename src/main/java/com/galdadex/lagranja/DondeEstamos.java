/*
 * Map screen with a marker for the user's position and one for each establishment stored locally.
 * onCreate clears earlier markers, reads an optional target establishment and centring flag from
 * the intent, and builds the markers. Only after that does it inflate the map layout. The home
 * button toggles the side menu or, when the screen was opened from an order, closes it. That case
 * is held in InfoApp.dePedidoAMapa, which onDestroy resets.
 */
package com.galdadex.lagranja;

import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class DondeEstamos extends SlidingFragmentActivity {

	private ActionBar ab;
	private Cursor c;
	private int idEstablecimiento;
	private Boolean centrarPosicion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilidades.inicializaEntorno(this);
		if(InfoApp.markersMapa!=null) InfoApp.markersMapa.clear();
		Bundle extras = getIntent().getExtras();
	    // Without extras, idEstablecimiento stays 0.
	    if(extras != null) {
	    	centrarPosicion=extras.getBoolean("centrarPosicion");
	    	idEstablecimiento=extras.getInt("idEstablecimiento");
	    }
	    
	    // Cargamos los datos del mapa
		muestraMapa();		
		
		 // Cargamos el layout contenedor del mapa
	    setContentView(R.layout.mapa);
	    setupUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		// Only one side-menu activity is kept: a different one registered in InfoApp.actividadMenu
		// is finished first.
		if (InfoApp.actividadMenu!=null && InfoApp.actividadMenu!=this) InfoApp.actividadMenu.finish();
		InfoApp.actividadMenu=this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}

	@Override
	protected void onDestroy()
	{	
		// Resetting the flag means the next map screen uses the side menu again unless the flag is
		// set anew.
		InfoApp.dePedidoAMapa=false;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// When opened from an order, home closes this screen instead of toggling the side
			// menu.
			if(!InfoApp.dePedidoAMapa) toggle();
			else this.finish();
			break;
		}

		return true;

	}

	private void setupUI() {    	
		Utilidades.configuraMenuLateral(this);        	

		// Propiedades de la ActionBar
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuDondeEstamos"));

		// Usamos un drawable como botón
		ab.setIcon(R.drawable.ic_action_demogeo);

		ab.setHomeButtonEnabled(true);
	}

	private void muestraMapa() {   
		int idEst;
		String telefono;

		// A missing profile is rebuilt from the stored user before its coordinates are read below.
		if (InfoApp.myProfile== null){
			Utilidades.inicializaPerfil(Utilidades.getUsuarioConf());
		}

		// Si tenemos cargados en memoria los datos de la posición del
		// usuario lo añadimos en el mapa
		if(InfoApp.myProfile.getLatitud()!=null && InfoApp.myProfile.getLongitud()!=null ){
			// The user's marker is added only when both latitude and longitude are known.
			Utilidades.anyadePuntoMapa(
					InfoApp.myProfile.getLatitud(), 
					InfoApp.myProfile.getLongitud(), 
					getString(R.string.miPosicion),"","", 
					R.drawable.miposicion, "", null, true, -1, 0, true, false,true);
		}



		c = InfoApp.miBDA.getTodosEstablecimientos(false);

		if (c != null) {

			// Mostramos en el mapa los datos de los establecimientos
			while(!c.isAfterLast()) {

				// Each row also costs a separate database lookup, by id, for the establishment's
				// phone.
				idEst=c.getInt(c.getColumnIndex("_id"));

				// Obtenemos el numero de teléfono del establecimiento
				telefono=InfoApp.miBDA.getTelefonoEstablecimiento(idEst);

				// The requested establishment is given centrarPosicion. Every other one gets
				// centrar, which is true only when the cursor holds a single row; for example, one
				// establishment alone is always passed true. The two calls also differ in one
				// later flag.
				if (idEst==idEstablecimiento){
					Utilidades.anyadePuntoMapa(c.getDouble(c.getColumnIndex("latitud")),
							c.getDouble(c.getColumnIndex("longitud")),
							c.getString(c.getColumnIndex("nombre")),
							c.getString(c.getColumnIndex("direccion")),
							telefono,
							R.drawable.icono_mapa,
							null, null, centrarPosicion,-1,0, false, true, false);
				}else{
					Boolean centrar=false;
					if(c.getCount()==1) centrar=true;
					Utilidades.anyadePuntoMapa(c.getDouble(c.getColumnIndex("latitud")),
							c.getDouble(c.getColumnIndex("longitud")),
							c.getString(c.getColumnIndex("nombre")),
							c.getString(c.getColumnIndex("direccion")),
							telefono,
							R.drawable.icono_mapa,
							null, null, centrar,-1,0, false, false, false);
				}
				c.moveToNext();
			}
			// Closed once every row has been turned into a marker.
			c.close();
		} 
	}


}
