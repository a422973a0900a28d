package com.galdadex.lagranja;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * One sent order, the "idPedido" extra: its state, service time, establishment, address and lines.
 * An order not stored locally closes the screen.
 */
public class PedidoDetalle extends SherlockActivity {

	private ActionBar ab;
	private int idPedido;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_detalle);
		idPedido = getIntent().getIntExtra("idPedido", 0);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(getString(R.string.pedidoNum, idPedido));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		cargarDatos();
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) finish();
		return true;
	}

	private void cargarDatos() {
		Cursor c = InfoApp.miBDA.getPedido(idPedido);
		if (c == null) {
			finish();
			return;
		}
		TextView tvEstado = (TextView) findViewById(R.id.tvEstado);
		int idEstado = c.getInt(c.getColumnIndex("idEstado"));
		tvEstado.setText(InfoApp.miBDA.getEstado(idEstado));
		// Same colours as the rows of PedidosRealizados.
		int[] colores = { R.color.title_gray, R.color.yecla_blue, R.color.verde_geopromo, R.color.yecla_red };
		if (idEstado >= 0 && idEstado < colores.length) tvEstado.setBackgroundResource(colores[idEstado]);
		String fecha = c.getString(c.getColumnIndex("fechaServicio"));
		if (fecha != null) ((TextView) findViewById(R.id.tvFecha)).setText(getString(R.string.horaServicio,
				Utilidades.formateaFecha(InfoApp.DATETIMESQLLITE, false, InfoApp.DATETIMEVISUAL, fecha)));
		Cursor est = InfoApp.miBDA.getEstablecimiento(c.getInt(c.getColumnIndex("idEstablecimiento")));
		if (est != null) {
			((TextView) findViewById(R.id.tvTienda)).setText(est.getString(est.getColumnIndex("nombre")));
			est.close();
		}
		((TextView) findViewById(R.id.tvDireccion)).setText((c.getInt(c.getColumnIndex("entregarRecoger")) == Pedidos.RECOGER)
				? getString(R.string.recoger) : getString(R.string.entregaEn, c.getString(c.getColumnIndex("direccion"))));
		double gastos = c.getDouble(c.getColumnIndex("gastosEnvio"));
		((TextView) findViewById(R.id.tvTotal)).setText(getString(R.string.totalPedido, c.getDouble(c.getColumnIndex("totalPedido")) + gastos, InfoCliente.moneda)
				+ ((gastos > 0) ? " " + getString(R.string.gastosEnvio, gastos, InfoCliente.moneda) : ""));
		c.close();

		LinearLayout llLineas = (LinearLayout) findViewById(R.id.llLineas);
		llLineas.removeAllViews();
		Cursor lineas = InfoApp.miBDA.getLineasPedido(idPedido);
		while (lineas != null && !lineas.isAfterLast()) {
			View v = Pedidos.creaLinea(getLayoutInflater(), llLineas, lineas);
			v.findViewById(R.id.btMas).setVisibility(View.GONE);
			v.findViewById(R.id.btMenos).setVisibility(View.GONE);
			lineas.moveToNext();
		}
		if (lineas != null) lineas.close();
	}
}
