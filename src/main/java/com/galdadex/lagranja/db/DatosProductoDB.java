/*
 * Describes one product line with its name, quantity, unit price and esPedido flag. It keeps
 * totalLinea in step whenever the quantity or the price changes.
 */
package com.galdadex.lagranja.db;

public class DatosProductoDB {

	private String nombre;
	private int cantidad;
	private double precio;
	private double totalLinea;
	private boolean esPedido;
	

	public DatosProductoDB (String nombre, int cantidad, double precio, boolean esPedido) {
		this.nombre= nombre;
		this.precio= precio;
		this.cantidad= cantidad;
		this.esPedido= esPedido;
		this.setTotalLinea(precio, cantidad);
	}
	
	/**
	 * Leaves every field at its default, so totalLinea is 0 until setCantidad or setPrecio runs.
	 * For example, setCantidad(3) alone still gives 0 while precio is 0, and a later
	 * setPrecio(2.5) gives 7.5.
	 */
	public DatosProductoDB () {
	}


	public boolean getEsPedido() {
		return esPedido;
	}

	public void setEsPedido(boolean esPedido) {
		this.esPedido = esPedido;
	}

	public double getTotalLinea() {
		return totalLinea;
	}

	/**
	 * totalLinea = cantidad * precio, for example 3 * 2.50 = 7.50. The full constructor,
	 * setCantidad and setPrecio recompute it.
	 */
	public void setTotalLinea(double precio, int cantidad) {
		this.totalLinea = cantidad * precio;
	}

	public String getNombre() {
		return nombre;
	}


	public int getCantidad() {
		return cantidad;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
		this.setTotalLinea(this.getPrecio(), cantidad);
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
		this.setTotalLinea(precio, this.cantidad);
	}
}
