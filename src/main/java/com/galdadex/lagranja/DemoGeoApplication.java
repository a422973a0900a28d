/*
 * Builds the app-wide state once when the process starts: context, package name, version,
 * analytics tracker, database access, image downloader, language and Bluetooth LE support. Each
 * setter stores its value in a field and copies it into the matching static field of InfoApp,
 * where the other classes read it. onCreate fills these in a fixed order because some values are
 * built from earlier ones. Most objects are created only if their field is still null.
 */
package com.galdadex.lagranja;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.galdadex.andmedia.AndMedia;
import com.galdadex.lagranja.components.ImageDownloader;
import com.galdadex.lagranja.db.DemogeoDb;

/**
 * Initializes the application-wide state and mirrors it into InfoApp.
 */
public class DemoGeoApplication extends Application {	

	private Context miContexto;
	private String config; // nombre de la enseña en minusculas.
	/**
	 * Holds 1 when the device reports Bluetooth LE and 0 otherwise, as set by setSoyBLE.
	 */
	private int soyBLE; 
	private BluetoothAdapter mBluetoothAdapter;
	private DemogeoDb miBDA;
	private AndMedia andMediaTracker;
	private ImageDownloader imageDownloader;
	private String idioma;
	private String appVersionName;
	private String appPackage;
	private String dbName;
	private String sincMapa;
	private String sincLoc;
	
	
	public Context getMiContexto() {
		return miContexto;
	}

	public void setMiContexto(Context miContexto) {
		this.miContexto = miContexto;
		InfoApp.miContexto=this.miContexto;
	}
	
	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
		InfoApp.config=this.config;
	}
	
	public int getSoyBLE() {
		return soyBLE;
	}

	/**
	 * The argument must not be null, since it is unboxed; the resulting 1 or 0 is written to both
	 * this field and InfoApp.soyBLE.
	 */
	public void setSoyBLE(Boolean soyBLE) {
		if (soyBLE) this.soyBLE = 1;
		else this.soyBLE=0;
		InfoApp.soyBLE=this.soyBLE;
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public void setmBluetoothAdapter(BluetoothAdapter mBluetoothAdapter) {
		this.mBluetoothAdapter = mBluetoothAdapter;
		InfoApp.mBluetoothAdapter=this.mBluetoothAdapter;
	}

	public DemogeoDb getMiBDA() {
		return miBDA;
	}

	public void setMiBDA(DemogeoDb miBDA) {
		this.miBDA = miBDA;
		InfoApp.miBDA=this.miBDA;
	}

	public AndMedia getAndMediaTracker() {
		return andMediaTracker;
	}

	public void setAndMediaTracker(AndMedia andMediaTracker) {
		this.andMediaTracker = andMediaTracker;
		InfoApp.andMediaTracker=this.andMediaTracker;
	}

	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public void setImageDownloader(ImageDownloader imageDownloader) {
		this.imageDownloader = imageDownloader;
		InfoApp.imageDownloader=this.imageDownloader;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
		InfoApp.idioma=this.idioma;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
		InfoApp.APP_VERSION_NAME=this.appVersionName;
	}
	
	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
		InfoApp.appPackage=this.appPackage;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
		InfoApp.dbName=this.dbName;
	}

	public String getSincMapa() {
		return sincMapa;
	}

	public void setSincMapa(String sincMapa) {
		this.sincMapa = sincMapa;
		InfoApp.SINCRONIZAR_MAPA=this.sincMapa;
	}

	public String getSincLoc() {
		return sincLoc;
	}

	public void setSincLoc(String sincLoc) {
		this.sincLoc = sincLoc;
		InfoApp.SINCRONIZAR_LOC=this.sincLoc;
	}

	@Override
    public void onCreate() {
    	super.onCreate();

		AsyncTask<Void, Void, Void> mConfig = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... voids) {  
				Log.i("ErrorEntorno", "execute asynctask");
				return null;
			}

		};  
		mConfig.execute();

		// Get the Context
		if (miContexto==null) setMiContexto(getApplicationContext());

		// Initialize some preferences data
		setAppPackage(getApplicationContext().getPackageName());

		// Get the app version name
		setAppVersionName(Utilidades.appVersionName());
		
		// Initialize static var for andmedia service
		if (andMediaTracker==null) setAndMediaTracker(new AndMedia(getApplicationContext()));			
		// Needs appVersionName, which is set just above; the version folder and a slash are added
		// to whatever InfoApp.raizweb already holds.
		InfoApp.raizweb= InfoApp.raizweb+Utilidades.versionFolder(appVersionName)+"/";

		// Get the ENTERPRISE CONFIG name to create config.xml in /assets dir
		String aux = getString(R.string.app_name).toLowerCase();
		// Example: an app_name of "Demo Geo" becomes "demo geo" and then "demogeo", which is used
		// as both the config name and the database name.
		aux=aux.replace(" ", "");
		setConfig(aux);
		
		setDbName(aux);
		// Both sync names are built from appPackage, so they must come after setAppPackage; a
		// package p gives p.SINCLOC and p.SINCMAPA.
		setSincLoc(appPackage+".SINCLOC");
		setSincMapa(appPackage+".SINCMAPA");

		// Get the device language
		if (idioma==null) setIdioma(Utilidades.idiomaDispositivo());
		
		// Initializate the DB Access
		if (miBDA==null) setMiBDA(Utilidades.inicializaBDA());
		    	
		// Initialize ImageDownloader
		if (imageDownloader==null) {
		ImageDownloader img= new ImageDownloader();
		// The downloader is switched to CORRECT mode before it is published through InfoApp.
		img.setMode(ImageDownloader.Mode.CORRECT);
		setImageDownloader(img);
		}
		// Comprobamos si el dispositivo detecta dispositivos BLE
		setSoyBLE(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
		
		// The adapter is looked up only when the device reports Bluetooth LE; otherwise
		// InfoApp.mBluetoothAdapter is not set here.
		if (InfoApp.soyBLE==1){
			// Inicializa BluetoothAdapter
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			setmBluetoothAdapter(bluetoothManager.getAdapter());
		}
    }
}
