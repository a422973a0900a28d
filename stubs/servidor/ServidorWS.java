/*
 * Stands in for the shop's web service (InfoApp.raizweb + WS + ".php"), which can't be had. It
 * listens on 127.0.0.1 and answers each call with HTTP 200 and the JSON object its caller reads,
 * built from its store (loaded from datos.json beside it) and from the form fields the app sent.
 * Every row of the store carries its change date "fecha"; sync calls answer the rows changed at or
 * after the date sent, with the server's time as fechaSinc. To add a call: one registra(...) line
 * in registraLlamadas.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorWS {

	/** One call of the service: the JSON answer to the form fields sent. */
	public interface Llamada {
		JSONObject responde(Map<String, String> campos) throws Exception;
	}

	private static HttpServer servidor;
	private static final Map<String, Llamada> llamadas = new HashMap<String, Llamada>();
	/** The store: one array of rows per table, as in datos.json. */
	public static JSONObject datos;
	/** The form fields each call last received. */
	public static final Map<String, Map<String, String>> recibido = new HashMap<String, Map<String, String>>();
	/** The answer each call last gave. */
	public static final Map<String, JSONObject> respondido = new HashMap<String, JSONObject>();

	/** Starts the server on a free port (once) with its store as in the file; returns its root URL. */
	public static synchronized String arranca() throws Exception {
		if (servidor == null) {
			servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			servidor.createContext("/", ServidorWS::atiende);
			servidor.start();
		}
		reinicia();
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
	}

	/** Reloads the store from the data file and forgets what was received and any call replaced. */
	public static synchronized void reinicia() throws Exception {
		datos = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("datosWS", "stubs/servidor/datos.json"))), StandardCharsets.UTF_8));
		recibido.clear();
		respondido.clear();
		llamadas.clear();
		registraLlamadas();
	}

	private static void registraLlamadas() {
		registra("setPerfilCiego", c -> perfilCiego(c));
		registra("setPerfilCiegoVersion", c -> guardaPerfil(c, "versionName"));
		registra("setPerfilCiegoIdioma", c -> guardaPerfil(c, "idIdioma"));
		registra("setCodPushUsuario", c -> guardaPerfil(c, "idPush"));
		registra("setConfiguracionUsuario", c -> guardaPerfil(c, "pushOferta", "pushPedido", "pushAviso"));
		// The store's current version of the app (CheckVersion).
		registra("getVersion", c -> new JSONObject().put("version", datos.getJSONArray("version")));
		// The app replaces its whole menu with the answer, so any change sends every row.
		registra("getMenuConfiguracion", c -> cambiadas("menu", c).isEmpty() ? sinc() : sinc().put("menu", datos.getJSONArray("menu")));
		registra("getEmpresa", c -> sinc().put("empresa", lista(cambiadas("empresa", c))));
		registra("getTodosEstablecimientos", c -> sinc().put("establecimiento", lista(cambiadas("establecimientos", c))));
		registra("getEstablecimientoBalizas", c -> sinc().put("baliza", lista(cambiadas("balizas", c))));
		registra("getEstablecimientoFestivos", c -> sinc().put("festivo", lista(cambiadas("festivos", c))));
		registra("getEstablecimientoHorarios", c -> sinc().put("horario", lista(cambiadas("horarios", c))));
		registra("getEstablecimientoCPostales", c -> sinc().put("establecimiento", lista(cambiadas("postales", c))));
		registra("getProvincias", c -> sinc().put("provincia", lista(cambiadas("provincias", c))));
		registra("getPoblaciones", c -> sinc().put("poblacion", lista(cambiadas("poblaciones", c))));
		registra("getCategoriasServicio", c -> sinc().put("categoria", lista(cambiadas("categoriasServicio", c))));
		registra("getServicios", c -> sinc().put("subcategoria", lista(cambiadas("servicios", c))));
		registra("getCategoriasTrabajo", c -> sinc().put("categoria", lista(cambiadas("categoriasTrabajo", c))));
		registra("getTrabajos", c -> sinc().put("trabajo", lista(cambiadas("trabajos", c))));
		registra("getOfertaProductos", c -> sinc().put("oferta", lista(cambiadas("ofertas", c))).put("baliza", lista(cambiadas("ofertasBaliza", c))));
		registra("getAvisos", c -> sinc().put("aviso", lista(cambiadas("avisos", c))));
		registra("getPedidosEnviados", c -> sinc().put("pedido", lista(filas(lista(cambiadas("pedidos", c)), "idDispositivo", c.get("idDispositivo")))));
		registra("getOfertasPush", c -> vigente("ofertas", "oferta", c.get("idOferta")));
		registra("getAvisosId", c -> vigente("avisos", "aviso", c.get("idAviso")));
		registra("getOfertasBaliza", c -> {
			int hayOfertas = 0;
			for (JSONObject enlace : filas(datos.getJSONArray("ofertasBaliza"), "idBaliza", c.get("idBaliza"))) {
				if (vigente("ofertas", "oferta", enlace.get("idOferta")).has("oferta")) hayOfertas = 1;
			}
			return new JSONObject().put("hayOfertas", hayOfertas);
		});
		// Statistics rows are "id;...": kept when the offer (field 1) or beacon (field 4) exists.
		registra("setEstadisticaOferta", c -> estadisticas(c, "setEstadisticaOferta", 1, "ofertas"));
		registra("setEstadisticaTrazabilidad", c -> estadisticas(c, "setEstadisticaTrazabilidad", 4, "balizas"));
		registra("setEstadisticaOfertaBaliza", c -> estadisticas(c, "setEstadisticaOfertaBaliza", 4, "balizas"));
		registra("setPedido", c -> pedido(c));
		registra("setPerfilUsuario", c -> perfilUsuario(c));
	}

	/** Adds or replaces the call answered at any path ending in ws + ".php". */
	public static synchronized void registra(String ws, Llamada llamada) {
		llamadas.put(ws, llamada);
	}

	public static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static JSONObject sinc() throws JSONException {
		return new JSONObject().put("fechaSinc", ahora());
	}

	/** Rows of the array whose campo equals valor (as text). */
	public static List<JSONObject> filas(JSONArray array, String campo, Object valor) throws JSONException {
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			if (String.valueOf(array.getJSONObject(i).opt(campo)).equals(String.valueOf(valor))) res.add(array.getJSONObject(i));
		}
		return res;
	}

	/** The first row of the table whose campo equals valor, or null. */
	public static JSONObject fila(String tabla, String campo, Object valor) throws JSONException {
		List<JSONObject> res = filas(datos.getJSONArray(tabla), campo, valor);
		return res.isEmpty() ? null : res.get(0);
	}

	/** Changes a field of a row, marking the row as changed now. */
	public static void cambia(JSONObject fila, String campo, Object valor) throws JSONException {
		fila.put(campo, valor).put("fecha", ahora());
	}

	/** Rows of the table changed at or after the fechaSinc sent ("" or none: all). */
	private static List<JSONObject> cambiadas(String tabla, Map<String, String> c) throws JSONException {
		String desde = c.containsKey("fechaSinc") ? c.get("fechaSinc") : "";
		JSONArray array = datos.getJSONArray(tabla);
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString("fecha").compareTo(desde) >= 0) res.add(array.getJSONObject(i));
		}
		return res;
	}

	public static JSONArray lista(List<JSONObject> filas) {
		JSONArray array = new JSONArray();
		for (JSONObject f : filas) array.put(f);
		return array;
	}

	/** The row with that _id under clave while published and not past fechaFin; else no clave. */
	private static JSONObject vigente(String tabla, String clave, Object id) throws JSONException {
		JSONObject f = fila(tabla, "_id", id);
		JSONObject res = new JSONObject();
		if (f != null && f.getInt("publicar") == 1 && f.getString("fechaFin").compareTo(ahora()) >= 0) res.put(clave, new JSONArray().put(f));
		return res;
	}

	/** Registers the device the first time, with a new id; later it answers the same profile. */
	private static JSONObject perfilCiego(Map<String, String> c) throws JSONException {
		JSONObject perfil = fila("perfiles", "idDispositivo", c.get("idDispositivo"));
		if (perfil == null) {
			JSONArray perfiles = datos.getJSONArray("perfiles");
			perfil = new JSONObject().put("id", perfiles.length() + 1).put("idDispositivo", c.get("idDispositivo")).put("idPush", "")
					.put("sistOperativo", c.get("sistOperativo")).put("idIdioma", c.get("idIdioma")).put("latitud", 0).put("longitud", 0)
					.put("geoPoint", "").put("fechaPosicion", "").put("idPerfilUsuario", 0).put("codAviso", "").put("versionName", c.get("versionName"))
					.put("pushOferta", 1).put("pushPedido", 1).put("pushAviso", 1);
			perfiles.put(perfil);
		}
		JSONArray conf = new JSONArray();
		String[] tipos = { "pushOferta", "pushPedido", "", "pushAviso" };
		for (int tipo : new int[] { 1, 2, 4 }) {
			conf.put(new JSONObject().put("idPerfilCiego", perfil.getInt("id")).put("idTipo", tipo).put("recibir", perfil.getInt(tipos[tipo - 1])));
		}
		return new JSONObject().put("perfilCiego", new JSONArray().put(perfil)).put("perfilCiegoConf", conf);
	}

	/** Keeps the fields sent in the profile of idPerfilCiego. */
	private static JSONObject guardaPerfil(Map<String, String> c, String... campos) throws JSONException {
		JSONObject perfil = fila("perfiles", "id", c.get("idPerfilCiego"));
		if (perfil == null) return new JSONObject().put("exito", 0);
		for (String campo : campos) perfil.put(campo, c.get(campo));
		return new JSONObject().put("exito", 1);
	}

	/** Keeps the rows of lista ("$$" between rows, ";" between fields) whose indice field is a row of tabla. */
	private static JSONObject estadisticas(Map<String, String> c, String ws, int indice, String tabla) throws JSONException {
		String ids = "", fallos = "";
		for (String linea : c.get("lista").split("\\$\\$")) {
			String[] campos = linea.split(";");
			if (campos.length > indice && fila(tabla, "_id", campos[indice]) != null) {
				datos.getJSONArray("estadisticas").put(new JSONObject().put("ws", ws).put("fila", linea));
				ids += (ids.equals("") ? "" : ", ") + campos[0];
			} else {
				fallos += (fallos.equals("") ? "" : ", ") + campos[0];
			}
		}
		return new JSONObject().put("ids", ids).put("fallos", fallos);
	}

	/** Keeps an order sent by the app as received ("Enviado", state 1); answers its id. */
	private static JSONObject pedido(Map<String, String> c) throws JSONException {
		JSONArray pedidos = datos.getJSONArray("pedidos");
		JSONObject pedido = new JSONObject().put("_id", pedidos.length() + 1).put("idEstado", 1).put("fecha", ahora());
		for (String campo : new String[] { "idDispositivo", "idPerfilUsuario", "idPush", "fechaCreacion", "entregarRecoger", "pagado",
				"gastosEnvio", "totalPedido", "fechaServicio", "idEstablecimiento", "direccion", "lineas" }) {
			pedido.put(campo, c.containsKey(campo) ? c.get(campo) : "");
		}
		pedidos.put(pedido);
		return new JSONObject().put("idPedido", pedido.getInt("_id"));
	}

	/** Keeps the user's data in the profile of idPerfilCiego, with a new user id the first time; answers that id. */
	private static JSONObject perfilUsuario(Map<String, String> c) throws JSONException {
		JSONObject perfil = fila("perfiles", "id", c.get("idPerfilCiego"));
		if (perfil == null) return new JSONObject().put("exito", 0);
		if (perfil.getInt("idPerfilUsuario") == 0) {
			int id = 0;
			JSONArray perfiles = datos.getJSONArray("perfiles");
			for (int i = 0; i < perfiles.length(); i++) id = Math.max(id, perfiles.getJSONObject(i).getInt("idPerfilUsuario"));
			perfil.put("idPerfilUsuario", id + 1).put("bloqueado", 0).put("fechaRegistro", ahora());
		}
		guardaPerfil(c, "nombre", "telefono", "movil", "direccion", "cp", "idPoblacion");
		return new JSONObject().put("idPerfilUsuario", perfil.getInt("idPerfilUsuario"));
	}

	private static synchronized void atiende(HttpExchange intercambio) throws IOException {
		String ruta = intercambio.getRequestURI().getPath();
		String ws = ruta.substring(ruta.lastIndexOf('/') + 1).replace(".php", "");
		Llamada llamada = ruta.endsWith(".php") ? llamadas.get(ws) : null;
		int estado = 404;
		String cuerpo = "";
		try {
			if (llamada != null) {
				Map<String, String> campos = new HashMap<String, String>();
				for (String par : new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] nv = par.split("=", 2);
					if (!nv[0].equals("")) campos.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
				}
				recibido.put(ws, campos);
				respondido.put(ws, llamada.responde(campos));
				cuerpo = respondido.get(ws).toString();
				estado = 200;
			}
		} catch (Exception e) {
			estado = 500;
			cuerpo = String.valueOf(e);
		}
		// Non-ASCII characters go escaped, so the answer reads the same in any charset.
		StringBuilder ascii = new StringBuilder();
		for (char car : cuerpo.toCharArray()) ascii.append(car < 128 ? String.valueOf(car) : String.format("\\u%04x", (int) car));
		byte[] bytes = ascii.toString().getBytes(StandardCharsets.US_ASCII);
		intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		intercambio.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
		OutputStream salida = intercambio.getResponseBody();
		salida.write(bytes);
		salida.close();
	}
}
