/*
 * Splash screen that waits two seconds on a background thread, then clears stored data through
 * limpiaBDA, makes sure a user profile exists and opens the configured home screen. When no user
 * id is stored, a profile is registered from the device id and its push settings are saved
 * locally. Push registration is checked only after the profile step succeeds. The screen finishes
 * itself when paused, so it does not stay behind the screen it launches.
 */
package com.galdadex.lagranja;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Window;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends SherlockActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
	    requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.splash);
		
		Utilidades.inicializaEntorno(getApplicationContext());
	    // Screens that later take the menu role, such as Trabajos, finish whatever activity is
	    // stored here.
	    InfoApp.actividadMenu = this;
		Thread hilo = new Thread() {
        	@Override
  		  	public void run() {
        		super.run();
        		try {
        			sleep(2000);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		} finally {
        			limpiaBDA();
        			Boolean continua=checkUser();
        			if (continua){        			
	        			try{
	        				checkGCM();
	        			} catch(UnsupportedOperationException error){
	        				Log.i("ErrorEntorno",getString(R.string.error_gcm_not_supported)); 
	        			}
        			}	        			
        		}
        	}
        };
        hilo.start();
	}
	
    @Override
    protected void onPause(){
        super.onPause();
        finish();
    }
	
    protected void onStop() {
    	super.onStop();
        InfoApp.andMediaTracker.trackStop(this);    	    	
    }
    
    protected void onStart() {
    	super.onStart();
        InfoApp.andMediaTracker.trackStart(this);    	    	
    }

	private Boolean checkUser() {
		Boolean exito=false;
		int user = Utilidades.getUsuarioConf();
		// A stored id of 0 means there is no profile yet, so one is registered.
		if (user==0){
			exito=registroUsuario();
		}
		else{
			Utilidades.inicializaPerfil(user);
			exito=true;
		}
		if (exito){
		    InfoApp.miBDA.getNombresMenu();
		    InfoApp.home=InfoApp.miBDA.getHome();
		    try {
				// The home name becomes a class name by prefixing the package name, so "Trabajos"
				// becomes the package name plus ".Trabajos". Lookup failures are only printed and
				// still count as success.
				Utilidades.lanzaOpcionMenu(InfoApp.miContexto, Class.forName(InfoApp.miContexto.getPackageName()+"."+InfoApp.home), true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			Utilidades.mensajeSinContexto(getString(R.string.errorRegistroPerfil),false);			
			finish();
		}
		return exito;
	}
	
    public void checkGCM(){
		GCMRegistrar.checkDevice(getApplicationContext());
	  	GCMRegistrar.checkManifest(getApplicationContext());
	  	String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
	  	// An empty or null id starts registration; an existing one is saved as "idPush".
	  	if (regId==null || regId.equals("")) {
	  		GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
	  	} else {
	  		Utilidades.setStringConf("idPush",regId);
	  		Log.v("gcm", "Already registered");
	  	}	  
	}
	
	private Boolean registroUsuario(){
		Boolean exito=false;
		String idDispositivo=Utilidades.getIdDispositivo();
		RespuestaWS respuesta=GestionWS.setPerfilCiego(idDispositivo);
		if (respuesta!=null){
			if (respuesta.getExito()){
				if (respuesta.getdatosRespuesta()!=null){
					Boolean resp=true;
					try {
						JSONObject infoPerfil=new JSONObject();
						if (respuesta.getdatosRespuesta().has("perfilCiego")){		
							infoPerfil = respuesta.getdatosRespuesta().getJSONArray("perfilCiego").getJSONObject(0);
							resp=InfoApp.miBDA.setPerfilCiego(infoPerfil);
							if (resp) Utilidades.setStringConf("versionName", infoPerfil.getString("versionName"));
						}
						// setConfPush stays on the left of &&, so it runs for every entry even
						// after a failure, while any single failure keeps resp false.
						if (resp && respuesta.getdatosRespuesta().has("perfilCiegoConf")){
							JSONArray listaPush=respuesta.getdatosRespuesta().getJSONArray("perfilCiegoConf"); 
							for (int i=0;i<listaPush.length();i++)
							{
								JSONObject infoPush=listaPush.getJSONObject(i);
								resp=InfoApp.miBDA.setConfPush(infoPush) && resp;
							}
						}
						// Without a "perfilCiego" key, infoPerfil stays empty, getInt("id")
						// throws, and the catch sets exito back to false.
						if (resp){
							exito=true;
							Utilidades.inicializaPerfil(infoPerfil.getInt("id"));		        
							Utilidades.setUsuarioConf(InfoApp.myProfile.getIdPerfilCiego());		        
						}
					} catch (JSONException e) {
						e.printStackTrace();
						exito=false;
					}
				}
			}
		}
		return exito;
	}
	
	private void limpiaBDA(){
    	InfoApp.miBDA.vaciarBusquedaBalizas(InfoApp.NOBLE);
	}	
}
