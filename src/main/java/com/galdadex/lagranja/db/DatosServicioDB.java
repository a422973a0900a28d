/*
 * Mutable holder for one product or work item: each setter stores a value as given and each getter
 * returns it, with no validation or conversion.
 */
package com.galdadex.lagranja.db;

/**
 * The selected product or work, as DemogeoDb.getSelectedServicio and getTrabajoSel fill it.
 */
public class DatosServicioDB {

	private String descripcion;
	/**
	 * Stored as the text passed in; nothing here parses or compares it.
	 */
	private String fechaSinc;
	private String foto;
	private String fotoCategoria;
	private String nombre;
	private int idCategoria;
	/**
	 * Int default 0 until setIdServicio is called, so an unfilled object reports service 0.
	 */
	private int idServicio;
	/**
	 * A plain double, so amounts carry binary rounding (0.1 + 0.2 is not exactly 0.3); nothing
	 * here rounds it.
	 */
	private double precio;

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setFechaSinc(String fechaSinc) {
		this.fechaSinc = fechaSinc;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getFotoCategoria() {
		return fotoCategoria;
	}

	public void setFotoCategoria(String fotoCategoria) {
		this.fotoCategoria = fotoCategoria;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(int idServicio) {
		this.idServicio = idServicio;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}
}
