/*
 * Keeps the app's local SQLite copy of server data: menu settings, device and user profiles, push
 * preferences, services and jobs, notices, offers, shops with their postal codes, hours, holidays
 * and beacons, a single-header order cart and usage statistics. onUpgrade moves old schemas
 * forward step by step. The data methods open the shared readable handle bda or writable handle
 * bdaWritter the first time one is null, then run one query or write. Many setters take a server
 * JSON object, look the row up, and then insert, update, or delete when publicar is 2. Many
 * getters return a cursor already on its first row, or null when nothing matches, and several copy
 * rows into static holders on InfoApp.
 */
package com.galdadex.lagranja.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.InfoCliente;
import com.galdadex.lagranja.Utilidades;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the file is first created and onUpgrade
 * when the version given to the constructor is higher than the one stored in the file. Both happen
 * during the first getReadableDatabase or getWritableDatabase call.
 */
public class DemogeoDb extends SQLiteOpenHelper {

	/**
	 * Readable handle cached by getBDA. Read methods test it for null and open it once; no code
	 * here resets it, so later calls reuse the same handle.
	 */
	private SQLiteDatabase bda;
	/**
	 * Writable handle cached by getBDAWritter. Inserts, updates and deletes go through it, and a
	 * few methods also run their existence query through it rather than through bda.
	 */
	private SQLiteDatabase bdaWritter;

	/**
	 * Passes the name, cursor factory and schema version straight to SQLiteOpenHelper. The file is
	 * not opened here but on the first getBDA or getBDAWritter call, and that is also when
	 * onUpgrade can run.
	 */
	public DemogeoDb(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(contexto, nombre, factory, version);

	}

	/**
	 * Creates nothing. A brand-new file therefore has no tables, and the queries in this class
	 * work only against a file whose tables already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Each block runs when the stored version is below its number, so blocks add up and run in
	 * ascending order. For example, upgrading from 5 runs the blocks for 6 through 11, while
	 * upgrading from 10 runs only the block for 11. versionNueva is not read. SQLiteOpenHelper
	 * wraps this call in one transaction, so an exception in any statement leaves the file at its
	 * old version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior,
			int versionNueva) {

		if (versionAnterior < 2) {

			// The default of 1 makes existing shop rows pass the atiendePedidos = 1 filters used
			// by the shop queries. The following statement rewrites the stored fechaSinc for the
			// getTodosEstablecimientos service, which is the value getUltModificacionWS returns
			// for that name.
			db.execSQL("ALTER TABLE establecimiento ADD atiendePedidos INTEGER NOT NULL DEFAULT 1");
			db.execSQL("UPDATE sincronizacion SET fechaSinc ='2013-07-08 09:00:00' WHERE nombreWS = 'getTodosEstablecimientos'");

		}
		if (versionAnterior < 3) {

			// Adds a nullable text column. The next statement again rewrites the stored sync
			// timestamp of the same web-service name, like the version 2 block.
			db.execSQL("ALTER TABLE establecimiento ADD textoenPedidos TEXT");
			db.execSQL("UPDATE sincronizacion SET fechaSinc ='2013-07-16 11:00:00' WHERE nombreWS = 'getTodosEstablecimientos'");

		}
		if (versionAnterior < 4) {

			// Existing shops get 20 as tiempoMinServicio, the value that getMinTiempoServicio
			// reads with MIN until setEstablecimiento overwrites it from the server.
			db.execSQL("ALTER TABLE establecimiento ADD tiempoMinServicio INT DEFAULT 20");
			db.execSQL("UPDATE sincronizacion SET fechaSinc ='2013-07-19 13:00:00' WHERE nombreWS = 'getTodosEstablecimientos'");

		}

		if (versionAnterior < 5) {
			// Existing cart lines get a price of 0. setLineaPedidoTemp writes the real unit price
			// whenever a line is added or replaced.
			db.execSQL("ALTER TABLE pedidoTempLinea ADD precio DOUBLE NOT NULL DEFAULT 0");
		}

		if (versionAnterior < 6) {
			// Existing profiles receive the current InfoApp.idioma value, which the next statement
			// concatenates directly into the SQL text.
			db.execSQL("ALTER TABLE perfilCiego ADD COLUMN idIdioma VARCHAR(2)");
			db.execSQL("UPDATE perfilCiego SET idIdioma  = '"+InfoApp.idioma +"'");
			// Existing categories get an empty string rather than NULL in foto.
			// setCategoriaServicio later writes the server value.
			db.execSQL("ALTER TABLE servicioCategoria ADD COLUMN foto VARCHAR(100)");
			db.execSQL("UPDATE servicioCategoria SET foto = ''");
			db.execSQL("ALTER TABLE establecimiento ADD COLUMN txtPedidosId TEXT");
			// establecimientoFestivo is keyed by the pair (shop, day), which is why
			// setEstablecimientoFestivo finds a holiday by those two values.
			// establecimientoHorario rows carry their own server _id.
			db.execSQL("CREATE TABLE `establecimientoFestivo` (`idEstablecimiento` int(11) NOT NULL, `dia` date NOT NULL, PRIMARY KEY (`idEstablecimiento`,`dia`))");
			db.execSQL("CREATE TABLE `establecimientoHorario` (`_id` int(11) NOT NULL, `idEstablecimiento` int(11) NOT NULL, `idDiaSemana` smallint(6) NOT NULL, `horaInicio` time NOT NULL, `horaFin` time NOT NULL, PRIMARY KEY (`_id`))");
						
		}

		if (versionAnterior < 7) {

			// SQLite's ALTER TABLE cannot change a primary key, so the table is rebuilt: create
			// the new shape, copy the rows, drop the old table and rename the copy. The new key is
			// the pair (_id, cpostal), so one shop id can appear with several postal codes. If the
			// old table held the same pair twice, the INSERT fails and the whole upgrade rolls
			// back.
			db.execSQL("CREATE TABLE establecimientoCPostales2 (_id INTEGER NOT NULL , cpostal VARCHAR(15) NOT NULL , PRIMARY KEY (_id, cpostal))");
			db.execSQL("INSERT INTO establecimientoCPostales2 (_id, cpostal) SELECT _id, cpostal FROM establecimientoCPostales");
			db.execSQL("DROP TABLE establecimientoCPostales");
			db.execSQL("ALTER TABLE establecimientoCPostales2 RENAME TO establecimientoCPostales");

			// Same rebuild pattern for poblacion. Only the seven listed columns are copied, so any
			// other column the old table had is lost.
			db.execSQL("CREATE TABLE poblacion2 (_id INTEGER PRIMARY KEY  NOT NULL ,idprovincia INTEGER NOT NULL ,poblacion VARCHAR NOT NULL ,poblacionseo VARCHAR DEFAULT (NULL) ,postal VARCHAR(15) DEFAULT (NULL) ,latitud DOUBLE DEFAULT (NULL) ,longitud DOUBLE DEFAULT (NULL) )");
			db.execSQL("INSERT INTO poblacion2 (_id ,idprovincia,poblacion,poblacionseo,postal,latitud,longitud ) SELECT _id ,idprovincia,poblacion,poblacionseo,postal,latitud,longitud FROM poblacion");
			db.execSQL("DROP TABLE poblacion");
			db.execSQL("ALTER TABLE poblacion2 RENAME TO poblacion");			
			
		}
		
		if (versionAnterior < 8) {
			db.execSQL("ALTER TABLE oferta ADD COLUMN foto VARCHAR(100)");
		}
		
		if (versionAnterior < 9) {
			
			// The new column defaults to 0 for future rows, but the next statement then sets
			// pushEnviado = 1 on every offer already stored.
			db.execSQL("ALTER TABLE oferta ADD COLUMN pushEnviado BOOL NOT NULL DEFAULT 0");
			db.execSQL("UPDATE oferta SET pushEnviado = 1");
			// Existing shops get radio 10. setEstablecimiento overwrites it with the server value
			// on the next sync of that shop.
			db.execSQL("ALTER TABLE establecimiento ADD COLUMN radio DOUBLE NOT NULL DEFAULT 10");
			db.execSQL("CREATE TABLE trabajoCategoria (_id INTEGER PRIMARY KEY  NOT NULL , nombre VARCHAR NOT NULL , descripcion TEXT, orden INTEGER, foto VARCHAR(100))");
			db.execSQL("CREATE TABLE trabajo (_id INTEGER PRIMARY KEY  NOT NULL ,idCategoria INTEGER NOT NULL ,foto VARCHAR,precio DOUBLE DEFAULT (0) ,nombre VARCHAR NOT NULL ,descripcion TEXT,fechaSinc DATETIME NOT NULL )");			
			// configuracionMenu drives getOpcionesMenu, getHome, getPedidosActivos,
			// getAccionBaliza and getMenuVisible through its visible, orden, soyHome, soyPedidos
			// and opcionMenu columns.
			db.execSQL("CREATE TABLE configuracionMenu (_id INTEGER PRIMARY KEY  NOT NULL,opcionMenu VARCHAR(50),nombre VARCHAR(50), visible BOOL DEFAULT 1, orden INTEGER, icono VARCHAR(50), clase VARCHAR(50), soyPedidos BOOL DEFAULT 0, soyHome BOOL DEFAULT 0)");
			
			// Builds one multi-row INSERT for menu ids 1 to 9. Each fragment ends with a comma
			// except the last, so adding or removing a row means keeping that comma pattern.
			// Labels follow InfoApp.idioma: "en" gets English text and any other value the Spanish
			// text. Rows 4 and 6 are visible only when InfoCliente.conPedidos is true, and row 4
			// is marked soyPedidos only then.
			String consulta;
			if (InfoApp.idioma.equals( "en")){
				consulta = "INSERT INTO configuracionMenu (_id ,opcionMenu, nombre, visible, orden, icono, clase, soyPedidos, soyHome)VALUES (1, 'menuProductos', 'Goods', 1, 10, 'ic_action_home', 'Productos', 0, 1)," +
						"(2, 'menuTrabajos', 'Services', 0, 20, 'ic_action_puzzle', 'Trabajos', 0, 0)," +
						"(3, 'menuOfertas', 'Offers', 1, 30, 'ic_action_barcode_2', 'Oferta', 0, 0),";
						
				if (InfoCliente.conPedidos){
					consulta += "(4, 'menuPedidos', 'Orders', 1, 40, 'ic_action_tag', 'Pedidos', 1, 0), " +
							"(6, 'menuMisDatos', 'Info', 1, 70, 'ic_social_person', 'MisDatos', 0, 0),";
				}else{
					consulta += "(4, 'menuPedidos', 'Orders', 0, 40, 'ic_action_tag', 'Pedidos', 0, 0), " +
							"(6, 'menuMisDatos', 'Info', 0, 70, 'ic_social_person', 'MisDatos', 0, 0),";					
				}
						
				// Display order comes from the orden column (10 to 90), not from the order of the
				// VALUES rows. Row 9, menuAvisos, has orden 50 and sorts between orders (40) and
				// location (60), but it starts with visible 0.
				consulta += "(5, 'menuDondeEstamos', 'Where we are?', 1, 60, 'ic_action_location', 'DondeEstamos', 0, 0)," +
						"(7, 'menuConfiguracion', 'Settings', 1, 80, 'ic_action_settings', 'Configuracion', 0, 0), " +
						"(8, 'menuAyuda', 'Help', 1, 90, 'ic_action_help', 'Ayuda', 0, 0), " +
						"(9, 'menuAvisos', 'Notifications', 0, 50, 'ic_action_inbox', 'Aviso', 0, 0)";				
				
			}else{
						
				// Same ids, flags, icons and orden values as the English branch; only the nombre
				// labels differ.
				consulta = "INSERT INTO configuracionMenu (_id ,opcionMenu, nombre, visible, orden, icono, clase, soyPedidos, soyHome)VALUES (1, 'menuProductos', 'Productos', 1, 10, 'ic_action_home', 'Productos', 0, 1)," +
						"(2, 'menuTrabajos', 'Servicios', 0, 20, 'ic_action_puzzle', 'Trabajos', 0, 0)," +
						"(3, 'menuOfertas', 'Ofertas', 1, 30, 'ic_action_barcode_2', 'Oferta', 0, 0),";
						
				if (InfoCliente.conPedidos){
					consulta += "(4, 'menuPedidos', 'Pedidos', 1, 40, 'ic_action_tag', 'Pedidos', 1, 0), " +
							"(6, 'menuMisDatos', 'Mis Datos', 1, 70, 'ic_social_person', 'MisDatos', 0, 0),";
				}else{
					consulta += "(4, 'menuPedidos', 'Pedidos', 0, 40, 'ic_action_tag', 'Pedidos', 0, 0), " +
							"(6, 'menuMisDatos', 'Mis Datos', 0, 70, 'ic_social_person', 'MisDatos', 0, 0),";					
				}
						
				consulta += "(5, 'menuDondeEstamos', '¿Dónde Estamos?', 1, 60, 'ic_action_location', 'DondeEstamos', 0, 0)," +
						"(7, 'menuConfiguracion', 'Configuración', 1, 80, 'ic_action_settings', 'Configuracion', 0, 0), " +
						"(8, 'menuAyuda', 'Ayuda', 1, 90, 'ic_action_help', 'Ayuda', 0, 0), " +
						"(9, 'menuAvisos', 'Avisos', 0, 50, 'ic_action_inbox', 'Aviso', 0, 0)";				
			}
			
			db.execSQL(consulta);
			// aviso rows are written by setAviso, marked read by setAvisoLeido, and removed by
			// borradoAvisosCaducados once fechaFin has passed.
			db.execSQL("CREATE TABLE aviso (_id INTEGER PRIMARY KEY NOT NULL, titulo VARCHAR(30) NOT NULL, mensaje TEXT NOT NULL, fechaFin DATETIME NOT NULL, idEstablecimiento INTEGER NOT NULL, codAviso VARCHAR(5) NOT NULL, leido BOOL DEFAULT 0)");
			// The profile's codAviso is later written by setPerfilCiego from the server and by
			// setCodAviso locally.
			db.execSQL("ALTER TABLE perfilCiego ADD COLUMN codAviso VARCHAR(5)");
			db.execSQL("CREATE TABLE empresa (_id INTEGER PRIMARY KEY  NOT NULL, nombre VARCHAR(100) NOT NULL, direccion TEXT NOT NULL, cp VARCHAR(15) NOT NULL, poblacion INTEGER, telefono VARCHAR(15) NOT NULL, email VARCHAR(50) NOT NULL, paginaWeb VARCHAR(100) NOT NULL, razonSocial VARCHAR(100) NOT NULL)");
						
		}

		if (versionAnterior < 10) {
			
			// Existing shops get a beacon radius of 100. getEstablecimientosBaliza returns this
			// column alongside each beacon.
			db.execSQL("ALTER TABLE establecimiento ADD COLUMN radioBaliza DOUBLE NOT NULL DEFAULT 100");
			db.execSQL("CREATE TABLE establecimientoBaliza (_id INTEGER PRIMARY KEY  NOT NULL, idEstablecimiento INTEGER NOT NULL, nombre VARCHAR(50) NOT NULL, BLE BOOL NOT NULL, MAC VARCHAR(20) NOT NULL, UUID VARCHAR(36) NOT NULL, major VARCHAR(4) NOT NULL , minor VARCHAR(4) NOT NULL)");
			// _id is the primary key and setPushOfertaPend stores the offer id in it, so the table
			// holds at most one pending entry per offer.
			db.execSQL("CREATE TABLE pushOfertasPend (_id INTEGER PRIMARY KEY  NOT NULL , idEstablecimiento INTEGER NOT NULL , fechaFin DATETIME NOT NULL, nombre TEXT NOT NULL )");
			db.execSQL("CREATE TABLE ofertaBaliza (idOferta INTEGER NOT NULL, idBaliza INTEGER NOT NULL, PRIMARY KEY (idOferta, idBaliza))");
			db.execSQL("CREATE TABLE busquedaBalizas (_id INTEGER PRIMARY KEY NOT NULL, nombreBaliza VARCHAR(20) NOT NULL, idEstablecimiento INTEGER NOT NULL, UUID VARCHAR(36) NOT NULL, MAC VARCHAR(20) NOT NULL, BLE BOOL NOT NULL DEFAULT 0, contador INTEGER NOT NULL DEFAULT 0)");			
			// New column defaulting to 0. The next statement sets it only on the menuOfertas row,
			// which is therefore the row getAccionBaliza finds.
			db.execSQL("ALTER TABLE configuracionMenu ADD COLUMN accionBaliza BOOL NOT NULL DEFAULT 0");
			db.execSQL("UPDATE configuracionMenu SET accionBaliza = 1 WHERE  opcionMenu = 'menuOfertas'");
		}
		
		if (versionAnterior < 11) {

			// AUTOINCREMENT lets setEstadisticaTrazabilidad insert with a NULL _id.
			// estadisticaOferta's plain INTEGER PRIMARY KEY also turns a NULL _id into a new
			// rowid, which setEstadisticaOferta relies on.
			db.execSQL("CREATE TABLE estadisticaTrazabilidad (_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , idEstadisticaTipo INTEGER NOT NULL , idEstablecimiento INTEGER NOT NULL , idBaliza INTEGER NOT NULL , fecha DATETIME NOT NULL , enviando BOOL NOT NULL  DEFAULT 0)");
			db.execSQL("CREATE TABLE estadisticaOferta (_id INTEGER PRIMARY KEY  NOT NULL, idEstadisticaTipo INTEGER NOT NULL, idOferta INTEGER NULL, fecha DATETIME NOT NULL, enviando BOOL NOT NULL DEFAULT 0, BLE BOOL DEFAULT 0)");
									
		}
	}

	
	/* IMPLEMENTACION DE FUNCIONES */
	public DatosUsuarioDB getUsuarioLoc(int _id) {
		
		// Runs no query and returns null for any id.
		return null;
	}

