/*
 * Builds the form fields for each web service call and passes them to GestionConexion.conexionWS,
 * returning its RespuestaWS unchanged. Every call starts from campos(), which reads the shared
 * static state InfoCliente.idEmpresa and InfoApp.myProfile. llama adds one named field, sinc adds
 * the stored sync date, envia adds any number of name/value pairs, and a few methods add their
 * fields by hand. The profile-based fields only appear after InfoApp.myProfile has been set, so
 * calls made before that send the company id alone.
 */
package com.galdadex.lagranja.db;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.InfoCliente;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One call per web service. Every call sends the company and, once there is a profile, its id and
 * the device id. The sync calls also send the date of their last sync, read under the same name
 * the caller saves it with (the service name itself).
 */
public class GestionWS {

	/**
	 * Returns a new list on every call, so each caller can append its own fields without affecting
	 * others. With no profile only idEmpresa is sent; with one, idPerfilCiego and idDispositivo
	 * follow it.
	 */
	private static List<NameValuePair> campos() {
		List<NameValuePair> campos = new ArrayList<NameValuePair>();
		campos.add(new BasicNameValuePair("idEmpresa", String.valueOf(InfoCliente.idEmpresa)));
		if (InfoApp.myProfile != null) {
			campos.add(new BasicNameValuePair("idPerfilCiego", String.valueOf(InfoApp.myProfile.getIdPerfilCiego())));
			campos.add(new BasicNameValuePair("idDispositivo", InfoApp.myProfile.getIdDispositivo()));
		}
		return campos;
	}

	/**
	 * Base fields plus one extra pair; for example, getOfertasPush(5) posts idEmpresa (and the
	 * profile fields, when present) plus idOferta=5 to the service getOfertasPush.
	 */
	private static RespuestaWS llama(String WS, String campo, String valor) {
		List<NameValuePair> campos = campos();
		campos.add(new BasicNameValuePair(campo, valor));
		return GestionConexion.conexionWS(WS, campos);
	}

	/**
	 * Sends the last sync date saved under the name of the service; the first time it is "".
	 */
	private static RespuestaWS sinc(String WS) {
		return llama(WS, "fechaSinc", InfoApp.miBDA.getUltModificacionWS(WS));
	}

	/**
	 * Registration of the device: besides the base fields it sends the given device id, the fixed
	 * operating system text "Android", the current language and the app version name.
	 */
	public static RespuestaWS setPerfilCiego(String idDispositivo) {
		List<NameValuePair> campos = campos();
		campos.add(new BasicNameValuePair("idDispositivo", idDispositivo));
		campos.add(new BasicNameValuePair("sistOperativo", "Android"));
		campos.add(new BasicNameValuePair("idIdioma", InfoApp.idioma));
		campos.add(new BasicNameValuePair("versionName", InfoApp.APP_VERSION_NAME));
		return GestionConexion.conexionWS("setPerfilCiego", campos);
	}

	public static RespuestaWS getMenuConfiguracion() {
		return sinc("getMenuConfiguracion");
	}

	public static RespuestaWS getEmpresa() {
		return sinc("getEmpresa");
	}

	/**
	 * The sync key is the service name, not the method name: getEstablecimientos reads its date
	 * under "getTodosEstablecimientos", just as getEstablecimientoPostal uses
	 * "getEstablecimientoCPostales" and getOfertas uses "getOfertaProductos", so whoever saves the
	 * date after a sync must use that same service name.
	 */
	public static RespuestaWS getEstablecimientos() {
		return sinc("getTodosEstablecimientos");
	}

	public static RespuestaWS getEstablecimientosBalizas() {
		return sinc("getEstablecimientoBalizas");
	}

	public static RespuestaWS getEstablecimientoFestivos() {
		return sinc("getEstablecimientoFestivos");
	}

	public static RespuestaWS getEstablecimientoHorarios() {
		return sinc("getEstablecimientoHorarios");
	}

	public static RespuestaWS getEstablecimientoPostal() {
		return sinc("getEstablecimientoCPostales");
	}

	public static RespuestaWS getProvincias() {
		return sinc("getProvincias");
	}

	public static RespuestaWS getPoblaciones() {
		return sinc("getPoblaciones");
	}

	public static RespuestaWS getCategoriasServicio() {
		return sinc("getCategoriasServicio");
	}

	public static RespuestaWS getServicios() {
		return sinc("getServicios");
	}

	public static RespuestaWS getCategoriasTrabajo() {
		return sinc("getCategoriasTrabajo");
	}

	public static RespuestaWS getTrabajos() {
		return sinc("getTrabajos");
	}

	public static RespuestaWS getOfertas() {
		return sinc("getOfertaProductos");
	}

	/**
	 * Not a sync call: no fechaSinc is sent, only the offer id as text.
	 */
	public static RespuestaWS getOfertasPush(int idOferta) {
		return llama("getOfertasPush", "idOferta", String.valueOf(idOferta));
	}

	public static RespuestaWS getOfertasBaliza(int idBaliza) {
		return llama("getOfertasBaliza", "idBaliza", String.valueOf(idBaliza));
	}

