/*
 * Holds one map point, filled through setters. FragmentoMapa reads position, name, description,
 * phone, marker, centrar and abriGlobo; urlIcono, icono, tipo, id and miPosicion have setters here
 * but no getters.
 */
package com.galdadex.lagranja.db;

import android.graphics.Bitmap;
import com.google.android.gms.maps.model.LatLng;

/**
 * One point drawn on the map, as Utilidades.anyadePuntoMapa builds it.
 */
public class DatosMapaDB {

	private LatLng posicion;
	private String nombre;
	private String descripcion;
	/**
	 * A null or empty phone leaves the map snippet as the description alone.
	 */
	private String telefono;
	/**
	 * A drawable resource id, which FragmentoMapa turns into the marker icon.
	 */
	private int marker;
	private String urlIcono;
	private Bitmap icono;
	/**
	 * Boxed, so it can be null; FragmentoMapa treats null as not centring.
	 */
	private Boolean centrar;
	private int tipo;
	private int id;
	/**
	 * When true, FragmentoMapa opens this marker's info window after adding it.
	 */
	private boolean abriGlobo;
	private boolean miPosicion;

	public LatLng getPosicion() {
		return posicion;
	}

	public void setPosicion(LatLng posicion) {
		this.posicion = posicion;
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

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public int getMarker() {
		return marker;
	}

	public void setMarker(int marker) {
		this.marker = marker;
	}

	public void seturlIcono(String urlIcono) {
		this.urlIcono = urlIcono;
	}

	public void setIcono(Bitmap icono) {
		this.icono = icono;
	}

	public Boolean getCentrar() {
		return centrar;
	}

	public void setCentrar(Boolean centrar) {
		this.centrar = centrar;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getAbriGlobo() {
		return abriGlobo;
	}

	public void setAbriGlobo(boolean abriGlobo) {
		this.abriGlobo = abriGlobo;
	}

	public void setMiPosicion(boolean miPosicion) {
		this.miPosicion = miPosicion;
	}
}
