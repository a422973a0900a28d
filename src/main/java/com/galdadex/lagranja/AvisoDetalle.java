package com.galdadex.lagranja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.HilosWS;

/**
 * Shows the notice of the "idAviso" extra (from Aviso or a notice push) and marks it read. A notice
 * not stored yet is fetched with HilosWS.getAvisosId and shown when its SINCRONIZAR_AVISOS arrives.
 * An expired notice shows avisoCaducadoTit/avisoCaducado (getAvisosId shows it itself for one the
 * server no longer has) and its button closes the screen.
 */
public class AvisoDetalle extends SherlockActivity implements DialogInterface.OnClickListener {

	private TextView tvNombre, tvMensaje, tvTienda, tvFechaFin;
	private int idAviso;
	/** Set once the notice has been asked to the server, so each resume does not ask again. */
	private Boolean pedido = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avisodetail);
		setupUI();
		leeExtras();
		registerReceiver(sincroAvisos, new IntentFilter(InfoApp.SINCRONIZAR_AVISOS));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The push notification brings an existing screen to the front with the new notice.
		super.onNewIntent(intent);
		setIntent(intent);
		leeExtras();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		cargarDatos();
	}

	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(sincroAvisos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) finish();
		return true;
	}

	/** The expired-notice dialog: its button closes the screen. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	private void leeExtras() {
		Bundle extras = getIntent().getExtras();
		idAviso = (extras != null) ? extras.getInt("idAviso", 0) : 0;
		pedido = false;
	}

	private void setupUI() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuAvisos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		tvNombre = (TextView) findViewById(R.id.tvNombre);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvTienda = (TextView) findViewById(R.id.tvTienda);
		tvFechaFin = (TextView) findViewById(R.id.tvFechaFin);
	}

	private void cargarDatos() {
		if (idAviso == 0) {
			finish();
			return;
		}
		Cursor c = InfoApp.miBDA.getAvisoSel(idAviso);
		if (c == null) {
			if (!pedido) {
				pedido = true;
				new HilosWS.getAvisosId(this, this, this).execute(idAviso);
			}
			return;
		}
		String fechaFin = c.getString(c.getColumnIndex("fechaFin"));
		if (Utilidades.fechaAnterior(fechaFin)) {
			Utilidades.mostrarAlert(this, this, R.string.avisoCaducadoTit, R.string.avisoCaducado, R.string.positiveButton, 0, false);
		} else {
			tvNombre.setText(c.getString(c.getColumnIndex("titulo")));
			tvMensaje.setText(Html.fromHtml(c.getString(c.getColumnIndex("mensaje"))));
			tvTienda.setText(c.getString(c.getColumnIndex("nombreTienda")));
			tvFechaFin.setText(Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM HH:mm", fechaFin));
			InfoApp.miBDA.setAvisoLeido(idAviso);
		}
		c.close();
	}

	/**
	 * Sent by HilosWS.getAvisosId (and the notice sync) once notices are stored.
	 */
	private final BroadcastReceiver sincroAvisos = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cargarDatos();
		}
	};
}
