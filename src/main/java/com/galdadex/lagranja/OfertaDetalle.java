package com.galdadex.lagranja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.DatosOfertaDB;
import com.galdadex.lagranja.db.HilosWS;

/**
 * Shows InfoApp.ofertaSeleccionada, which Oferta fills with getSelectedOfertas before opening it.
 * Opened from an offer push with the "idOferta" extra, it loads that offer with getOfertaId; an
 * offer not stored yet is fetched with HilosWS.getIdOferta and shown when its SINCRONIZAR_OFERTA
 * arrives. An expired offer shows ofertaCaducadaT/ofertaCaducada (getIdOferta shows it itself for
 * one the server no longer has) and its button closes the screen.
 */
public class OfertaDetalle extends SherlockActivity implements DialogInterface.OnClickListener {

	private ActionBar ab;
	private TextView tvNombre, tvDescripcion, tvTienda, tvFechaFin;
	private ImageView ivFoto;
	/** The offer of the push, 0 when opened from the list. */
	private int idOferta;
	/** Set once the offer has been asked to the server, so each resume does not ask again. */
	private Boolean pedida = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ofertadetail);
		setupUI();
		leeExtras();
		registerReceiver(sincroOferta, new IntentFilter(InfoApp.SINCRONIZAR_OFERTA));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The push notification brings an existing screen to the front with the new offer.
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
			unregisterReceiver(sincroOferta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menuofertadetalle, menu);
		return true;
	}

	/** Compartir shares the offer shown: its name and plain text, titled with its name. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) finish();
		if (item.getItemId() == R.id.menuCompartir) {
			Utilidades.listaCompartir(this, tvNombre.getText() + "\n" + tvDescripcion.getText(), tvNombre.getText().toString());
		}
		return true;
	}

	/** The expired-offer dialog: its button closes the screen. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	private void leeExtras() {
		Bundle extras = getIntent().getExtras();
		idOferta = (extras != null) ? extras.getInt("idOferta", 0) : 0;
		pedida = false;
	}

	private void setupUI() {
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuOfertas"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		tvNombre = (TextView) findViewById(R.id.tvNombre);
		tvDescripcion = (TextView) findViewById(R.id.tvDescripcion);
		tvTienda = (TextView) findViewById(R.id.tvTienda);
		tvFechaFin = (TextView) findViewById(R.id.tvFechaFin);
		ivFoto = (ImageView) findViewById(R.id.ivFoto);
		Utilidades.ajusteFotoAnchoDisp(this, ivFoto, InfoApp.anchoOferta, InfoApp.altoImg);
	}

	private void cargarDatos() {
		if (idOferta == 0 && InfoApp.ofertaSeleccionada == null) idOferta = Utilidades.getOfertaSelConf();
		if (idOferta != 0 && !InfoApp.miBDA.getOfertaId(idOferta)) {
			if (!pedida) {
				pedida = true;
				new HilosWS.getIdOferta(this, this, this).execute(idOferta);
			}
			return;
		}
		DatosOfertaDB oferta = InfoApp.ofertaSeleccionada;
		if (oferta == null) {
			finish();
			return;
		}
		if (Utilidades.fechaAnterior(oferta.getFechaFin())) {
			Utilidades.mostrarAlert(this, this, R.string.ofertaCaducadaT, R.string.ofertaCaducada, R.string.positiveButton, 0, false);
			return;
		}
		InfoApp.andMediaTracker.trackView("/Oferta-" + oferta.getId());
		tvNombre.setText(oferta.getNombre());
		tvDescripcion.setText(Html.fromHtml(oferta.getDescripcion()));
		tvTienda.setText(oferta.getNombreEstablecimiento());
		tvFechaFin.setText(Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM HH:mm", oferta.getFechaFin()));
		if (oferta.getFoto() == null || oferta.getFoto().equals("")) ivFoto.setImageResource(R.drawable.avatar_ofertas);
		else InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.OFERTA) + oferta.getFoto(), ivFoto, null);
	}

	/**
	 * Sent by HilosWS.getIdOferta once the offer of the push is stored.
	 */
	private final BroadcastReceiver sincroOferta = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cargarDatos();
		}
	};
}
