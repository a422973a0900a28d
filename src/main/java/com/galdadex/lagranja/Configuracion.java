/*
 * Settings screen, opened from the sliding side menu, that turns push notifications for offers,
 * orders and notices on or off. setupUI reads the three stored preferences and shows only the
 * sections whose menu entries are visible. It also wires each checkbox to update its own flag and
 * set the shared change flag. Pending changes are sent when the home button is pressed or the
 * activity is destroyed. setConfiguracionUsuario calls the web service in the background and, on
 * success, stores the three values locally.
 */
package com.galdadex.lagranja;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Configuracion extends SlidingFragmentActivity {
	private ActionBar ab;
	private RelativeLayout rlOfertas, rlPedidos, rlAvisos;
	private CheckBox cbPushOfertas, cbPushPedido, cbPushAviso;
	/**
	 * Set by any checkbox listener and cleared after a send from the home button; onDestroy sends
	 * only while it is still true.
	 */
	Boolean change=false;
	boolean pushOferta, pushPedido, pushAviso;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.preferencias);
        setupUI();
    }
    
    @Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		// Keeps a single side-menu activity alive: any other activity registered in
		// InfoApp.actividadMenu is finished before this one takes its place.
		if (InfoApp.actividadMenu!=null && InfoApp.actividadMenu!=this) InfoApp.actividadMenu.finish();
		InfoApp.actividadMenu=this;
		super.onResume();
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch(item.getItemId()) {
		 case android.R.id.home: 
			 if(change) {
				 // The task gets the current flag values when it is built, so later checkbox
				 // changes do not alter what this request sends.
				 new setConfiguracionUsuario(pushOferta, pushPedido, pushAviso).execute();
				 change=false;
			 }
			 toggle();
			 break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		if(change) new setConfiguracionUsuario(pushOferta, pushPedido, pushAviso).execute();
		super.onDestroy();
	}


    private void setupUI(){
     	
    	Utilidades.configuraMenuLateral(this);
        
    	// ActionBar properties
    	ab = getSupportActionBar();
    	ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuConfiguracion"));
			
    	// Using a drawable as image for the button home    	
		ab.setIcon(R.drawable.ic_action_demogeo);

		ab.setHomeButtonEnabled(true);   
		
		
		// Opciones preferencias para cada pantalla
		pushOferta = Utilidades.getBooleanConf("pushOferta", true);
		pushPedido = Utilidades.getBooleanConf("pushPedido", true);
		pushAviso = Utilidades.getBooleanConf("pushAviso", true);
		
		// Sección Ofertas
		rlOfertas = (RelativeLayout) findViewById(R.id.rlOfertas);
		if (InfoApp.miBDA.getMenuVisible("menuOfertas")) {
			rlOfertas.setVisibility(View.VISIBLE);
			findViewById(R.id.firstDivider).setVisibility(View.VISIBLE);
			cbPushOfertas = (CheckBox) findViewById(R.id.cbPushOferta);
			// The checkbox state is set before the listener is attached, so setting it up does not
			// mark the screen as changed.
			if (pushOferta) cbPushOfertas.setChecked(true);
			else cbPushOfertas.setChecked(false);
			cbPushOfertas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					change=true;
					// Example: with all three defaults true, unchecking this box leaves pushOferta
					// false and change true, so pressing home sends false, true, true.
					if (!isChecked) pushOferta=false;
					else pushOferta=true;
				}
				});			
		
		} else {
			rlOfertas.setVisibility(View.GONE);
			findViewById(R.id.firstDivider).setVisibility(View.GONE);
		}
		
		// Sección Pedidos
		rlPedidos = (RelativeLayout) findViewById(R.id.rlPedidos);
		if (InfoApp.miBDA.getMenuVisible("menuPedidos")) {
			rlPedidos.setVisibility(View.VISIBLE);
			cbPushPedido = (CheckBox) findViewById(R.id.cbPushPedido);
			if (pushPedido) cbPushPedido.setChecked(true);
			else cbPushPedido.setChecked(false);
			cbPushPedido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					change=true;
					if (!isChecked) pushPedido=false;
					else pushPedido=true;
				}
				});			
		
		} else {
			rlPedidos.setVisibility(View.GONE);
			// When orders are hidden, the second divider is shown only if the offers section is
			// visible; when orders are shown, this code leaves the divider's visibility as the
			// layout has it.
			if(InfoApp.miBDA.getMenuVisible("menuOfertas")) findViewById(R.id.secondDivider).setVisibility(View.VISIBLE);
			else  findViewById(R.id.secondDivider).setVisibility(View.GONE);
		}
		
		// Sección Avisos
		rlAvisos = (RelativeLayout) findViewById(R.id.rlAvisos);
		if (InfoApp.miBDA.getMenuVisible("menuAvisos")) {
			rlAvisos.setVisibility(View.VISIBLE);
			cbPushAviso = (CheckBox) findViewById(R.id.cbPushAviso);
			if (pushAviso) cbPushAviso.setChecked(true);
			else cbPushAviso.setChecked(false);
			cbPushAviso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					change=true;
					if (!isChecked) pushAviso=false;
					else pushAviso=true;
				}
				});			
		
		} else rlAvisos.setVisibility(View.GONE);
		
    } 
    
    private class setConfiguracionUsuario extends AsyncTask<String, Void, RespuestaWS> {
		private Boolean pushOferta, pushPedido, pushAviso;
		
		public setConfiguracionUsuario(Boolean pushOferta, Boolean pushPedido, Boolean pushAviso) {
			this.pushOferta=pushOferta;
			this.pushPedido=pushPedido;
			this.pushAviso=pushAviso;
		}
		
		@Override
		protected RespuestaWS doInBackground(String... input) {
			RespuestaWS respuesta=null;
			// Without a loaded profile no request is made and null is returned, which
			// onPostExecute reports as a web-service error.
			if (InfoApp.myProfile!= null) {
				respuesta = GestionWS.setConfiguracionUsuario(pushOferta, pushPedido, pushAviso);
			}
			
			return respuesta;
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if (respuesta != null) {
				if (respuesta.getExito()) {
					// Each local write runs only if the one before it succeeded, so the first
					// failure skips the rest and shows a single error toast; codes 1, 2 and 4 are
					// passed for offers, orders and notices.
					Boolean exito = InfoApp.miBDA.setConfPush(InfoApp.TIPOPUSHOFERTA, pushOferta);
					if(exito) exito= InfoApp.miBDA.setConfPush(InfoApp.TIPOPUSHPEDIDO, pushPedido);
					if(exito) exito= InfoApp.miBDA.setConfPush(InfoApp.TIPOPUSHAVISOS, pushAviso);
					if (!exito) Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS)+" "+"setConfiguracionUsuario",true);
				} else {
					// The service answered but reported failure, so its message is shown as it is
					// and nothing is stored locally.
					Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(),true);
				}

			} else {
				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS)+" "+"setConfiguracionUsuario",true);
			}
		}
	}
}
