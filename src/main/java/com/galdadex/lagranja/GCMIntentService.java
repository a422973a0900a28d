/*
 * Handles push messages and registration events from Google Cloud Messaging. onMessage reads the
 * "tipo" extra and picks a branch: "1" goes to the offer handler, "2" shows an order notification,
 * "4" goes to the notice handler, and any other value shows a plain text notification. The offer
 * handler compares the stored profile position with the coordinates and radius sent in the push,
 * then either shows the offer or saves it as pending in the local database. The context and extras
 * fields are set at the start of onMessage and read by the private helpers, so those helpers only
 * work when called from inside onMessage.
 */
package com.galdadex.lagranja;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.galdadex.lagranja.components.CommonUtilities;
import com.galdadex.lagranja.components.GestionPosicion;
import com.galdadex.lagranja.db.HilosWS;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{
	
	/**
	 * Set in onMessage and used later by pushNuevaOferta to reinitialise the environment and to
	 * query the position.
	 */
	private Context context;
	/**
	 * Assigned inside the condition in onMessage and read by pushNuevaOferta and pushNuevoAviso,
	 * so it holds the extras of the message currently being handled.
	 */
	Bundle extras;
	
	public GCMIntentService() {
		super("960917998223");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		this.context = context;
		
	    Utilidades.inicializaEntorno(this.context);
	    
		// Short-circuit order means getExtras is only called on a non-null intent. Messages with
		// no "tipo" key are ignored.
		if ((intent != null) && (extras = intent.getExtras()) != null && extras.containsKey("tipo")){
			
			String tipo =  extras.getString("tipo"); 
			
			// "tipo" is compared as text, so "3" or any unlisted value falls through to the
			// generic text notification.
			if (tipo.equals("1")){
				
				if (extras.containsKey("idOferta"))pushNuevaOferta();
				
			}else if (tipo.equals("2")){
				
				InfoApp.vengoPushPedido = true;
				Utilidades.generateNotification(context, extras.getString("message"), Pedidos.class, null, InfoApp.TIPOPUSHPEDIDO);
				
			}else if (tipo.equals("4")){
								
				
				if (extras.containsKey("idAviso"))pushNuevoAviso();
				
			}else{
				
				try {
					
					// The target activity is looked up by name, built from the package name plus
					// InfoApp.home. If that class does not exist, no notification is shown and
					// only the stack trace is printed.
					Utilidades.generateNotification(context, extras.getString("message"), Class.forName(InfoApp.miContexto.getPackageName()+"."+InfoApp.home), null, InfoApp.TIPOPUSHTEXTO);
					
				} catch (ClassNotFoundException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
		
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
        // Clearing this flag makes Home.onCreate send the stored idPush again until the flag is
        // set to true.
        Utilidades.setBooleanConf("idPushUpload", false);
        Utilidades.setStringConf("idPush", registrationId);
        
        // The server is only updated when the profile has a nonzero idPerfilCiego. Otherwise the
        // id stays in the config and Home sends it later.
        if (InfoApp.myProfile != null && InfoApp.myProfile.getIdPerfilCiego() != 0){
        	
        	new HilosWS.setCodPushUsuario(registrationId).execute();
        	
        }else{
        	
        	Utilidades.setStringConf("idPush", registrationId);
        	
        }
        
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		Log.i("GCMBaseIntentService", "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// An empty push code is sent to the server on unregistration.
		new HilosWS.setCodPushUsuario("").execute();
		
	}
	
	private void pushNuevaOferta(){
		
		try{
			
       	  if (InfoApp.myProfile != null){
       		  
      		Log.i("ErrorEntorno","GCMIntent:pushNuevaOferta myProfile != null idDispositivo:"+InfoApp.myProfile.getIdDispositivo());
       		  
   		    Utilidades.inicializaEntorno(this.context);
   		    
       		int idOferta = Integer.parseInt(extras.getString("idOferta"));
       		
       		//Actualizamos la posicion
       		GestionPosicion.consultaPosicion(context, 1);

       		boolean ProximidadDistancia = true;
       		// If the profile has no position (null or exactly 0.0), ProximidadDistancia stays true
       		// and the offer is shown whatever the distance.
       		if(InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLatitud() != 0.0 &&
       				InfoApp.myProfile.getLongitud() != null && InfoApp.myProfile.getLongitud() != 0.0){
       			//Obtenemos las coordenadas y distancia de la notifcacion
       			double miLatitud_double = InfoApp.myProfile.getLatitud();
       			double miLongitud_double = InfoApp.myProfile.getLongitud();
       			double LatitudNot = Double.parseDouble(extras.getString("latitud")); 
       			double LongitudNot = Double.parseDouble(extras.getString("longitud")); 
       			int Distancia = Integer.parseInt(extras.getString("distancia")); 
       			// "distancia" arrives in kilometres. For example, "5" becomes 5000.0 metres.
       			double DistanciaMetros = (double)Distancia * 1000;

       			ProximidadDistancia = DetectarProximidadPuntoDeReferencia(miLatitud_double, miLongitud_double, LatitudNot, LongitudNot, DistanciaMetros);
       		}

       		if (ProximidadDistancia){
       			
       			String mensaje;

       			if (extras.containsKey("titulo")) mensaje = extras.getString("titulo");
       			else  mensaje = getResources().getString(R.string.pushOferta);

       			
				Utilidades.generaPushOferta(idOferta, mensaje);
				InfoApp.andMediaTracker.trackView("/pushOfertaMostrado");
     			
       		}else{

       			Log.i("DemogeoLog", "push no mostrado, oferta" + idOferta);

       			// An offer outside the radius is stored only when both idEstablecimiento and
       			// fechaFin are present. Otherwise it is dropped after logging.
       			if (extras.containsKey("idEstablecimiento") && extras.containsKey("fechaFin")) {

       				int idEstablecimiento = Integer.parseInt(extras.getString("idEstablecimiento"));
       				String fechaFin = extras.getString("fechaFin"); 
       				// insertar fuera de la distancia en bd ... mostrar cuando se cumpla evento
       				String mensaje;
       				if (extras.containsKey("titulo")) mensaje = extras.getString("titulo");
       				else  mensaje = getResources().getString(R.string.pushOferta);

       				InfoApp.miBDA.setPushOfertaPend(idOferta, idEstablecimiento, fechaFin, mensaje);

       			}
       		}
       	}
		}catch(NullPointerException e){
			// Any NullPointerException raised while handling the offer is caught here and shown as
			// an error toast.
			Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorPushNuevaOferta), true);
		}
	}
	
	private void pushNuevoAviso(){
		
		// Both idAviso and titulo are required. Without either, no notification is produced.
		if (extras.containsKey("idAviso")&&extras.containsKey("titulo")){
			
			int idAviso = Integer.parseInt(extras.getString("idAviso"));
			String mensaje = extras.getString("titulo");
			String codAviso = "";
			
			if (extras.containsKey("codAviso"))codAviso = extras.getString("codAviso");  
			
			Bundle extrasNew = new Bundle(); 
			extrasNew.putInt("idAviso", idAviso);
			
			// A missing or empty codAviso gives the general notice type. Any other value gives the
			// individual notice type.
			if (codAviso.equals("")){
				
				Utilidades.generateNotification(InfoApp.miContexto, mensaje, AvisoDetalle.class, extrasNew, InfoApp.TIPOPUSHAVISOS);
				
			}else{
				
				Utilidades.generateNotification(InfoApp.miContexto, mensaje, AvisoDetalle.class, extrasNew, InfoApp.TIPOPUSHAVISOS_INDIV);
				
			}
		
		}	
			
	}
	
    private double GeoDistanciaEnMetros(double lat1, double lng1, double lat2,  double lng2){
    	
		 double distancia = 0;
		 
		 try{
			 
		     // distanceBetween writes the distance in metres to resultados[0]. The extra slots
		     // leave room for the bearings it may also write.
		     float[] resultados = new float[3];
		     Location.distanceBetween(lat1, lng1, lat2, lng2, resultados);
		     // If an exception occurs, distancia stays 0, which is below any positive radius, so
		     // the offer counts as in range.
		     distancia = resultados[0];
		     
		 }catch(Exception e){}
		
		return distancia;
		
	}
    

    private boolean DetectarProximidadPuntoDeReferencia(Double miLatitud,Double miLongitud,double latitudNot, double longitudNot,Double radio){
    	
  	  double Distancia = GeoDistanciaEnMetros(miLatitud, miLongitud, latitudNot, longitudNot);
  	  
  	  boolean Resultado;
  	  
  	  // The comparison is strict. With a radius of 5000.0, a distance of 4999.9 gives true and
  	  // 5000.0 gives false.
  	  if(Distancia < radio){
  		  Resultado = true;
  	  }else{
  		  Resultado = false;
  	  }
  	  
  	  return Resultado;
  	  
    }

}
