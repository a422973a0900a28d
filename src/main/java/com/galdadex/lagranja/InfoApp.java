/*
 * Holds the app's process-wide state as public static fields: fixed keys, codes and format
 * strings, plus mutable slots that screens read and overwrite directly. Nothing here synchronizes
 * access, so a field holds whatever the last writer left. Non-final object fields without an
 * initializer start as null, so readers check them first, as the map screen does with markersMapa.
 * The two list screens register receivers for the SINCRONIZAR_PROVINCIAS and
 * SINCRONIZAR_POBLACIONES actions, reload from miBDA, and read provinciaSel to choose which towns
 * to query.
 */
package com.galdadex.lagranja;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.SparseArray;

import com.galdadex.andmedia.AndMedia;
import com.galdadex.lagranja.components.CheckVersion;
import com.galdadex.lagranja.components.ImageDownloader;
import com.galdadex.lagranja.components.MapLocation;
import com.galdadex.lagranja.db.DatosMapaDB;
import com.galdadex.lagranja.db.DatosOfertaDB;
import com.galdadex.lagranja.db.DatosPedidoDB;
import com.galdadex.lagranja.db.DatosProductoDB;
import com.galdadex.lagranja.db.DatosServicioDB;
import com.galdadex.lagranja.db.DatosUsuarioDB;
import com.galdadex.lagranja.db.DemogeoDb;
import com.galdadex.lagranja.geofence.GeofenceRemover;
import com.galdadex.lagranja.geofence.GeofenceRequester;
import com.galdadex.lagranja.geofence.GeofenceUtils;
import com.galdadex.lagranja.geofence.SimpleGeofenceStore;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

public class InfoApp {
		
	/**
	 * Used as a broadcast action: ListaProvincias and ListaPoblaciones register receivers filtered
	 * on these strings and re-query their cursors when one arrives.
	 */
	public final static String SINCRONIZAR_PROVINCIAS = "SINCRONIZAR_PROVINCIAS";
	public final static String SINCRONIZAR_POBLACIONES = "SINCRONIZAR_POBLACIONES";
	public final static String SINCRONIZAR_AVISOS = "SINCRONIZAR_AVISOS";
	/**
	 * Unlike the neighbouring keys, this one and SINCRONIZAR_LOC are neither final nor
	 * initialized, so they stay null until some code assigns them.
	 */
	public static String SINCRONIZAR_MAPA;
	public static String SINCRONIZAR_LOC;
	public final static String SINCRONIZAR_CATEGORIAS = "SINCRONIZAR_CATEGORIAS";
	public final static String SINCRONIZAR_OFERTA = "SINCRONIZAR_OFERTA";
	public final static String SINCRONIZAR_TRABAJOS = "SINCRONIZAR_TRABAJOS";
	public final static String SINCRONIZAR_LISTA_OFERTAS = "SINCRONIZAR_LISTA_OFERTAS";
	
	public static String raizweb =  "http://service.example/webservices_";
	
	public final static String LOGNAME="DemogeoLog";
	
	public final static String ERRORENTORNO="ErrorEntorno";
		
	/**
	 * SimpleDateFormat pattern matching the text SQLite's datetime() returns; being zero-padded
	 * and fixed-width, stored values sort correctly as plain strings.
	 */
	public final static String DATETIMESQLLITE = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Display pattern; the single H gives the hour without a leading zero, so five past nine
	 * renders as 9:05 where HH would give 09:05.
	 */
	public final static String DATETIMEVISUAL = "dd/MM/yyyy H:mm";
	public final static String DATEONLY = "yyyy-MM-dd";
	public final static String SHORTDATE = "dd/MM HH:mm";
	
	/**
	 * Created when the class first loads, so it binds to that thread's Looper; if InfoApp is first
	 * touched on a thread without a Looper, this constructor throws.
	 */
	public static Handler mHandler = new Handler();
	
	// WIFI O 3G
	public static Boolean wifiActiva;
		
	/**
	 * Passed by both list screens' receivers to refrescaListView, which does not use its argument.
	 */
	public static Context miContexto;
	/**
	 * Local database handle; the list screens call getProvincias() and getPoblaciones(int) on it
	 * without a null check, so it must be set before they open.
	 */
	public static DemogeoDb miBDA;
	
	/**
	 * The map screen reads latitude and longitude from this profile and adds a my-position marker
	 * only when both are non-null.
	 */
	public static DatosUsuarioDB myProfile;
	
	// Nombre y versión actuales de la aplicacion
	public static String APP_VERSION_NAME;
	
	public static CheckVersion ckVersion;
	
	public static AndMedia andMediaTracker;
	
	/* Imagenes */
	public static ImageDownloader imageDownloader;
		
/********************************   GEOLOCALIZACION   ********************************/
	public static MapLocation locListener;
	
/********************************   GEOCERCAS   ********************************/	
	// Store the current request
	public static GeofenceUtils.REQUEST_TYPE mRequestType;
	
