/*
 * Mutable holder for one offer's values: each setter stores one value as given, each getter
 * returns it, and the class does no checking, conversion or defaulting of its own.
 */
package com.galdadex.lagranja.db;

/**
 * The selected offer, as DemogeoDb.getSelectedOfertas and getOfertaId fill it.
 */
public class DatosOfertaDB {

	/**
	 * Stays 0, the int default, until setId is called, so an offer that was never filled reads as
	 * id 0.
	 */
	private int id;
	/**
	 * Kept exactly as the text handed to the setter; no date parsing or format check happens here,
	 * so callers that compare or display it must parse it themselves.
	 */
	private String fechaFin;
	private String nombre;
	private String descripcion;
	private int idEstablecimiento;
	private String nombreEstablecimiento;
	/**
	 * Latitude and longitude both stay 0.0 until set, and 0.0 is also a real coordinate, so an
	 * unfilled position cannot be told apart by value alone.
	 */
	private double latitud;
	private double longitud;
	private int idCategoria;
	private double alcance;
	/**
	 * Null until setFoto is called; stored as given without any check.
	 */
	private String foto;
	private String codigoQR;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setIdEstablecimiento(int idEstablecimiento) {
		this.idEstablecimiento = idEstablecimiento;
	}

	public String getNombreEstablecimiento() {
		return nombreEstablecimiento;
	}

	public void setNombreEstablecimiento(String nombreEstablecimiento) {
		this.nombreEstablecimiento = nombreEstablecimiento;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public void setAlcance(double alcance) {
		this.alcance = alcance;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public void setCodigoQR(String codigoQR) {
		this.codigoQR = codigoQR;
	}
}
