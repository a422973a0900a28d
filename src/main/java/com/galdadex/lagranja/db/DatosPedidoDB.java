/*
 * Holds the data of one order as plain fields with getters and setters: customer contact and
 * address, the order lines as one string, establishment, dates as strings, state and payment
 * values as ints, and amounts as doubles. No method checks or converts a value; each setter stores
 * its argument and each getter returns it.
 */
package com.galdadex.lagranja.db;

public class DatosPedidoDB {
	private String nombre;
	private String direccion;
	private String cp;
	private String telefono;
	private String movil;
	private int idPoblacion;
	/**
	 * The order lines are kept as one String, exactly as given; nothing here parses or splits
	 * them.
	 */
	private String lineasPedido;
	private int idEstablecimiento;
	/**
	 * The dates are kept as text, so no format or ordering is checked.
	 */
	private String fechaServicio;	
	private int idPedido;
	private String fechaCreacion;
	private int entregarRecoger;
	private int pagado;
	private int idEstado;
	private double gastosEnvio;
	private double totalPedido;
	/**
	 * Starts at -1 and stays at -1 until setPedidoMinimo is called, unlike the other numeric
	 * fields, which start at 0.
	 */
	private double pedidoMinimo = -1;

	public double getPedidoMinimo() {
		return pedidoMinimo;
	}

	public void setPedidoMinimo(double pedidoMinimo) {
		this.pedidoMinimo = pedidoMinimo;
	}

	public String getNombre() {
		return nombre;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getCp() {
		return cp;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getMovil() {
		return movil;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setMovil(String movil) {
		this.movil = movil;
	}
	
	

	public void setIdPoblacion(int idPoblacion) {
		this.idPoblacion = idPoblacion;
	}

	public int getIdPoblacion() {
		return idPoblacion;
	}

	public String getLineasPedido() {
		return lineasPedido;
	}

	public void setLineasPedido(String lineasPedido) {
		this.lineasPedido = lineasPedido;
	}

	/**
	 * Reads idEstablecimiento; this accessor pair drops the Id prefix that the field and the other
	 * id accessors use.
	 */
	public int getEstablecimiento() {
		return idEstablecimiento;
	}

	public void setEstablecimiento(int idEstablecimiento) {
		this.idEstablecimiento = idEstablecimiento;
	}

	public String getFechaServicio() {
		return fechaServicio;
	}

	public void setFechaServicio(String fechaServicio) {
		this.fechaServicio = fechaServicio;
	}

	public int getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(int idPedido) {
		this.idPedido = idPedido;
	}
	

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	public int getEntregarRecoger() {
		return entregarRecoger;
	}



	public int getPagado() {
		return pagado;
	}

	public int getIdEstado() {
		return idEstado;
	}

	public double getGastosEnvio() {
		return gastosEnvio;
	}

	public double getTotalPedido() {
		return totalPedido;
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public void setEntregarRecoger(int entregarRecoger) {
		this.entregarRecoger = entregarRecoger;
	}

	public void setPagado(int pagado) {
		this.pagado = pagado;
	}

	public void setIdEstado(int idEstado) {
		this.idEstado = idEstado;
	}

	public void setGastosEnvio(double gastosEnvio) {
		this.gastosEnvio = gastosEnvio;
	}

	public void setTotalPedido(double totalPedido) {
		this.totalPedido = totalPedido;
	}

		
}