	public static RespuestaWS getAvisos() {
		return sinc("getAvisos");
	}

	public static RespuestaWS getAvisosId(int idAviso) {
		return llama("getAvisosId", "idAviso", String.valueOf(idAviso));
	}

	public static RespuestaWS getPedidosEnviados() {
		return sinc("getPedidosEnviados");
	}

	/** The store's current version: versionCode and bloqueante (CheckVersion). */
	public static RespuestaWS getVersion() {
		return llama("getVersion", "versionName", InfoApp.APP_VERSION_NAME);
	}

	public static RespuestaWS setPerfilCiegoVersion() {
		return llama("setPerfilCiegoVersion", "versionName", InfoApp.APP_VERSION_NAME);
	}

	public static RespuestaWS setPerfilCiegoIdioma() {
		return llama("setPerfilCiegoIdioma", "idIdioma", InfoApp.idioma);
	}

	public static RespuestaWS setCodPushUsuario(String regId) {
		return llama("setCodPushUsuario", "idPush", regId);
	}

	/**
	 * The Boolean arguments are unboxed by the ternaries, so none may be null or a
	 * NullPointerException is thrown; for example, true, false, true sends pushOferta=1,
	 * pushPedido=0, pushAviso=1.
	 */
	public static RespuestaWS setConfiguracionUsuario(Boolean pushOferta, Boolean pushPedido, Boolean pushAviso) {
		List<NameValuePair> campos = campos();
		campos.add(new BasicNameValuePair("pushOferta", pushOferta ? "1" : "0"));
		campos.add(new BasicNameValuePair("pushPedido", pushPedido ? "1" : "0"));
		campos.add(new BasicNameValuePair("pushAviso", pushAviso ? "1" : "0"));
		return GestionConexion.conexionWS("setConfiguracionUsuario", campos);
	}

	/**
	 * The list text is forwarded as the single field "lista" without any encoding of its own.
	 */
	public static RespuestaWS setEstadisticaOferta(String lista) {
		return llama("setEstadisticaOferta", "lista", lista);
	}

	public static RespuestaWS setEstadisticaTrazabilidad(String lista) {
		return llama("setEstadisticaTrazabilidad", "lista", lista);
	}

	public static RespuestaWS setEstadisticaOfertaBaliza(String lista) {
		return llama("setEstadisticaOfertaBaliza", "lista", lista);
	}

	/**
	 * Sends InfoApp.pedido as DemogeoDb.getPedidoEnviar and Pedidos left it, lines as
	 * "idServicio;cantidad;total$$..."; the service answers the order's id as idPedido.
	 */
	public static RespuestaWS setPedido() {
		// Needs both InfoApp.pedido and InfoApp.myProfile set, since both are dereferenced before
		// anything is sent; every value goes through envia, so null fields travel as "".
		DatosPedidoDB p = InfoApp.pedido;
		return envia("setPedido", "idPerfilUsuario", InfoApp.myProfile.getIdPerfil(), "idPush", InfoApp.myProfile.getIdPush(),
				"fechaCreacion", p.getFechaCreacion(), "entregarRecoger", p.getEntregarRecoger(), "pagado", p.getPagado(),
				"idEstado", p.getIdEstado(), "gastosEnvio", p.getGastosEnvio(), "totalPedido", p.getTotalPedido(),
				"fechaServicio", p.getFechaServicio(), "idEstablecimiento", p.getEstablecimiento(), "direccion", p.getDireccion(),
				"cp", p.getCp(), "idPoblacion", p.getIdPoblacion(), "nombre", p.getNombre(), "telefono", p.getTelefono(),
				"movil", p.getMovil(), "lineas", p.getLineasPedido());
	}

	/**
	 * Sends the user's data; the service answers the user's id as idPerfilUsuario (a new one the
	 * first time).
	 */
	public static RespuestaWS setPerfilUsuario(String nombre, String telefono, String movil, String direccion, String cp, int idPoblacion) {
		// Dereferences InfoApp.myProfile, so it needs a profile; idPoblacion goes out as its
		// decimal text.
		return envia("setPerfilUsuario", "idPerfilUsuario", InfoApp.myProfile.getIdPerfil(), "nombre", nombre, "telefono", telefono,
				"movil", movil, "direccion", direccion, "cp", cp, "idPoblacion", idPoblacion);
	}

	/** Sends pairs of field name and value (null goes as ""). */
	private static RespuestaWS envia(String WS, Object... nombresValores) {
		// Arguments alternate name, value, so the loop steps by 2; each name must be a String or
		// the cast fails, and an odd count throws ArrayIndexOutOfBoundsException at i + 1.
		// Example: envia("x", "a", 2.5, "b", null) adds a=2.5 and b="".
		List<NameValuePair> campos = campos();
		for (int i = 0; i < nombresValores.length; i += 2) {
			campos.add(new BasicNameValuePair((String) nombresValores[i], (nombresValores[i + 1] == null) ? "" : String.valueOf(nombresValores[i + 1])));
		}
		return GestionConexion.conexionWS(WS, campos);
	}
}
