/*
 * Provides the main activity, built on a sliding menu. onCreate registers a location-sync
 * receiver, refreshes the menu configuration once per day, starts geofencing, and launches
 * background web-service tasks: company data, establishments, order schedules when the orders menu
 * is visible, language, version, statistics and any pending push code. It may also show a rating
 * dialog. onResume checks the app version, broadcasts SINCRONIZAR_LOC so the receiver checks GPS
 * and queries the position, and offers to turn on Bluetooth. One onClick serves several dialogs,
 * told apart by reference, and onActivityResult handles the return from location settings,
 * Bluetooth and Play services resolution.
 */
package com.galdadex.lagranja;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.galdadex.lagranja.components.CheckVersion;
import com.galdadex.lagranja.components.GestionPosicion;
import com.galdadex.lagranja.db.GestionConexion;
import com.galdadex.lagranja.db.HilosWS;
import com.galdadex.lagranja.geofence.GeofenceUtils;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Home extends SlidingFragmentActivity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener{
	
    /**
     * Kept so that onClick can tell clicks on the rating dialog apart from clicks on the version
     * and GPS dialogs.
     */
    private DialogInterface dialogValoracion;
	
    /**
     * Fired by the broadcast sent in onResume. This activity is passed as the dialog listener, so
     * clicks on any dialog habilitaGPS shows reach the last branch of onClick. When habilitaGPS
     * returns false, the position is queried at once.
     */
    private final BroadcastReceiver sincroLoc = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
        	//Sincronizamos y detectamos el estado del GPS
        	if(!GestionPosicion.habilitaGPS(getActividad(), getListener())){ 
        		GestionPosicion.consultaPosicion(c, 6);
        	}

        }
      };

     /**
      * Used inside the anonymous receiver, where "this" would refer to the receiver rather than
      * the activity.
      */
     public DialogInterface.OnClickListener getListener(){
         return this;
     }

     public Activity getActividad(){
         return this;
     }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy. It must exist before the broadcast sent
		// from onResume.
		registerReceiver(sincroLoc, new IntentFilter(InfoApp.SINCRONIZAR_LOC));
		
		configuracionMenu();
		
		//Geofence
		GeofenceUtils.inicializaGeofence(this);
		
		//Obtener datos empresa
		new HilosWS.getEmpresa().execute();

		//Obtener establecimientos
		new HilosWS.getEstablecimientos(this).execute();
		
		//Obtener establecimientos con Baliza
		new HilosWS.getEstablecimientosBaliza(this).execute();
		
		//Horarios, festivos y códigos postales de los establecimientos, que necesitan los pedidos
		if (InfoApp.miBDA.getMenuVisible("menuPedidos")) {
			new HilosWS.getEstablecimientoHorarios(this).execute();
			new HilosWS.getEstablecimientoFestivos(this).execute();
			new HilosWS.getEstablecimientoPostal(this).execute();
		}
		
		//Idioma Dispositivo
		InfoApp.idioma = Utilidades.idiomaDispositivo();
		
        //ponemos el idioma en ciego
		if(InfoApp.myProfile != null && (!InfoApp.idioma.equals(InfoApp.myProfile.getIdioma()))) new HilosWS.actualizaIdiomaPerfil().execute();
        
        // When the stored version name differs from the running one, the new version is sent to
        // the server.
        if (!InfoApp.APP_VERSION_NAME.equals(Utilidades.getStringConf("versionName")))new HilosWS.setPerfilCiegoVersion().execute();
        
        //valorar la aplicacion
        try{
        
			// The rating prompt only runs when the running class is exactly the configured home
			// class.
			if(getClass() == Class.forName(InfoApp.miContexto.getPackageName()+"."+InfoApp.miBDA.getHome())){  
				
			   if (Utilidades.mostrarValoracion()){
				
					dialogValoracion = Utilidades.mostrarAlert3btnStr(this, this, getString(R.string.titValoracion), getString(R.string.textoValoracion)+getString(R.string.app_name), getString(R.string.positivo), getString(R.string.negativo), getString(R.string.mastarde)); 
					
				}else{
						
					Utilidades.modificaValoracion(1);
					
				}
			}
        }catch(ClassNotFoundException e){
			
			e.printStackTrace();
        	
        }
        
        //Envio estadisticas
		new HilosWS.setEstadisticaTrazabilidad().execute();

		//Envio estadisticas
		new HilosWS.setEstadisticaOferta().execute();
		
		//Envio estadisticas
		new HilosWS.setEstadisticaOfertaBaliza().execute();
		
        //Si no lo hemos subido, vamos a probar a enviar el codigo push
        if (!Utilidades.getBooleanConf("idPushUpload", false)){
        	
        	String idPushVar = Utilidades.getStringConf("idPush");
        	
            if (!idPushVar.equals("")) new HilosWS.setCodPushUsuario(idPushVar).execute();
        	
        }

	}
	
	@Override
    protected void onResume() {
		
		compruebaVersion();
		
		// Caught by sincroLoc, which is registered in onCreate.
		Intent i = new Intent(InfoApp.SINCRONIZAR_LOC);
        Home.this.sendBroadcast(i);
        
		compruebaBluetooth();
		
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		
		// compruebaVersion only builds a CheckVersion when this is null. Clearing it means the
		// next Home instance gets a new checker bound to itself instead of to this destroyed
		// activity.
		InfoApp.ckVersion = null;
	    
	    // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
	    // that error is caught and logged.
	    try{unregisterReceiver(sincroLoc);}catch(Exception e){e.printStackTrace();}
	    
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case InfoApp.CONFGPS: 
      	  GestionPosicion.consultaPosicion(this, 6);
      	  break;
        case InfoApp.CONFBLUETOOTH :
        	// Stores today's date under the key that compruebaBluetooth checks with mostradoHoy,
        	// so the prompt is not repeated the same day.
        	Utilidades.setStringConf("bluetoothTest", Utilidades.fechaHoy("yyyy-MM-dd"));
        	break;
        case InfoApp.CONNECTION_FAILURE_RESOLUTION_REQUEST:
            switch (resultCode) {
                case Activity.RESULT_OK :
                /*
                 * Try the request again
                 */
					if (GeofenceUtils.REQUEST_TYPE.ADD == InfoApp.mRequestType){
						
						InfoApp.mGeofenceRequester.setInProgressFlag(false);
						
						//Como no se ha ejecutado la accion : añadir o eliminar, tenemos que hacerlo
	                    InfoApp.mGeofenceRequester.addGeofences(InfoApp.mCurrentGeofences);
						Log.d("DemogeoLog", getString(R.string.unknown_activity_request_code, requestCode));
						
						return;
					          
					} else if (GeofenceUtils.REQUEST_TYPE.REMOVE == InfoApp.mRequestType){
						
						InfoApp.mGeofenceRemover.setInProgressFlag(false);
						
						if (GeofenceUtils.REMOVE_TYPE.INTENT == InfoApp.mRemoveType)
							InfoApp.mGeofenceRemover.removeGeofencesByIntent(InfoApp.mGeofenceRequester.getRequestPendingIntent());
						else
							InfoApp.mGeofenceRemover.removeGeofencesById(InfoApp.mGeofenceIdsToRemove);
					}
					Log.d("DemogeoLog", getString(R.string.unknown_activity_request_code, requestCode));
					return;
                // Any other result code is only logged.
                default :
                	
                	Log.d("DemogeoLog", getString(R.string.no_resolution));
					Log.d("DemogeoLog", getString(R.string.unknown_activity_request_code, requestCode));
					return;
  	
			    }
		
			// Unrelated request codes are only logged.
			default : 
    	        Log.d("DemogeoLog", getString(R.string.unknown_activity_request_code, requestCode));
			
		}
	}
	
    /**
     * Dialogs are matched by identity. Any dialog that is not a version or rating dialog falls to
     * the last branch, which handles the GPS prompt.
     */
    public void onClick(DialogInterface dialog, int which){
    
        // On the non-blocking version dialog, only the positive button opens the store.
        if (dialog == InfoApp.dialogVersionNoBlock){
        	
			switch (which){
			case DialogInterface.BUTTON_POSITIVE :

				if(GestionConexion.tengoConexion(InfoApp.miContexto)){
					
					try {
					    // Tries the market URI first and falls back to the web link when no app
					    // can handle it.
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+Utilidades.appPackage())));
					} catch (android.content.ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
					}
					
				}else Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorConexion), true);

				break;	
			}
			
        }else if(dialog == InfoApp.dialogVersionBlock){
   		
			if(GestionConexion.tengoConexion(InfoApp.miContexto)){
				
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+Utilidades.appPackage())));
				} catch (android.content.ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
				}
				
			}

			finish();
			
		}else if(dialog == dialogValoracion){
   	    	
			switch (which){
			case DialogInterface.BUTTON_POSITIVE :

				if(GestionConexion.tengoConexion(InfoApp.miContexto)){
					
					try {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+Utilidades.appPackage())));
					} catch (android.content.ActivityNotFoundException anfe) {
					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
					}
					
					// Opening the store sends -1, the same value as the negative button. "Later"
					// sends 0. With no connection, the rating state is left unchanged.
					Utilidades.modificaValoracion(-1);
					
				}else Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorConexion), true);
				
				break;
            case DialogInterface.BUTTON_NEGATIVE :
            	
            	Utilidades.modificaValoracion(-1);
				
            	break;
            case DialogInterface.BUTTON_NEUTRAL :
            	
				//Mas tarde le mostraremos de nuevo la alert		
            	Utilidades.modificaValoracion(0);
				
            	break;
			}
   			
   		}else{
   			
			switch (which){
			case DialogInterface.BUTTON_POSITIVE :
				
				Intent inten=new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// The result comes back to onActivityResult as CONFGPS, which then queries the
				// position.
				startActivityForResult(inten, InfoApp.CONFGPS);
				
				break;	
            case DialogInterface.BUTTON_NEGATIVE :
   	    			
				GestionPosicion.consultaPosicion(this, 6);
   				
   				break;	
			}
   			
   		}
		
    }
    
    //Oyente para el cierre del aviso de version obligatoria
    public void onDismiss(DialogInterface dialog) {
    	
        // Closing the blocking version dialog without a button still opens the store when online,
        // and always finishes the activity.
        if (dialog == InfoApp.dialogVersionBlock){
        	
			if(GestionConexion.tengoConexion(InfoApp.miContexto)){
				
				try {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+Utilidades.appPackage())));
				} catch (android.content.ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(InfoCliente.linkCompartir)));
				}
				
			}

			finish();
        	
        }
    	
    }
    
	private void compruebaVersion(){
		// Created lazily and shared through InfoApp. This activity is passed as the context and as
		// both dialog listeners.
		if (InfoApp.ckVersion == null)InfoApp.ckVersion = new CheckVersion(this, this, this); 
		InfoApp.ckVersion.checkCurrentVersion();
	}
	
	private void configuracionMenu(){
		
		String fechaComp = Utilidades.getStringConf("fechaMenu");
		String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd");
		int mostradoHoy = Utilidades.comparaFechas(fechaComp, fechaHoy,"yyyy-MM-dd");
		
		// A fetch runs when no date is stored or when the comparison result is negative. Today's
		// date is saved right after launching the fetch, not after it completes, so a failed fetch
		// is not retried until the next day.
		if (fechaComp.equals("")||mostradoHoy < 0){
			
			new HilosWS.getMenuConfiguracion(InfoApp.miContexto).execute();
			Utilidades.setStringConf("fechaMenu", fechaHoy);
			
		}

	}
	
	private void compruebaBluetooth(){
		
	      // The Bluetooth prompt appears only when the beacon action is nonzero, no prompt has
	      // been shown today, and Bluetooth is off.
	      if (InfoApp.miBDA.getAccionBaliza() != 0 && !Utilidades.mostradoHoy("bluetoothTest") && !Utilidades.bluetoothActivado()){
			
	    	  	Utilidades.activarBluetooth(this);
			
		  }
		
	}

}
