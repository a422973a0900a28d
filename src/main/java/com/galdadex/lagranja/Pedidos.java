/*
 * The order being made (the temporary order that Productos fills) and the orders already sent (the
 * PedidosRealizados fragment, shown first when an order push opened this screen). The lines'
 * quantities, deliver or collect, the service time, the address and the establishment are written
 * to the temporary order as the user changes them; sending hands InfoApp.pedido to the web service,
 * stores the order under the id the service answers and empties the temporary order.
 */
package com.galdadex.lagranja;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.DatosPedidoDB;
import com.galdadex.lagranja.db.DatosProductoDB;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;

import org.json.JSONException;

public class Pedidos extends Home implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		RadioGroup.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Values of pedidoTemp.entregarRecoger; a new temporary order holds NULL there.
	 */
	public static final int ENTREGAR = 1;
	public static final int RECOGER = 2;

	private ActionBar ab;
	private View svPedido, flRealizados;
	private LinearLayout llLineas;
	private TextView tvTotal, tvTextoPedidos;
	private Button btPedidoActual, btPedidosRealizados, btDireccion, btFechaServicio;
	private RadioGroup rgEntregarRecoger;
	private Spinner spEstablecimiento;
	private SimpleCursorAdapter adaptadorEst;
	private int entregarRecoger = ENTREGAR;
	private int idEstablecimiento;
	private double gastosEnvio, limiteGastos;
	/**
	 * In InfoApp.DATETIMEVISUAL, the format updateFechaServicio takes.
	 */
	private String fechaServicio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedidos);
		setupUI();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.flRealizados, new PedidosRealizados()).commit();
		}
		// An order push shows the sent orders first; PedidosRealizados clears the flag once synced.
		muestraRealizados(InfoApp.vengoPushPedido);
	}

	@Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) InfoApp.actividadMenu.finish();
		InfoApp.actividadMenu = this;
		if (InfoApp.vengoPushPedido) muestraRealizados(true);
		// Runs again on the way back from MisDatos or the map, so a changed address is taken.
		cargarPedido();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}

	@Override
	protected void onDestroy() {
		adaptadorEst.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) toggle();
		return true;
	}

	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		ab.setTitle(Utilidades.getStringConf("menuPedidos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);

		svPedido = findViewById(R.id.svPedido);
		flRealizados = findViewById(R.id.flRealizados);
		llLineas = (LinearLayout) findViewById(R.id.llLineas);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvTextoPedidos = (TextView) findViewById(R.id.tvTextoPedidos);
		btPedidoActual = (Button) findViewById(R.id.btPedidoActual);
		btPedidosRealizados = (Button) findViewById(R.id.btPedidosRealizados);
		btDireccion = (Button) findViewById(R.id.btDireccion);
		btFechaServicio = (Button) findViewById(R.id.btFechaServicio);
		for (Button b : new Button[] { btPedidoActual, btPedidosRealizados, btDireccion, btFechaServicio,
				(Button) findViewById(R.id.btMapa), (Button) findViewById(R.id.btEnviar) }) {
			b.setOnClickListener(this);
		}
		rgEntregarRecoger = (RadioGroup) findViewById(R.id.rgEntregarRecoger);
		rgEntregarRecoger.setOnCheckedChangeListener(this);

		spEstablecimiento = (Spinner) findViewById(R.id.spEstablecimiento);
		adaptadorEst = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, null,
				new String[] { "nombre" }, new int[] { android.R.id.text1 });
		adaptadorEst.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spEstablecimiento.setAdapter(adaptadorEst);
		spEstablecimiento.setOnItemSelectedListener(this);
	}

	private void muestraRealizados(boolean realizados) {
		svPedido.setVisibility(realizados ? View.GONE : View.VISIBLE);
		flRealizados.setVisibility(realizados ? View.VISIBLE : View.GONE);
		btPedidoActual.setEnabled(realizados);
		btPedidosRealizados.setEnabled(!realizados);
	}

	/**
	 * Reads the temporary order, copies the user's address into it and shows lines, time and
	 * establishments. Without a temporary order only the (empty) lines and total are shown.
	 */
	private void cargarPedido() {
		if (InfoApp.pedido == null) InfoApp.pedido = new DatosPedidoDB();
		Cursor c = InfoApp.miBDA.getPedidoTemp();
		if (c != null) {
			InfoApp.pedido.setIdPedido(c.getInt(c.getColumnIndex("_id")));
			if (!c.isNull(c.getColumnIndex("entregarRecoger"))) entregarRecoger = c.getInt(c.getColumnIndex("entregarRecoger"));
			idEstablecimiento = c.getInt(c.getColumnIndex("idEstablecimiento"));
			String fecha = c.getString(c.getColumnIndex("fechaServicio"));
			c.close();
			if (tieneDireccion()) {
				InfoApp.miBDA.updateDirPedidoTemp(InfoApp.myProfile.getDireccion(), InfoApp.myProfile.getIdPoblacion(), InfoApp.myProfile.getCp());
				btDireccion.setText(getString(R.string.entregaEn, InfoApp.myProfile.getDireccion()));
			} else {
				btDireccion.setText(R.string.sinDireccion);
			}
			InfoApp.miBDA.setEntregarRecoger(entregarRecoger);
			InfoApp.pedido.setEntregarRecoger(entregarRecoger);
			rgEntregarRecoger.check(entregarRecoger == RECOGER ? R.id.rbRecoger : R.id.rbEntregar);
			ajustaFecha(fecha == null ? null : Utilidades.formateaFecha(InfoApp.DATETIMESQLLITE, false, InfoApp.DATETIMEVISUAL, fecha));
			cargaEstablecimientos();
		}
		pintaLineas();
		pintaTotal();
	}

	private boolean tieneDireccion() {
		return InfoApp.myProfile.getDireccion() != null && !InfoApp.myProfile.getDireccion().equals("");
	}

	private void pintaLineas() {
		llLineas.removeAllViews();
		Cursor c = InfoApp.miBDA.getLineasTempPedido();
		while (c != null && !c.isAfterLast()) {
			View v = creaLinea(getLayoutInflater(), llLineas, c);
			int[] linea = { c.getInt(c.getColumnIndex("idServicio")), c.getInt(c.getColumnIndex("cantidad")) };
			v.findViewById(R.id.btMas).setTag(linea);
			v.findViewById(R.id.btMenos).setTag(linea);
			v.findViewById(R.id.btMas).setOnClickListener(this);
			v.findViewById(R.id.btMenos).setOnClickListener(this);
			c.moveToNext();
		}
		if (c != null) c.close();
	}

	/**
	 * One order line (pedidoTempLinea or pedidoLinea row) added to padre: name, quantity, line
	 * total. PedidoDetalle uses it too and hides the quantity buttons.
	 */
	static View creaLinea(LayoutInflater inflater, ViewGroup padre, Cursor c) {
		View v = inflater.inflate(R.layout.pedido_linea, padre, false);
		((TextView) v.findViewById(R.id.tvNombre)).setText(InfoApp.miBDA.getNombreServicio(c.getInt(c.getColumnIndex("idServicio"))));
		((TextView) v.findViewById(R.id.tvCantidad)).setText(Integer.toString(c.getInt(c.getColumnIndex("cantidad"))));
		((TextView) v.findViewById(R.id.tvPrecioValor)).setText(String.format("%.2f %s", c.getDouble(c.getColumnIndex("totalLinea")), InfoCliente.moneda));
		padre.addView(v);
		return v;
	}

	/**
	 * Shipping is charged when delivering an order with lines below the establishment's limiteGastos.
	 */
	private void pintaTotal() {
		double total = InfoApp.miBDA.getTotalPedido(InfoApp.pedido.getIdPedido());
		double gastos = (entregarRecoger == ENTREGAR && total > 0 && total < limiteGastos) ? gastosEnvio : 0;
		InfoApp.pedido.setGastosEnvio(gastos);
		tvTotal.setText(getString(R.string.totalPedido, total + gastos, InfoCliente.moneda)
				+ ((gastos > 0) ? " " + getString(R.string.gastosEnvio, gastos, InfoCliente.moneda) : ""));
	}

	/**
	 * Keeps the service time no earlier than now plus the establishment's (or, with none chosen,
	 * the shortest) service time. Returns true when it had to move it.
	 */
	private boolean ajustaFecha(String fecha) {
		int minutos = (idEstablecimiento != 0) ? InfoApp.miBDA.getMinTiempoServicio(idEstablecimiento) : InfoApp.miBDA.getMinTiempoServicio();
		String minima = Utilidades.fechaActualMas(InfoApp.DATETIMEVISUAL, minutos);
		boolean cambia = fecha == null || Utilidades.comparaFechas(fecha, minima, InfoApp.DATETIMEVISUAL) < 0;
		fechaServicio = cambia ? minima : fecha;
		InfoApp.miBDA.updateFechaServicio(fechaServicio);
		InfoApp.pedido.setFechaServicio(Utilidades.formateaFecha(InfoApp.DATETIMEVISUAL, false, InfoApp.DATETIMESQLLITE, fechaServicio));
		btFechaServicio.setText(getString(R.string.horaServicio, fechaServicio));
		return cambia;
	}

	/**
	 * Delivery: the open establishments that serve the user's postal code; collection: every open
	 * establishment, nearest first. The one already in the order stays chosen when it is listed.
	 */
	private void cargaEstablecimientos() {
		String hora = Utilidades.formateaFecha(InfoApp.DATETIMEVISUAL, false, "HH:mm:ss", fechaServicio);
		String cp = (InfoApp.myProfile.getCp() == null) ? "" : InfoApp.myProfile.getCp();
		Cursor c = (entregarRecoger == ENTREGAR) ? InfoApp.miBDA.getEstablecimientoPostal(cp, hora) : InfoApp.miBDA.getEstablecimientosAbiertos(hora);
		adaptadorEst.changeCursor(c);
		int posicion = 0;
		for (int i = 0; c != null && i < c.getCount(); i++) {
			if (adaptadorEst.getItemId(i) == idEstablecimiento) posicion = i;
		}
		if (c == null) {
			idEstablecimiento = 0;
			InfoApp.pedido.setEstablecimiento(0);
			tvTextoPedidos.setText(R.string.sinEstablecimientos);
		} else {
			spEstablecimiento.setSelection(posicion);
			eligeEstablecimiento(c, posicion);
		}
	}

	private void eligeEstablecimiento(Cursor c, int posicion) {
		c.moveToPosition(posicion);
		idEstablecimiento = c.getInt(c.getColumnIndex("_id"));
		InfoApp.miBDA.updateEstablecimiento(idEstablecimiento);
		InfoApp.pedido.setEstablecimiento(idEstablecimiento);
		InfoApp.pedido.setPedidoMinimo(c.getDouble(c.getColumnIndex("pedidoMinimo")));
		gastosEnvio = c.getDouble(c.getColumnIndex("gastosEnvio"));
		limiteGastos = c.getDouble(c.getColumnIndex("limiteGastos"));
		tvTextoPedidos.setText(InfoApp.miBDA.getTextoenPedidosEmpresa() + "\n" + InfoApp.miBDA.getTextoenPedidosEstablecimiento(idEstablecimiento));
		pintaTotal();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		eligeEstablecimiento(adaptadorEst.getCursor(), position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		entregarRecoger = (checkedId == R.id.rbRecoger) ? RECOGER : ENTREGAR;
		InfoApp.miBDA.setEntregarRecoger(entregarRecoger);
		InfoApp.pedido.setEntregarRecoger(entregarRecoger);
		if (fechaServicio != null) cargaEstablecimientos();
		pintaTotal();
	}

	@Override
	public void onTimeSet(TimePicker view, int hora, int minutos) {
		// A time already past today means that time tomorrow.
		String fecha = Utilidades.fechaMashora(hora, minutos, InfoApp.DATETIMEVISUAL);
		if (Utilidades.comparaFechas(fecha, Utilidades.fechaHoy(InfoApp.DATETIMEVISUAL), InfoApp.DATETIMEVISUAL) < 0) {
			fecha = Utilidades.fechaMasUnDia(hora, minutos, InfoApp.DATETIMEVISUAL);
		}
		if (ajustaFecha(fecha)) Utilidades.mensajeToast(this, getString(R.string.horaMinima, fechaServicio), true);
		cargaEstablecimientos();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btPedidoActual:
			muestraRealizados(false);
			break;
		case R.id.btPedidosRealizados:
			muestraRealizados(true);
			break;
		case R.id.btMas:
		case R.id.btMenos:
			int[] linea = (int[]) v.getTag();
			cambiaCantidad(linea[0], linea[1] + ((v.getId() == R.id.btMas) ? 1 : -1));
			break;
		case R.id.btDireccion:
			InfoApp.cambioDeDireccion = true;
			abreMisDatos();
			break;
		case R.id.btFechaServicio:
			if (fechaServicio != null) new TimePickerDialog(this, this, Utilidades.getHora(fechaServicio, InfoApp.DATETIMEVISUAL),
					Utilidades.getMin(fechaServicio, InfoApp.DATETIMEVISUAL), true).show();
			break;
		case R.id.btMapa:
			// The map must not finish this screen as the single menu activity; it closes back here.
			InfoApp.dePedidoAMapa = true;
			InfoApp.actividadMenu = null;
			Intent i = new Intent(this, DondeEstamos.class);
			i.putExtra("idEstablecimiento", idEstablecimiento);
			i.putExtra("centrarPosicion", true);
			startActivity(i);
			break;
		case R.id.btEnviar:
			enviarPedido();
			break;
		}
	}

	private void abreMisDatos() {
		InfoApp.actividadMenu = null;
		startActivity(new Intent(this, MisDatos.class));
	}

	/**
	 * A line brought to 0 leaves the order (DemogeoDb's queries skip cantidad 0). The selection in
	 * InfoApp.filtroProductos follows, so Productos writes the same quantity again.
	 */
	private void cambiaCantidad(int idServicio, int cantidad) {
		InfoApp.miBDA.updateCantidad(cantidad, idServicio);
		DatosProductoDB producto = (InfoApp.filtroProductos == null) ? null : InfoApp.filtroProductos.get(idServicio);
		if (producto != null) producto.setCantidad(cantidad);
		pintaLineas();
		pintaTotal();
	}

	private void enviarPedido() {
		Cursor lineas = InfoApp.miBDA.getLineasTempPedido();
		if (lineas == null) {
			Utilidades.mostrarAlert(this, null, R.string.alertaProductos, R.string.comprobarProductos, R.string.positiveButton, 0, false);
			return;
		}
		lineas.close();
		if (!tieneDireccion()) {
			InfoApp.dePedidoADatos = true;
			abreMisDatos();
			return;
		}
		if (idEstablecimiento == 0) {
			Utilidades.mostrarAlert(this, null, R.string.alertaProductos, R.string.sinEstablecimientos, R.string.positiveButton, 0, false);
			return;
		}
		if (InfoApp.miBDA.getTotalPedido(InfoApp.pedido.getIdPedido()) < InfoApp.pedido.getPedidoMinimo()) {
			Utilidades.mostrarAlertDatosCalc(this, null, R.string.alertaProductos,
					getString(R.string.pedidoMinimo, InfoApp.pedido.getPedidoMinimo(), InfoCliente.moneda), R.string.positiveButton, 0, false);
			return;
		}
		if (ajustaFecha(fechaServicio)) Utilidades.mensajeToast(this, getString(R.string.horaMinima, fechaServicio), true);
		if (InfoApp.miBDA.getPedidoEnviar()) new setPedido().execute();
	}

	private class setPedido extends AsyncTask<String, Void, RespuestaWS> {

		public setPedido() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected RespuestaWS doInBackground(String... param) {
			return GestionWS.setPedido();
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			setSupportProgressBarIndeterminateVisibility(false);
			String mensaje;
			if (respuesta == null) {
				mensaje = getString(R.string.errorRespuestaWS) + " " + "setPedido";
			} else if (!respuesta.getExito()) {
				mensaje = respuesta.getSms();
			} else {
				try {
					if (InfoApp.miBDA.setPedidoEnviar(respuesta.getdatosRespuesta().getInt("idPedido"))) {
						InfoApp.miBDA.vaciarLineasPedido();
						InfoApp.miBDA.vaciarPedidosTemp();
						InfoApp.filtroProductos = null;
						InfoApp.pedidoRealizado = true;
						mensaje = getString(R.string.pedidoEnviado);
						cargarPedido();
						muestraRealizados(true);
						PedidosRealizados.refrescaListView(InfoApp.miContexto);
						new PedidosRealizados.getPedidosEnviados().execute();
					} else {
						mensaje = getString(R.string.errorEnvioPedido);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mensaje = e.getMessage();
				}
			}
			Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
		}
	}
}
