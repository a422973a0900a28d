package com.galdadex.lagranja.db;

// SKELETON: no behaviour yet
public class GestionWS {

	public static RespuestaWS setPerfilCiego(String idDispositivo) {
		return null;
	}

	public static RespuestaWS getMenuConfiguracion() {
		return null;
	}

	public static RespuestaWS getEmpresa() {
		return null;
	}

	public static RespuestaWS getEstablecimientos() {
		return null;
	}

	public static RespuestaWS getEstablecimientosBalizas() {
		return null;
	}

	public static RespuestaWS getEstablecimientoFestivos() {
		return null;
	}

	public static RespuestaWS getEstablecimientoHorarios() {
		return null;
	}

	public static RespuestaWS getEstablecimientoPostal() {
		return null;
	}

	public static RespuestaWS getProvincias() {
		return null;
	}

	public static RespuestaWS getPoblaciones() {
		return null;
	}

	public static RespuestaWS getCategoriasServicio() {
		return null;
	}

	public static RespuestaWS getServicios() {
		return null;
	}

	public static RespuestaWS getCategoriasTrabajo() {
		return null;
	}

	public static RespuestaWS getTrabajos() {
		return null;
	}

	public static RespuestaWS getOfertas() {
		return null;
	}

	public static RespuestaWS getOfertasPush(int idOferta) {
		return null;
	}

	public static RespuestaWS getOfertasBaliza(int idBaliza) {
		return null;
	}

	public static RespuestaWS getAvisos() {
		return null;
	}

	public static RespuestaWS getAvisosId(int idAviso) {
		return null;
	}

	public static RespuestaWS getPedidosEnviados() {
		return null;
	}

	public static RespuestaWS setPerfilCiegoVersion() {
		return null;
	}

	public static RespuestaWS setPerfilCiegoIdioma() {
		return null;
	}

	public static RespuestaWS setCodPushUsuario(String regId) {
		return null;
	}

	public static RespuestaWS setConfiguracionUsuario(Boolean pushOferta, Boolean pushPedido, Boolean pushAviso) {
		return null;
	}

	public static RespuestaWS setEstadisticaOferta(String lista) {
		return null;
	}

	public static RespuestaWS setEstadisticaTrazabilidad(String lista) {
		return null;
	}

	public static RespuestaWS setEstadisticaOfertaBaliza(String lista) {
		return null;
	}
}
