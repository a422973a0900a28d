package com.galdadex.lagranja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.HilosWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The notices not expired yet, newest first; read ones on the read card. Every resume shows the
 * stored ones and syncs with HilosWS.getAvisos, whose SINCRONIZAR_AVISOS reloads the list. A row
 * opens AvisoDetalle.
 */
public class Aviso extends SlidingFragmentActivity implements AdapterView.OnItemClickListener {

	private SimpleCursorAdapter adapter;
	private TextView tvMensaje;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales);
		setupUI();
		registerReceiver(sincroAvisos, new IntentFilter(InfoApp.SINCRONIZAR_AVISOS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		// Only one side-menu activity is kept alive.
		if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) InfoApp.actividadMenu.finish();
		InfoApp.actividadMenu = this;
		refrescaListView();
		new HilosWS.getAvisos(this).execute();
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
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) toggle();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, AvisoDetalle.class);
		i.putExtra("idAviso", (int) id);
		startActivity(i);
	}

	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuAvisos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvMensaje.setText(R.string.sinAvisos);
		adapter = new SimpleCursorAdapter(this, R.layout.aviso_linea, null,
				new String[] {"leido", "titulo", "mensaje", "nombreTienda", "fechaFin"},
				new int[] {R.id.llAviso, R.id.tvNombre, R.id.tvDescripcion, R.id.tvTienda, R.id.tvFechaFin}, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int columna) {
				if (view.getId() == R.id.llAviso) {
					view.setBackgroundResource(c.getInt(columna) == 1 ? R.drawable.bg_card_leido : R.drawable.bg_card);
					return true;
				}
				if (view.getId() == R.id.tvFechaFin) {
					((TextView) view).setText(Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM HH:mm", c.getString(columna)));
					return true;
				}
				if (view.getId() == R.id.tvDescripcion) {
					((TextView) view).setText(Html.fromHtml(c.getString(columna)));
					return true;
				}
				return false;
			}
		});
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * changeCursor closes the cursor shown before.
	 */
	private void refrescaListView() {
		Cursor c = InfoApp.miBDA.getAvisos();
		adapter.changeCursor(c);
		tvMensaje.setVisibility(c == null ? View.VISIBLE : View.GONE);
	}

	private final BroadcastReceiver sincroAvisos = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refrescaListView();
		}
	};
}
