/*
 * The user's data: name, phones, address and the town, chosen with ListaProvincias and then
 * ListaPoblaciones; the postal code is the town's. Saving sends them to the web service, which
 * answers the user's id, stores them locally and reloads InfoApp.myProfile. Opened from Pedidos
 * (InfoApp.dePedidoADatos when the order had no address, InfoApp.cambioDeDireccion to change it),
 * a save goes back there.
 */
package com.galdadex.lagranja;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONException;

public class MisDatos extends SlidingFragmentActivity implements View.OnClickListener {

	private ActionBar ab;
	private EditText etNombre, etTelefono, etMovil, etDireccion;
	private Button btProvincia, btPoblacion;
	private TextView tvCp;
	private int idPoblacion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misdatos);
		Utilidades.inicializaEntorno(this);
		setupUI();
		cargarDatos();
	}

	@Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) InfoApp.actividadMenu.finish();
		InfoApp.actividadMenu = this;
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
		InfoApp.dePedidoADatos = false;
		InfoApp.cambioDeDireccion = false;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (vengoDePedido()) finish();
			else toggle();
		}
		return true;
	}

	private boolean vengoDePedido() {
		return InfoApp.dePedidoADatos || InfoApp.cambioDeDireccion;
	}

	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuMisDatos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);

		etNombre = (EditText) findViewById(R.id.etNombre);
		etTelefono = (EditText) findViewById(R.id.etTelefono);
		etMovil = (EditText) findViewById(R.id.etMovil);
		etDireccion = (EditText) findViewById(R.id.etDireccion);
		btProvincia = (Button) findViewById(R.id.btProvincia);
		btPoblacion = (Button) findViewById(R.id.btPoblacion);
		tvCp = (TextView) findViewById(R.id.tvCp);
		btProvincia.setOnClickListener(this);
		btPoblacion.setOnClickListener(this);
		findViewById(R.id.btGuardar).setOnClickListener(this);
	}

	private void cargarDatos() {
		etNombre.setText(InfoApp.myProfile.getNombre());
		etTelefono.setText(InfoApp.myProfile.getTelefono());
		etMovil.setText(InfoApp.myProfile.getMovil());
		etDireccion.setText(InfoApp.myProfile.getDireccion());
		idPoblacion = InfoApp.myProfile.getIdPoblacion();
		InfoApp.provinciaSel = 0;
		Cursor c = InfoApp.miBDA.getPoblacionProvincia(idPoblacion);
		if (c != null) {
			InfoApp.provinciaSel = c.getInt(c.getColumnIndex("idprovincia"));
			btProvincia.setText(c.getString(c.getColumnIndex("provincia")));
			btPoblacion.setText(c.getString(c.getColumnIndex("poblacion")));
			tvCp.setText(getString(R.string.cpPoblacion, InfoApp.myProfile.getCp()));
			c.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btPoblacion:
			// The town list needs a province first.
			if (InfoApp.provinciaSel != 0) {
				startActivityForResult(new Intent(this, ListaPoblaciones.class), InfoApp.POBLACIONES);
				break;
			}
		case R.id.btProvincia:
			startActivityForResult(new Intent(this, ListaProvincias.class), InfoApp.PROVINCIAS);
			break;
		case R.id.btGuardar:
			guardar();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) return;
		if (requestCode == InfoApp.PROVINCIAS) {
			InfoApp.provinciaSel = data.getIntExtra("idProvincia", 0);
			Cursor c = InfoApp.miBDA.getProvincia(InfoApp.provinciaSel);
			if (c != null) {
				btProvincia.setText(c.getString(c.getColumnIndex("provincia")));
				c.close();
			}
			idPoblacion = 0;
			btPoblacion.setText(R.string.elegirPoblacion);
			tvCp.setText("");
			startActivityForResult(new Intent(this, ListaPoblaciones.class), InfoApp.POBLACIONES);
		} else if (requestCode == InfoApp.POBLACIONES) {
			idPoblacion = data.getIntExtra("idPoblacion", 0);
			Cursor c = InfoApp.miBDA.getPoblacion(idPoblacion);
			if (c != null) {
				btPoblacion.setText(c.getString(c.getColumnIndex("poblacion")));
				tvCp.setText(getString(R.string.cpPoblacion, c.getString(c.getColumnIndex("postal"))));
				c.close();
			}
		}
	}

	private void guardar() {
		String nombre = etNombre.getText().toString().trim();
		String telefono = etTelefono.getText().toString().trim();
		String direccion = etDireccion.getText().toString().trim();
		if (nombre.equals("") || telefono.equals("") || direccion.equals("") || idPoblacion == 0) {
			Utilidades.mensajeToast(this, getString(R.string.faltanDatos), true);
			return;
		}
		new setPerfilUsuario(nombre, telefono, etMovil.getText().toString().trim(), direccion,
				InfoApp.miBDA.getPostal(idPoblacion), idPoblacion).execute();
	}

	private class setPerfilUsuario extends AsyncTask<String, Void, RespuestaWS> {
		private String nombre, telefono, movil, direccion, cp;
		private int idPoblacion;

		public setPerfilUsuario(String nombre, String telefono, String movil, String direccion, String cp, int idPoblacion) {
			this.nombre = nombre;
			this.telefono = telefono;
			this.movil = movil;
			this.direccion = direccion;
			this.cp = cp;
			this.idPoblacion = idPoblacion;
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected RespuestaWS doInBackground(String... param) {
			return GestionWS.setPerfilUsuario(nombre, telefono, movil, direccion, cp, idPoblacion);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			setSupportProgressBarIndeterminateVisibility(false);
			String mensaje;
			if (respuesta == null) {
				mensaje = getString(R.string.errorRespuestaWS) + " " + "setPerfilUsuario";
			} else if (!respuesta.getExito()) {
				mensaje = respuesta.getSms();
			} else {
				try {
					int idPerfilUsuario = respuesta.getdatosRespuesta().getInt("idPerfilUsuario");
					if (InfoApp.miBDA.setPerfilUsuario(idPerfilUsuario, nombre, telefono, movil,
							Utilidades.fechaHoy(InfoApp.DATETIMESQLLITE), direccion, cp, idPoblacion)) {
						Utilidades.inicializaPerfil(InfoApp.myProfile.getIdPerfilCiego());
						mensaje = getString(R.string.datosGuardados);
						if (vengoDePedido()) finish();
					} else {
						mensaje = getString(R.string.errorDatosUsuario);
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