	// Store the current type of removal
	public static GeofenceUtils.REMOVE_TYPE mRemoveType;
	
	 // Persistent storage for geofences
		public static SimpleGeofenceStore mPrefs;	
		
	// A store of the most recent list of in-memory geofences
		public static List<Geofence> mCurrentGeofences;
		
	// Persistent storage for geofence values
		public static List<String> mGeofenceIdsToRemove;
		
	// Persistent storage for geofence values
		public static String mGeofenceIdsToAdd = "";
		
	// Persistent storage for beacon values
		public static String mGeofenceBeaconToAdd = "";
	
		
	// Filter for the broadcasts from the Add Geofences
	// and Remove Geofences requests
	public static IntentFilter mIntentFilter;
	
	// Handle to an Location Client
	public static GeofenceRequester mGeofenceRequester;

	// Handle to a  Location Client
	public static GeofenceRemover mGeofenceRemover;
	
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	public static int loiteringDelay=0; // En milisegundos 
	
		
/********************************   BASE DE DATOS   ********************************/
	public static String dbName; // Nombre de la base de datos

/********************************   MENU   ********************************/	
	// TIPOS MENU	
	public static final int PRODUCTO = 6;
	public static final int TRABAJO = 10;
	public static final int CATEGORIA = 9;
	public static final int CATEGORIA_TRABAJO = 11;
	public static final int OFERTA = 0;
	public static final int PEDIDOS = 7;
	public static final int MAPA = 1;
	public static final int ZONA = 2;
	public static final int DONDE = 3;
	public static final int PROVINCIAS = 4;
	public static final int POBLACIONES = 5;
	public static final int CONFGPS = 8;
	public static final int CONFBLUETOOTH = 13;
	public static final int CONTACTO_CLIENTE = 12;
	/**
	 * Shares the value 2 with ZONA, so a comparison against either constant matches both.
	 */
	public static final int AYUDA = 2;
	
	// TIPOS BLUETOOTH
	public static final int NOBLE = 0;
	public static final int BLE = 1;

	// TIPOS PUSH
	public static final int TIPOPUSHOFERTA = 1;
	public static final int TIPOPUSHPEDIDO = 2;	
	public static final int TIPOPUSHTEXTO = 3;
	public static final int TIPOPUSHAVISOS = 4;
	public static final int TIPOPUSHAVISOS_INDIV = 5;
	public static final int TIPOPUSHBALIZA = 6; 
	
	// TIPOS ESTADISTICAS
	public static final int ESTAD_OFERTAS_ENVIADAS = 3;
	public static final int ESTAD_PUSH_OFBALIZA = 8;
	public static final int ESTAD_OFERTAS_MOSTRADAS = 9;
	/**
	 * Same value as ESTAD_OFERTAS_MOSTRADAS, so these two statistic types cannot be told apart by
	 * number.
	 */
	public static final int ESTAD_LISTA_OFBALIZA = 9;
	public static final int ESTAD_VISITAS = 7;
	public static final int ESTAD_ENTRADA_ZONA = 6;
	public static final int ESTAD_SALIDA_ZONA = 10;
	
	/**
	 * Menu item ids run from 1 to 9 without repeats, unlike the type constants above, so each can
	 * key a separate menu action.
	 */
	public static final int menuProductosId = 1;
	public static final int menuServiciosId = 2;
	public static final int menuOfertasId = 3;
	public static final int menuPedidosId = 4;
	public static final int menuDondeEstamosId = 5;
	public static final int menuMisDatosId = 6;
	public static final int menuConfiguracionId = 7;
	public static final int menuAyudaId = 8;
	public static final int menuAvisosId = 9;
	
	public static String home = "Productos";
	public static String menuProductos = "Productos";
	public static String menuServicios = "Servicios";
	public static String menuOfertas = "Ofertas";
	public static String menuPedidos = "Pedidos";
	/**
	 * Non-ASCII letters are written as Unicode escapes so the source file stays ASCII.
	 */
	public static String menuConfiguracion = "Configuraci\u00f3n";
	public static String menuDondeEstamos = "\u00bfD\u00f3nde estamos?";
	public static String menuMisDatos = "Mis Datos";
	public static String menuAyuda = "Ayuda";
	public static String menuAvisos = "Avisos";

	/********************************  UNIVERSALES   ********************************/
	//ALMACENA EL IDIOMA DEL SISTEMA
	public  static String idioma;

	public static String config;
	
	public static ArrayList<DatosMapaDB> puntosMapa;
	
	public static int servicioSel=0;
	
	/**
	 * Raw SparseArray; the map screen clears it on creation when it is non-null, so markers from
	 * an earlier opening do not carry over.
	 */
	public static SparseArray markersMapa;
		