	/* GESTIÓN DE CONEXIÓN */
	public void getBDA() throws SQLException {
		// Caches the readable handle. The first call may create or upgrade the file, so it can
		// throw SQLException.
		bda = this.getReadableDatabase();
	}
	/**
	 * Caches the writable handle in the same way. The first call can also trigger onUpgrade.
	 */
	public void getBDAWritter() throws SQLException {
		bdaWritter = this.getWritableDatabase();
	}

	/* TABLA WEBSERVICES */
	public String getUltModificacionWS(String nombreWS) {		
		// Returns the stored sync timestamp for a web-service name. When the name has no row yet,
		// it inserts one with an empty fechaSinc and returns the empty string. The first call for
		// a name therefore both signals "never synced" and creates the row that
		// setUltModificacionWS later updates.
		if (bdaWritter == null) getBDAWritter();		
		Cursor c = bdaWritter.rawQuery("SELECT fechaSinc FROM sincronizacion WHERE nombreWS = ?", new String[] { nombreWS });
		
		String fecha = "";
		
		if (c.getCount() > 0) {
			c.moveToFirst();
			fecha = c.getString(c.getColumnIndex("fechaSinc"));
		}else{
			ContentValues valores = new ContentValues();
			valores.put("nombreWS", nombreWS);
			valores.put("fechaSinc", fecha);
			int resp = (int) bdaWritter.insert("sincronizacion", null, valores);
		}
		c.close();
		return fecha;
	}

	/**
	 * Only updates and never inserts. For a name that getUltModificacionWS has not yet seen, no
	 * row matches and the result is false, so the getter must run first for a new name.
	 */
	public Boolean setUltModificacionWS(String nombreWS, String fechaSinc) {
		// Actualizo el registro del log de ultima actualización
		if (bdaWritter == null)	getBDAWritter();		
		ContentValues valores = new ContentValues();
		valores.put("fechaSinc", fechaSinc);
		int res = bdaWritter.update("sincronizacion", valores, "nombreWS = ?", new String[] { nombreWS });
		return (res > 0) ? true : false;
		
	}

