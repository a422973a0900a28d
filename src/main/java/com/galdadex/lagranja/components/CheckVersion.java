package com.galdadex.lagranja.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.R;
import com.galdadex.lagranja.Utilidades;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;

import org.json.JSONException;

/**
 * Compares the store's version with the installed one (Utilidades.appVersion). The web service is
 * asked at most once a day (the date is kept with Utilidades.setFechaComprobacion) and its answer
 * is kept in versionTemp. A blocking version shows InfoApp.dialogVersionBlock on every check, its
 * dismiss going to the OnDismissListener; a newer optional one shows InfoApp.dialogVersionNoBlock
 * once, when the day's answer arrives. The Activity's listeners answer both.
 */
public class CheckVersion {

	private Activity actividad;
	private DialogInterface.OnClickListener listener;
	private DialogInterface.OnDismissListener dismissListener;

	public CheckVersion(Activity actividad, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
		this.actividad = actividad;
		this.listener = listener;
		this.dismissListener = dismissListener;
	}

	public void checkCurrentVersion() {
		if (Utilidades.getFechaComprobacion().equals(Utilidades.fechaHoy(InfoApp.DATEONLY))) muestraAviso(false);
		else new getVersion().execute();
	}

	/**
	 * Shows the dialog the stored version asks for; the optional one only when conOpcional.
	 */
	private void muestraAviso(Boolean conOpcional) {
		Cursor c = InfoApp.miBDA.getVersionTemp();
		if (c == null) return;
		int versionCode = c.getInt(c.getColumnIndex("versionCode"));
		Boolean bloqueante = c.getInt(c.getColumnIndex("bloqueante")) == 1;
		c.close();
		if (versionCode <= Utilidades.appVersion() || actividad.isFinishing()) return;
		if (bloqueante) {
			if (InfoApp.dialogVersionBlock != null && ((Dialog) InfoApp.dialogVersionBlock).isShowing()) return;
			InfoApp.dialogVersionBlock = Utilidades.mostrarAlert(actividad, listener, R.string.versionNuevaT, R.string.versionBloqueante, R.string.actualizar, 0, false);
			((Dialog) InfoApp.dialogVersionBlock).setOnDismissListener(dismissListener);
		} else if (conOpcional) {
			InfoApp.dialogVersionNoBlock = Utilidades.mostrarAlert(actividad, listener, R.string.versionNuevaT, R.string.versionNueva, R.string.actualizar, R.string.mastarde, true);
		}
	}

	private class getVersion extends AsyncTask<Void, Void, RespuestaWS> {

		@Override
		protected RespuestaWS doInBackground(Void... params) {
			return GestionWS.getVersion();
		}

		/**
		 * A failed call keeps the version stored before and is tried again on the next check.
		 */
		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if (respuesta != null && respuesta.getExito() && respuesta.getdatosRespuesta() != null) {
				try {
					InfoApp.miBDA.vaciarVersionTemp();
					InfoApp.miBDA.setVersionTemp(respuesta.getdatosRespuesta().getJSONArray("version").getJSONObject(0));
					Utilidades.setFechaComprobacion(Utilidades.fechaHoy(InfoApp.DATEONLY));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			muestraAviso(true);
		}
	}
}