	public static SparseArray<DatosProductoDB> filtroProductos;

	public static SparseArray filtroEstablecimientos;
	
	public static DatosServicioDB servicioSeleccionado;
	
	public static DatosOfertaDB ofertaSeleccionada;

	public static int soyBLE;
	
	public static Activity actividadMenu;
	
	// BLUETOOTH
	public static BluetoothAdapter mBluetoothAdapter;
	
	public static DialogInterface dialogVersionBlock;
	
	public static DialogInterface dialogVersionNoBlock;
	
	// Receptor Pedidos  
	public static boolean vengoPushPedido=false;
	
	/**
	 * Boxed Boolean flags start as false; assigning null would make an unboxing test such as if
	 * (hiloBusquedaBLE) throw NullPointerException.
	 */
	public static Boolean hiloBusquedaNOBLE=false;
	
	public static Boolean hiloBusquedaBLE=false;
	
	public static int contadorBusquedaBLE=0;
	
	// Marca si está enviado el estadistico o no
    public static Boolean enviandoEstadBalizas = false;	
    
    public static Boolean enviandoEstad = false;
    
 	// Escuchadores Bluetooth
	public static SparseArray<BluetoothSocket> listaSockets;
	/**
	 * Both SparseArrays stay null until created elsewhere; they map int keys to sockets and to MAC
	 * strings.
	 */
	public static SparseArray<String> listaMACBLE;

	//Datos del Pedido
	public static DatosPedidoDB pedido;	
	public static int envioDomicilio=0;
	
	//Tiempo antes de volver a pedir cambio de posicion
	public static int SUMARMINUTOSPOSICION=8; 
	
	public static int SUMARMINUTOSMAPA=1; 
	
	/**
	 * Only this minutes value is final; the neighbouring minute counts can be changed at runtime.
	 */
	public static final int SUMARMINUTOS=20;
	
	public static int POSICIONANTIGUA=5; 
	public static int POSICIONANTIGUAMAPA=1; 
	
	// CHECK PEDIDOS
	public static boolean pedidoRealizado=false;
	
	// CHECK URL Ayuda
	public static String rutaAyuda = "http://www.service.example/files/ayuda_";
	// CHECK TERMINOS DE USO Y PRIVACIDAD
	public static String rutaTerminos = "http://www.company.example/";
	public static String rutaPrivacidad = "http://www.company.example/";
	
	// CHECK CORREO CONTACTO
	public static String correoContacto = "info@company.example";
	// CHECK web de la empresa
	public static String rutaGaldadex = "http://www.company.example";
	
	public static String appPackage;
	/**
	 * Zero means no province chosen, and ListaPoblaciones then builds no adapter; a non-zero id is
	 * passed to miBDA.getPoblaciones to list that province's towns.
	 */
	public static int provinciaSel;
	/**
	 * Default image width and height, 720 by 400, a 9:5 aspect ratio.
	 */
	public static int anchoImg = 720;
	public static int altoImg = 400;
	public static int anchoOferta = 800;
	
	// IMAGENES ESTABLECIMIENTOS
	public static String rutaLocalProductos = "/fotosServicios/";
	/**
	 * Remote base URL; the local products path "/fotosServicios/" differs from the
	 * carpetaProductos folder "/fotosProducts/", so the two are not interchangeable.
	 */
	public static String rutaProductos = "http://service.example/gestor/fotos/";
	public static String carpetaProductos = "/fotosProducts/";
	// IMAGENES CATEGORIAS
	public static String rutaLocalCategorias = "/fotosCategorias/";
	/**
	 * Same remote base as every other image group; for categories, the local path and the carpeta
	 * field hold the same folder name.
	 */
	public static String rutaCategorias = "http://service.example/gestor/fotos/";
	public static String carpetaCategorias = "/fotosCategorias/";
	// IMAGENES OFERTAS
	public static String rutaLocalOfertas = "/fotosOfertas/";
	public static String rutaOfertas = "http://service.example/gestor/fotos/";
	public static String carpetaOfertas = "/fotosOfertas/";
	// IMAGENES TRABAJOS
	public static String rutaTrabajos = "http://service.example/gestor/fotos/";
	public static String carpetaTrabajos = "/fotosTrabajos/";
	// IMAGENES CATEGORIAS TRABAJOS
	public static String rutaCatTrabajos = "http://service.example/gestor/fotos/";
	public static String carpetaCatTrabajos = "/fotosCatTrabajos/";
	

	
	/**
	 * These flags start false and keep any value set until code resets them, since statics outlive
	 * individual activities.
	 */
	public static boolean dePedidoADatos = false;
	
	public static boolean dePedidoAMapa = false;
	
	public static boolean cambioDeDireccion = false;
	

	
}
