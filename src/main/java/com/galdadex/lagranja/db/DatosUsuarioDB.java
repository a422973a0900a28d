/*
 * Carries one user's profile as plain fields: contact and address, population, profile and user
 * ids, blocked state, device and push ids with per-type push settings, position and language. Most
 * accessors store and return values unchanged. The exceptions are that latitude and longitude turn
 * 0 into null, and that the idUsuario field is reached through the IdPerfilCiego pair.
 */
package com.galdadex.lagranja.db;

public class DatosUsuarioDB {

	private String nombre;
	private String telefono;
	private String movil;
	private String direccion;
	private String cp;
	private int idPoblacion;
	private int idPerfil;
	private int idUsuario;
	private int bloqueado;
	private String idDispositivo;
	/**
	 * These are boxed Doubles, so an absent coordinate can be null rather than 0.
	 */
	private Double latitud;
	private Double longitud;
	private String fechaPosicion;
	/**
	 * The position is also kept as a String beside the numeric coordinates; nothing here keeps the
	 * two consistent.
	 */
	private String geoPoint;
	private String codAviso;
	private String idPush;
	private int pushOferta;
	private int pushPedido;
	private int pushAviso;
	private String idioma;

	public String getNombre() {
		return nombre;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getMovil() {
		return movil;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getCp() {
		return cp;
	}

	public int getIdPoblacion() {
		return idPoblacion;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setMovil(String movil) {
		this.movil = movil;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public void setIdPoblacion(int idPoblacion) {
		this.idPoblacion = idPoblacion;
	}

	public int getIdPerfil() {
		return this.idPerfil;
	}

	public void setIdPerfil(int idPerfil) {
		this.idPerfil = idPerfil;
	}

	/**
	 * Returns idUsuario; no other accessor exposes that field.
	 */
	public int getIdPerfilCiego() {
		return this.idUsuario;
	}

	/**
	 * Writes idUsuario, the same field that getIdPerfilCiego returns.
	 */
	public void setIdPerfilCiego(int idPerfilCiego) {
		this.idUsuario = idPerfilCiego;
	}

	public int getBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(int bloqueado) {
		this.bloqueado = bloqueado;
	}

	public String getIdDispositivo() {
		return idDispositivo;
	}

	public void setIdDispositivo(String idDispositivo) {
		this.idDispositivo = idDispositivo;
	}

	public Double getLatitud() {
		return (latitud);
	}

	public void setLatitud(Double latitud) {
		// A latitude of exactly 0 is stored as null, so setLatitud(0.0) makes getLatitud return
		// null. Any other value, even 0.000001, is kept as given.
		this.latitud = (latitud == 0 ? null : latitud);
	}

	public Double getLongitud() {
		return longitud;
	}

	public void setLongitud(Double longitud) {
		// Follows the same rule as setLatitud: 0 becomes null, and any other longitude is kept.
		this.longitud = (longitud == 0 ? null : longitud);
	}

	public String getFechaPosicion() {
		return fechaPosicion;
	}

	public void setFechaPosicion(String fechaPosicion) {
		this.fechaPosicion = fechaPosicion;
	}

	public String getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(String geoPoint) {
		this.geoPoint = geoPoint;
	}

	public String getCodAviso() {
		return codAviso;
	}

	public void setCodAviso(String codAviso) {
		this.codAviso = codAviso;
	}

	public String getIdPush() {
		return idPush;
	}

	public void setIdPush(String idPush) {
		this.idPush = idPush;
	}

	public int getPushOferta() {
		return pushOferta;
	}

	public void setPushOferta(int pushOferta) {
		this.pushOferta = pushOferta;
	}

	public int getPushPedido() {
		return pushPedido;
	}

	public void setPushPedido(int pushPedido) {
		this.pushPedido = pushPedido;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public int getPushAviso() {
		return pushAviso;
	}

	public void setPushAviso(int pushAviso) {
		this.pushAviso = pushAviso;
	}

}