	/* TABLAS GENERALES */
	public int existeRegistro(String tabla, int _id) {
		// Returns 1 when some row of the table has this _id, 0 when none does, and -1 after a SQL
		// error, which is also shown as a toast. Callers that test only for 0 send the -1 case
		// down their update branch. Callers that switch on 0 and 1 skip both branches on -1. The
		// table name is concatenated into the SQL, so it must be a plain table name.
		int result = 1;
		if(bda == null) getBDA();	
		try {
			Cursor c = bda.rawQuery("SELECT * FROM " + tabla + " WHERE _id = " + Integer.toString(_id), null);
		
			if (c == null || c.getCount() <= 0) {
				result =0;
				if (c != null) c.close();
			}else{
				 c.close();
			}
			
		} catch (SQLException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto,
					e.getMessage(), true);
			e.printStackTrace();
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Same 1/0/-1 contract, but the caller supplies the whole WHERE text, for example "idOferta =
	 * 12 AND idBaliza = 3". Nothing is bound, so text values inside it need their own quotes.
	 */
	public int existeRegistroWhere(String tabla, String where) {
		
		int result = 1;
		if(bda == null) getBDA();			
		
		try {
			Cursor c = bda.rawQuery("SELECT * FROM " + tabla + " WHERE " + where, null);
			
			  if (c == null || c.getCount() <= 0) {
				result = 0;
				if (c != null) c.close();
			}else{
				 c.close();
			}
			
		} catch (SQLException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			result = -1;
		}
		
		return result;
	}

	/* VERSIÓN TEMPORAL */
	public Cursor getVersionTemp() {
		
		// Returns the versionTemp rows positioned on the first, or null when the table is empty or
		// the query fails.
		Cursor cursor = null;
		
		if(bda == null) getBDA();			
		try {
			cursor = bda.rawQuery("SELECT * FROM versionTemp", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Appends a row with versionCode and bloqueante read as ints from the JSON. Earlier rows are
	 * not removed here; vaciarVersionTemp is what clears them.
	 */
	public Boolean setVersionTemp(JSONObject jso) {
		Boolean result;
		if (bdaWritter == null) getBDAWritter();

			try {			
				ContentValues values = new ContentValues();																		
				values.put("versionCode", jso.getInt("versionCode"));								
				values.put("bloqueante", jso.getInt("bloqueante"));
							
			int res = (int) bdaWritter.insert("versionTemp", null, values);
					result = (res == -1) ? false : true;
		
				
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			result = true;
		}
		
		return result;
	}
	/**
	 * Deletes every row. The result is false when nothing was deleted, so clearing an already
	 * empty table reports failure.
	 */
	public boolean vaciarVersionTemp() {
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();
		try {
			int resp = bdaWritter.delete("versionTemp", null, null);			
			if (resp < 1) ok = false;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}

		return ok;

	}

	/* CONFIGURACIÓN MENU */
	public Cursor getOpcionesMenu(){
		// Only rows with visible = 1, sorted by orden. With the seeded rows and orders enabled,
		// that is orden 10, 30, 40, 60, 70, 80, 90. Returns null when nothing is visible.
		if(bda == null) getBDA();			
		try {
			String consulta = "SELECT * FROM configuracionMenu WHERE visible = 1 ORDER BY orden";				
					
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}
	/**
	 * Reads the visible flag of the row marked soyPedidos. With no such row, or on error, the
	 * answer is false; if several rows were marked, the first returned decides.
	 */
	public Boolean getPedidosActivos() {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT visible FROM configuracionMenu WHERE soyPedidos = 1", null);
			if (cursor == null || cursor.getCount() <= 0) {
				
				if (cursor != null) cursor.close();
				return false;
			}else{
				cursor.moveToFirst();
				boolean visible = (cursor.getInt(cursor.getColumnIndex("visible")) == 1);
				cursor.close();
				return visible;			
			}

		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
		
	}
	/**
	 * Returns the clase of the soyHome row. It falls back to InfoApp.home when no row is marked or
	 * the query fails.
	 */
	public String getHome() {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT clase FROM configuracionMenu WHERE soyHome = 1", null);
			if (cursor == null || cursor.getCount() <= 0) {
				
				if (cursor != null) cursor.close();
				return InfoApp.home;
			}else{
				cursor.moveToFirst();
				String clase = cursor.getString(cursor.getColumnIndex("clase"));
				cursor.close();
				return clase;
			}

		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return InfoApp.home;
		}
		
	}
	/**
	 * Returns the _id of the first row with accionBaliza = 1, or 0 when there is none or the query
	 * fails. The seeded ids run from 1 to 9, so 0 differs from each of them.
	 */
	public int getAccionBaliza() {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT * FROM configuracionMenu WHERE accionBaliza = 1", null);
			if (cursor == null || cursor.getCount() <= 0 ) {
				
				if (cursor != null) cursor.close();
				return 0;
			}else{
				cursor.moveToFirst();
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				cursor.close();
				return _id;
			}

		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return 0;
		}
		
	}
	/**
	 * Copies each opcionMenu and nombre pair into stored configuration through
	 * Utilidades.setStringConf, so labels can be read later without a query. Returns false when
	 * the table is empty.
	 */
	public Boolean getNombresMenu() {
		if(bda == null) getBDA();			
		try {
			Cursor c = bda.rawQuery("SELECT opcionMenu, nombre FROM configuracionMenu " , null);
			if (c == null || c.getCount() <= 0) {
				if (c != null) c.close();
				c = null;				
				return false;
			}else{
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Utilidades.setStringConf(c.getString(c.getColumnIndex("opcionMenu")), c.getString(c.getColumnIndex("nombre")));
					c.moveToNext();
				}
				c.close();
				return true;
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}					
	}
	/**
	 * Looks a menu row up by its opcionMenu key, for example menuOfertas. A missing key, like an
	 * error, reads as not visible.
	 */
	public Boolean getMenuVisible(String menu) {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT visible FROM configuracionMenu WHERE opcionMenu = ?", new String[] { menu });
			if (cursor == null || cursor.getCount() <= 0) {
				
				if (cursor != null) cursor.close();
				return false;
			}else{
				cursor.moveToFirst();
				boolean visible = (cursor.getInt(cursor.getColumnIndex("visible")) == 1);
				cursor.close();
				return visible;			
			}

		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
		
	}
	/**
	 * The WHERE clause "1" is true for every row, so this hides the whole menu in one statement.
	 * The result is true when at least one row changed.
	 */
	public Boolean reseteaMenu() {
		if (bdaWritter == null) getBDAWritter();
		try {

			ContentValues values = new ContentValues();
			values.put("visible", 0);

			int res = (bdaWritter.update("configuracionMenu",values,"1", null) == 0) ? 0: 1;

			return (res != 0);

		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);

			e.printStackTrace();
			return true;
		}
	}
	/**
	 * Updates the row matched by opcionMenu with name, visibility, order, home flag and beacon
	 * flag from the JSON; soyPedidos is left as it was. The label is stored with setStringConf
	 * before the result is checked, so it is saved even when no row matched and the method returns
	 * false.
	 */
	public Boolean setMenuConfiguracion(JSONObject jso) {
		if (bdaWritter == null) getBDAWritter();
		try {

			ContentValues values = new ContentValues();
			values.put("nombre", jso.getString("nombre"));
			values.put("visible", jso.getInt("visible"));
			values.put("orden", jso.getInt("orden"));
			values.put("soyHome", jso.getInt("soyHome"));
			values.put("accionBaliza", jso.getInt("accionBaliza"));
			
			int resp =  bdaWritter.update("configuracionMenu",values,"opcionMenu = ?", new String[] { jso.getString("opcionMenu") });
			
			Utilidades.setStringConf(jso.getString("opcionMenu"), jso.getString("nombre"));
			
			return (resp != 0);

		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);

			e.printStackTrace();
			return true;
		}
	}

	/* PERFIL CIEGO */
	public boolean setPerfilCiego(JSONObject jso) {
		// Inserts or updates the device profile keyed by the JSON "id". The JSON key sistOperativo
		// feeds the sistemaOperativo column. When the save works and idPerfilUsuario is not 0, the
		// same JSON goes to setPerfilUsuario, so it must then also carry nombre, telefono, movil,
		// bloqueado, fechaRegistro and idPoblacion.
		boolean ok = false;
		if (bdaWritter == null) getBDAWritter();

		
			try {	
				int id = jso.getInt("id");
				ContentValues values = new ContentValues();
				
				values.put("_id", jso.getInt("id"));
				values.put("idDispositivo", jso.getString("idDispositivo"));
				values.put("idPush",jso.getString("idPush"));
				values.put("sistemaOperativo", jso.getString("sistOperativo"));
				values.put("idIdioma", jso.getString("idIdioma"));
				values.put("latitud", jso.getDouble("latitud"));
				values.put("longitud", jso.getDouble("longitud"));
				values.put("geoPoint", jso.getString("geoPoint"));
				values.put("fechaPosicion", jso.getString("fechaPosicion"));
				values.put("idPerfilUsuario", jso.getInt("idPerfilUsuario"));
				values.put("codAviso", jso.getString("codAviso"));
			
				// The lookup reads through bda while the write goes through bdaWritter. A -1 from
				// a failed lookup falls into the update branch.
				int idLocal = existeRegistro("perfilCiego", id);				
				if (idLocal == 0) {
					int resp = (int) bdaWritter.insert("perfilCiego", null, values);					
					ok = (resp == -1) ? false : true;
				}else{
					int resp = bdaWritter.update("perfilCiego", values, "_id = "+ id, null);						
					ok = (resp == 0) ? false : true;
				}	
				
				//	Perfil de usuario si lo tiene
				if (ok && jso.getInt("idPerfilUsuario") != 0) {
								
					ok = setPerfilUsuario(jso);
				}
					
		} catch (JSONException e) {
		
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return true;
		}				
				
		return ok;

		
	}

	
	/**
	 * Updates the profile row of this device, matched on the id from Utilidades.getIdDispositivo.
	 * Only when a row changed is the code mirrored into InfoApp.myProfile, so the in-memory
	 * profile follows the table. There is no try block, so SQL errors reach the caller.
	 */
	public Boolean setCodAviso(String codAviso) {
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();
		valores.put("codAviso", codAviso);
		
		int resp = bdaWritter.update("perfilCiego", valores, "idDispositivo = ?", new String[] { Utilidades.getIdDispositivo() });		
		if (resp == 0) return false;			
		
		// Actualiza el Profile
		if (InfoApp.myProfile != null) InfoApp.myProfile.setCodAviso(codAviso);		
		
		return (resp != 0);

	}

	/**
	 * Returns the profile row positioned, or null when the id is unknown or the query fails.
	 */
	public Cursor getPerfilCiego(int idPerfilCiego) {
		
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT * FROM perfilCiego WHERE _id=" + idPerfilCiego, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}								
	}

	/* PERFIL USUARIO */
	public boolean setPerfilUsuario(JSONObject jso) {		
		// Inserts or updates perfilUsuario keyed by idPerfilUsuario. When that works and
		// idPoblacion is a non-empty string, the same JSON is passed on to setPerfilUsuarioDir, so
		// it also needs direccion and cp. On a JSONException, a toast is shown and the method
		// returns whatever acierto held at that point.
		boolean acierto = false;
		
		if (bdaWritter == null) getBDAWritter();

		ContentValues valuesPerfil = new ContentValues();
		
		try {			
			
			int idPerfilUsuario = jso.getInt("idPerfilUsuario");																		
			valuesPerfil.put("_id", jso.getInt("idPerfilUsuario"));								
			valuesPerfil.put("nombre", jso.getString("nombre"));		
			valuesPerfil.put("telefono", jso.getString("telefono"));	
			valuesPerfil.put("movil", jso.getString("movil"));
			valuesPerfil.put("bloqueado", jso.getString("bloqueado"));
			valuesPerfil.put("fechaRegistro", jso.getString("fechaRegistro"));
		
			int existePerfil = existeRegistro("perfilUsuario",idPerfilUsuario);
			
			if (existePerfil == 0) {													
				
				int resp = (int) bdaWritter.insert("perfilUsuario", null, valuesPerfil);
				acierto = (resp == -1) ? false : true;
		
				
			}else{											
					
				int resp = bdaWritter.update("perfilUsuario", valuesPerfil, "_id = "+ idPerfilUsuario, null);						
				acierto = (resp == 0) ? false : true;				
	
			}
			
			//	Dirección del usuario si existe
			if (acierto && !jso.getString("idPoblacion").equals(null) && !jso.getString("idPoblacion").equals("")) {
				
				acierto = setPerfilUsuarioDir(jso);
			}
		
		}catch (JSONException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();			
		}				
		
		return acierto;
	}

	/**
	 * Address rows are keyed by idPerfilUsuario rather than by _id. Returns the first match
	 * positioned, or null.
	 */
	public Cursor getDirUsuario(int idPerfil) {
		
		if (bda == null) getBDA();
		try {
			Cursor cursor = bda.rawQuery(
					"SELECT * FROM perfilUsuarioDir WHERE idPerfilUsuario="
							+ idPerfil, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}			
		
	}

	/**
	 * Looks the address up by idPerfilUsuario through the writable handle, then either updates it
	 * in place or inserts a new one. This path adds a row only when the user has none. idPoblacion
	 * is stored as the JSON string.
	 */
	public boolean setPerfilUsuarioDir(JSONObject jso) {		
		boolean ok = true;
		if (bdaWritter == null)
			getBDAWritter();
		try {
			ContentValues valuesDir = new ContentValues();

			valuesDir.put("idPerfilUsuario", jso.getInt("idPerfilUsuario"));
			valuesDir.put("direccion", jso.getString("direccion"));
			valuesDir.put("cp", jso.getString("cp"));
			valuesDir.put("idPoblacion", jso.getString("idPoblacion"));

			Cursor c = bdaWritter.rawQuery(
					"SELECT * FROM perfilUsuarioDir WHERE idPerfilUsuario="
							+ jso.getInt("idPerfilUsuario"), null);
			boolean existe = false;
			if (c != null && c.getCount() > 0) {
				existe = true;
				c.close();
			}
			else if (c != null)
				c.close();

			if (existe) {
				int res = bdaWritter.update("perfilUsuarioDir", valuesDir,
						"idPerfilUsuario = "
								+ jso.getInt("idPerfilUsuario"), null);
				if (res == 0)
					ok = false;
			} else {
				int resp = (int) bdaWritter.insert("perfilUsuarioDir",
						null, valuesDir);
				if (resp == -1)
					ok = false;
			}
		} catch (JSONException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	/**
	 * Same find-then-update-or-insert logic as the JSON version, with values taken from the
	 * parameters and idPoblacion stored as an int.
	 */
	public boolean setPerfilUsuarioDir(int idPerfil, String direccion,
			String cp, int idPoblacion) {
		
		boolean ok = true;
		if (bdaWritter == null)	getBDAWritter();		
		ContentValues valores = new ContentValues();
		try {
			valores.put("direccion", direccion);
			valores.put("cp", cp);
			valores.put("idPoblacion", idPoblacion);
			valores.put("idPerfilUsuario", idPerfil);

			Cursor c = bdaWritter.rawQuery(
					"SELECT * FROM perfilUsuarioDir WHERE idPerfilUsuario=" + idPerfil, null);
			boolean existe = false;
			if (c != null && c.getCount() > 0) {
				existe = true;
				c.close();
			}
			else if (c != null)
				c.close();


			if (existe) {
				int res = bdaWritter.update("perfilUsuarioDir", valores,"idPerfilUsuario = " + idPerfil, null);
				if (res == 0) 
					ok = false;
			} else {
				int resp = (int) bdaWritter.insert("perfilUsuarioDir", null, valores);
				if (resp == -1) 
					ok = false;
			}
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto,e.getMessage(), true);
			e.printStackTrace();			
		}
		return ok;
	}
	
	/**
	 * Creates or updates a user from form values, with bloqueado forced to 0. On insert,
	 * fechaRegistro is written and the new user id is linked into the current device profile, and
	 * success then depends on that link update. On update, fechaRegistro is left out, so the
	 * stored registration date is kept. An address is saved afterwards only when idPoblacion is
	 * not 0.
	 */
	public Boolean setPerfilUsuario(int _id, String nombre, String telefono,
			String movil, String fechaRegistro, String dir, String cp, int idPoblacion) {

		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();
		try {				
			valores.put("_id", _id);								
			valores.put("nombre", nombre);		
			valores.put("telefono",telefono);	
			valores.put("movil", movil);
			valores.put("bloqueado", 0);
			boolean acierto = false;
			int idLocal = existeRegistro("perfilUsuario",_id);
			
			if (idLocal == 0) {					
			
				valores.put("fechaRegistro", fechaRegistro);	
				
				int resp = (int) bdaWritter.insert("perfilUsuario", null, valores);
				if (resp != -1) {
					// Asocia el perfil de usuario al perfil ciego
					ContentValues val = new ContentValues();
					
					val.put("idPerfilUsuario", _id);
		
					// Links the new user to the device profile whose _id is InfoApp.myProfile's
					// idPerfilCiego. This needs a non-null InfoApp.myProfile.
					int respCiego = bdaWritter.update("perfilCiego", val, "_id = "+ InfoApp.myProfile.getIdPerfilCiego(), null);						
					acierto = (respCiego == 0) ? false : true;
				}
				
			}else{											
					
				int resp = bdaWritter.update("perfilUsuario", valores, "_id = "+ _id, null);						
				acierto = (resp == 0) ? false : true;				
	
			}

				if (acierto && idPoblacion!=0) {
				
					acierto = (setPerfilUsuarioDir(_id,dir,cp,idPoblacion))? true:false ;
				}
			
				return acierto;

			
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Returns the user row positioned, or null when it is unknown or the query fails.
	 */
	public Cursor getPerfilUsuario(int idPerfil) {
		
		if (bda == null) getBDA();

		try {
			Cursor cursor = bda.rawQuery(
					"SELECT * FROM perfilUsuario WHERE _id="
							+ idPerfil, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
	}

	/* CONFIGURACION PUSH USUARIO */
	public boolean setConfPush(JSONObject jso) {
		// Inserts or updates one push preference keyed by the pair (idPerfilCiego, idTipoPush);
		// the JSON names the type "idTipo". The lookup reads through bda and the write uses
		// bdaWritter, which is why both handles are opened first.
		boolean ok = true;
		if (bda == null) getBDA();
		if (bdaWritter == null) getBDAWritter();
		try {			
			ContentValues values = new ContentValues();		
			values.put("idPerfilCiego", jso.getInt("idPerfilCiego"));
			values.put("idTipoPush", jso.getInt("idTipo"));
			values.put("recibir", jso.getInt("recibir"));				
			Cursor c = bda.rawQuery("SELECT * FROM perfilCiegoConfPush WHERE idPerfilCiego="+jso.getInt("idPerfilCiego")+" AND idTipoPush ="+jso.getInt("idTipo"), null);
			if (c != null && c.getCount() > 0) {
				int res = bdaWritter.update("perfilCiegoConfPush", values, "idPerfilCiego = "+ jso.getInt("idPerfilCiego")+" AND idTipoPush = "+jso.getInt("idTipo"), null);
				c.close();
				if (res == 0)ok = false;				
			}else{
			
				int resp = (int) bdaWritter.insert("perfilCiegoConfPush", null, values);
				if (c != null) c.close();
				if(resp == -1)ok = false;				
			}
		} catch (JSONException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		return ok;
	}

	/**
	 * Saves one push preference of the current profile as 1 or 0; for example, recibir true
	 * becomes recibir = 1. Without a profile it returns false at once. When existeRegistroWhere
	 * reports -1, neither switch case runs and the result stays false.
	 */
	public Boolean setConfPush(int idTipoPush, Boolean recibir) {
		Boolean exito = false;		
		
		int iRecibir = (recibir) ? 1 : 0;

		if (InfoApp.myProfile == null) return exito;		
		if (bdaWritter == null) getBDAWritter();
		
		try {			
			ContentValues valores = new ContentValues();
			
			valores.put("recibir", iRecibir);
			
			String where = "idPerfilCiego = " + InfoApp.myProfile.getIdPerfilCiego()+ " AND idTipoPush = " + idTipoPush;
			
			int existe = existeRegistroWhere("perfilCiegoConfPush", where);					

			switch (existe) {
			
			case 0: // Insertar
			
				valores.put("idPerfilCiego", InfoApp.myProfile.getIdPerfilCiego());
				valores.put("idTipoPush", idTipoPush);				
				int resp = (int) bdaWritter.insert("perfilCiegoConfPush", null, valores);
				exito = (resp == -1) ? false : true;
				break;

			case 1: // Actualizar
				
				int res = bdaWritter.update("perfilCiegoConfPush", valores, where, null);						
				exito = (res == 0) ? false : true;								
				break;

			
			}
			
			// After a successful write, the flag is mirrored into InfoApp.myProfile and into
			// stored configuration, but only for the three type constants listed. Any other type
			// is saved in the table without being mirrored.
			if (exito) {
				switch (idTipoPush) {
				case InfoApp.TIPOPUSHOFERTA: // Oferta
					InfoApp.myProfile.setPushOferta(iRecibir);
					Utilidades.setBooleanConf("pushOferta", recibir);
					break;
				case InfoApp.TIPOPUSHPEDIDO: // Pedido
					InfoApp.myProfile.setPushPedido(iRecibir);
					Utilidades.setBooleanConf("pushPedido", recibir);
					break;
				case InfoApp.TIPOPUSHAVISOS: // Aviso
					InfoApp.myProfile.setPushAviso(iRecibir);
					Utilidades.setBooleanConf("pushAviso", recibir);
					break;					
				}				
			}
		
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		return exito;
	}

	/**
	 * Returns every push preference row of the profile, positioned on the first, or null.
	 */
	public Cursor getConfPush(int idPerfilCiego) {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT * FROM perfilCiegoConfPush WHERE idPerfilCiego=" + idPerfilCiego, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
	}

	/* OTROS */
	public boolean setIdPush(String strIdPush) {
		// Updates the push id of the current profile only if its row already exists. Unlike
		// updateLocation it does not insert, so a missing row gives false.
		boolean ok = false;

		if (bdaWritter == null) getBDAWritter();

		try {
			ContentValues values = new ContentValues();
			values.put("idPush", strIdPush);

			int idLocal = existeRegistro("perfilCiego", InfoApp.myProfile.getIdPerfilCiego());
			if (idLocal > 0) {

				int resp = bdaWritter.update("perfilCiego", values, "_id = "+ InfoApp.myProfile.getIdPerfilCiego(), null);
				ok = (resp == 0) ? false : true;
			}
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}								
		return ok;

	}

	/* CATEGORIAS SERVICIOS */
	public Boolean setCategoriaServicio(JSONObject jso) {
		// Mirrors one server category. publicar = 2 means delete: a missing local row counts as
		// success, and an existing one succeeds when at least one row is removed. Any other
		// publicar inserts or updates by _id, taken here from the JSON key "id". JSON errors
		// return false without a toast.
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();

		try {

			int id = jso.getInt("id");
			int publicar = jso.getInt("publicar");
			valores.put("_id", id);
			valores.put("nombre", jso.getString("nombre"));
			valores.put("descripcion", jso.getString("descripcion"));
			valores.put("foto", jso.getString("foto"));
			valores.put("orden", jso.getInt("orden"));

			int idLocal = existeRegistro("servicioCategoria", id);

			if (publicar == 2) {
				
				if (idLocal != 0) {										
					int resp = bdaWritter.delete("servicioCategoria", "_id ="+ id, null);						
					return (resp >= 1) ? true : false;
				} else {
					return true;
				}
				
			} else {

				if (idLocal == 0) {
				
					int resp = (int) bdaWritter.insert("servicioCategoria", null, valores);
					return (resp == -1) ? false : true;
				
				} else {
					
					int resp = bdaWritter.update("servicioCategoria", valores, "_id = "+ id, null);						
					return (resp == 0) ? false : true;					
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}				
	}

	public Cursor getCategoriasServicios() {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT * FROM servicioCategoria ORDER BY orden, nombre", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
	}

	/* SERVICIOS */
	public Boolean setServicio(JSONObject jso) {
		// Same publicar convention as the categories, but with the id under the JSON key "_id".
		// fechaSinc is the device's current time in yyyy-MM-dd HH:mm:ss rather than a server
		// value, so it records when this copy was written.
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();

		try {

			int id = jso.getInt("_id");
			int publicar = jso.getInt("publicar");
			valores.put("_id", id);
			valores.put("idCategoria", jso.getInt("idCategoria"));
			valores.put("precio", jso.getDouble("precio"));
			valores.put("nombre", jso.getString("nombre"));
			valores.put("descripcion", jso.getString("descripcion"));
			
			String strFecha = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
			
			valores.put("fechaSinc", strFecha);
			valores.put("foto", jso.getString("foto"));

			int idLocal = existeRegistro("servicio", id);

			if (publicar == 2) {
				
				if (idLocal != 0) {										
					int resp = bdaWritter.delete("servicio", "_id ="+ id, null);						
					return (resp >= 1) ? true : false;
				} else {
					return true;
				}
			}else{
				if (idLocal == 0) {
				
					int resp = (int) bdaWritter.insert("servicio", null, valores);
					return (resp == -1) ? false : true;
				
				} else {
					
					int resp = bdaWritter.update("servicio", valores, "_id = "+ id, null);						
					return (resp == 0) ? false : true;					
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}										
	}

	/**
	 * Services of one category sorted by name. There is no try block, so a SQL error reaches the
	 * caller instead of producing null.
	 */
	public Cursor getServicio(int idCategoria) {
		if(bda == null) getBDA();			
		Cursor c = bda.rawQuery("SELECT * FROM servicio WHERE idCategoria = " + idCategoria + " ORDER BY nombre", null);
		if (c == null || c.getCount() <= 0) {
			if (c != null) c.close();
			c = null;				
		}else{
			c.moveToFirst();
		}
		return c;
	}

	/**
	 * The LEFT JOIN keeps a service whose category row is missing, with fotoCategoria NULL. The
	 * cursor is handed to getSelectedServicio, which closes it.
	 */
	public Boolean getServicioSel(int idServicio) {
		if(bda == null) getBDA();			
		try {
			Cursor c = bda.rawQuery("SELECT s.*, c.foto as fotoCategoria FROM servicio s LEFT JOIN servicioCategoria c ON s.idCategoria = c._id WHERE s._id = " + idServicio, null);
			if (c == null || c.getCount() <= 0) {
				if (c != null) c.close();
				c = null;				
				return false;
			}else{
				return getSelectedServicio(c,0);
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the row at posicion into InfoApp.servicioSeleccionado, creating the holder on first
	 * use. It reads fotoCategoria, so the cursor must come from a query that has that column, such
	 * as getServicioSel's join. The cursor is closed on both outcomes, so the caller must not use
	 * it afterwards; false means posicion lies outside the cursor.
	 */
	public Boolean getSelectedServicio(Cursor c, int posicion) {		
		if(bda == null) getBDA();				
		if (InfoApp.servicioSeleccionado == null) InfoApp.servicioSeleccionado = new DatosServicioDB();
		if (c.moveToPosition(posicion)) {			
			
			InfoApp.servicioSeleccionado.setDescripcion(c.getString(c.getColumnIndex("descripcion")));
			InfoApp.servicioSeleccionado.setFechaSinc(c.getString(c.getColumnIndex("fechaSinc")));
			InfoApp.servicioSeleccionado.setFoto(c.getString(c.getColumnIndex("foto")));
			InfoApp.servicioSeleccionado.setFotoCategoria(c.getString(c.getColumnIndex("fotoCategoria")));			
			InfoApp.servicioSeleccionado.setNombre(c.getString(c.getColumnIndex("nombre")));
			InfoApp.servicioSeleccionado.setIdCategoria(c.getInt(c.getColumnIndex("idCategoria")));
			InfoApp.servicioSeleccionado.setIdServicio(c.getInt(c.getColumnIndex("_id")));
			InfoApp.servicioSeleccionado.setPrecio(c.getDouble(c.getColumnIndex("precio")));
			
			if (c != null) c.close();
			return true;
		}
		if (c != null) c.close();
		return false;			
	}

	/**
	 * Returns the name, or null when the service is unknown or the query fails.
	 */
	public String getNombreServicio(int _id) {
		if(bda == null) getBDA();			
		String nombre = null;
		try {
			String consulta = "SELECT nombre FROM servicio WHERE _id =" + _id;
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();			
				nombre = c.getString(c.getColumnIndex("nombre"));	
				c.close();
			}else if (c != null) c.close();
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		return nombre;
	}
	
	/* CATEGORIA TRABAJOS */
	public Boolean setCategoriaTrabajo(JSONObject jso) {
		// Same delete, insert or update pattern for job categories, keyed by the JSON "_id".
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();

		try {

			int id = jso.getInt("_id");
			int publicar = jso.getInt("publicar");
			valores.put("_id", id);
			valores.put("nombre", jso.getString("nombre"));
			valores.put("descripcion", jso.getString("descripcion"));
			valores.put("foto", jso.getString("foto"));
			valores.put("orden", jso.getInt("orden"));

			int idLocal = existeRegistro("trabajoCategoria", id);

			if (publicar == 2) {
				
				if (idLocal != 0) {										
					int resp = bdaWritter.delete("trabajoCategoria", "_id ="+ id, null);						
					return (resp >= 1) ? true : false;
				} else {
					return true;
				}
			}else {
				
				if (idLocal == 0) {
					int resp = (int) bdaWritter.insert("trabajoCategoria", null, valores);
					return (resp == -1) ? false : true;
				
				} else {
					
					int resp = bdaWritter.update("trabajoCategoria", valores, "_id = "+ id, null);						
					return (resp == 0) ? false : true;
					
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}										
	}
	
	/**
	 * Job categories ordered by orden only; unlike getCategoriasServicios, there is no name
	 * tie-break.
	 */
	public Cursor getCategoriasTrabajos() {
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT * FROM trabajoCategoria ORDER BY orden", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
	}
	
	/* TRABAJOS */
	public Boolean setTrabajo(JSONObject jso) {
		// Same pattern as setServicio for the trabajo table, including the local fechaSinc
		// timestamp.
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();

		try {

			int id = jso.getInt("_id");
			int publicar = jso.getInt("publicar");
			valores.put("_id", id);
			valores.put("idCategoria", jso.getInt("idCategoria"));
			valores.put("precio", jso.getDouble("precio"));
			valores.put("nombre", jso.getString("nombre"));
			valores.put("descripcion", jso.getString("descripcion"));
			
			String strFecha = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
			
			valores.put("fechaSinc", strFecha);
			valores.put("foto", jso.getString("foto"));

			int idLocal = existeRegistro("trabajo", id);

			if (publicar == 2) {
				
				if (idLocal != 0) {										
					int resp = bdaWritter.delete("trabajo", "_id ="+ id, null);						
					return (resp >= 1) ? true : false;
				} else {
					return true;
				}
			
			}else{
				if (idLocal == 0) {
				
					int resp = (int) bdaWritter.insert("trabajo", null, valores);
					return (resp == -1) ? false : true;
				
				} else {
					
					int resp = bdaWritter.update("trabajo", valores, "_id = "+ id, null);						
					return (resp == 0) ? false : true;					
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}										
	}
	
	/**
	 * Jobs of one category sorted by name. There is no try block, so SQL errors reach the caller.
	 */
	public Cursor getTrabajos(int idCategoria) {
		if(bda == null) getBDA();			
		Cursor c = bda.rawQuery("SELECT * FROM trabajo WHERE idCategoria = " + idCategoria + " ORDER BY nombre", null);
		if (c == null || c.getCount() <= 0) {
			if (c != null) c.close();
			c = null;				
		}else{
			c.moveToFirst();
		}			
		return c;
	}
	
	/**
	 * Returns the job together with its category photo as fotoCategoria. An empty result and an
	 * error both end in the final null return.
	 */
	public Cursor getTrabajoSel(int idTrabajo) {
		if (bda == null) getBDA();
		try {
			Cursor c = bda.rawQuery(
					"SELECT t.*, c.foto as fotoCategoria FROM trabajo t LEFT JOIN trabajoCategoria c ON t.idCategoria = c._id WHERE t._id = "
							+ idTrabajo, null);
			if (c == null || c.getCount() <= 0) {
				if (c != null) c.close();
				c = null;				
				
				
			} else {
				c.moveToFirst();
				return c;
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			
		}	
		return null;
	}
	
	/* AVISOS */
	public Boolean setAviso(JSONObject jso) {
		// Mirrors one notice with the usual publicar = 2 delete rule. leido is written as 0 on
		// both insert and update, so a notice the server sends again becomes unread again.
		if (bdaWritter == null)
			getBDAWritter();
		ContentValues valores = new ContentValues();

		try {

			int id = jso.getInt("_id");
			int publicar = jso.getInt("publicar");
			valores.put("_id", id);

			valores.put("titulo", jso.getString("titulo"));
			valores.put("mensaje", jso.getString("mensaje"));
			valores.put("fechaFin", jso.getString("fechaFin"));
			valores.put("idEstablecimiento", jso.getInt("idEstablecimiento"));
			
			valores.put("codAviso", jso.getString("codAviso"));
			valores.put("leido", 0);

			int idLocal = existeRegistro("aviso", id);

			if (publicar == 2) {
				
				if (idLocal != 0) {					
					
					int resp = bdaWritter.delete("aviso", "_id ="
							+ id, null);
					return (resp >= 1) ? true : false;
				} else {
					return true;
				}
			}else{
				
				if (idLocal == 0) {

					int resp = (int) bdaWritter.insert("aviso", null, valores);
					return (resp == -1) ? false : true;

				} else {

					int resp = bdaWritter.update("aviso", valores, "_id = "
							+ id, null);
					return (resp == 0) ? false : true;

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}				
	}

	/**
	 * Sets leido to 1. The result is false when no notice has that id, and there is no try block.
	 */
	public Boolean setAvisoLeido(int idAviso) {
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();

			valores.put("leido", 1);
						
			int res = bdaWritter.update("aviso", valores, "_id = "
						+ idAviso, null);
				

		return (res == 0) ? false : true;
				
	}

	public Cursor getAvisos() {
		
		if(bda == null) getBDA();			
		
		try {
			// Compares the current time, formatted yyyy-MM-dd HH:mm:ss, with fechaFin as text.
			// That fixed-width format sorts the same way as time, so the comparison holds as long
			// as fechaFin uses it too. Because of the LEFT JOIN, notices from shops missing
			// locally still appear, with nombreTienda NULL. Newest id first.
			String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
			String consulta;	
			consulta = "SELECT a.*, e.nombre as nombreTienda FROM aviso a LEFT JOIN establecimiento e ON a.idEstablecimiento = e._id WHERE '"
					+ fechaHoy
					+ "' <= fechaFin ORDER BY _id DESC";					

			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}

	
	/**
	 * One notice with its shop name, positioned, or null.
	 */
	public Cursor getAvisoSel(int idAviso) {
		
		if (bda == null) getBDA();

		try {
			Cursor cursor = bda
					.rawQuery(
							"SELECT a.*, e.nombre as nombreTienda FROM aviso a LEFT JOIN establecimiento e ON a.idEstablecimiento = e._id WHERE a._id = "
									+ idAviso, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();				
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}						
	}

	/**
	 * Deletes notices whose fechaFin is earlier than now, using the same text comparison as
	 * getAvisos. The deleted count is ignored, so success only means no SQLException was thrown.
	 */
	public Boolean borradoAvisosCaducados() {
		Boolean exito;
		if (bda == null) getBDA();					
		
		try{
			String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
			bda.delete("aviso","fechaFin < '" + fechaHoy+"'", null);					
					
			exito = true;
	
		}catch (SQLException e) {
		
			e.printStackTrace();
			exito = false;
		}
		return exito;		
	}
	
	/* OFERTAS */
	public Boolean setOferta(JSONObject jso) {
		// Mirrors one offer. For publicar = 2 the offer row is deleted, and only if that removed a
		// row are its ofertaUsuario and ofertaBaliza links removed too. Otherwise the offer is
		// inserted or updated. pushEnviado is not among the values, so a new offer gets the column
		// default 0 and an update keeps the previous flag.
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();
		
		ContentValues valores = new ContentValues();
		
		try {
			int id = jso.getInt("_id");
			int publicar = jso.getInt("publicar");			
			int idLocal = existeRegistro("oferta", id);
			
			if (publicar == 2) {							
				if (idLocal != 0) {										
					int resp = bdaWritter.delete("oferta", "_id ="+ id, null);						
					ok = (resp < 1) ? false : true;
					
					if (ok) {
						// Borra posibles asignaciones previas, si existen
						bdaWritter.delete("ofertaUsuario", "idOferta ="+ id, null);
						bdaWritter.delete("ofertaBaliza", "idOferta ="+ id, null);
					}
					
				} else {
					
					return true;
				}
				
			} else {
						
				valores.put("_id", id);
				valores.put("idCategoria", jso.getInt("idCategoria"));
				valores.put("idEstablecimiento",jso.getInt("idEstablecimiento"));
				valores.put("alcance", jso.getDouble("alcance"));
				
				String strFechaFin = jso.getString("fechaFin");
				
				valores.put("fechaFin", strFechaFin);
				valores.put("nombre", jso.getString("nombre"));
				valores.put("descripcion", jso.getString("descripcion"));
				
				valores.put("foto", jso.getString("foto"));
					
				if (idLocal == 0) {
					
					// Inserta la cabecera
					int resp = (int) bdaWritter.insert("oferta", null,valores);					
					ok = (resp == -1) ? false : true;					
		
				} else {
					
					// Actualiza la cabecera
					int resp = bdaWritter.update("oferta", valores, "_id = "+ id, null);						
					ok = (resp == 0) ? false : true;					
				}

				// isNull is true both for a missing key and for a JSON null, so either case skips
				// the user link. Otherwise the whole offer JSON goes to setOfertaUsuarioCan, which
				// also needs idPerfilCiego, fechaCreacion and fechaCanje in it.
				if (ok && !jso.isNull("codigoQR")) {

					ok = (setOfertaUsuarioCan(jso)) ? true: false;
				}
			}
					
			return ok;

		} catch (JSONException e) {
			
			e.printStackTrace();
			return false;
		}								
	}

	/**
	 * Copies the row at position into InfoApp.ofertaSeleccionada and records its id through
	 * Utilidades.setOfertaSelConf. The cursor needs tienda, latitud, longitud and codigoQR
	 * columns, which both getOfertaId and getOfertas supply. Unlike getSelectedServicio, it leaves
	 * the cursor open for the caller.
	 */
	public Boolean getSelectedOfertas(Cursor cursor, int position) {
		if(bda == null) getBDA();			
		if (InfoApp.ofertaSeleccionada == null) InfoApp.ofertaSeleccionada = new DatosOfertaDB();
		if (cursor.moveToPosition(position)) {				
						
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			
			Utilidades.setOfertaSelConf(_id);
			
			InfoApp.ofertaSeleccionada.setId(_id);
			InfoApp.ofertaSeleccionada.setFechaFin(cursor.getString(cursor.getColumnIndex("fechaFin")));
			
			InfoApp.ofertaSeleccionada
					.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));	
			InfoApp.ofertaSeleccionada
			.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));			
					
			InfoApp.ofertaSeleccionada.setIdEstablecimiento(cursor.getInt(cursor.getColumnIndex("idEstablecimiento")));
			
			InfoApp.ofertaSeleccionada.setNombreEstablecimiento(cursor.getString(cursor.getColumnIndex("tienda")));			
		
			InfoApp.ofertaSeleccionada.setLatitud(cursor.getDouble(cursor.getColumnIndex("latitud")));
			InfoApp.ofertaSeleccionada.setLongitud(cursor.getDouble(cursor.getColumnIndex("longitud")));
			InfoApp.ofertaSeleccionada.setIdCategoria(cursor.getInt(cursor.getColumnIndex("idCategoria")));
			InfoApp.ofertaSeleccionada.setAlcance(cursor.getDouble(cursor.getColumnIndex("alcance")));
			InfoApp.ofertaSeleccionada.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
			
			// codigoQR is copied only when the column is not NULL, that is, when the offer has an
			// ofertaUsuario row with a code.
			if (!cursor.isNull(cursor.getColumnIndex("codigoQR")))	InfoApp.ofertaSeleccionada.setCodigoQR(cursor.getString(cursor.getColumnIndex("codigoQR")));
				
			return true;
		}else{

			return false;
		}
	}

	/**
	 * Loads one offer, its shop name and position, and any user redemption row into
	 * InfoApp.ofertaSeleccionada. Returns false when the id is unknown; there is no try block.
	 */
	public Boolean getOfertaId(int _id) {
		if(bda == null) getBDA();			
		String consulta;
		consulta = "SELECT o.*, u.*,e.latitud, e.longitud, e.nombre as tienda FROM oferta o LEFT JOIN establecimiento e ON o.idEstablecimiento = e._id LEFT JOIN ofertaUsuario u ON o._id = u.idOferta  WHERE o._id = " + _id;		
		
		Cursor c = bda.rawQuery(consulta, null);
		if (c == null || c.getCount() <= 0) {
			if (c != null) c.close();
			c = null;				
			return false;
		}else{
			Boolean ok = getSelectedOfertas(c,0);
			c.close();
			return ok;
		}
	}

	/**
	 * Lists unexpired offers that have not been redeemed, newest id first. With the LEFT JOIN,
	 * fechaCanje IS NULL holds both for offers with no ofertaUsuario row and for rows whose
	 * fechaCanje was stored as NULL. The expiry test uses the same text comparison of timestamps
	 * as getAvisos.
	 */
	public Cursor getOfertas() {
		if(bda == null) getBDA();
		
		try {
			
			String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");			
			String consulta;
				
			consulta = "SELECT o.*, u.codigoQR,e.latitud, e.longitud, e.nombre as tienda FROM oferta o LEFT JOIN ofertaUsuario u ON o._id = u.idOferta LEFT JOIN establecimiento e ON o.idEstablecimiento = e._id WHERE '"+ fechaHoy + "' <= fechaFin AND (u.fechaCanje IS NULL)   ORDER BY o._id DESC";								
			
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
	}

	/**
	 * Returns the offer's shop id, or 0 when the offer is unknown or the query fails.
	 */
	public int getEstablecimientoOferta(int idOferta) {
		if(bda == null) getBDA();			
		int result = 0;
		try {
			String consulta = "SELECT idEstablecimiento FROM oferta WHERE _id = " + idOferta;
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();			
				result = c.getInt(c.getColumnIndex("idEstablecimiento"));	
			}else if (c != null) c.close();
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		return result;
	}
	/* OFERTAS USUARIO */
	public boolean setOfertaUsuario(int idOferta, String codigoQR) {
		// Stores a QR code for the current profile against an offer, keyed by idOferta.
		// fechaCreacion is set to now and fechaCanje to NULL, so calling it for an offer that
		// already has a row replaces the code and clears any redemption date.
		boolean ok = false;
		if (bdaWritter == null)
			getBDAWritter();
		if (bda == null)
			getBDA();

		ContentValues valores = new ContentValues();

		try {
			valores.put("idOferta", idOferta);
			valores.put("idPerfilCiego", InfoApp.myProfile.getIdPerfilCiego());
			valores.put("codigoQR", codigoQR);			
			
			String strFecha = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
			
			valores.put("fechaCreacion", strFecha);
			valores.putNull("fechaCanje");		
			
			Cursor c = bda.rawQuery("SELECT * FROM ofertaUsuario WHERE idOferta = " + idOferta , null);
			int idLocal = 0;
			if (c != null && c.getCount() > 0) {
				idLocal = 1;
				c.close();
			}else if (c != null) c.close();
			
			Boolean exito = false;
			if (idLocal == 0) {
				int resp = (int) bdaWritter.insert("ofertaUsuario", null, valores);
				exito = (resp == -1) ? false : true;
			} else {
				int resp = bdaWritter.update("ofertaUsuario", valores, "idOferta = "+ idOferta, null);						
				exito = (resp == 0) ? false : true;
			}
			ok = exito;

		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}						
		return ok;
	}
	
	/**
	 * Stores the server's redemption row taken from the offer JSON. org.json's getString turns a
	 * JSON null into the text "null", which is why both that text and an empty string are stored
	 * as SQL NULL. A failed existence lookup (-1) gives false without writing anything.
	 */
	public boolean setOfertaUsuarioCan(JSONObject jso) {	
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();
		if (bda == null) getBDA();

		ContentValues valores = new ContentValues();

		try {

			valores.put("idOferta", jso.getString("_id"));
			valores.put("idPerfilCiego", jso.getString("idPerfilCiego"));
			valores.put("codigoQR", jso.getString("codigoQR"));			
			valores.put("fechaCreacion", jso.getString("fechaCreacion"));			
			
			if (jso.getString("fechaCanje").equals("null") || jso.getString("fechaCanje").equals("") ) {
				// Dejo la fecha como NULL
				valores.putNull("fechaCanje");				
			}else{				
				valores.put("fechaCanje", jso.getString("fechaCanje"));			
			}		
						
			int existe = existeRegistroWhere("ofertaUsuario", "idOferta = "+ jso.getString("_id"));

			if (existe != -1) {

				if (existe == 0) {

					int resp = (int) bdaWritter.insert("ofertaUsuario", null,valores);
					ok = (resp == -1) ? false : true;

				} else {

					// Here the offer id is bound as a parameter, unlike the concatenated WHERE
					// clauses used elsewhere in this class.
					int resp = bdaWritter.update("ofertaUsuario", valores, "idOferta = ?", new String[] { jso.getString("_id") });					
					ok = (resp == 0) ? false : true;
				}
			} else {
				
				ok = false;
			}
		
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}										
		
		return ok;
	}

	/**
	 * Returns the redemption row for an offer, positioned, or null. There is no try block.
	 */
	public Cursor getOfertaMostradaUsuario(int idSale) {
		if(bda == null) getBDA();			
		Cursor c = bda.rawQuery("SELECT * FROM ofertaUsuario WHERE idOferta="
				+ idSale, null);
		if (c == null || c.getCount() <= 0) {
			if (c != null) c.close();
			c = null;				
		}else{
			c.moveToFirst();
		}			
		return c;
	}

	/**
	 * First deletes expired offers, then removes ofertaUsuario rows whose offer no longer exists.
	 * The second step has to come after the first to catch the links of the offers just deleted.
	 * It also catches links left over from offers removed in other ways.
	 */
	public Boolean borradoOfertasCaducadas() {

		Boolean exito;
		if (bda == null)
			getBDA();

		try {
			String fechaHoy = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
			bda.delete("oferta", "fechaFin < '" + fechaHoy + "'", null);
			bda.delete("ofertaUsuario", "idOferta NOT IN(SELECT _id FROM oferta)",null);
			
			exito = true;

		} catch (SQLException e) {
			
			e.printStackTrace();
			exito = false;
		}
		return exito;
	}

	/* Comprueba si hay ofertas pendientes del establecimiento. Si hay, devuelve solo la de fecha más próxima*/
	public Cursor getOfertaZona(int idEstablecimiento) {
		/* Compruebo si existe la oferta en la tabla de pendientes, y cojo solo la primera
		 * (la más próxima a caducar). Las demás las dejo como pendientes.
		 */
		
		if(bda == null) getBDA();
		// Among this shop's pending pushes whose fechaFin is still in the future, the subquery
		// finds the earliest fechaFin. The outer query returns one row with that value, taking the
		// highest _id on a tie. For example, future entries ending at 10:00 and 18:00 return the
		// 10:00 one, and the other stays in the table. Expired entries are skipped here and
		// removed by borrarPushCaducados.
		Cursor c = bda.rawQuery("SELECT * FROM pushOfertasPend WHERE idEstablecimiento = "+idEstablecimiento+" AND fechaFin = (SELECT MIN(fechaFin) FROM pushOfertasPend WHERE idEstablecimiento = "+idEstablecimiento + " AND fechaFin > '" + Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss")+"') ORDER BY _id DESC LIMIT 1", null);	
		if (c == null || c.getCount() <= 0) {
			if (c != null) c.close();
			c = null;				
		}else{
			c.moveToFirst();
		}				
		return c;
	}
	
	/**
	 * True when at least one offer linked to the beacon through ofertaBaliza has a fechaFin after
	 * now. There is no try block.
	 */
	public Boolean hayOfertasBaliza(int idBaliza) {

		if(bda == null) getBDA();
		
		/* Compruebo si existen ofertas vigentes para esa baliza */
		Cursor c = bda.rawQuery("SELECT * FROM oferta o JOIN ofertaBaliza b ON o._id = b.idOferta " 
								+ "WHERE b.idBaliza = "+idBaliza+ " AND o.fechaFin > '"+Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss")+"'", null);	
		if (c == null || c.getCount() <= 0) {
			if (c != null) c.close();
			return false;
		}else{
			c.close();
			return true;
		}		
	}

	/**
	 * The table's key is the pair itself, so the update branch writes the same values back and
	 * only confirms that the link exists. A -1 from the lookup leaves the result false.
	 */
	public Boolean setOfertaBaliza(JSONObject jso){
		Boolean exito = false;
		if (bdaWritter == null) getBDAWritter();
		
		try {
			ContentValues values = new ContentValues();
			int idOferta = jso.getInt("idOferta");
			int idBaliza = jso.getInt("idBaliza");
			values.put("idOferta", idOferta);
			values.put("idBaliza", idBaliza);
			
			int existe = existeRegistroWhere("ofertaBaliza", "idOferta = "+idOferta+" AND idBaliza = "+idBaliza);
			
			switch (existe) {
			case 0: // Insertar
				int resp = (int) bdaWritter.insert("ofertaBaliza", null, values);
				exito = (resp == -1) ? false : true;				
				break;
			case 1: // Actualizar
				int res = bdaWritter.update("ofertaBaliza", values, "idOferta = " + idOferta +" AND idBaliza = "+idBaliza, null);						
				exito = (res == 0) ? false : true;								
				break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}										
		return exito;
	}
	
	/**
	 * Queues a pending push for an offer, using the offer id as _id. Queueing the same offer again
	 * replaces its shop, end date and text instead of adding a second row.
	 */
	public Boolean setPushOfertaPend(int idOferta, int idEstablecimiento, String fechaFin, String mensaje){
		Boolean exito = false;
		if (bdaWritter == null) getBDAWritter();
		
		try {
			ContentValues values = new ContentValues();			
			values.put("idEstablecimiento", idEstablecimiento);
			values.put("fechaFin", fechaFin);
			values.put("nombre", mensaje);
			
			int existe = existeRegistro("pushOfertasPend", idOferta);
			
			switch (existe) {
			case 0: // Insertar
				values.put("_id", idOferta);
				int resp = (int) bdaWritter.insert("pushOfertasPend", null, values);
				exito = (resp == -1) ? false : true;				
				break;
			case 1: // Actualizar
				int res = bdaWritter.update("pushOfertasPend", values, "_id = " + idOferta, null);						
				exito = (res == 0) ? false : true;								
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}										
		return exito;
	}
	
	/**
	 * Removes all pending pushes of the shop. The result is false when there were none, and there
	 * is no try block.
	 */
	public Boolean borrarPushOfertaPend(int idEstablecimiento){
		Boolean exito = false;
		
		if (bdaWritter == null) getBDAWritter();

		int borrados = bdaWritter.delete("pushOfertasPend", "idEstablecimiento="+idEstablecimiento, null);
		if (borrados > 0) exito = true;
			
		return exito;
	}
	
	/**
	 * Deletes pending pushes whose fechaFin is earlier than now, comparing the fixed-width
	 * timestamp as text.
	 */
	public void borrarPushCaducados(){
		if (bdaWritter == null) getBDAWritter();
		String fecha = Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
		bdaWritter.delete("pushOfertasPend", "fechaFin <'"+fecha+"'", null);
		
	}

	/* DATOS DE LA EMPRESA */
	public Boolean setEmpresa(JSONObject jso) {
		// Inserts or updates the company row from the JSON "id", putting _id into the values only
		// on insert. A -1 lookup result leaves the result false. Exceptions are printed but not
		// shown.
		Boolean exito = false;
		if (bdaWritter == null)	getBDAWritter();	
		try {
			ContentValues values = new ContentValues();
						
			int id = jso.getInt("id");
			values.put("nombre", jso.getString("nombre"));
			values.put("direccion", jso.getString("direccion"));
			values.put("cp", jso.getString("cp"));
			values.put("poblacion", jso.getInt("poblacion"));
			values.put("telefono", jso.getString("telefono"));
			values.put("email", jso.getString("email"));
			values.put("paginaWeb", jso.getString("paginaWeb"));
			values.put("razonSocial", jso.getString("razonSocial"));
			int existe = existeRegistro("empresa", id);
			
			switch (existe) {
			case 0: // Insertar
				values.put("_id", id);
				int resp = (int) bdaWritter.insert("empresa", null, values);
				exito = (resp == -1) ? false : true;				
				break;
			case 1: // Actualizar
				int res = bdaWritter.update("empresa", values, "_id = " + id, null);						
				exito = (res == 0) ? false : true;								
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}										
		return exito;
	}

	/**
	 * Reads the company row whose _id is InfoCliente.idEmpresa.
	 */
	public Cursor getEmpresa() {
		if(bda == null) getBDA();			
		try {			
			String consulta = "SELECT * FROM empresa WHERE _id = "+InfoCliente.idEmpresa;								
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				

	}
	
	/* DATOS DE LOS ESTABLECIMIENTOS */
	public Boolean setEstablecimiento(JSONObject jso) {
		// Mirrors one shop. All values, including those parsed from geoPoint, are built before
		// publicar is checked, so even a delete needs every JSON key and a parsable geoPoint.
		if (bdaWritter == null) getBDAWritter();

		ContentValues valores = new ContentValues();

		try {

			int id = jso.getInt("_id");
			valores.put("_id", id);
			valores.put("idEmpresa", jso.getInt("idEmpresa"));
			valores.put("latitud", jso.getDouble("latitud"));
			valores.put("longitud", jso.getDouble("longitud"));
			valores.put("geoPoint", jso.getString("geoPoint"));
			valores.put("fechaPosicion", jso.getString("fechaPosicion"));
			
			valores.put("nombre", jso.getString("nombre"));
			valores.put("direccion", jso.getString("direccion"));
			valores.put("cp", jso.getString("cp"));
			valores.put("poblacion", jso.getString("poblacion"));
			valores.put("telefono", jso.getString("telefono"));
			valores.put("email", jso.getString("email"));
			valores.put("limiteGastos", jso.getDouble("limiteGastos"));
			valores.put("pedidoMinimo", jso.getDouble("pedidoMinimo"));
			valores.put("gastosEnvio", jso.getDouble("gastosEnvio"));
			valores.put("atiendePedidos", jso.getInt("atiendePedidos"));
			valores.put("textoenPedidos", jso.getString("textoenPedidos"));
			valores.put("txtPedidosId", jso.getString("txtPedidosId"));
			valores.put("tiempoMinServicio", jso.getInt("tiempoMinServicio"));
			// geoLat is the integer in characters 2 to 6 of geoPoint and geoLong the integer in
			// characters 8 to 11, because substring's end index is exclusive. updateLocation cuts
			// the profile's geoPoint the same way, so the cercania arithmetic compares like
			// values. A string shorter than 12 characters or non-digits in those ranges throw
			// StringIndexOutOfBoundsException or NumberFormatException, which the JSONException
			// handler does not catch.
			String geoPointStr = jso.getString("geoPoint");
			int geoLat = Integer.parseInt(geoPointStr.substring(2, 7));
			int geoLong = Integer.parseInt(geoPointStr.substring(8, 12));
			
			valores.put("geoLat", geoLat);
			valores.put("geoLong", geoLong);

			valores.put("radio", jso.getDouble("radio"));
			valores.put("radioBaliza", jso.getDouble("radioBaliza"));
			
			int idLocal = existeRegistro("establecimiento", id);
			if (jso.getInt("publicar") == 2) {
				if (idLocal != 0) {
					
					int resp = bdaWritter.delete("establecimiento", "_id ="+ id, null);
					return (resp >= 1) ? true : false;
				
				} else {
					
					return true;
				}
			}  else {

				if (idLocal == 0) {
					
					// Inserta la cabecera
					int resp = (int) bdaWritter.insert("establecimiento",null, valores);
					return (resp == -1) ? false : true;

				} else {

					int resp = bdaWritter.update("establecimiento", valores,
							"_id = " + id, null);
					return (resp == 0) ? false : true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}								
	}

		
	/**
	 * Sorts shops by cercania, the squared distance between the integer geoLat/geoLong of the
	 * current profile and of each shop. For example, profile (100, 50) and shop (103, 46) give 3·3
	 * + 4·4 = 25, which comes before a shop at (106, 50) with 36. The join condition does not
	 * mention e, so each shop row is paired with the single profile row. If that row is missing,
	 * cercania is NULL, which SQLite sorts first.
	 */
	public Cursor getTodosEstablecimientos(Boolean soloPedidos) {

		if (bda == null)
			getBDA();

		try {
			
			String consulta = "SELECT e.*, ((abs(p.geoLat - e.geoLat)*abs(p.geoLat - e.geoLat)) + (abs(p.geoLong - e.geoLong)*abs(p.geoLong - e.geoLong))) as cercania, p.geoPoint as userGeoPoint FROM establecimiento e LEFT JOIN perfilCiego p ON p._id = "+InfoApp.myProfile.getIdPerfilCiego();
			// soloPedidos keeps only shops with atiendePedidos = 1. A null InfoApp.myProfile fails
			// while the SQL is being built and ends in the catch with a null result.
			if (soloPedidos) consulta += " WHERE atiendePedidos = 1 ";
			consulta += " ORDER BY cercania";
			
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}

	/**
	 * Every shop, unsorted and without the distance or profile columns.
	 */
	public Cursor getTodosEstablecimientos() {

		if (bda == null) getBDA();

		try {
			String consulta = "SELECT e.* FROM establecimiento e ";
			
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}

	/**
	 * ids is a comma-separated list pasted into IN; for example, "3,7" gives WHERE _id IN (3,7).
	 * An empty string returns all shops. Errors return null without a toast.
	 */
	public Cursor getEstablecimientos(String ids) {

		if (bda == null)getBDA();		
		try {
			String consulta = "SELECT e.* FROM establecimiento e ";
			if (!ids.equals("")) consulta += " WHERE _id IN (" + ids + ")";
			
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}				
	}
	
	/**
	 * Lists order-taking shops open at the requested time hora, nearest first by the same cercania
	 * formula as getTodosEstablecimientos. hora is compared with the current time as HH:mm:ss
	 * text. If hora is now or later, today's weekday and today's holidays are checked. Otherwise
	 * hora is taken to fall on the next day, for example hora 09:00:00 asked at 20:15:07, and the
	 * next weekday with the date from Utilidades.fechaMasUnDia is used.
	 */
	public Cursor getEstablecimientosAbiertos(String hora) {

		if (bda == null) getBDA();

		try {
			String hoy = Utilidades.fechaHoy("yyyy-MM-dd");
			String manyana = Utilidades.fechaMasUnDia(0, 0, "yyyy-MM-dd");
			
			
			// DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7. A schedule row's idDiaSemana
			// matches only when it is stored with that same numbering.
			Calendar cal = new GregorianCalendar();
            int diaSemana = cal.get(Calendar.DAY_OF_WEEK);
            
			int minutos = cal.get(Calendar.MINUTE);
			String minutosStr = Integer.toString(minutos);
			// Minutes and seconds are zero-padded by hand, so 5 becomes "05". Together with the
			// %02d hour, this gives the fixed HH:mm:ss shape that the text comparison with hora
			// needs.
			if (minutos < 10) minutosStr = "0"+minutos;
			int segundos = cal.get(Calendar.SECOND);
			String segundosStr = Integer.toString(segundos);
			if (segundos < 10) segundosStr = "0"+segundos;
			String horaActual = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":"+minutosStr+ ":"+segundosStr;
			
			// Adding one day and reading DAY_OF_WEEK again wraps Saturday (7) to Sunday (1).
			cal.add(Calendar.DAY_OF_YEAR, 1);
			int diaSiguiente = cal.get(Calendar.DAY_OF_WEEK);    
						
			String consulta = "SELECT e.*, ((abs(p.geoLat - e.geoLat)*abs(p.geoLat - e.geoLat)) + (abs(p.geoLong - e.geoLong)*abs(p.geoLong - e.geoLong))) as cercania, p.geoPoint as userGeoPoint FROM establecimiento e LEFT JOIN perfilCiego p ON p._id = "+InfoApp.myProfile.getIdPerfilCiego()+" WHERE atiendePedidos = 1 AND ";
			
			/* Comprueba si está abierto */
			if (hora.compareTo(horaActual) >= 0) {
			
				// A shop qualifies when the chosen day is not among its holidays and some schedule
				// row for that weekday has hora BETWEEN horaInicio and horaFin, inclusive at both
				// ends. The single ? is bound to hora. A schedule whose start is later than its
				// end matches no time.
				consulta += "(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id " +	"AND f.dia = '"+hoy+"') AND "+
						" EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND " +
						"h.idDiaSemana = " + diaSemana + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}else{			
				consulta +=	"(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id "+ "AND f.dia = '"+manyana+"') AND "+ 
						"EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND "+ 
						"h.idDiaSemana = " + diaSiguiente + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}				

			consulta += " ORDER BY cercania";
			Cursor cursor = bda.rawQuery(consulta, new String[] { hora });
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
	}

	public Cursor getEstablecimiento(int idEstablecimiento) {	

		if (bda == null) getBDA();

		try {
			String consulta = "SELECT * FROM establecimiento WHERE _id = "+idEstablecimiento;											

			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
	}

	/**
	 * Smallest tiempoMinServicio across all shops. MIN returns one row even for an empty table,
	 * holding NULL there. After an error the result stays 0.
	 */
	public int getMinTiempoServicio() {
		if(bda == null) getBDA();			
		int result = 0;
		try {
			String consulta = "SELECT min(tiempoMinServicio) as tiempoMinServicio FROM establecimiento ";
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = c.getInt(c.getColumnIndex("tiempoMinServicio"));	
			}else if (c != null) c.close();
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		
		return result;
	}
	
	/**
	 * Same for a single shop. An unknown id yields the aggregate's NULL row.
	 */
	public int getMinTiempoServicio(int idEstablecimiento) {
		if(bda == null) getBDA();			
		int result = 0;
		try {
			String consulta = "SELECT min(tiempoMinServicio) as tiempoMinServicio FROM establecimiento WHERE _id = "+idEstablecimiento;
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = c.getInt(c.getColumnIndex("tiempoMinServicio"));	
			}else if (c != null) c.close();
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		
		return result;
	}
	
	/* ESTABLECIMIENTOS - CODIGOS POSTALES */
	public Cursor getEstablecimientoPostal(String postal, String hora) {

		// Lists order-taking shops linked to the postal code and open at hora, using the same
		// today-or-next-day rule as getEstablecimientosAbiertos. The result is not sorted.
		if (bda == null) getBDA();

		try {
			String hoy = Utilidades.fechaHoy("yyyy-MM-dd");
			String manyana = Utilidades.fechaMasUnDia(0, 0, "yyyy-MM-dd");
			
			
			Calendar cal = new GregorianCalendar();
            int diaSemana = cal.get(Calendar.DAY_OF_WEEK);
            
			int minutos = cal.get(Calendar.MINUTE);
			String minutosStr = Integer.toString(minutos);
			if (minutos < 10) minutosStr = "0"+minutos;
			int segundos = cal.get(Calendar.SECOND);
			String segundosStr = Integer.toString(segundos);
			if (segundos < 10) segundosStr = "0"+segundos;
			String horaActual = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":"+minutosStr+ ":"+segundosStr;
			
			cal.add(Calendar.DAY_OF_YEAR, 1);
			int diaSiguiente = cal.get(Calendar.DAY_OF_WEEK);    
						
			// Postal codes whose shop row is missing drop out, because their atiendePedidos is
			// NULL and fails the = 1 test.
			String consulta = "SELECT ep.`_id`, e.* FROM `establecimientoCPostales` ep LEFT JOIN `establecimiento` e ON ep._id = e._id WHERE atiendePedidos = 1 AND cpostal = ? AND ";
			
			/* Comprueba si está abierto */
			if (hora.compareTo(horaActual) >= 0) {
			
				consulta += "(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id " +	"AND f.dia = '"+hoy+"') AND "+
						" EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND " +
						"h.idDiaSemana = " + diaSemana + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}else{			
				consulta +=	"(NOT EXISTS(SELECT * FROM establecimientoFestivo f WHERE f.idEstablecimiento = e._id "+ "AND f.dia = '"+manyana+"') AND "+ 
						"EXISTS(SELECT * FROM establecimientoHorario h WHERE h.idEstablecimiento = e._id AND "+ 
						"h.idDiaSemana = " + diaSiguiente + " AND ? BETWEEN h.horaInicio AND h.horaFin)) ";
			}
				
			
			// The bind array is { postal, hora } because the cpostal ? comes before the schedule ?
			// in the final text. Reordering the SQL means reordering this array too.
			Cursor cursor = bda.rawQuery(consulta, new String[] { postal, hora });
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
	}

	
	/**
	 * Keeps one (shop, postal code) pair. The existing row is looked up by both parts, with the
	 * postal code bound as a parameter.
	 */
	public Boolean setEstablecimientoPostal(JSONObject jso) {
		if (bdaWritter == null) getBDAWritter();
		if (bda == null) getBDA();
		ContentValues values = new ContentValues();
		try {
				int publicar = jso.getInt("publicar"); 
				int id = jso.getInt("idEstablecimiento");
				String cpostal = jso.getString("cpostal");
				
				values.put("_id", id);
				values.put("cpostal", cpostal);
				int idLocal = 0;
				String consulta = "SELECT * FROM `establecimientoCPostales`  WHERE cpostal = ? AND _id = " + id;

				Cursor c = bda.rawQuery(consulta, new String[] { cpostal });
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					idLocal = c.getInt(c.getColumnIndex("_id"));	
					c.close();
				}else	c.close();
				
				// Nested ternary: publicar = 2 deletes the pair if present, and an absent pair
				// counts as success. Otherwise a missing pair is inserted and a present one is
				// updated with the same values.
				return (publicar == 2) ? (idLocal != 0) ? (bdaWritter.delete("establecimientoCPostales", "_id ="
											+ id + " AND cpostal = ?", new String[] { cpostal }) >= 1) ? true : false : true
						: (idLocal == 0) ? ((int) bdaWritter.insert("establecimientoCPostales", null, values) != -1) ? true : false
								: (bdaWritter.update("establecimientoCPostales", values, 
											"_id = " + id + " AND cpostal = ?", new String[] { cpostal }) != 0) ? true : false;
										
										
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}								
	}

	/**
	 * Returns the shop's telefono, or null when the shop is unknown or the query fails.
	 */
	public String getTelefonoEstablecimiento(int idEstablecimiento) {
		if(bda == null) getBDA();			
		try {
			
			String consulta = "SELECT telefono FROM establecimiento WHERE _id= "+ idEstablecimiento;
			
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();	
				String telefono = c.getString(c.getColumnIndex("telefono"));
				c.close();
				return telefono;
			}else{
				if (c != null) c.close();				
				return null;
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}										
	}
	
	/* HORARIOS DE LOS ESTABLECIMIENTOS */
	public Boolean setEstablecimientoHorario(JSONObject jso) {
		// Mirrors one opening-hours row. existe is true only for a lookup result of 1, so a failed
		// lookup (-1) counts as absent and leads to an insert.
		if (bdaWritter == null) getBDAWritter();
		ContentValues values = new ContentValues();

		try {
				int id = jso.getInt("_id");
				int publicar = jso.getInt("publicar");
				values.put("idEstablecimiento", jso.getInt("idEstablecimiento"));
				
				values.put("idDiaSemana", jso.getInt("idDiaSemana"));
				
				values.put("horaInicio", jso.getString("horaInicio"));
				values.put("horaFin", jso.getString("horaFin"));														
				
				Boolean existe = (existeRegistro("establecimientoHorario", id) == 1) ? true : false;

				// El _id solo se indica al insertar
				if (publicar != 2 && !existe) values.put("_id", id);

				// Same publicar = 2 delete, else insert or update logic as the other setters,
				// written as a nested ternary. _id goes into the values only on the insert path,
				// so an update leaves the key as it is.
				return (publicar == 2) ? (existe) ? (bdaWritter.delete("establecimientoHorario", "_id ="+ id, null) >= 1) ? true : false : true
										: (!existe) ? ((int) bdaWritter.insert("establecimientoHorario", null, values) != -1) ? true : false
												: (bdaWritter.update("establecimientoHorario", values, "_id = "+ id, null) != 0) ? true : false;
																
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}										
	}

	/* FESTIVOS DE LOS ESTABLECIMIENTOS */	
		
	public Boolean setEstablecimientoFestivo(JSONObject jso) {
		// Mirrors one shop holiday, identified by shop id and day because the table has no _id.
		if (bdaWritter == null) getBDAWritter();
		ContentValues values = new ContentValues();

		try {				
				int idEstablecimiento = jso.getInt("idEstablecimiento");
				String dia = jso.getString("dia");				
				int publicar = jso.getInt("publicar");
				values.put("idEstablecimiento", idEstablecimiento);
				values.put("dia",dia);
								
				Boolean existe = false;
				Cursor c = null;
				try {
					// A SQLException here is only printed and leaves existe false, so the insert
					// branch is tried next.
					c = bdaWritter.rawQuery("SELECT * FROM establecimientoFestivo  WHERE idEstablecimiento = " + idEstablecimiento + " AND dia = ?", new String[] { dia });
					if (c != null && c.getCount() > 0) {
						existe = true;
						c.close();
					}else{
						if (c != null) c.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}		
				
				// The update branch writes the same key values back, so for an existing holiday it
				// only confirms that the row is present.
				return (publicar == 2) ? (existe) ? (bdaWritter.delete("establecimientoFestivo", "idEstablecimiento = "+ idEstablecimiento + " AND dia = ?", new String[] { dia }) >= 1) ? true : false : true
										: (!existe) ? ((int) bdaWritter.insert("establecimientoFestivo", null, values) != -1) ? true : false
												: (bdaWritter.update("establecimientoFestivo", values, "idEstablecimiento = "+ idEstablecimiento + " AND dia = ?", new String[] { dia }) != 0) ? true : false;
																
				
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}										
	}

	/* BALIZAS DE LOS ESTABLECIMIENTOS */
	public Boolean setEstablecimientoBaliza(JSONObject jso) {	
		// Same pattern as the hours table, applied to beacons. _id goes into the values only on
		// insert, so an update does not change a beacon's id.
		if (bdaWritter == null) getBDAWritter();
		ContentValues values = new ContentValues();

		try {
				int id = jso.getInt("_id"); 
				int publicar = jso.getInt("publicar"); 
			
				values.put("idEstablecimiento", jso.getInt("idEstablecimiento"));
				values.put("nombre", jso.getString("nombre"));
				values.put("BLE", jso.getInt("BLE"));
				values.put("MAC", jso.getString("MAC"));
				values.put("UUID", jso.getString("UUID"));
				values.put("major", jso.getString("major"));
				values.put("minor", jso.getString("minor"));								
				
				Boolean existe = (existeRegistro("establecimientoBaliza", id) == 1) ? true : false;

				// El _id solo se indica al insertar
				if (publicar != 2 && !existe) values.put("_id", id);

				return (publicar == 2) ? (existe) ? (bdaWritter.delete("establecimientoBaliza", "_id ="+ id, null) >= 1) ? true : false : true
										: (!existe) ? ((int) bdaWritter.insert("establecimientoBaliza", null, values) != -1) ? true : false
												: (bdaWritter.update("establecimientoBaliza", values, "_id = "+ id, null) != 0) ? true : false;
												
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}										
	}
	
	/**
	 * Beacons with their shop's latitud, longitud and radioBaliza. ids works as in
	 * getEstablecimientos, with an empty string meaning all.
	 */
	public Cursor getEstablecimientosBaliza(String ids) {

		if (bda == null) getBDA();

		try {

			String consulta = "SELECT eb.*, e.latitud, e.longitud, e.radioBaliza FROM establecimientoBaliza eb " + 								
							" LEFT JOIN establecimiento e ON eb.idEstablecimiento = e._id ";														
			if (!ids.equals("")) consulta += " WHERE eb._id IN (" + ids + ")";			

			Cursor cursor = bda.rawQuery(consulta, null);											
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
	}

	/**
	 * nombreBaliza is split on "-". Part 0 is matched against idEstablecimiento and part 2 against
	 * the beacon _id, so "12-x-34" looks for shop 12, beacon 34, and part 1 is not used. A name
	 * with fewer than three parts throws inside the try and returns null.
	 */
	public Cursor getEstablecimientoBaliza(String nombreBaliza, int BLE) {

		if (bda == null) getBDA();

		try {
			String[] desglose = nombreBaliza.split("-");
			String consulta = "SELECT * FROM establecimientoBaliza eb " + 			
							" WHERE idEstablecimiento = ? AND _id = ? AND BLE = "+BLE + " LIMIT 1";
							
			Cursor cursor = bda.rawQuery(consulta, new String[] { desglose[0], desglose[2] });
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();				
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}						
	}


	/* BUSQUEDA BALIZAS */
	public Cursor getBusquedaBalizas(int dispositivosBLE) {
		// Beacons recorded during scanning, filtered by the BLE flag value passed in.
		if (bda == null) getBDA();

		try {

			String consulta = "SELECT * FROM busquedaBalizas " + 			
								" WHERE BLE = "+dispositivosBLE;
			
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
				
	}

	/**
	 * Reads contador for the scanned beacon whose _id is part 2 of the name. Returns 0 when it is
	 * unknown or on error.
	 */
	public int getContadorBaliza(String nombreBaliza) {
		if(bda == null) getBDA();			
		int result;
		try {
			String[] desglose = nombreBaliza.split("-");
			String consulta = "SELECT * FROM busquedaBalizas " + 			
					" WHERE _id = ?";
			Cursor c = bda.rawQuery(consulta, new String[] { desglose[2] });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				result = c.getInt(c.getColumnIndex("contador"));
				c.close();
				return result;
			}else{
				if (c != null) c.close();				
				return 0;
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return 0;
		}				
		
	}
	
	
	
	/**
	 * Records a detected beacon with _id from part 2 of the name and idEstablecimiento from part
	 * 0, so "12-x-34" gives _id 34 and shop 12. contador is set to 0 on both insert and update, so
	 * seeing an already listed beacon restarts its count, which incBusquedaBalizas then raises.
	 */
	public Boolean setBusquedaBalizas(String nombreBaliza, String MAC, String UUID, int BLE) {
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();		
		ContentValues values = new ContentValues();

		try {

			String[] desglose = nombreBaliza.split("-");

			values.put("nombreBaliza", nombreBaliza);
			values.put("idEstablecimiento", desglose[0]);
			values.put("MAC", MAC);
			values.put("UUID", UUID);
			values.put("BLE", BLE);
			values.put("contador", 0);
			
			Boolean existe = (existeRegistroWhere("busquedaBalizas", "_id = "+desglose[2]) == 1) ? true : false;
							
			if (!existe) {

				values.put("_id", desglose[2]);
				int resp = (int) bdaWritter.insert("busquedaBalizas", null, values);
				ok = (resp == -1) ? false : true;

			} else {
				int resp = bdaWritter.update("busquedaBalizas", values, "_id = ?", new String[] { desglose[2] });						
				ok = (resp == 0) ? false : true;

			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}										
		
		return ok;
		
	}

	/**
	 * Adds 1 to contador inside SQL, so no read is needed first. It returns false in every case.
	 * Only SQLException is caught, so a name with fewer than three parts throws to the caller.
	 */
	public Boolean incBusquedaBalizas(String nombreBaliza) {
		if (bdaWritter == null) getBDAWritter();				
		
		try {

			String[] desglose = nombreBaliza.split("-");
			
			bdaWritter.execSQL("UPDATE busquedaBalizas SET contador = contador + 1 WHERE _id = ?", new Object[] { desglose[2] });

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
			
	}
	
	/**
	 * Removes one scanned beacon by part 2 of the name and the BLE flag. The return value is false
	 * in every case.
	 */
	public Boolean deleteBusquedaBaliza(String nombreBaliza, int BLE) {
		if (bdaWritter == null) getBDAWritter();
		
		try {

			String[] desglose = nombreBaliza.split("-");
			
			bdaWritter.execSQL("DELETE FROM busquedaBalizas WHERE _id = ? AND BLE = "+BLE, new Object[] { desglose[2] });
			Log.i("DemogeoLog", "borro busqueda baliza "+desglose[2]);
			
			

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Removes every scanned beacon of the shop in part 0 of the name for that BLE flag. Returns
	 * false in every case.
	 */
	public Boolean deleteBusquedaEstablecimiento(String nombreBaliza, int BLE) {
		if (bdaWritter == null) getBDAWritter();		
		
		try {

			String[] desglose = nombreBaliza.split("-");
			
			bdaWritter.execSQL("DELETE FROM busquedaBalizas WHERE idEstablecimiento = ? AND BLE = "+BLE, new Object[] { desglose[0] });
			Log.i("DemogeoLog", "borro busqueda establecimiento "+desglose[0]);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;		
	}

	
	/**
	 * Clears the scan list for one BLE flag. Returns false in every case.
	 */
	public Boolean vaciarBusquedaBalizas(int BLE) {		
		if (bdaWritter == null) getBDAWritter();		
		
		try {
			
			bdaWritter.execSQL("DELETE FROM busquedaBalizas WHERE BLE = "+BLE);
	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return false;		
	}
		
	/**
	 * Loads the stored position of the user id from Utilidades.getUsuarioConf into
	 * InfoApp.myProfile. The latitude must be non-empty and not 0 for anything to be copied. The
	 * longitude is copied only when it is also non-zero, and fechaPosicion is copied along with
	 * the latitude. Returns true only when the latitude was taken.
	 */
	public Boolean getPosicionUsuario() {
		if(bda == null) getBDA();			
		String consulta = "SELECT * FROM perfilCiego WHERE _id = "+ Utilidades.getUsuarioConf();
		Cursor c = bda.rawQuery(consulta, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			
			if (!c.getString(c.getColumnIndex("latitud")).equals("") && c.getDouble(c.getColumnIndex("latitud")) != 0) {
				InfoApp.myProfile.setLatitud(c.getDouble(c.getColumnIndex("latitud")));
				if (!c.getString(c.getColumnIndex("longitud")).equals("") && c.getDouble(c.getColumnIndex("longitud")) != 0)	InfoApp.myProfile.setLongitud(c.getDouble(c.getColumnIndex("longitud")));
				InfoApp.myProfile.setFechaPosicion(c.getString(c.getColumnIndex("fechaPosicion")));
				c.close();
				return true;					
			}else{
				c.close();
				return false;
			}
		}else{
			if (c != null) c.close();
			return false;
		}
		
	}
		

	/**
	 * Writes the in-memory position of InfoApp.myProfile to its perfilCiego row, inserting the row
	 * when it is missing.
	 */
	public boolean updateLocation() {
		boolean ok = true;

		if (bdaWritter == null)
			getBDAWritter();

		int idPerfilCiego = InfoApp.myProfile.getIdPerfilCiego();

		ContentValues values = new ContentValues();

		values.put("_id", InfoApp.myProfile.getIdPerfilCiego());
		Log.i("ErrorEntorno", "updateLocation idDispositivo:"+InfoApp.myProfile.getIdDispositivo());
		values.put("latitud", InfoApp.myProfile.getLatitud());
		values.put("longitud", InfoApp.myProfile.getLongitud());
		String geoPointStr = InfoApp.myProfile.getGeoPoint();
		values.put("geoPoint", geoPointStr);
		values.put("fechaPosicion", InfoApp.myProfile.getFechaPosicion());		
		// geoLat and geoLong are cut from geoPoint exactly as in setEstablecimiento, so the
		// cercania in the shop queries compares like values. There is no try block, so a short
		// geoPoint throws to the caller.
		int geoLat = Integer.parseInt(geoPointStr.substring(2, 7));
		int geoLong = Integer.parseInt(geoPointStr.substring(8, 12));
		
		values.put("geoLat", geoLat);
		values.put("geoLong", geoLong);
		

		int idLocal = existeRegistro("perfilCiego", InfoApp.myProfile.getIdPerfilCiego());				
		if (idLocal == 0) { // Si no existe el registro se inserta
			int resp = (int) bdaWritter.insert("perfilCiego", null, values);
			ok = (resp == -1) ? false : true;
			
		} else {
			
			int resp = bdaWritter.update("perfilCiego", values, "_id = "+ idPerfilCiego, null);
			ok = (resp == 0) ? false : true;

		}

		return ok;

	}

	/**
	 * Returns the fechaPosicion of this device's profile row, or an empty string when there is
	 * none. A SQL error is only logged.
	 */
	public String getLastDatePos() {
		if(bda == null) getBDA();			
		Cursor c = null;

		try {
			c = bda.rawQuery("SELECT fechaPosicion FROM perfilCiego WHERE idDispositivo = ?", new String[] { InfoApp.myProfile.getIdDispositivo() });
		} catch (SQLException e) {			
			Log.d("DEBUG", " " + e.toString());
		}

		String strFecha = "";

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			strFecha = c.getString(c.getColumnIndex("fechaPosicion"));
		}
		if (c != null) 	c.close();
		
		return strFecha;

	}

	/* PROVINCIAS */
	public Cursor getProvincias() {
		
		// Lists only provinces that have a town whose postal code is served by some shop, by
		// joining poblacion to establecimientoCPostales, sorted by name.
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT _id, provincia FROM provincia WHERE _id IN (SELECT idprovincia FROM poblacion p JOIN establecimientoCPostales ecp ON p.postal = ecp.cpostal) ORDER BY provincia", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}
	
	/**
	 * Returns the province name positioned, or null.
	 */
	public Cursor getProvincia(int idProvincia) {
		
		if(bda == null) getBDA();			
		try {
			Cursor cursor = bda.rawQuery("SELECT provincia FROM provincia WHERE _id = "+idProvincia, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}

	/**
	 * Inserts or updates a province from the JSON "idprovincia". A -1 lookup result falls into the
	 * update branch.
	 */
	public Boolean setProvincias(JSONObject jso) {
		if (bdaWritter == null) getBDAWritter();

		ContentValues values = new ContentValues();
		try {
				int id = jso.getInt("idprovincia");
				values.put("_id", id);
				values.put("provincia", jso.getString("provincia"));
				values.put("provinciaseo", jso.getString("provinciaseo"));
				values.put("provincia3", jso.getString("provincia3"));
				
				return (existeRegistro("provincia", id) == 0) ? ((int) bdaWritter.insert("provincia", null, values) != -1) ? true : false
															  : (bdaWritter.update("provincia", values, "_id = "+ id, null) != 0) ? true : false;
															  
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}										
	}



	/* POBLACIONES */

	public Cursor getPoblaciones(int idProvincia) {
		// Towns of the province whose postal code appears in establecimientoCPostales, sorted by
		// name, so the list holds only places some shop serves.
		if(bda == null) getBDA();													
		try {
			Cursor cursor = bda.rawQuery("SELECT _id, poblacion, postal FROM poblacion WHERE idprovincia =" + idProvincia + " AND postal IN (SELECT cpostal FROM establecimientoCPostales) ORDER BY poblacion", null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
		
	}
	
	/**
	 * Name and postal code of one town, or null.
	 */
	public Cursor getPoblacion(int idPoblacion) {
		if(bda == null) getBDA();

		try {
			Cursor cursor = bda.rawQuery("SELECT poblacion, postal FROM poblacion WHERE _id = " + idPoblacion,null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}						
	}
	
	/**
	 * Only NullPointerException is caught here, so a SQL error reaches the caller.
	 */
	public Cursor getPoblacionProvincia(int idPoblacion) {
		if(bda == null) getBDA();
		String consulta = "SELECT  po.poblacion, po.idprovincia, pr.provincia FROM poblacion po LEFT JOIN provincia pr ON po.idProvincia = pr._id WHERE po._id = " + idPoblacion ;
		try {
			Cursor cursor = bda.rawQuery(consulta,null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (NullPointerException e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
			
		}						
	}

	/**
	 * Inserts or updates a town from the JSON keys idPoblacion and idProvincia. A -1 lookup result
	 * falls into the update branch.
	 */
	public Boolean setPoblaciones(JSONObject jso) {
		if (bdaWritter == null) getBDAWritter();

		ContentValues values = new ContentValues();

		
		try {				
				int id = jso.getInt("idPoblacion");
				values.put("_id", id);
				values.put("idprovincia", jso.getInt("idProvincia"));
				values.put("poblacionseo", jso.getString("poblacionseo"));
				values.put("poblacion", jso.getString("poblacion"));
				values.put("postal",jso.getString("postal"));
				values.put("latitud", jso.getDouble("latitud"));
				values.put("longitud", jso.getDouble("longitud"));
													
				return (existeRegistro("poblacion", id) == 0) ? ((int) bdaWritter.insert("poblacion", null, values) != -1) ? true : false
						: (bdaWritter.update("poblacion", values, "_id = "+ id, null) != 0) ? true : false;
				
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}										
	}

	/**
	 * Returns the town's postal code, or the text "0" when the town is unknown or the query fails.
	 */
	public String getPostal(int idPoblacion) {
		if(bda == null) getBDA();			
		try {
			Cursor c = bda.rawQuery("SELECT postal FROM poblacion WHERE _id =" + idPoblacion,null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				String postal = c.getString(c.getColumnIndex("postal"));
				c.close();
				return postal;
			}else{
				if (c != null) c.close();				
				return "0";
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return "0";
		}										
		
	}

	/* CARRITO TEMPORAL DE PEDIDOS */
	/* CABECERA */
	
	
	public boolean setPedidoTemp() {		
		// Keeps pedidoTemp as one cart header. If a row exists, the first one is updated and its
		// _id stored in InfoApp.pedido. Otherwise a row is inserted with fechaCreacion set to now,
		// and the rowid returned by insert becomes the order id. Each call resets entregarRecoger
		// and idEstado to NULL. The id stored here is what setEntregarRecoger, getPedidoEnviar and
		// setPedidoEnviar rely on.
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();								
		if (bda == null) getBDA();				
		try {
			
			ContentValues values = new ContentValues();
			
			// A profile id of 0 is stored as NULL in idPerfilUsuario, not as 0.
			if (InfoApp.myProfile.getIdPerfil() != 0) {
				values.put("idPerfilUsuario", InfoApp.myProfile.getIdPerfil());	
			}else{
				values.putNull("idPerfilUsuario");				
			}
			
			values.put("idDispositivo", InfoApp.myProfile.getIdDispositivo());
			values.put("idPush", InfoApp.myProfile.getIdPush());
			values.putNull("entregarRecoger");
			values.putNull("idEstado");			
						
			
			// Only the first row is used, and this method adds a row only when the table has none.
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int resp = bdaWritter.update("pedidoTemp", values, "_id = "+ c.getInt(c.getColumnIndex("_id")), null);
				
				if (resp != 0) {
					if (InfoApp.pedido == null) InfoApp.pedido = new DatosPedidoDB();
					InfoApp.pedido.setIdPedido(c.getInt(c.getColumnIndex("_id")));
				}							
				c.close();
				ok = (resp == 0) ? false : true;
			}else{
				values.put("fechaCreacion", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));
				int resp = (int) bdaWritter.insert("pedidoTemp", null, values);
				
				if (resp != -1) {
					if (InfoApp.pedido == null) InfoApp.pedido = new DatosPedidoDB();
					InfoApp.pedido.setIdPedido(resp);
				}
				if (c != null) c.close();
				ok = (resp == -1) ? false : true;
			}			
		} catch (NullPointerException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}										
		return ok;		
	}


	/**
	 * Returns the cart header rows positioned on the first, or null.
	 */
	public Cursor getPedidoTemp() {
		
		if (bda == null) getBDA();
		
		try {
			Cursor cursor = bda.rawQuery("SELECT * FROM pedidoTemp",null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}										
	}

	/**
	 * Reformats the date through Utilidades.formateaFecha with the two patterns shown and writes
	 * it to the first cart header. Returns false when there is no cart row.
	 */
	public boolean updateFechaServicio(String fechaServicio) {
		if (bdaWritter == null)getBDAWritter();
		if (bda == null) getBDA();
		
		try {
			ContentValues values = new ContentValues();				
			values.put("fechaServicio", Utilidades.formateaFecha("dd/MM/yyyy H:mm",false,"yyyy-MM-dd HH:mm:ss",fechaServicio));
			
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int resp = bdaWritter.update("pedidoTemp", values, "_id = "+ c.getInt(c.getColumnIndex("_id")), null);
				c.close();
				Log.d("DEBUG", values.get("fechaServicio").toString() );
				return (resp == 0) ? false : true;
			} else if (c != null) c.close();
		} catch (NullPointerException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}										
		
		return false;
	}

	/**
	 * Sets the shop on the first cart header. Returns false when there is no cart.
	 */
	public boolean updateEstablecimiento(int idEst) {
		if (bdaWritter == null)getBDAWritter();
		if (bda == null) getBDA();
		
		try {
			ContentValues values = new ContentValues();				
			values.put("idEstablecimiento", idEst);
			
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int resp = bdaWritter.update("pedidoTemp", values, "_id = "+ c.getInt(c.getColumnIndex("_id")), null);
							
				c.close();
				return (resp == 0) ? false : true;
			}else	if (c != null) c.close();
		} catch (NullPointerException e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}										
		
		return false;
	}

	/**
	 * Writes the delivery address and copies name, telephone and mobile from InfoApp.myProfile
	 * into the cart header, so the order keeps the contact details current at that moment.
	 */
	public boolean updateDirPedidoTemp(String direccion, int idPoblacion, String cp) {		
		if (bdaWritter == null) getBDAWritter();		
		if (bda == null) getBDA();
		
		try {
			ContentValues values = new ContentValues();				
			values.put("direccion", direccion);
			values.put("idPoblacion", idPoblacion);
			values.put("cp", cp);
			values.put("nombre", InfoApp.myProfile.getNombre());
			values.put("telefono", InfoApp.myProfile.getTelefono());
			values.put("movil", InfoApp.myProfile.getMovil());
			
			Cursor c = bda.rawQuery("SELECT _id FROM pedidoTemp", null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int resp = bdaWritter.update("pedidoTemp", values, "_id = "+ c.getInt(c.getColumnIndex("_id")), null);
							
				c.close();
				return (resp == 0) ? false : true;
			}else	if (c != null) c.close();
		} catch (NullPointerException e) {			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}										
		
		return false;
	}
		
	
	/**
	 * Targets the cart by InfoApp.pedido's id, so setPedidoTemp has to run first to set that id.
	 */
	public boolean setEntregarRecoger(int entregarRecoger) {
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();
		
		try {
			ContentValues values = new ContentValues();				
			values.put("entregarRecoger", entregarRecoger);
			
			int resp = bdaWritter.update("pedidoTemp", values, "_id = "+ InfoApp.pedido.getIdPedido(), null);
			ok = (resp == 0) ? false : true;
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		
		return ok;
	}

	/* LINEAS DE PEDIDO */
	
	public boolean vaciarLineasPedido() {
		// Deletes every cart line. The result is false when there were none, so emptying an empty
		// cart reports failure.
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();
		
		try {			
			int res = bdaWritter.delete("pedidoTempLinea", null, null);
			ok = (res == 0) ? false : true;

		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}					
		return ok;
	}


	/**
	 * Deletes every cart header, with the same false result for an already empty table.
	 */
	public boolean vaciarPedidosTemp() {
		boolean ok = true;
		if (bdaWritter == null) getBDAWritter();
		try {
			
			int res = bdaWritter.delete("pedidoTemp", null, null);
			if (res == 0) ok = false;

		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}				
		return ok;
	}
	
	/**
	 * Adds or replaces the line for one service in the given cart, copying quantity, unit price
	 * and line total from srv. The lookup checks both idPedido and idServicio.
	 */
	public boolean setLineaPedidoTemp(int idServicio, DatosProductoDB srv, int idPedido) {
		boolean ok = true;
		if (bda == null) getBDA();
		if (bdaWritter == null) getBDAWritter();
		try {			
			ContentValues values = new ContentValues();

			values.put("idPedido", idPedido);			
			values.put("idServicio", idServicio);
			values.put("cantidad", srv.getCantidad());			
			values.put("precio", srv.getPrecio());			
			values.put("totalLinea", srv.getTotalLinea());			
			
			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea WHERE idPedido="+idPedido+ " AND idServicio="+ idServicio, null);
			if (c != null && c.getCount() > 0) {
				int iResp = bdaWritter.update("pedidoTempLinea", values, "idServicio=" + idServicio, null);							
				c.close();
				ok = (iResp == 0) ? false : true;
			}else{
				
				int iResp = (int) bdaWritter.insert("pedidoTempLinea", null, values);				
				if (c != null) c.close();
				ok = (iResp == -1) ? false : true;
			}					
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}			
		
		return ok;

	}
	
	/**
	 * Deletes the lines of one service. Returns false when none existed.
	 */
	public boolean deleteLineaPedido(int idServicio) {
		boolean ok = true;
		if (bda == null) getBDA();
		if (bdaWritter == null) getBDAWritter();
		try {								
			Cursor c = bda.rawQuery( "SELECT * FROM pedidoTempLinea WHERE  idServicio=" + idServicio, null);				
			if (c != null && c.getCount() > 0) {
					int res = bdaWritter.delete("pedidoTempLinea","idServicio=" + idServicio, null);
					c.close();
					ok = (res == 0) ? false : true;
				}else {
					if (c != null) c.close();
					ok = false;
				}
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			ok = false;
		}													
		
		return ok;
	}

	/**
	 * True when the cart table holds at least one line, counting lines whose cantidad is 0.
	 */
	public boolean quedanLineasPedido() {
		boolean ok = true;
		if (bda == null) getBDA();
				
		try{			
			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea", null);				
			if (c != null && c.getCount() > 0) {				
					c.close();					
				}else {
					if (c != null) c.close();					
					ok = false;
					
				}
		
		} catch (Exception e) {
			
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(),true);
			e.printStackTrace();
			ok = false;
		}
		
		return ok;
	}

	
	/**
	 * Sums totalLinea over the order's lines whose cantidad is not 0; for example, lines of 7.0
	 * and 4.0 give 11.0.
	 */
	public double getTotalPedido(int idPedido) {
		double result = 0;
		if(bda == null) getBDA();			
		try {
			Cursor c = bda.rawQuery("SELECT SUM(totalLinea) as total FROM pedidoTempLinea WHERE idPedido = " + idPedido + " AND cantidad != 0", null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();			
				result = c.getDouble(c.getColumnIndex("total"));	
				c.close();
			}else if (c != null) c.close();
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		
		return result;
	}

	
	/**
	 * Cart lines with non-zero cantidad, across all cart headers, positioned on the first. Returns
	 * null when there are none or on error.
	 */
	public Cursor getLineasTempPedido() {
		Cursor c = null;
		String consulta = "";
		if (bda == null) getBDA();
		
		try {
			consulta = "SELECT * FROM pedidoTempLinea WHERE cantidad!=0";
			
			c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				
			}else{
				if (c != null) c.close();
				c = null;
			}
			
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}				
		return c;
	}

	/**
	 * Lines of a sent order from pedidoLinea with non-zero cantidad.
	 */
	public Cursor getLineasPedido(int idPedido) {
		if (bda == null) getBDA();
		String consulta;
		try {
			consulta = "SELECT * FROM pedidoLinea WHERE idPedido="+idPedido+ " AND cantidad!=0";		
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}				
	}

	/* PEDIDOS */
	/* CABECERA DE PEDIDO */
	public Boolean setPedido(JSONObject jso) {
		// Inserts or updates a sent order from the server. A -1 lookup result falls into the
		// update branch.
		if (bdaWritter == null) getBDAWritter();
		ContentValues valores = new ContentValues();
		try {			
			int id = jso.getInt("_id");
			valores.put("_id", id);
			valores.put("idDispositivo", jso.getString("idDispositivo"));
			valores.put("idPerfilUsuario", jso.getInt("idPerfilUsuario"));
			valores.put("idPush", jso.getString("idPush"));
			valores.put("fechaCreacion", jso.getString("fechaCreacion"));
			valores.put("entregarRecoger", jso.getInt("entregarRecoger"));
			valores.put("pagado", jso.getInt("pagado"));
			valores.put("idEstado", jso.getInt("idEstado"));
			valores.put("gastosEnvio", jso.getDouble("gastosEnvio"));
			valores.put("totalPedido", jso.getDouble("totalPedido"));
			valores.put("fechaServicio", jso.getString("fechaServicio"));
			valores.put("idEstablecimiento", jso.getInt("idEstablecimiento"));
			valores.put("direccion", jso.getString("direccion"));			
			
			int idLocal = existeRegistro("pedido", id);			
			if (idLocal == 0) {
				int resp = (int) bdaWritter.insert("pedido", null, valores);
				return (resp == -1) ? false : true;
			} else {
				int resp = bdaWritter.update("pedido", valores, "_id = "+ id, null);
				return (resp == 0) ? false : true;
			}
			
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}										
	}
		
	/**
	 * Inserts or updates one sent order line keyed by (idPedido, idServicio). When the lookup
	 * cursor is null, the update branch runs.
	 */
	public Boolean setLineasPedido(JSONObject jso) {	
		if (bdaWritter == null) getBDAWritter();
		if (bda == null) getBDA();
		ContentValues valores = new ContentValues();

		try {

			int idPedido = jso.getInt("idPedido");
			int idServicio = jso.getInt("idServicio");

			valores.put("idPedido", idPedido);
			valores.put("idServicio", idServicio);
			valores.put("cantidad", jso.getDouble("cantidad"));
			valores.put("totalLinea", jso.getDouble("totalLinea"));						
			
			Cursor c = bda.rawQuery("SELECT * FROM pedidoLinea WHERE idPedido = "+ idPedido + " AND idServicio="+ idServicio, null);
			if (c != null && c.getCount() == 0) {
				int resp = (int) bdaWritter.insert("pedidoLinea", null,valores);
				c.close();
				return (resp == -1) ? false : true;
			} else {
				int resp = bdaWritter.update("pedidoLinea", valores,"idPedido = " + idPedido + " AND idServicio = "+ idServicio, null);				
				if (c != null) c.close();					
				return (resp == 0) ? false : true;
			}
		} catch (JSONException e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}				
	}

	/* ESTADOS DE PEDIDOS */
	public Boolean setPedidoEstado(JSONObject jso) {
		// Inserts or updates an order status name by _id.
		if (bdaWritter == null) getBDAWritter();
		ContentValues values = new ContentValues();

		try {
			
			int id = jso.getInt("_id");
			values.put("_id", id);
			values.put("nombre", jso.getString("nombre"));
			
			return (existeRegistro("pedidoEstado", id) == 0) ? ((int) bdaWritter.insert("pedidoEstado", null, values) != -1) ? true : false
															: (bdaWritter.update("pedidoEstado", values, "_id = "+ id, null) != 0) ? true : false;
															
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}										
	}

	/**
	 * Returns the status name, or null when the id is unknown.
	 */
	public String getEstado(int idEstado) {
		if(bda == null) getBDA();			
		try {
			Cursor c = bda.rawQuery("SELECT nombre FROM pedidoEstado WHERE _id = "+idEstado, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();	
				String nombre = c.getString(c.getColumnIndex("nombre"));
				c.close();
				return nombre;
			}else{
				if (c != null) c.close();				
				return null;
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}										
	}
		
	/* MODIFICACION DE CANTIDAD DE ARTICULOS DE LINEA DE PEDIDO */
	public boolean updateCantidad(int cantidad, int idProducto) {
		// Sets a cart line's quantity and recomputes totalLinea from the current precio in the
		// servicio table, not from the line's stored price; for example, 3 × 2.5 gives 7.5.
		// Returns false when the line or the service is missing.
		boolean ok = true;
		if (bda == null) getBDA();				
		if (bdaWritter == null) getBDAWritter();
		try {				
			ContentValues values = new ContentValues();										

			values.put("cantidad",cantidad);										

			Cursor c = bda.rawQuery("SELECT * FROM pedidoTempLinea WHERE idServicio =" +idProducto, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				Cursor cursorPrecio = bda.rawQuery("SELECT precio FROM servicio WHERE _id =" +idProducto, null);
				if (cursorPrecio != null && cursorPrecio.getCount() > 0) {
					cursorPrecio.moveToFirst();
					double precio =cursorPrecio.getDouble(cursorPrecio.getColumnIndex("precio"));
					values.put("totalLinea", cantidad*precio);
					int resp = bdaWritter.update("pedidoTempLinea", values,"idServicio = " + idProducto, null);				
					if (c != null) c.close();
					if (cursorPrecio != null) cursorPrecio.close();
					return (resp == 0) ? false : true;
				}
			}				
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();

		}										
		return false;
	}

	/* PEDIDOS DEL USUARIO */
	public boolean getSelectedPedido(Cursor cPedido, int position) {		
		// Fills InfoApp.pedido from a cursor over the cart header joined to its lines, where each
		// row is one line with the header columns repeated. Address fields come first through
		// updateDatosPedidoTemp, then the header fields. The total comes from getTotalPedido for
		// the order id already held in InfoApp.pedido. idEstado and pagado are set to 0.
		if(bda == null) getBDA();						
		boolean ok = false;
		
		if (InfoApp.pedido == null) InfoApp.pedido = new DatosPedidoDB();			
		
		updateDatosPedidoTemp(cPedido, position); // Actualización de datos de pedido temporal
		
		if (cPedido.moveToPosition(position)) {	
						
			InfoApp.pedido.setEntregarRecoger(cPedido.getInt(cPedido.getColumnIndex("entregarRecoger")));
			InfoApp.pedido.setFechaCreacion(cPedido.getString(cPedido.getColumnIndex("fechaCreacion")));

			double totPedido = getTotalPedido(InfoApp.pedido.getIdPedido());
			
			InfoApp.pedido.setTotalPedido(totPedido);

			InfoApp.pedido.setIdEstado(0); // No enviado
			
			InfoApp.pedido.setPagado(0); // No pagado

			// The loop walks from position to the last row and writes each line as
			// idServicio;cantidad;totalLinea, joined by $$. For example, service 5 with 2.0 units
			// for 7.0 and service 8 with 1.0 for 4.0 give "5;2.0;7.0$$8;1.0;4.0". With no lines,
			// the LEFT JOIN still yields one row whose line columns are NULL, so one entry is
			// appended.
			StringBuilder lineas = new StringBuilder("");

			/* Lineas Idservicio;cantidad;total$$Idservicio;cantidad;total */
			while (!cPedido.isAfterLast()) {										
				lineas.append(cPedido.getInt(cPedido.getColumnIndex("idServicio")));
				lineas.append(";");
				lineas.append(cPedido.getDouble(cPedido.getColumnIndex("cantidad")));
				lineas.append(";");
				lineas.append(cPedido.getDouble(cPedido.getColumnIndex("totalLinea")));
				
											
				if (!cPedido.isLast()) lineas.append("$$");
								
				cPedido.moveToNext();
			}

			String strLineas = lineas.toString();

			InfoApp.pedido.setLineasPedido(strLineas);
					
			ok = true;

		}
		return ok;
	}

	/**
	 * Copies the address and contact columns of the row at position into InfoApp.pedido, creating
	 * the holder if needed. Nothing is read from the database here.
	 */
	public void updateDatosPedidoTemp(Cursor cPedido, int position) {				
		if (InfoApp.pedido == null) InfoApp.pedido = new DatosPedidoDB();
		if (cPedido.moveToPosition(position)) {
								
			InfoApp.pedido.setDireccion(cPedido.getString(cPedido.getColumnIndex("direccion")));
			InfoApp.pedido.setIdPoblacion(cPedido.getInt(cPedido.getColumnIndex("idPoblacion")));
			InfoApp.pedido.setCp(cPedido.getString(cPedido.getColumnIndex("cp")));
			InfoApp.pedido.setNombre(cPedido.getString(cPedido.getColumnIndex("nombre")));
			InfoApp.pedido.setTelefono(cPedido.getString(cPedido.getColumnIndex("telefono")));
			InfoApp.pedido.setMovil(cPedido.getString(cPedido.getColumnIndex("movil")));				
		
		}
	}

		
	/**
	 * Loads the cart identified by InfoApp.pedido into that holder through getSelectedPedido.
	 * InfoApp.pedido must already be set, and there is no try block.
	 */
	public boolean getPedidoEnviar() {
		if(bda == null) getBDA();			
		String consulta;
		boolean ok = false;
		
		consulta = "SELECT p.*, pl.* FROM pedidoTemp p LEFT JOIN pedidoTempLinea pl ON p._id = pl.idPedido WHERE p._id = "+ InfoApp.pedido.getIdPedido();
				
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				ok = getSelectedPedido(c, 0);								
				c.close();
			}else if (c != null) c.close();		
		return ok;
	}

	/**
	 * Sent orders, newest id first.
	 */
	public Cursor getPedidos() {
		if(bda == null) getBDA();			
		try {
			String consulta = "SELECT p.* FROM pedido p ORDER BY _id DESC";
						
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
		
	}

	/**
	 * One sent order by id, positioned, or null.
	 */
	public Cursor getPedido(int idPedido) {
		if(bda == null) getBDA();			
		try {						
			String consulta = "SELECT p.* FROM pedido p WHERE _id = "+idPedido;
					
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
		
	}


	/**
	 * Runs the same header-plus-lines join as getPedidoEnviar and passes it to
	 * insertarTablaPedido, which stores the order under the id the server assigned.
	 */
	public boolean setPedidoEnviar(int idPedidoServidor) {
		boolean ok = false;
		if(bda == null) getBDA();			

		try {			
			String consulta = "SELECT p.*, pl.* FROM pedidoTemp p LEFT JOIN pedidoTempLinea pl ON p._id = pl.idPedido WHERE p._id = "
					+ InfoApp.pedido.getIdPedido();

			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {

				c.moveToFirst();
				ok = insertarTablaPedido(c, 0, idPedidoServidor);
			}else if (c != null) c.close();

		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}										

		return ok;
	}

	/**
	 * Copies the cart header at position into pedido with _id set to idPedidoServidor. Then it
	 * walks the remaining joined rows and inserts one pedidoLinea per row under that same id.
	 * Lines are written only after the header insert succeeds, and the cart tables are left as
	 * they are.
	 */
	public boolean insertarTablaPedido(Cursor cursorPedido, int position,int idPedidoServidor) {
		boolean ok = false;
		if (bdaWritter == null) getBDAWritter();

		try {

			ContentValues value = new ContentValues();

			if (cursorPedido.moveToPosition(position)) {								
				/* Tabla Pedido inicio */
				
				
				value.put("_id", idPedidoServidor);				
				value.put("idPerfilUsuario",cursorPedido.getInt(cursorPedido.getColumnIndex("idPerfilUsuario")));
				value.put("idDispositivo",cursorPedido.getString(cursorPedido.getColumnIndex("idDispositivo")));
				value.put("idPush",cursorPedido.getString(cursorPedido.getColumnIndex("idPush")));
				value.put("fechaCreacion",cursorPedido.getString(cursorPedido.getColumnIndex("fechaCreacion")));
				value.put("entregarRecoger",cursorPedido.getInt(cursorPedido.getColumnIndex("entregarRecoger")));
				value.put("pagado",cursorPedido.getInt(cursorPedido.getColumnIndex("pagado")));
				value.put("idEstado",cursorPedido.getInt(cursorPedido.getColumnIndex("idEstado")));
				value.put("gastosEnvio",cursorPedido.getDouble(cursorPedido.getColumnIndex("gastosEnvio")));				
				value.put("totalPedido",cursorPedido.getDouble(cursorPedido.getColumnIndex("totalPedido")));
				value.put("fechaServicio",cursorPedido.getString(cursorPedido.getColumnIndex("fechaServicio")));
				value.put("idEstablecimiento",cursorPedido.getInt(cursorPedido.getColumnIndex("idEstablecimiento")));
				value.put("direccion",cursorPedido.getString(cursorPedido.getColumnIndex("direccion")));				
				
				int resp = (int) bdaWritter.insert("pedido", null, value);
				
				if (resp ==-1) {
					ok = false;
					
				}else { // Fin Tabla Pedido
					resp=0;
					/* Tabla pedidoLinea inicio */
					ContentValues valueLineas = new ContentValues();
						
					while (!cursorPedido.isAfterLast()) {
							
						valueLineas.put("idPedido", idPedidoServidor);
						valueLineas.put("idServicio",cursorPedido.getInt(cursorPedido.getColumnIndex("idServicio")));										
						valueLineas.put("cantidad",cursorPedido.getDouble(cursorPedido.getColumnIndex("cantidad")));										
						valueLineas.put("totalLinea",cursorPedido.getDouble(cursorPedido.getColumnIndex("totalLinea")));
										
						resp = (int) bdaWritter.insert("pedidoLinea", null,valueLineas);												
							
						cursorPedido.moveToNext();
					}											
					ok = (resp == -1) ? false : true;

				} // Fin Tabla lineas pedido
			}

		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}
			return ok;
			
	}

	/**
	 * Reads textoenPedidos from the first shop row the query returns. Returns an empty string when
	 * there are no shops and null after an error.
	 */
	public String getTextoenPedidosEmpresa() {
		
		if(bda == null) getBDA();			
		try {
			String consulta = "SELECT textoenPedidos FROM establecimiento";
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();	
				String texto = c.getString(c.getColumnIndex("textoenPedidos"));
				c.close();
				return texto;
			}else{
				if (c != null) c.close();				
				return "";
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}										
	}
	/**
	 * Per-shop text from txtPedidosId. Returns an empty string when the shop is unknown or on
	 * error.
	 */
	public String getTextoenPedidosEstablecimiento(int idEstablecimiento) {
		
		if(bda == null) getBDA();			
		try {
			String consulta = "SELECT txtPedidosId FROM establecimiento WHERE _id = " + idEstablecimiento;
			Cursor c = bda.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();	
				String texto = c.getString(c.getColumnIndex("txtPedidosId"));
				c.close();
				return texto;
			}else{
				if (c != null) c.close();				
				return "";
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return "";
		}										
	}

	/* ESTADISTICAS */
	/* TRAZABILIDAD */
	public Boolean setEstadisticaTrazabilidad(int idTipo, int idBaliza) {
		// Logs a beacon event. The beacon's shop is looked up in establecimientoBaliza, and a row
		// is inserted with _id NULL so AUTOINCREMENT assigns it, fecha set to now and enviando 0.
		// An unknown beacon writes nothing and returns false.
		if (bdaWritter == null) getBDAWritter();		
		
		try {
			
			/* Obtiene el idEstablecimiento */
			String consulta = "SELECT * FROM establecimientoBaliza eb  WHERE _id = " + idBaliza;
			Cursor c = bdaWritter.rawQuery(consulta, null);
			if (c != null && c.getCount() > 0) {
				
				c.moveToFirst();
				ContentValues value = new ContentValues();				
				value.putNull("_id");
				value.put("idEstadisticaTipo", idTipo);
				value.put("idEstablecimiento",c.getInt(c.getColumnIndex("idEstablecimiento")));
				value.put("idBaliza", idBaliza);								
				value.put("fecha", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));					
				value.put("enviando", 0);	
				
				int resp = (int) bdaWritter.insert("estadisticaTrazabilidad", null, value);
				c.close();
				
				return (resp != -1) ? true : false; 
			}
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
		}							
		
		return false;		
	}

	/**
	 * Pending trace rows are those with enviando = 0. With ofertas true only type 9 is returned,
	 * otherwise every other type.
	 */
	public Cursor getEstadisticasTrazPtes(Boolean ofertas) {
		if (bda == null) getBDA();
		try {
			String consulta = "SELECT * FROM estadisticaTrazabilidad WHERE enviando = 0 ";
			if (ofertas){
				consulta += " AND idEstadisticaTipo = "+9;
			}else {
				consulta += " AND idEstadisticaTipo != "+9;
			}
			Cursor cursor = bda.rawQuery(consulta, null);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {

			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}									
		
	}

	/**
	 * Sets enviando on the listed rows; ids is a comma list such as "4,5,6" pasted into IN. Rows
	 * with a non-zero enviando no longer appear in getEstadisticasTrazPtes, and setting 0 brings
	 * them back.
	 */
	public Boolean setEstadisticasTrazEnviando(String ids, int enviando) {
		if (bdaWritter == null) getBDAWritter();
		
		try{
			ContentValues valores = new ContentValues();
			
			valores.put("enviando", enviando);
	
			int cuantos = bdaWritter.update("estadisticaTrazabilidad", valores, "_id IN ("+ids+")", null);
			
			return (cuantos > 0) ? true : false;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}									
		
	}
	
	/**
	 * Deletes the listed trace rows. Returns false when none matched.
	 */
	public Boolean borraEstadisticasEnviadas(String ids) {
		if (bdaWritter == null) getBDAWritter();
		
		try{
			int cuantos = bdaWritter.delete("estadisticaTrazabilidad", "_id IN ("+ids+")", null);
			return (cuantos > 0) ? true : false;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}									
		
	}
		
	/* OFERTAS */
	public Boolean setEstadisticaOferta(int idTipo, int idOferta, int BLE) {
		// Logs an offer event with _id NULL so SQLite assigns the rowid, fecha set to now and
		// enviando 0. With BLE = 1, idOferta is stored as NULL; any other BLE value keeps the
		// given offer id.
		if (bdaWritter == null) getBDAWritter();
		
		try {
			
			ContentValues value = new ContentValues();				
			value.putNull("_id");
			value.put("idEstadisticaTipo", idTipo);
			
			if (BLE == 1) { // Oferta por baliza (oferta de Zona) no se indica idOferta
				value.putNull("idOferta");
			}else{
				value.put("idOferta", idOferta);
			}
									
			value.put("fecha", Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"));					
			value.put("enviando", 0);	
			value.put("BLE", BLE);
			
			int resp = (int) bdaWritter.insert("estadisticaOferta", null, value);
			return (resp != -1) ? true : false; 
			
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}							
	}
	
	/**
	 * Pending offer events, meaning enviando = 0, for one BLE value.
	 */
	public Cursor getEstadisticasOfertasPtes(int BLE) {
		if (bda == null) getBDA();
		String consulta = "";		

		try {
					
			consulta = "SELECT * FROM estadisticaOferta WHERE enviando = 0 AND BLE = "+BLE;									
			
			Cursor cursor = bda.rawQuery(consulta, null);			
			
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null) cursor.close();
				cursor = null;				
			}else{
				cursor.moveToFirst();
			}
			return cursor;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return null;
		}							
		
	}

	/**
	 * Same enviando flag handling as for trace rows, applied to estadisticaOferta, which
	 * getEstadisticasOfertasPtes filters on.
	 */
	public Boolean setEstadisticasOfertaEnviando(String ids, int enviando) {
		if (bdaWritter == null) getBDAWritter();
		
		try{
			ContentValues valores = new ContentValues();
			
			valores.put("enviando", enviando);
	
			int cuantos = bdaWritter.update("estadisticaOferta", valores, "_id IN ("+ids+")", null);
			
			return (cuantos > 0) ? true : false;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}									
		
	}
	
	/**
	 * Deletes the listed offer events. Returns false when none matched.
	 */
	public Boolean borraEstadisticasOfEnviadas(String ids) {
		if (bdaWritter == null) getBDAWritter();
		
		try{
			int cuantos = bdaWritter.delete("estadisticaOferta", "_id IN ("+ids+")", null);
			
			return (cuantos > 0) ? true : false;
		} catch (Exception e) {
			Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
			e.printStackTrace();
			return false;
		}									
		
	}
	
}// Fin clase DemogeoDb
