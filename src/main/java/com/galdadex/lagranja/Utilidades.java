/*
 * Static helpers for an Android app: they set up a bundled SQLite database and the user profile,
 * read and write one private preferences file, format and compare dates, and show dialogs, toasts
 * and notifications. Startup runs inicializaBDA to copy the asset database and open it, then
 * inicializaEntorno or inicializaPerfil to fill InfoApp.myProfile from that database. Most methods
 * read shared state in InfoApp (miContexto, miBDA, myProfile, config), so those fields must be set
 * before the methods are called. The beacon, notification and geofencing helpers work together: a
 * beacon name picks a local offer check or a web-service fetch, and a once-a-day flag stored in
 * preferences limits the push notifications.
 */
package com.galdadex.lagranja;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.WazaBe.HoloEverywhere.app.ProgressDialog;
import com.galdadex.lagranja.db.DatosMapaDB;
import com.galdadex.lagranja.db.DatosUsuarioDB;
import com.galdadex.lagranja.db.DemogeoDb;
import com.galdadex.lagranja.db.HilosWS;
import com.galdadex.lagranja.geofence.GeofenceUtils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.maps.model.LatLng;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Utilidades {

	/**
	 * Directory of the device databases folder, with a trailing slash; set by inicializaBDA and
	 * read by initializeDatabase and copyDatabase, so both need inicializaBDA to run first.
	 */
	private static String DB_PATH;
    /**
     * Name of the database file on the device; it is the same for every language.
     */
    private static String DB_NAME = "demogeo";
    /**
     * Name of the asset copied into DB_NAME, made of the base name and a language suffix; set by
     * inicializaBDA.
     */
    private static String DB_NAME_ID;
	
	/**
	 * Builds and loads the profile only once: later calls see a non-null myProfile and do nothing,
	 * even if the stored user id has changed.
	 */
	public static void inicializaEntorno(Context mContext) {		
		if (InfoApp.myProfile == null) {
			InfoApp.myProfile = new DatosUsuarioDB();		
			inicializaPerfil(Utilidades.getUsuarioConf());
		}		
	} 
	
	/**
	 * Picks the asset "demogeo_" plus the app language and falls back to the "_es" asset when
	 * opening it fails. It copies the asset only when no database file exists yet, then opens it
	 * at schema version 11. Since the device file never carries the language, the language only
	 * matters on the first copy.
	 */
	public static DemogeoDb inicializaBDA() {
        DB_PATH = InfoApp.miContexto.getDatabasePath(DB_NAME).getParent() + "/";
        DB_NAME_ID = DB_NAME + "_" + InfoApp.idioma;
        try {
        	// The asset is opened only to test that it exists and is closed right away; an
        	// IOException here means there is no asset for this language.
        	InfoApp.miContexto.getAssets().open(DB_NAME_ID).close();
        } catch (IOException e) {
        	DB_NAME_ID = DB_NAME + "_es";
        }
        initializeDatabase();
        return new DemogeoDb(InfoApp.miContexto, DB_NAME, null, 11);
	}
	
	/**
	 * Fills InfoApp.myProfile from the cursor returned for the given id. It then copies each push
	 * setting into the profile and into preferences, and loads the user's name, phones and address
	 * when the profile links to a user. InfoApp.miBDA must be open before this is called.
	 */
	public static void inicializaPerfil(int idPerfilCiego) {
		if (InfoApp.myProfile == null) {
			InfoApp.myProfile = new DatosUsuarioDB();		
		}
		
		Cursor cursorPerfilCiego = InfoApp.miBDA.getPerfilCiego(idPerfilCiego);
		Cursor cPerfilUsuario = null;
		Cursor cPerfilDir = null;
		Cursor cConfPush = null;
		int recibir;
		
		// The row is read without a move call, so getPerfilCiego must return a cursor that is
		// already on its row, or null when there is none.
		if (cursorPerfilCiego != null) {
			InfoApp.myProfile.setIdPerfilCiego(cursorPerfilCiego.getInt(cursorPerfilCiego.getColumnIndex("_id")));
			InfoApp.myProfile.setIdDispositivo(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("idDispositivo")));
			InfoApp.myProfile.setIdioma(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("idIdioma")));
			InfoApp.myProfile.setIdPush(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("idPush")));
			InfoApp.myProfile.setGeoPoint(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("geoPoint")));			
			InfoApp.myProfile.setFechaPosicion(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("fechaPosicion")));			
			InfoApp.myProfile.setIdPerfil(cursorPerfilCiego.getInt(cursorPerfilCiego.getColumnIndex("idPerfilUsuario")));
			InfoApp.myProfile.setLatitud(cursorPerfilCiego.getDouble(cursorPerfilCiego.getColumnIndex("latitud")));
			InfoApp.myProfile.setLongitud(cursorPerfilCiego.getDouble(cursorPerfilCiego.getColumnIndex("longitud")));
			InfoApp.myProfile.setCodAviso(cursorPerfilCiego.getString(cursorPerfilCiego.getColumnIndex("codAviso")));
			
			cConfPush = InfoApp.miBDA.getConfPush(idPerfilCiego);
			// Walks every push-setting row until the cursor is past the end. Types other than
			// offer, order and notice are skipped. Each flag is also stored as a boolean
			// preference, so that recibir 1 becomes true and any other value becomes false.
			while(cConfPush != null && !cConfPush.isAfterLast()) {					
				switch (cConfPush.getInt(cConfPush.getColumnIndex("idTipoPush"))) {								
					case InfoApp.TIPOPUSHOFERTA:
						recibir = cConfPush.getInt(cConfPush.getColumnIndex("recibir"));
						InfoApp.myProfile.setPushOferta(recibir);				
						setBooleanConf("pushOferta", (recibir == 1));
					break;
							
					case InfoApp.TIPOPUSHPEDIDO:					
						recibir = cConfPush.getInt(cConfPush.getColumnIndex("recibir"));
						InfoApp.myProfile.setPushPedido(recibir);								
						setBooleanConf("pushPedido", (recibir == 1));
					break;
						
					case InfoApp.TIPOPUSHAVISOS:
						recibir = cConfPush.getInt(cConfPush.getColumnIndex("recibir"));
						InfoApp.myProfile.setPushAviso(recibir);
						setBooleanConf("pushAviso", (recibir == 1));
					break;			
				}		

				cConfPush.moveToNext();								
			}
		} else {
			// With no stored profile row, the id comes from the "usuario" preference and the
			// device id comes from ANDROID_ID. idPerfil keeps its earlier value, so on a fresh
			// profile it stays 0 and the user lookup below is skipped.
			InfoApp.myProfile.setIdPerfilCiego(Utilidades.getUsuarioConf());
			InfoApp.myProfile.setIdDispositivo(Utilidades.getIdDispositivo());				
		}				
		
		// An idPerfil of 0 means the device has no linked user, so no name, phone or address is
		// loaded.
		if (InfoApp.myProfile.getIdPerfil() != 0) {		
			cPerfilUsuario = InfoApp.miBDA.getPerfilUsuario(InfoApp.myProfile.getIdPerfil());		
			if (cPerfilUsuario !=  null) {			
				InfoApp.myProfile.setNombre(cPerfilUsuario.getString(cPerfilUsuario.getColumnIndex("nombre")));
				InfoApp.myProfile.setTelefono(cPerfilUsuario.getString(cPerfilUsuario.getColumnIndex("telefono")));
				InfoApp.myProfile.setMovil(cPerfilUsuario.getString(cPerfilUsuario.getColumnIndex("movil")));
				InfoApp.myProfile.setBloqueado(cPerfilUsuario.getInt(cPerfilUsuario.getColumnIndex("bloqueado")));
			}	
			cPerfilDir = InfoApp.miBDA.getDirUsuario(InfoApp.myProfile.getIdPerfil());		
			if (cPerfilDir !=  null) {			
				InfoApp.myProfile.setDireccion(cPerfilDir.getString(cPerfilDir.getColumnIndex("direccion")));
				InfoApp.myProfile.setCp(cPerfilDir.getString(cPerfilDir.getColumnIndex("cp")));
				InfoApp.myProfile.setIdPoblacion(cPerfilDir.getInt(cPerfilDir.getColumnIndex("idPoblacion")));			
			}
		}
		
		// Each cursor that was opened is closed here. The cursors left null were never queried.
		if (cursorPerfilCiego != null) {
			cursorPerfilCiego.close();
		}
		if (cConfPush != null) {
			cConfPush.close();
		}
		if (cPerfilUsuario != null) {
			cPerfilUsuario.close();
		}
		if (cPerfilDir != null) {
			cPerfilDir.close();
		}
		
	}
	
	/**
	 * Returns the manifest versionCode. If the package lookup fails, it shows a toast and returns
	 * 0.
	 */
	public static int appVersion() {
    	int versionCode = 0;        
    	try {
    		versionCode = InfoApp.miContexto.getPackageManager().getPackageInfo(InfoApp.miContexto.getPackageName(), 0).versionCode;    				    		    		    		
    	} catch (PackageManager.NameNotFoundException e) {
    		mensajeToast(InfoApp.miContexto, e.getMessage(), true);
    		e.printStackTrace();
    	}
    	
    	return versionCode;        
	}
	
	/**
	 * Returns the manifest versionName. If the package lookup fails, it shows a toast and returns
	 * an empty string.
	 */
	public static String appVersionName() {
    	String versionCode;        
    	try {
    		versionCode = InfoApp.miContexto.getPackageManager().getPackageInfo(InfoApp.miContexto.getPackageName(), 0).versionName;    				    		    		    		
    	} catch (PackageManager.NameNotFoundException e) {
    		versionCode = "";
    		mensajeToast(InfoApp.miContexto, e.getMessage(), true);
    		e.printStackTrace();
    	}
    	
    	return versionCode;
	}
	
	/**
	 * Keeps only the first two dot-separated parts of a version string. For example, "2.5.1" gives
	 * "2.5", "2.5" gives "2.5", and "3" with no dot gives "".
	 */
	public static String versionFolder(String version) {
    	String folder;
    	try {    		    		
    		folder = "";
    		int pos = version.indexOf(".");    				    		    		    		
    		if (pos != -1) {
    			String res = version.substring(0,pos);
    			String parte2 = version.substring(pos + 1); 
    			pos = parte2.indexOf(".");
    			if (pos != -1) {
    				parte2 = parte2.substring(0, pos);
    			}
    			folder = res + "." + parte2;
    		}
    	} catch (IndexOutOfBoundsException e) {
    		e.printStackTrace();
    		folder = "";
    	}
    	
    	return folder;
	}
	
	/**
	 * Returns this app's own package name as reported by the package manager, or "" when the
	 * lookup fails.
	 */
	public static String appPackage() {
    	String versionPackage;        
    	try {
    		versionPackage = InfoApp.miContexto.getPackageManager().getPackageInfo(InfoApp.miContexto.getPackageName(), 0).packageName;    				    		    		    		
    	} catch (PackageManager.NameNotFoundException e) {
    		versionPackage = "";
    		mensajeToast(InfoApp.miContexto, e.getMessage(), true);
    		e.printStackTrace();
    	}
    	
    	return versionPackage;        
	}
	
	public static String idiomaDispositivo() {
		String idioma = Locale.getDefault().getLanguage();
		return idioma;
	}
	
	/**
	 * The argument is an ISO 4217 code such as "EUR". Currency.getInstance throws
	 * IllegalArgumentException for an unknown code, and the symbol it gives depends on the default
	 * locale.
	 */
	public static String simboloMoneda(String moneda) {
		Currency monedaEstabl = Currency.getInstance(moneda);	
		return monedaEstabl.getSymbol();
	}
	
	/**
	 * Uses ACTION_VIEW with a tel: URI, which opens the dialer with the number filled in rather
	 * than placing the call. Nothing is launched unless the SIM reports READY.
	 */
	public static void llamarTelefono(Context contexto, String telefono) {
		try {
			TelephonyManager telManager = (TelephonyManager)contexto.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				Intent callIntent = new Intent(Intent.ACTION_VIEW);			
				callIntent.setData(Uri.parse("tel:" + telefono));
				contexto.startActivity(callIntent);
			} else {
				Utilidades.mensajeToast(contexto, contexto.getResources().getString(R.string.errorSIM), false);
			}						
		} catch (ActivityNotFoundException ex) {
			Utilidades.mensajeToast(contexto, contexto.getResources().getString(R.string.errorLlamada), true);
		}		
	}	
		
	/**
	 * All preference helpers in this class share the private file named by InfoApp.config, and
	 * commit writes to disk before returning.
	 */
	public static void setStringConf(String nombre, String valor) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();        
        editor.putString(nombre, valor);
        editor.commit();
	}
	
	/**
	 * Returns "" when the key has never been written; mostradoHoy relies on that empty value.
	 */
	public static String getStringConf(String nombre) {
		String fecha;
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		fecha = prefs.getString(nombre, "");
		
		return fecha;
	}
	
	public static void setBooleanConf(String nombre, Boolean valor) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();        
        editor.putBoolean(nombre, valor);
        editor.commit();
	}
	
	public static Boolean getBooleanConf(String nombre, Boolean defecto) {
		Boolean fecha;
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		fecha = prefs.getBoolean(nombre, defecto);
		
		return fecha;
	}
	
	public static void setFechaComprobacion(String fecha) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();        
        editor.putString("fechaComprobacion", fecha);
        editor.commit();
	}
	
	public static String getFechaComprobacion() {
		String fecha;
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		fecha = prefs.getString("fechaComprobacion", "");
		
		return fecha;
	}
	
	/**
	 * True once the counter kept by modificaValoracion reaches 5. A stored value of -1 stays below
	 * the threshold, so it is never true again.
	 */
	public static Boolean mostrarValoracion() {
		int valoracion;
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		valoracion = prefs.getInt("valoracion", 0);
		
		if (valoracion >= 5) { 
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Passing 1 adds one to the counter and any other value replaces it. Once the stored value is
	 * -1 it is never changed again. For example, a stored 4 plus modificaValoracion(1) becomes 5,
	 * which makes mostrarValoracion return true; modificaValoracion(-1) stops all later changes.
	 */
	public static void modificaValoracion(int valor) {
		int ant;				
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		ant = prefs.getInt("valoracion", 0);
		
			if (ant != -1) {
			SharedPreferences.Editor editor = prefs.edit();				
			
			if (valor == 1) {
				editor.putInt("valoracion", (ant + 1));
			} else {
				editor.putInt("valoracion", valor);	
			}						
			
			editor.commit();
		}
	}
		
	/**
	 * Builds a photo folder as base path + company id + folder for the given kind. An unknown tipo
	 * returns "".
	 */
	public static String rutaFotos(int tipo) {
    	String ruta = "";
    	switch (tipo) {
	    	case InfoApp.OFERTA:
	    		ruta = InfoApp.rutaOfertas + InfoCliente.idEmpresa + InfoApp.carpetaOfertas;
	    	break;
	    	
	    	case InfoApp.PRODUCTO:
	    		ruta = InfoApp.rutaProductos +  InfoCliente.idEmpresa + InfoApp.carpetaProductos;
	    	break;
	    	
	    	case InfoApp.CATEGORIA:	    		
	    		ruta = InfoApp.rutaCategorias +  InfoCliente.idEmpresa + InfoApp.carpetaCategorias;
	    	break;
	    	
	    	case InfoApp.TRABAJO:
	    		ruta = InfoApp.rutaTrabajos +  InfoCliente.idEmpresa + InfoApp.carpetaTrabajos;
	    	break;
	    	
	    	case InfoApp.CATEGORIA_TRABAJO:
	    		ruta = InfoApp.rutaCatTrabajos +  InfoCliente.idEmpresa + InfoApp.carpetaCatTrabajos;
	    	break;
    	}
    	
    	return ruta;
	}
	
	/**
	 * Opens a chooser for a send intent with the recipient filled in. The subject and body are
	 * left empty.
	 */
	public static void enviarCorreo(Context contexto, String email) {
		String[] emailAddress = new String[] { email };

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);

		contexto.startActivity(Intent.createChooser(emailIntent, contexto.getResources().getString(R.string.email)));				
	}
    
	/**
	 * Copies the asset only when the file is missing, so an existing database is never
	 * overwritten. A failed copy is turned into an Error, which stops startup.
	 */
	public static void initializeDatabase() {
		try {
			File database = new File(DB_PATH + DB_NAME);

			if (database.exists() == false) {
				Utilidades.copyDatabase();
			}
		} catch (IOException e) {
			throw new Error("Error copying database");
		}
	}
    
    /**
     * Needs DB_PATH and DB_NAME_ID set by inicializaBDA first. mkdir creates only the last folder
     * level, so the parent of DB_PATH must already exist.
     */
    private static void copyDatabase() throws IOException {
        // Create the databases folder if it is missing
        File databaseFile = new File(DB_PATH);

        if (databaseFile.exists() == false) {
            databaseFile.mkdir();
        }

        // Open your local db as the input stream
        InputStream myInput = InfoApp.miContexto.getAssets().open(DB_NAME_ID);

        // Open the empty db in data/data folder as the output stream
        String outFileName = DB_PATH + DB_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;

        // Copies in 1 KB blocks until read returns -1 at the end of the asset. A failed copy
        // leaves no partial file behind.
        try {
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        } catch (IOException e) {
            myOutput.close();
            myInput.close();
            // The streams are closed before the delete so the file is released. The original
            // exception is then rethrown for initializeDatabase to turn into an Error.
            new File(outFileName).delete();
            throw e;
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    
    public static int getIntConf(String campo, int defecto) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		return prefs.getInt(campo, defecto);
	}

	public static void setIntConf(String campo, int valor) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();        
        editor.putInt(campo, valor);
        editor.commit();
	}
	
	/**
	 * Returns the stored profile id. The default of 0 means that no profile has been saved yet.
	 */
	public static int getUsuarioConf() {		
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		return prefs.getInt("usuario", 0);
	}

	public static void setUsuarioConf(int usuario) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("usuario", usuario);
        editor.commit();
	}
	
	/**
	 * Returns the Settings.Secure.ANDROID_ID value, which inicializaPerfil uses as the device id
	 * when no profile row exists.
	 */
	public static String getIdDispositivo() {
	    String android_id = Settings.Secure.getString(InfoApp.miContexto.getContentResolver(), Settings.Secure.ANDROID_ID);
	    return android_id;
	}
	
	public static int getServicioSelConf() {		
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		return prefs.getInt("servicioSel", 0);
	}

	public static void setServicioSelConf(int servicioSel) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("servicioSel", servicioSel);
        editor.commit();
	}
	
	public static int getOfertaSelConf() {		
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
		return prefs.getInt("ofertaSel", 0);
	}

	public static void setOfertaSelConf(int ofertaSel) {
		SharedPreferences prefs = InfoApp.miContexto.getSharedPreferences(InfoApp.config, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ofertaSel", ofertaSel);
        editor.commit();
	}
		
	/**
	 * When dosBotones is true it shows positive and negative buttons. When it is false it shows
	 * one neutral button labelled with positivo, and negativo is ignored. The listener receives
	 * BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL to tell the buttons apart. The dialog is
	 * already shown when it is returned.
	 */
	public static DialogInterface mostrarAlert(Context contexto, DialogInterface.OnClickListener listener, 
			int titulo, int mensaje, int positivo, int negativo, Boolean dosBotones) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(contexto.getResources().getString(titulo));
		builder.setMessage(contexto.getResources().getString(mensaje));    				    					
				
		if (dosBotones) {
			builder.setPositiveButton(contexto.getResources().getString(positivo), listener);
		    builder.setNegativeButton(contexto.getResources().getString(negativo), listener);    	    	
		} else {
			builder.setNeutralButton(contexto.getResources().getString(positivo), listener);
		}
		
		AlertDialog alert = builder.create();
		alert.show();
		
		return alert;
	}
	
	/**
	 * Same button rules as mostrarAlert, but the message is a ready-made string rather than a
	 * resource id.
	 */
	public static DialogInterface mostrarAlertDatosCalc(Context contexto, DialogInterface.OnClickListener listener, 
			int titulo, String mensaje, int positivo, int negativo, Boolean dosBotones) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(contexto.getResources().getString(titulo));
		builder.setMessage(mensaje);    				    					
				
		if (dosBotones) {
			builder.setPositiveButton(contexto.getResources().getString(positivo), listener);
		    builder.setNegativeButton(contexto.getResources().getString(negativo), listener);    	    	
		} else {
			builder.setNeutralButton(contexto.getResources().getString(positivo), listener);
		}
		
		AlertDialog alert = builder.create();
		alert.show();
		
		return alert;
	}
	
	/**
	 * Always shows three buttons with the launcher icon. All three call the same listener, which
	 * tells them apart by the button constant it receives.
	 */
	public static DialogInterface mostrarAlert3btn(Context contexto, DialogInterface.OnClickListener listener, 
			int titulo, int mensaje, int positivo, int negativo, int neutro) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(contexto.getResources().getString(titulo));
		builder.setMessage(contexto.getResources().getString(mensaje));
		builder.setIcon(R.drawable.ic_launcher);		
		builder.setPositiveButton(contexto.getResources().getString(positivo), listener);
		builder.setNegativeButton(contexto.getResources().getString(negativo), listener);
		builder.setNeutralButton(contexto.getResources().getString(neutro), listener);
				
		AlertDialog alert = builder.create();
		alert.show();
		
		return alert;
	}
	
	/**
	 * String version of mostrarAlert3btn, for text that does not come from resources.
	 */
	public static DialogInterface mostrarAlert3btnStr(Context contexto, DialogInterface.OnClickListener listener, 
			String titulo, String mensaje, String positivo, String negativo, String neutro) {
		AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
		builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setIcon(R.drawable.ic_launcher);		
		builder.setPositiveButton(positivo, listener);
		builder.setNegativeButton(negativo, listener);
		builder.setNeutralButton(neutro, listener);
				
		AlertDialog alert = builder.create();
		alert.show();
		
		return alert;
	}
	
	/**
	 * true selects LENGTH_SHORT and false selects LENGTH_LONG.
	 */
	public static void mensajeToast(Context contexto, String texto, Boolean duracionCorta) {
		int duracion = 0;
		if (duracionCorta) { 
			duracion = Toast.LENGTH_SHORT;
		} else {
			duracion = Toast.LENGTH_LONG;
		}
		
		Toast.makeText(contexto, texto, duracion).show();	
	}
	
	/**
	 * Posts to the main looper, so it can be called from background threads that have no Activity.
	 * The toast always uses the application context and the long duration. The default
	 * notification sound plays only when conSonido is true.
	 */
	public static void mensajeSinContexto(final String mensaje, final Boolean conSonido) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {			 
			@Override
			public void run() {
			    Utilidades.mensajeToast(InfoApp.miContexto, mensaje, false);
			    
			    if (conSonido) {
				    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(InfoApp.miContexto, notification);
					r.play();
				}
			}
		});				
	}
	
	/**
	 * Parses valor with the inputString pattern and writes it out with outputString, returning ""
	 * when parsing fails. With conZona true the input is read as UTC and the output is shown in
	 * the device zone. For example, 10:00 UTC appears as 11:00 on a device at UTC+1.
	 */
	public static String formateaFecha(String inputString, Boolean conZona, String outputString, String valor) {		
		DateFormat inputFormat = new SimpleDateFormat(inputString);
		if (conZona) {
			inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		DateFormat outputFormat = new SimpleDateFormat(outputString);
		Date parsed = null;
	    
	    try {
	    	try {
				parsed = inputFormat.parse(valor);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    } catch (android.net.ParseException e) {
		    e.printStackTrace();
		  }
	    
    	// An unreadable date shows as empty.
    	return (parsed == null) ? "" : outputFormat.format(parsed);		

	}
	
	/**
	 * Formats the current moment in the device time zone with the given pattern.
	 */
	public static String fechaHoy(String output) {
		Calendar cal = new GregorianCalendar();
		Date fecha = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat(output);
		String fechaFormateada = df.format(fecha);
		
		return fechaFormateada;
	}
	
	/**
	 * True once at least 15 minutes have passed since sFecha, given as yyyy-MM-dd HH:mm:ss.
	 * Example: 10:00:00 checked at 10:15:00 gives true; checked at 10:14:59 it gives false. An
	 * empty or unreadable date gives false.
	 */
	public static Boolean fechaAnterior(String sFecha) {			
	    // The pattern must match the stored text exactly, including the seconds.
	    SimpleDateFormat fechaIntro = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		 
	    Date fecha = null;
		try {
			fecha = fechaIntro.parse(sFecha);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// An empty or unreadable date has no end, so it has not passed.
		if (fecha == null) return false;
		Date fechaActual = new Date();
		
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);
		// Moves the stored time 15 minutes forward, then compares that end point with now; the
		// comparison is true when the end is not later than now.
		c.add(Calendar.MINUTE, 15);
		
		if (c.getTime().compareTo(fechaActual) <= 0) {
			return true;
		} else {		
			return false;
		}
	}
	
	/**
	 * Returns a negative value when the first date is earlier, 0 when the dates are equal, and a
	 * positive value when the first is later. If either string is empty or unparseable it also
	 * returns 0, so callers cannot tell that case apart from equal dates.
	 */
	public static int comparaFechas(String fechaStr1, String fechaStr2, String inputFormat) {
		Date fecha1 = strToDate(fechaStr1, inputFormat);
		Date fecha2 = strToDate(fechaStr2, inputFormat);
		int fechaMayor = 0;
		
		if(fecha1!=null && fecha2!=null){
			fechaMayor = fecha1.compareTo(fecha2);		    		    				    		
		}
		
		return fechaMayor;
	}
	
	/**
	 * Returns null for a null, empty or unparseable string.
	 */
	public static Date strToDate(String fechaStr, String inputFormat) {
	    SimpleDateFormat formatStr = new SimpleDateFormat(inputFormat);
	    Date fecha =  null;
		try{
			if(fechaStr!=null && !fechaStr.equals("")){
		    	fecha = formatStr.parse(fechaStr);
		    }
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
	    return fecha;
	}
	
	/**
	 * Today's date with the hour and minute replaced, while seconds and milliseconds keep their
	 * current values. For example, hora 9 and minutos 30 give today at 09:30.
	 */
	public static String fechaMashora(int hora, int minutos, String formato) {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, hora);		
		cal.set(Calendar.MINUTE, minutos);
				
		Date fecha = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat(formato);
		String sFecha = df.format(fecha);
		
		return sFecha;
	}
	
	/**
	 * Current time plus the given minutes; a negative value moves the time back.
	 */
	public static String fechaActualMas(String formato, int minutos) {
		Calendar cal = new GregorianCalendar();		
		cal.add(Calendar.MINUTE, minutos);
		cal.add(Calendar.HOUR_OF_DAY, 0);
				
		Date fecha = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat(formato);
		String sFecha = df.format(fecha);
		
		return sFecha;
	}
	
	/**
	 * Sets today's hour and minute, then adds one day, giving tomorrow at hora:minutos. For
	 * example, 08:00 becomes 08:00 tomorrow.
	 */
	public static String fechaMasUnDia(int hora, int minutos, String formato) {
		Calendar cal = new GregorianCalendar();		
		cal.set(Calendar.HOUR_OF_DAY, hora);		
		cal.set(Calendar.MINUTE, minutos);
		cal.add(Calendar.DAY_OF_MONTH, 1);	
		
		Date fecha = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat(formato);
		String sFecha = df.format(fecha);
		
		return sFecha;
	}
	
	/**
	 * Parses fechaInput with formato, adds the minutes and formats the result with the same
	 * pattern. For example, "10:50" with "HH:mm" and 20 gives "11:10". If parsing fails it shows a
	 * toast and returns "".
	 */
	public static String fechaMas(String fechaInput, String formato, int minutos) {
		String sFecha = "";
		
		try {		    
		    SimpleDateFormat sdf = new SimpleDateFormat(formato);

		    Calendar cal = new GregorianCalendar();
		    cal.setTime(sdf.parse(fechaInput));				
		    cal.add(Calendar.MINUTE, minutos);
		    cal.add(Calendar.HOUR_OF_DAY, 0);
		    						    
			Date fecha = cal.getTime();
			SimpleDateFormat df = new SimpleDateFormat(formato);
			sFecha = df.format(fecha);			
		} catch (ParseException e) {		
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
		
		return sFecha;		
	}
	
	/**
	 * Takes milliseconds since the epoch and formats them in the device time zone.
	 */
	public static String intToDateTime(long marcaTemporal) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date resultdate = new Date(marcaTemporal);
		String sFecha = sdf.format(resultdate);
		return sFecha;
	}
	
	/**
	 * Returns the hour from 0 to 23, or -1 when the string cannot be parsed.
	 */
	public static int getHora(String fecha, String formatoFecha) {
		SimpleDateFormat df = new SimpleDateFormat(formatoFecha);	    
	    Date dFecha;
	    int hora = -1;
		try {
			dFecha = df.parse(fecha);
			hora = dFecha.getHours();			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    return hora;
	}
	
	/**
	 * Returns the minute from 0 to 59, or -1 when the string cannot be parsed.
	 */
	public static int getMin(String fecha, String formatoFecha) {
		SimpleDateFormat df = new SimpleDateFormat(formatoFecha);	    
	    Date dFecha;
	    int min = -1;
		try {
			dFecha = df.parse(fecha);
			min = dFecha.getMinutes();			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    return min;
	}
	
	/**
	 * True when the date stored under campo is today or later. If nothing is stored or the date is
	 * before today, it returns false. generaPushBaliza writes today's date under "ofertaBaliza",
	 * so the check returns true for the rest of that day.
	 */
	public static Boolean mostradoHoy(String campo) {
		String fechaComp = Utilidades.getStringConf(campo);
		int mostradoHoy = comparaFechas(fechaComp, fechaHoy("yyyy-MM-dd"), "yyyy-MM-dd");
		if (fechaComp.equals("") || (mostradoHoy < 0)) {
			return false;
		} else {
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	public static void configuraMenuLateral(SlidingFragmentActivity actividad) {		
		// The behind view is set first so that the R.id.frame container exists when the fragment
		// transaction runs.
		actividad.setBehindContentView(R.layout.menulateral_frame);
		FragmentTransaction t = actividad.getSupportFragmentManager().beginTransaction();
		t.add(R.id.frame, new MenuLateral());
		t.commit();
		
		actividad.setSlidingActionBarEnabled(true);

        // customize the SlidingMenu
        actividad.getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        actividad.getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        actividad.getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
        // With a scale of 0.25 the menu behind moves a quarter of the distance the content above
        // it slides.
        actividad.getSlidingMenu().setBehindScrollScale(0.25f);
        actividad.getSlidingMenu().setBackgroundResource(android.R.color.background_dark);
	}
	
	/**
	 * Always adds CLEAR_TOP, so an existing instance of the target activity is brought forward and
	 * the activities above it are closed. NEW_TASK is needed when the context is not an Activity.
	 * With history false, NO_HISTORY drops the screen from the back stack once the user leaves it.
	 * If no matching activity exists, the error is only logged.
	 */
	public static void lanzaOpcionMenu(Context contexto, Class<?> clase, Boolean newTask, Boolean history) {		 
		Intent i = new Intent(contexto, clase);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if (newTask) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!history) {
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		
		try {
			contexto.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}			 
	}
	
	/**
	 * Returns the distance in metres from the given point to the profile's position. A profile
	 * latitude of exactly 0 is treated as unknown, and the result is then 0.
	 */
	public static double calculoDistancia(double latitud, double longitud) {
		float metros = 0;		
		Location locSitio = new Location("");
		locSitio.setLatitude(latitud);
		locSitio.setLongitude(longitud);    	

        if (InfoApp.myProfile.getLatitud() != 0) {        	
			Location miLocalizacion = new Location("");
			miLocalizacion.setLatitude(InfoApp.myProfile.getLatitud());
			miLocalizacion.setLongitude(InfoApp.myProfile.getLongitud());
			
			metros = locSitio.distanceTo(miLocalizacion);						
        }
		
		return metros;
	}
	
	/**
	 * Shows up to two decimal places with the locale's separator; for example, 1234.5678 with km
	 * false gives "1234.57 m". The km flag only picks the suffix and does not divide, so the value
	 * must already be in kilometres. A value of 0 gives "".
	 */
	public static String distaciaToString(double metros, Boolean km) {
	    String s = "";
	    
	    if (metros != 0) {
		    DecimalFormat formateador = new DecimalFormat("#.##");

		    if (km) {
		    	s = formateador.format(metros) + " km";
		    } else {
		    	s = formateador.format(metros) + " m";
		    }
			
		}
	    
		return s;
	}
	
	/**
	 * Sets a spinner with no percentage that the user cannot dismiss, so the code that shows it
	 * must also dismiss it.
	 */
	public static void confProgreso(ProgressDialog barra) {
		barra.setTitle(InfoApp.miContexto.getResources().getString(R.string.pleaseWait));
		barra.setMessage(InfoApp.miContexto.getResources().getString(R.string.processingData));
		barra.setIndeterminate(true);
		barra.setCancelable(false);
	}
	
	/**
	 * Lists every activity that accepts plain-text ACTION_SEND, then checks the prefixes in the
	 * order of the apps array. The first installed package that starts with a prefix wins, so
	 * earlier entries take priority. Returns null when none is installed.
	 */
	public static Intent findApp(Context contexto, String[] apps) {
		Intent appIntent = new Intent();
		appIntent.setAction(Intent.ACTION_SEND);
		appIntent.setType("text/plain");
		final List<ResolveInfo> list = contexto.getPackageManager().queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    
		for (int i = 0; i < apps.length; i++) {
	    	for (ResolveInfo resolveInfo : list) {
		        String p = resolveInfo.activityInfo.packageName;
		        if (p != null && p.startsWith(apps[i])) {
		            appIntent.setPackage(p);
		            return appIntent;
		        }
	    	}
	    }
		
		appIntent = null;		
	    return appIntent;
	}
	
	/**
	 * Shows five share targets. The item index passed to onClick matches the order of the items
	 * array, so the array and the switch cases must stay in step. Any exception while the dialog
	 * is built is swallowed, and nothing is shown.
	 */
	public static void listaCompartir(final Context contexto, final String textoCompartir, final String titulo) {
		InfoApp.andMediaTracker.trackView("/compartir");
		
		try {
			final CharSequence[] items = {"Twitter", "Facebook", "GMail", "Google+", "WhatsApp"};

			AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
			builder.setTitle(titulo);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	Intent shareIntent;
			        switch (item) {
				        case 0:
				        	String[] twitterApps = {
				        	    "com.twitter.android", // official
				        	    "com.twidroid", // twidroid
				        	    "com.handmark.tweetcaster", // Tweecaster
				        	    "com.thedeck.android" // TweetDeck
				        	};
				        	
				        	// Binding the intent to the package found means the chooser offers
				        	// only that app. If no listed app is installed, a "not available"
				        	// toast is shown instead.
				        	shareIntent = findApp(contexto, twitterApps);				       
							if (shareIntent != null) {
					        	shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
							    contexto.startActivity(Intent.createChooser(shareIntent, titulo));
							} else {
								Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getResources().getString(R.string.appNoDisp), true);								
							}														
				        break;
				       
				        case 1:				        	
				        	Utilidades.compartirFacebook(contexto, textoCompartir, titulo);
				        break;
				        
				        case 2:
				        	String[] GMailApps = {"com.google.android.gm"};
				        	
				        	shareIntent = findApp(contexto, GMailApps);				        	
				        	if (shareIntent != null) {
					        	shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
					        	// Only the mail option adds a subject, which is set to the app
					        	// name.
					        	shareIntent.putExtra(Intent.EXTRA_SUBJECT,InfoApp.miContexto.getString(R.string.app_name));
						        contexto.startActivity(Intent.createChooser(shareIntent, titulo));
				        	} else {
				        		Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getResources().getString(R.string.appNoDisp), true);
				        	}
				        break;				        
				        
				        case 3:
				        	String[] GooglePlusApps = {"com.google.android.apps.plus"};

				        	shareIntent = findApp(contexto, GooglePlusApps);
				        	if (shareIntent != null) {
					        	shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
					        	contexto.startActivity(Intent.createChooser(shareIntent, titulo));
				        	} else {
				        		Utilidades.mensajeToast(InfoApp.miContexto, contexto.getResources().getString(R.string.appNoDisp), true);
				        	}
				        break;
				       
				        case 4:
				        	String[] WhatsAppApps = {"com.whatsapp"};

				        	shareIntent = findApp(contexto, WhatsAppApps);
				        	if (shareIntent != null) {
					        	shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
					        	contexto.startActivity(Intent.createChooser(shareIntent, titulo));
				        	} else {
				        		Utilidades.mensajeToast(InfoApp.miContexto, contexto.getResources().getString(R.string.appNoDisp), true);
				        	}
				        break;
			       }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
		}
    }
	
	/**
	 * Appends one point to the shared list used by the map, creating the list on first use.
	 * limpiar only clears a list that already exists, so with limpiar true the list ends up
	 * holding just this point.
	 */
	public static void anyadePuntoMapa(Double latitud, Double longitud, String nombre, String descripcion,
			String telefono, int marker, String urlIcono, Bitmap icono, Boolean centrar, int tipo, int id,
			Boolean limpiar, boolean abrirGlobo, boolean miPosicion) {
		
		if (InfoApp.puntosMapa == null) {
			InfoApp.puntosMapa = new ArrayList<DatosMapaDB>();
		} else {
			if (limpiar) {
				InfoApp.puntosMapa.clear();
			}
		}
		
		DatosMapaDB punto = new DatosMapaDB();
		
		LatLng posicion = new LatLng(latitud,longitud);
		punto.setPosicion(posicion);
		punto.setNombre(nombre);
		punto.setDescripcion(descripcion);
		punto.setTelefono(telefono);
		punto.setMarker(marker);
		punto.seturlIcono(urlIcono);
		punto.setIcono(icono);
		punto.setCentrar(centrar);
		punto.setTipo(tipo);
		punto.setId(id);
		punto.setAbriGlobo(abrirGlobo);
		punto.setMiPosicion(miPosicion);
		
		InfoApp.puntosMapa.add(punto);
	}
	
	/**
	 * Opens the Facebook SDK feed dialog with the client link, the title as caption, the text as
	 * description and an image picked by InfoCliente.rutaBDA. The listener ignores every outcome,
	 * so callers get no result.
	 */
	public static void compartirFacebook(Context contexto, String textoCompartir, String titulo) {		
		Facebook mFacebook = new Facebook(InfoCliente.facebook);
	    Bundle parameters = new Bundle();		
	    
	    parameters.putString("link", InfoCliente.linkCompartir);
		parameters.putString("caption", titulo);
		parameters.putString("description", textoCompartir);
		parameters.putString("picture", "http://www.imagenes.example/clientes/fotosFacebook/" + InfoCliente.rutaBDA + ".png");
			
		mFacebook.dialog(contexto, "feed", parameters, new Facebook.DialogListener() {
		
			@Override
			public void onFacebookError(FacebookError e) {				
			}
			
			@Override
			public void onComplete(Bundle values) {				
			}
			
			@Override
			public void onCancel() {				
			}
			
			@Override
			public void onError(DialogError e) {				
			}
		});		
	}

	@SuppressWarnings("deprecation")
	public static void subrayarTexto(TextView texto) {
		// The underline covers the whole current text. A later setText replaces it, so this must
		// run after the final text is set.
		SpannableString content = new SpannableString(texto.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		texto.setText(content);
	}
		
	/**
	 * Shows up to two decimal places with the locale's separator, and returns "" for 0. As in
	 * distaciaToString, km only chooses the " km" suffix, so the value must already be in that
	 * unit.
	 */
	public static String distanciaToString(double metros, Boolean km) {
		String s = "";
		
		if (metros != 0) {
			DecimalFormat formateador = new DecimalFormat("#.##");

			if (km) {
				s = formateador.format(metros) + " km";
			} else {
				s = formateador.format(metros) + " m";				
			}
			
		}
		
		return s;
	}
	
	/**
	 * Stretches the image to the full screen width and keeps its aspect ratio. For example, an
	 * 800×400 image on a 1080 px screen gets 1080×540, since 400×1080/800 is 540. COMPLEX_UNIT_PX
	 * returns the value unchanged. The division is on whole numbers, so anchoImg must not be 0 and
	 * the height is truncated.
	 */
	public static void ajusteFotoAnchoDisp(Activity actividad, ImageView foto, int anchoImg, int altoImg) {		
		DisplayMetrics  metrics = new DisplayMetrics();
		actividad.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float anchoDisp = metrics.widthPixels;		
		
		ViewGroup.LayoutParams medidasFoto = foto.getLayoutParams();		
		medidasFoto.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, anchoDisp, InfoApp.miContexto.getResources().getDisplayMetrics());
		medidasFoto.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (int) (altoImg * anchoDisp) / anchoImg, InfoApp.miContexto.getResources().getDisplayMetrics());
		
		foto.setLayoutParams(medidasFoto);
	}
	
	/**
	 * The view's background must be a BitmapDrawable, since the cast fails otherwise. The bitmap
	 * is saved as PNG to a fixed tmp.png under an external-storage folder named after the package,
	 * replacing the last enlarged photo, and then opened in an image viewer. A write failure is
	 * only logged.
	 */
	public static void ampliaFoto(Context contexto, ImageView imagen) {		
		Drawable d = imagen.getBackground();
		Bitmap foto = null;
		if (d != null) foto = ((BitmapDrawable)d).getBitmap();
		if (foto != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			foto.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	
			String path = Environment.getExternalStorageDirectory()	+ "/" + contexto.getApplicationContext().getApplicationInfo().packageName;					
			File f = new File(path + "/tmp.png");
			
			if (!f.exists()) {
			    f.getParentFile().mkdirs();
			}
			
			try {
				f.createNewFile();
				FileOutputStream fo;
			
				fo = new FileOutputStream(f);		
			
				fo.write(bytes.toByteArray());
				fo.close();
						
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "image/*");
				
				contexto.startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
	}
		
	/**
	 * Sets the width to the screen width minus resto density-independent pixels, and lets the
	 * height wrap the text. For example, resto 16 at density 2 is 32 px, so a 1080 px screen gives
	 * 1048.
	 */
	public static void ajusteTextoDisp(Activity actividad, TextView texto, int resto) {
		DisplayMetrics  metrics = new DisplayMetrics();
		actividad.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resto, InfoApp.miContexto.getResources().getDisplayMetrics());
		float anchoDisp = metrics.widthPixels - px;		
		
		ViewGroup.LayoutParams medidasTexto = texto.getLayoutParams();
		medidasTexto.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		medidasTexto.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, anchoDisp, InfoApp.miContexto.getResources().getDisplayMetrics());
		
		texto.setLayoutParams(medidasTexto);
	}
	
	/**
	 * tipo is used as the notification id, so a new notification of the same type replaces the one
	 * already showing. When clase is null there is no content intent, and tapping does nothing
	 * beyond auto-cancel.
	 */
	public static void generateNotification(Context context, String message, Class<?> clase, Bundle extras, int tipo) {
		int icon = R.drawable.ic_stat_demogeo;
	    long when = System.currentTimeMillis();
	    NotificationManager notificationManager = (NotificationManager)
	            context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(icon, message, when);
	    
	    String title = context.getString(R.string.app_name);
	    
	    Intent notificationIntent;
	    PendingIntent intent = null;
	  
	    if (clase != null) {	    	
		    notificationIntent = new Intent(context, clase);
		    
		    if (extras != null) {
		    	notificationIntent.putExtras(extras);
		    }	    
		    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		    							Intent.FLAG_ACTIVITY_SINGLE_TOP);

		    // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code and
		    // intent, so the tap carries this call's extras.
		    intent = PendingIntent.getActivity(context, 0,
	        		notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);	    	
	    }
	    
	    
	    notification.setLatestEventInfo(context, title, message, intent);
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
	    notificationManager.notify(tipo, notification);			
	}
	
	/**
	 * Records the sent-offer statistic locally, then starts the web-service task that sends
	 * statistics. The notification then opens OfertaDetalle with the offer id in the extras.
	 */
	public static void generaPushOferta(int idOferta, String mensaje) {
		Bundle extras =  new Bundle();
		extras.putInt("idOferta", idOferta);
		InfoApp.miBDA.setEstadisticaOferta(InfoApp.ESTAD_OFERTAS_ENVIADAS, idOferta, 0);
		new HilosWS.setEstadisticaOferta().execute();
		Utilidades.generateNotification(InfoApp.miContexto, mensaje, OfertaDetalle.class, extras, InfoApp.TIPOPUSHOFERTA);
	}
	
	/**
	 * Returns false both when Bluetooth is off and when the device has no adapter.
	 */
	public static Boolean bluetoothActivado() {		
		Boolean activado = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				activado = false;
			} else {
				activado = true;		        
		    } 
		} 
		
		return activado;
	}
	
	/**
	 * Asks the user through the system dialog. The answer arrives in the activity's
	 * onActivityResult with request code CONFBLUETOOTH.
	 */
	public static void activarBluetooth(SlidingFragmentActivity actividad) {
		if (!bluetoothActivado()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);        	
            actividad.startActivityForResult(enableBtIntent, InfoApp.CONFBLUETOOTH);
		} 
	}
		
	/**
	 * Acts only when the stored beacon action is the offers menu. A name containing "B" must have
	 * a numeric third field when split on "-": for example, "a-B-7" gives 7. Any other name must
	 * be a plain number such as "7". Other names throw a parse or index exception.
	 */
	public static void accionBaliza(String nombreBaliza) {
		int idBaliza;
		
	    switch (InfoApp.miBDA.getAccionBaliza()) {
	    	case InfoApp.menuOfertasId:	    		
	    		if (nombreBaliza.contains("B")) {
	    			idBaliza = Integer.parseInt(nombreBaliza.split("-")[2]);
	    		} else {
	    			idBaliza = Integer.parseInt(nombreBaliza);
	    		}
	    		
	    		envioOfertasIdBaliza(idBaliza);
	    	break;
	    }
	}
	
	/**
	 * When offers for the beacon are already stored, it clears the stored beacon search and sends
	 * at most one push per day, gated by the "ofertaBaliza" date. Otherwise it starts a
	 * web-service task to fetch the offers.
	 */
	public static void envioOfertasIdBaliza(int idBaliza) {
		if (InfoApp.miBDA.hayOfertasBaliza(idBaliza)) {
			Log.i("DemogeoLog", "Hay ofertas en local para la baliza " + idBaliza + ", muestro push");
			InfoApp.miBDA.vaciarBusquedaBalizas(InfoApp.NOBLE);
			if (!mostradoHoy("ofertaBaliza")) {
				generaPushBaliza(idBaliza);
			}
		} else {
			Log.i("DemogeoLog", "no hay ofertas local para baliza " + idBaliza + ", lanzo ws");
			new HilosWS.getOfertasBaliza(idBaliza).execute();
		}
	}
	
	/**
	 * Storing today's date after the notification makes mostradoHoy("ofertaBaliza") true for the
	 * rest of the day, which blocks further beacon pushes until tomorrow.
	 */
	public static void generaPushBaliza(int idBaliza) {
		Bundle extras =  new Bundle();
		extras.putInt("idBaliza", idBaliza);
		Utilidades.generateNotification(InfoApp.miContexto, InfoApp.miContexto.getResources().getString(R.string.pushBaliza), Oferta.class, extras, InfoApp.TIPOPUSHBALIZA);
		
		Utilidades.setStringConf("ofertaBaliza", Utilidades.fechaHoy("yyyy-MM-dd"));
		Utilidades.registraTrazabilidad(InfoApp.ESTAD_PUSH_OFBALIZA, idBaliza);
	}
	
	public static Boolean wifiActiva() {	
		WifiManager wifiManager = (WifiManager)InfoApp.miContexto.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
		
	public static void activarWifi(Boolean activar) {		
		WifiManager wifiManager = (WifiManager)InfoApp.miContexto.getSystemService(Context.WIFI_SERVICE);
		// Turns Wi-Fi on when activar is true and off when it is false.
		wifiManager.setWifiEnabled(activar);
		
		if (activar) {
			Log.i("DemogeoLog", "wifi activada");
		} else {
			Log.i("DemogeoLog", "wifi desactivada");
		}
	}
	
	/**
	 * Counts calls down with the "geofencingHilos" preference, which starts at 2, so the geofence
	 * work runs only on the call that brings it to 0. For example, a stored 2 becomes 1 and
	 * nothing happens; the next call reaches 0, applies the work and resets the counter to 2.
	 */
	public static void actualizaGeofencingWS(SlidingFragmentActivity actividad) {
		int hilos = Utilidades.getIntConf("geofencingHilos", 2);
		hilos--;
		Utilidades.setIntConf("geofencingHilos", hilos);

		if (Utilidades.getIntConf("geofencingHilos", 2) == 0) {
			// Zones are created when none exist yet or when ids or beacons are waiting to be
			// added. mGeofenceIdsToAdd and mGeofenceBeaconToAdd must not be null here.
			if ((InfoApp.mCurrentGeofences == null) || (InfoApp.mCurrentGeofences.size() == 0)
					|| !InfoApp.mGeofenceIdsToAdd.equals("") || !InfoApp.mGeofenceBeaconToAdd.equals("")) {				
				GeofenceUtils.creaZonas();
			}
					
			if ((InfoApp.mGeofenceIdsToRemove != null) && (InfoApp.mGeofenceIdsToRemove.size() > 0)) {
				GeofenceUtils.removeGeofence(actividad);
			}
			
			// The counter and the pending add and remove lists are reset after the work, so the
			// next cycle starts empty.
			Utilidades.setIntConf("geofencingHilos", 2);
			InfoApp.mGeofenceIdsToRemove = null;
			InfoApp.mGeofenceIdsToRemove = new ArrayList<String>();
			InfoApp.mGeofenceIdsToAdd = "";
			InfoApp.mGeofenceBeaconToAdd = "";
		}
		
	}

	/**
	 * Returns a value from minimo up to but not including maximo; for example, 1 and 5 give 1 to
	 * 4. maximo must be greater than minimo, or nextInt throws IllegalArgumentException.
	 */
	public static int numeroAleatorio(int minimo, int maximo) {
		Random rn = new Random();
		int range = maximo - minimo;
		int randomNum =  rn.nextInt(range) + minimo;
		
		return randomNum;
	}
	
	/**
	 * Stores the trace entry and sends a tracked view for the five known types; other types are
	 * only stored. The return value is the result of the database write.
	 */
	public static Boolean registraTrazabilidad(int tipo, int idBaliza) {
		Boolean res = true;
		res = InfoApp.miBDA.setEstadisticaTrazabilidad(tipo, idBaliza);
				
		switch (tipo) {
			case InfoApp.ESTAD_VISITAS:
				InfoApp.andMediaTracker.trackView("/Visitas");
			break;
			
			case InfoApp.ESTAD_ENTRADA_ZONA:
				InfoApp.andMediaTracker.trackView("/entradaZonaTienda");
			break;
			
			case InfoApp.ESTAD_SALIDA_ZONA:
				InfoApp.andMediaTracker.trackView("/salidaZonaTienda");
			break;
			
			case InfoApp.ESTAD_LISTA_OFBALIZA:
				InfoApp.andMediaTracker.trackView("/listaOfertasBaliza");
			break;
			
			case InfoApp.ESTAD_PUSH_OFBALIZA:
				InfoApp.andMediaTracker.trackView("/pushOfertasBaliza");
			break;
		}
		
		return res;
	}
}
