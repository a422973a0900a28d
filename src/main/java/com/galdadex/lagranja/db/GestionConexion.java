/*
 * Sends requests to PHP web services and wraps each outcome in a RespuestaWS. tengoConexion asks
 * ConnectivityManager for an active, connected network. conexionWS and conexionWSJSON first loop
 * on that check, then call callWS several times with random waits, turning each exception into a
 * failure RespuestaWS with a message. callWS posts the form pairs, reads the body with
 * convertStreamToString and parses it as a JSONObject. The retry methods use the static
 * InfoApp.miContexto, so it must be set before they run, and they block the calling thread while
 * they sleep.
 */
package com.galdadex.lagranja.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.SystemClock;
import android.util.Log;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.R;
import com.galdadex.lagranja.Utilidades;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GestionConexion {
	
	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public static Boolean tengoConexion(Context contexto) {  
		
		ConnectivityManager connMgr = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = connMgr.getActiveNetworkInfo();
	    if (ni != null && ni.isConnected()) {
	          return true;
	    } else {
	    	return false;
	    }
	} 
	
    /**
     * Retries in two stages. First come up to four connectivity checks (i from 0 to 3), each
     * failure followed by a wait of numeroAleatorio(2,5) seconds; once connected, up to four
     * callWS attempts follow. A parse, JSON or other unexpected exception sets contador to 4,
     * which fails the do-while test and stops the retries, while timeouts and IOException keep
     * retrying. If all attempts return null and none throws, the method returns null.
     */
    public static RespuestaWS conexionWS (String WS, List<NameValuePair> input) {
    	
		RespuestaWS respuesta = null;  
		
		// Shared across attempts, so the random wait is skipped before the first callWS and taken
		// before each retry.
		Boolean primera = true;
		Boolean conexion = false;
		int i=0;
		// The loop ends as soon as a check succeeds, so the attempt loop below runs at most once
		// per call.
		while (!conexion  && i<=3) {	
			
			 conexion = tengoConexion(InfoApp.miContexto);
			 
			 if (conexion) {
				 // Hay conexion a internet
 			 
				 Boolean ok = false;
				 int contador =0;
				 do {
		    		// Si falla se espera
					try {
						 if (!primera) {
							 // Espera aleatoria
							 int tiempo=Utilidades.numeroAleatorio(2,5) * 1000;
							 SystemClock.sleep(tiempo);	 			    			
						} else {
							primera = false;
							}
			    	
						// Counted before the call, so the condition contador <= 3 allows attempts
						// 1 to 4 and never a fifth.
						contador++;
			    		
			    		JSONObject output = callWS(WS, input);
			    		
						// A null output (a non-200 status or no body) leaves respuesta as it was
						// and ok false, so the loop retries.
						if (output != null) {
				    		respuesta = new RespuestaWS();
				    		respuesta.setdatosRespuesta(output);
				    		respuesta.setExito(true);
				    		ok = true;
				    	}
					} catch (SocketTimeoutException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
						respuesta.setExito(false);
						Log.i("DemogeoLog", "SocketTimeOutException, contador:" + contador);
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
						respuesta.setExito(false);
						Log.i("DemogeoLog", "ConnectTimeoutException, contador:" + contador);
						e.printStackTrace();
					} catch (IOException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
						respuesta.setExito(false);
						Log.i("DemogeoLog", "IOException, contador:" + contador);
						e.printStackTrace();
					} catch (ParseException e){
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms("error parse");
						respuesta.setExito(false);
						e.printStackTrace();
			    		//Si ha habido un error en el parse no se intenta mas
						contador = 4;
					} catch (JSONException e) {
						Log.i("ErrorEntorno", e.getMessage());
						Log.i("DemogeoLog", "Error JSON con reintento");
						respuesta = new RespuestaWS();
						respuesta.setSms("error JSON");
						respuesta.setExito(false);
						e.printStackTrace();
			    		//Si ha habido un error en el JSON no se intenta mas
						contador = 4;
					} catch (Exception e) {
						Log.i("ErrorEntorno", e.getMessage());						
						respuesta = new RespuestaWS();
						respuesta.setSms("Error:" + e.getMessage());
						respuesta.setExito(false);
						e.printStackTrace();
						//Si ha habido un error de cualquier cosa no se intenta mas
						contador = 4;
					}   				                    			
	       	  	    
	        	} while (!ok && contador <= 3);				
			} else {	
				//Baja el número de intentos
				i++;
				// Espera aleatoria           
		        int tiempo=Utilidades.numeroAleatorio(2,5) * 1000;
				SystemClock.sleep(tiempo);
				Log.i("DemogeoLog", "Error conexión tengo conexión, contador:" + i);
			}
		}
		
		// Reached only when all four connectivity checks failed and callWS was never called, so
		// the connection-error string from resources is returned.
		if  (!conexion) {
			Log.i("DemogeoLog", "Error conexión, tengo conexión");
			respuesta = new RespuestaWS();
			respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
			respuesta.setExito(false);
			Log.i("DemogeoLog", "no hay conexión");
		}
		
        return (respuesta);		
    }
    
    /**
     * Uses the same two-stage retry as conexionWS, with one difference: a JSONException is logged
     * and retried instead of ending the loop, so an unparseable body can be requested up to four
     * times.
     */
    public static RespuestaWS conexionWSJSON (String WS, List<NameValuePair> input) {
    	
		RespuestaWS respuesta = null;  
		
		Boolean primera = true;
		Boolean conexion = false;
		int i=0;
		while (!conexion  && i<=3) {	
			
			 conexion = tengoConexion(InfoApp.miContexto);
			 
			 if (conexion) {
				 // Hay conexion a internet
 			 
				 Boolean ok = false;
				 int contador =0;
				 do {
		    		// Si falla se espera
					try {
						 if (!primera) {
							 // Espera aleatoria
							 int tiempo=Utilidades.numeroAleatorio(2,5) * 1000;
							 SystemClock.sleep(tiempo);	 			    			
						} else {
							primera = false;
							}
			    	
						contador++;
			    		
			    		JSONObject output = callWS(WS, input);
			    		
						if (output != null) {
				    		respuesta = new RespuestaWS();
				    		respuesta.setdatosRespuesta(output);
				    		respuesta.setExito(true);
				    		ok = true;
				    	}
					} catch (SocketTimeoutException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
						respuesta.setExito(false);
						Log.i("DemogeoLog", "SocketTimeOutException, contador:" + contador);
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
						respuesta.setExito(false);
						Log.i("DemogeoLog", "ConnectTimeoutException, contador:" + contador);
						e.printStackTrace();
					} catch (IOException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
						respuesta.setExito(false);
						Log.i("DemogeoLog", "IOException, contador:" + contador);
						e.printStackTrace();
					} catch (ParseException e){
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms("error parse");
						respuesta.setExito(false);
						e.printStackTrace();
			    		//Si ha habido un error en el parse no se intenta mas
						contador = 4;
					} catch (JSONException e) {
						Log.i("ErrorEntorno", e.getMessage());
						respuesta = new RespuestaWS();
						respuesta.setSms("error JSON");
						respuesta.setExito(false);
						e.printStackTrace();
						// Un error JSON se reintenta
					} catch (Exception e) {
						Log.i("ErrorEntorno", e.getMessage());						
						respuesta = new RespuestaWS();
						respuesta.setSms("Error:" + e.getMessage());
						respuesta.setExito(false);
						e.printStackTrace();
						//Si ha habido un error de cualquier cosa no se intenta mas
						contador = 4;
					}   				                    			
	       	  	    
	        	} while (!ok && contador <= 3);				
			} else {	
				//Baja el número de intentos
				i++;
				// Espera aleatoria           
		        int tiempo=Utilidades.numeroAleatorio(2,5) * 1000;
				SystemClock.sleep(tiempo);
				Log.i("DemogeoLog", "Error conexión tengo conexión, contador:" + i);
			}
		}
		
		if  (!conexion) {
			Log.i("DemogeoLog", "Error conexión, tengo conexión");
			respuesta = new RespuestaWS();
			respuesta.setSms(InfoApp.miContexto.getResources().getString(R.string.errorConexion));
			respuesta.setExito(false);
			Log.i("DemogeoLog", "no hay conexión");
		}
		
        return (respuesta);		
    }
      
    
    /**
     * Posts one request and returns a JSONObject when the status is 200 and there is an entity. It
     * returns null for any other status, or for a 200 with no entity. Connection errors come out
     * as a new IOException, and a body that is not JSON comes out as a JSONException. Each call
     * builds its own DefaultHttpClient and shuts down its connection manager in finally, so no
     * connection is reused between calls.
     */
    public static JSONObject callWS (String WS, List<NameValuePair> input) throws SocketTimeoutException, ConnectTimeoutException,ParseException, IOException, JSONException, Exception {
    	    	    
    	HttpParams my_httpParams = new BasicHttpParams();
        // Connect within 2000 ms; a read waits at most 5000 ms for the server, then it is retried.
        HttpConnectionParams.setConnectionTimeout(my_httpParams, 2000);
        HttpConnectionParams.setSoTimeout(my_httpParams, 5000);
        
        HttpClient httpclient = new DefaultHttpClient(my_httpParams);

        // The URL is InfoApp.raizweb followed by the service name and ".php", so a WS of "x" posts
        // to raizweb + "x.php".
        HttpPost httppost = new HttpPost(InfoApp.raizweb+WS+".php");         
        // With null input, the POST goes out with no body.
        if (input!= null){          
	        httppost.setEntity(new UrlEncodedFormEntity(input));
			
			// The pairs are form-encoded as UTF-8 text and wrapped in a StringEntity with an
			// explicit content type and encoding; since it is set last, this entity is the body
			// that is sent.
			String data = EntityUtils.toString(new UrlEncodedFormEntity(input, "UTF-8"));
	
			StringEntity se;	
			se = new StringEntity(data, "UTF-8");
			se.setContentType("application/x-www-form-urlencoded");
			se.setContentEncoding("UTF-8");
			httppost.setEntity(se);	
		}

        try {
        	
			HttpResponse response = httpclient.execute(httppost);
					
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {				
				// Se obtiene la respuesta
				HttpEntity entity = response.getEntity();
				if (entity != null) {					
					// Read response data into buffer							
					InputStream instream = entity.getContent();
					String mensaje = convertStreamToString(instream);
					JSONObject object;
					try {
						// A parse failure is rethrown as a new JSONException whose message is the
						// raw response text.
						object = new JSONObject(mensaje);
					} catch (JSONException e) {
						throw new JSONException(mensaje);
					}
					instream.close();
					return (object); 
                }
			} else {
				return(null);							
			}		
		} catch (IOException e) {
			Log.i("DemogeoLog", "Error ioException, callWS");
			throw new IOException(e.getMessage());
		} finally {
			// Runs on every path, including returns and throws, and releases the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
		return null; 
    }
   
    /**
     * Reads the stream line by line and appends a newline after each line, so lines a and b give
     * "a\nb\n". A read error is printed and the text read so far is returned. The stream is closed
     * in finally in every case, and bytes are decoded with the platform default charset.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    
        StringBuilder sb = new StringBuilder();
    
        String line = null;
    
        try {
           while ((line = reader.readLine()) != null) {
              sb.append(line + "\n");
           }
        } catch (IOException e) {
           e.printStackTrace();
        } finally {
           try {
              is.close();
           } catch (IOException e) {
              e.printStackTrace();
           }
        }
    
        return sb.toString();
     }

}
