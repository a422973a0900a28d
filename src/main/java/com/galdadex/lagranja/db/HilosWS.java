/*
 * Runs the app's web-service calls as AsyncTask subclasses, each wrapping one GestionWS method and
 * handling the RespuestaWS it returns. Most download tasks fetch in doInBackground and write each
 * JSON entry into InfoApp.miBDA, stopping at the first rejected one. They then store the reply's
 * fechaSinc under a per-service key and, for some data, send a SINCRONIZAR_* broadcast or fill the
 * geofence fields in InfoApp. Their result is a message string, empty on success, that
 * onPostExecute shows as a toast; the by-id and menu tasks instead parse the reply in
 * onPostExecute on the UI thread. The statistics tasks upload pending rows as one delimited batch,
 * flag them as being sent first, and then delete accepted rows or reset failed ones, sharing state
 * through InfoApp's static fields.
 */
package com.galdadex.lagranja.db;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.R;
import com.galdadex.lagranja.Utilidades;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for the static nested tasks; it has no fields of its own, and the tasks read and write
 * the shared InfoApp fields instead.
 */
public class HilosWS {
	/**
	 * Downloads towns and saves each one into the local database on the background thread; the
	 * returned string is empty on success and otherwise the text that onPostExecute shows as a
	 * toast.
	 */
	public static class getPoblaciones extends
			AsyncTask<String, Void, String> {
		/**
		 * Only one of the two activity fields is set, depending on which constructor ran;
		 * onPostExecute checks both for null and hides the progress indicator on whichever is
		 * present.
		 */
		private SherlockActivity actividad = null;
		private SlidingFragmentActivity actividadFrag = null;

		public getPoblaciones(SherlockActivity actividad) {
			this.actividad = actividad;
			if (actividad != null) {
				// Shows the title-bar spinner as soon as the task is created, before execute, so
				// the task should be built on the UI thread.
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		public getPoblaciones(SlidingFragmentActivity actividad) {
			this.actividadFrag = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// The network call runs here, off the UI thread; a null result is handled by the last
			// else branch below.
			RespuestaWS respuesta = GestionWS.getPoblaciones();

			String mensaje = "";
			// Checks go from the outside in: null response, then the success flag, then the data
			// object; each failing level reports its own message, and the two inner ones take the
			// server's getSms text.
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoPoblacion;
						try {
							// correcto starts true so that a reply without a poblacion array still
							// reaches the date save below.
							correcto = true;
							if (respuesta.getdatosRespuesta().has("poblacion")) {
								JSONArray listaPoblaciones = respuesta
										.getdatosRespuesta().getJSONArray(
												"poblacion");
								// Entries are saved one at a time in array order; the first entry
								// that setPoblaciones rejects stops the task, so earlier entries
								// stay saved, no broadcast is sent and fechaSinc is not stored.
								for (int i = 0; i < listaPoblaciones.length(); i++) {
									infoPoblacion = listaPoblaciones
											.getJSONObject(i);
									correcto = InfoApp.miBDA.setPoblaciones(infoPoblacion);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getResources().getString(
														R.string.errorPoblacion);
										return mensaje;
									}
								}
								// Aviso a refrescar las poblaciones
								if (correcto && listaPoblaciones.length() > 0) {
									Intent i = new Intent(
											"SINCRONIZAR_POBLACIONES");
									InfoApp.miContexto.sendBroadcast(i);
								}
							}
							// getString throws JSONException when fechaSinc is missing, so such a
							// reply ends in the catch below with the exception's text as the
							// message, after the towns have already been saved.
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getPoblaciones",
										respuesta.getdatosRespuesta().getString(
												"fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The parse error text becomes the task result and is shown as a toast
							// in onPostExecute.
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				// Null response: the message is the generic error resource followed by a space and
				// the service name.
				mensaje = InfoApp.miContexto.getString(R.string.errorRespuestaWS)
						+ " " + "getPoblaciones";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			// onPostExecute runs on the UI thread; an empty string means success and shows
			// nothing.
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
			// Desactivo icono de carga en la barra de título
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(false);
			}
			// Needed for tasks built with the SlidingFragmentActivity constructor, where actividad
			// stays null.
			if (actividadFrag != null) {
				actividadFrag.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Same flow as getPoblaciones for notices, without any progress indicator, plus a purge of
	 * expired notices once the date is saved.
	 */
	public static class getAvisos extends AsyncTask<String, Void, String> {

		public getAvisos(Context contexto) {

		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getAvisos();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					Boolean correcto;
					if (respuesta.getdatosRespuesta() != null) {
						JSONObject infoAviso;
						try {
							correcto = true;
							if (respuesta.getdatosRespuesta().has("aviso")) {
								JSONArray listaAvisos = respuesta
										.getdatosRespuesta()
										.getJSONArray("aviso");
								for (int i = 0; i < listaAvisos.length(); i++) {
									// A notice that setAviso rejects ends the task at once, before
									// the broadcast, the date save and the purge.
									infoAviso = listaAvisos.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setAviso(infoAviso);
									// The failure is reported as the generic error text plus
									// "getAvisos" rather than a dedicated string.
									if (!correcto) {
										mensaje = InfoApp.miContexto.getString(R.string.errorRespuestaWS)
												+ " " + "getAvisos";
										return mensaje;
									}

								}
								// Aviso a refrescar los Avisos
								if (correcto && listaAvisos.length() > 0) {
									Intent i = new Intent(
											"SINCRONIZAR_AVISOS");
									InfoApp.miContexto
											.sendBroadcast(i);
								}

							}
							// The purge runs only after every notice was saved and fechaSinc was
							// read, so a JSON error or a rejected notice leaves expired notices in
							// place until a later successful run.
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getAvisos", respuesta
												.getdatosRespuesta().getString(
														"fechaSinc"));
								// Lanzo el borrado de los avisos ya caducados
								InfoApp.miBDA.borradoAvisosCaducados();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto.getString(R.string.errorRespuestaWS)
						+ " " + "getAvisos";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Fetches a single notice by id and, unlike the list tasks, does all parsing, saving and
	 * messaging in onPostExecute on the UI thread, showing every error as a toast there.
	 */
	public static class getAvisosId extends
			AsyncTask<Integer, Void, RespuestaWS> {
		private int idAviso;
		private Context contexto;
		/**
		 * Optional; when null, an absent notice is passed over without showing the expired-notice
		 * alert.
		 */
		private DialogInterface.OnClickListener listener;
		private SherlockActivity actividad = null;

		public getAvisosId(Context contexto, SherlockActivity actividad,
				DialogInterface.OnClickListener listener) {
			this.contexto = contexto;
			this.listener = listener;
			this.actividad = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected RespuestaWS doInBackground(Integer... params) {
			// Only the first parameter is read; execute must be given at least one Integer or this
			// throws ArrayIndexOutOfBoundsException.
			this.idAviso = params[0];
			return GestionWS.getAvisosId(idAviso);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto = true;
						JSONObject infoAviso = null;
						try {
							if (respuesta.getdatosRespuesta().has("aviso")) {
								JSONArray listaAvisos = respuesta
										.getdatosRespuesta()
										.getJSONArray("aviso");
								// Only the first element is used; an empty array makes
								// getJSONObject(0) throw JSONException, which ends in the toast of
								// the catch block.
								infoAviso = listaAvisos.getJSONObject(0);
								correcto = InfoApp.miBDA
										.setAviso(infoAviso);
								if (!correcto) {
									mensaje = contexto
											.getString(R.string.errorRespuestaWS)
											+ " "
											+ "getAvisosId";
									Utilidades
											.mensajeToast(InfoApp.miContexto,
													mensaje,
													true);
								}

							} else {
								// A reply without an aviso key is read as an expired notice:
								// correcto becomes false so no refresh broadcast goes out, and the
								// alert is offered through the caller's listener.
								correcto = false;
								if (listener != null) {
									Utilidades.mostrarAlert(contexto,
											listener,
											R.string.avisoCaducadoTit,
											R.string.avisoCaducado,
											R.string.positiveButton, 0,
											false);
								}
							}

							// Aviso a refrescar los Avisos
							if (correcto) {
								// Unlike the list tasks, this broadcast fires after a single
								// successful save.
								Intent i = new Intent("SINCRONIZAR_AVISOS");
								InfoApp.miContexto.sendBroadcast(i);
							}

						} catch (JSONException e) {
							// Se produjo un error
							Utilidades.mensajeToast(InfoApp.miContexto,
									e.getMessage(), true);
							e.printStackTrace();
						}
					} else {
						mensaje = respuesta.getSms();
						Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
								true);
					}
				} else {
					mensaje = respuesta.getSms();
					Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
							true);
				}
			} else {
				mensaje = InfoApp.miContexto.getString(R.string.errorRespuestaWS)
						+ " " + "getAvisosId";
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
			// Desactivo icono de carga en la barra de título
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Provinces counterpart of getPoblaciones, with the same two constructors, spinner handling
	 * and stop-at-first-rejected-entry rule.
	 */
	public static class getProvincias extends AsyncTask<String, Void, String> {
		private SherlockActivity actividad = null;
		private SlidingFragmentActivity actividadFrag = null;

		public getProvincias(SherlockActivity actividad) {
			this.actividad = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		public getProvincias(SlidingFragmentActivity actividad) {
			this.actividadFrag = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getProvincias();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoProvincia;
						try {
							correcto = true;
							if (respuesta.getdatosRespuesta().has("provincia")) {
								JSONArray listaProvincias = respuesta
										.getdatosRespuesta().getJSONArray(
												"provincia");
								for (int i = 0; i < listaProvincias.length(); i++) {
									infoProvincia = listaProvincias
											.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setProvincias(infoProvincia);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getResources().getString(
														R.string.errorProvinciaWS);
										return mensaje;
									}
								}
								// Comunico a los que estén atentos que ya existen Provincias
								if (correcto && listaProvincias.length() > 0) {
									Intent i = new Intent("SINCRONIZAR_PROVINCIAS");
									InfoApp.miContexto.sendBroadcast(i);
								}
							}
							// Stored under the key getProvincias; each task passes its own key
							// string to setUltModificacionWS, and it does not always match the
							// class name, as getEstablecimientos shows.
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getProvincias",
										respuesta.getdatosRespuesta().getString(
												"fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto.getResources().getString(
						R.string.errorRespuestaWS)
						+ " " + "getProvincias";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
			// Desactivo icono de carga en la barra de título
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(false);
			}
			if (actividadFrag != null) {
				actividadFrag.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Downloads establishments, saves each, and from each entry's publicar code builds the shared
	 * geofence inputs in InfoApp before asking Utilidades to update geofencing.
	 */
	public static class getEstablecimientos extends
			AsyncTask<String, Void, String> {
		/**
		 * Used only as the argument to actualizaGeofencingWS; this task shows no spinner.
		 */
		private SlidingFragmentActivity actividad;

		public getEstablecimientos(SlidingFragmentActivity actividad) {
			this.actividad = actividad;
		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getEstablecimientos();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoEstablecimiento;
						try {
							correcto = true;
							// primera is local, so the first published entry of this run
							// overwrites mGeofenceIdsToAdd and later ones are appended after a
							// comma and space.
							Boolean primera = true;
							if (respuesta.getdatosRespuesta().has(
									"establecimiento")) {
								JSONArray establecimiento = respuesta
										.getdatosRespuesta().getJSONArray(
												"establecimiento");
								for (int i = 0; i < establecimiento.length(); i++) {
									infoEstablecimiento = establecimiento
											.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setEstablecimiento(infoEstablecimiento);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getResources().getString(
														R.string.errorEstablecimiento);
										return mensaje;
									}
									/*
									 * Creo el String de establecimientos a
									 * geofencear
									 */
									int publicar = infoEstablecimiento
											.getInt("publicar");
									// publicar 1 adds the _id to the add string, 2 queues it in
									// mGeofenceIdsToRemove, and 3, 0 or any other value change
									// nothing here; getInt throws JSONException when publicar is
									// missing, ending the task after earlier entries were saved.
									switch (publicar) {
									case 1: // Lo paso a publicado
										if (primera) {
											InfoApp.mGeofenceIdsToAdd = infoEstablecimiento
													.getString("_id");
											primera = false;
										} else {
											// Example: published ids 4 then 9 give "4" after the
											// first pass and "4, 9" after the second.
											InfoApp.mGeofenceIdsToAdd += (", " + infoEstablecimiento
													.getString("_id"));
										}
										break;
									case 2: // Lo paso a NO publicado
										// The removal list is created lazily; this task only
										// appends to it and never clears it.
										if (InfoApp.mGeofenceIdsToRemove == null) {
											InfoApp.mGeofenceIdsToRemove = new ArrayList<String>();
										}
										InfoApp.mGeofenceIdsToRemove
												.add(infoEstablecimiento
														.getString("_id"));
										break;

									case 3: // Lo paso a Eliminado
										break;

									case 0: // Lo paso a publicando

									}
								}
							}
							// The geofence update is called from doInBackground, on the worker
							// thread, and only after every entry was saved and fechaSinc was read.
							if (correcto) {
								InfoApp.miBDA
										.setUltModificacionWS(
												"getTodosEstablecimientos",
												respuesta
														.getdatosRespuesta()
														.getString(
																"fechaSinc"));

								Utilidades
										.actualizaGeofencingWS(actividad);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto.getResources().getString(
						R.string.errorRespuestaWS)
						+ " " + "getEstablecimientos";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Beacon version of getEstablecimientos: it saves each baliza and filters geofence changes by
	 * matching the beacon's BLE field against InfoApp.soyBLE.
	 */
	public static class getEstablecimientosBaliza extends
			AsyncTask<String, Void, String> {
		private SlidingFragmentActivity actividad;

		public getEstablecimientosBaliza(SlidingFragmentActivity actividad) {
			this.actividad = actividad;
		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getEstablecimientosBalizas();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoBaliza;
						try {
							correcto = true;
							// As with establishments, primera makes the first matching published
							// beacon overwrite mGeofenceBeaconToAdd for this run, and later ones
							// are appended after a comma and space.
							Boolean primera = true;
							if (respuesta.getdatosRespuesta().has("baliza")) {
								JSONArray baliza = respuesta
										.getdatosRespuesta().getJSONArray(
												"baliza");
								for (int i = 0; i < baliza.length(); i++) {
									infoBaliza = baliza.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setEstablecimientoBaliza(infoBaliza);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getString(R.string.errorRespuestaWS)
												+ " " + "getEstablecimientoBalizas";
										return mensaje;
									}
									/*
									 * Creo el String de balizas a
									 * geofencear
									 */
									int publicar = infoBaliza.getInt("publicar");
									switch (publicar) {
									case 1:// Publicado
										// Published beacons whose BLE value differs from soyBLE
										// are saved but not added; getInt throws JSONException
										// when BLE is missing.
										if (InfoApp.soyBLE == infoBaliza
												.getInt("BLE")) {
											if (primera) {
												InfoApp.mGeofenceBeaconToAdd = infoBaliza
														.getString("_id");
												primera = false;
											} else {
												InfoApp.mGeofenceBeaconToAdd += ", "
														+ infoBaliza
																.getString("_id");
											}
										}
										break;
									case 2: // No publicado
										// The list is created before the BLE check, so it may be
										// created even when this beacon is then skipped.
										if (InfoApp.mGeofenceIdsToRemove == null) {
											InfoApp.mGeofenceIdsToRemove = new ArrayList<String>();
										}
										if (InfoApp.soyBLE == infoBaliza
												.getInt("BLE")) {
											// Removal ids join idEstablecimiento, a marker and
											// _id: with idEstablecimiento 3 and _id 8, a NOBLE
											// beacon gives "3B8" and any other BLE value gives
											// "3BL8"; these share mGeofenceIdsToRemove with
											// establishment ids.
											if(infoBaliza.getInt("BLE") == InfoApp.NOBLE){
												InfoApp.mGeofenceIdsToRemove
														.add(infoBaliza
																.getString("idEstablecimiento")
																+ "B"
																+ infoBaliza
																		.getString("_id"));
											}else{
												InfoApp.mGeofenceIdsToRemove
														.add(infoBaliza
																.getString("idEstablecimiento")
																+ "BL"
																+ infoBaliza
																		.getString("_id"));
											}
										}
										break;

									case 3: // Eliminado
										break;

									case 0: // Publicando

									}
								}
							}
							// Stored under getEstablecimientoBalizas, after which the same
							// geofence update as for establishments runs on the worker thread.
							if (correcto) {
								InfoApp.miBDA
										.setUltModificacionWS(
												"getEstablecimientoBalizas",
												respuesta
														.getdatosRespuesta()
														.getString(
																"fechaSinc"));

								Utilidades
										.actualizaGeofencingWS(actividad);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getEstablecimientoBalizas";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Plain download-and-save of holidays: no broadcast and no geofence work, only the saved
	 * entries and the date.
	 */
	public static class getEstablecimientoFestivos extends
			AsyncTask<String, Void, String> {

		public getEstablecimientoFestivos(Context contexto) {

		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getEstablecimientoFestivos();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoFestivo;
						try {
							correcto = true;
							if (respuesta.getdatosRespuesta().has("festivo")) {
								JSONArray listaFestivos = respuesta
										.getdatosRespuesta().getJSONArray(
												"festivo");
								for (int i = 0; i < listaFestivos.length(); i++) {
									infoFestivo = listaFestivos.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setEstablecimientoFestivo(infoFestivo);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getString(R.string.errorRespuestaWS)
												+ " " + "getEstablecimientoFestivos";
										return mensaje;
									}

								}
							}
							// Also reached when the reply has no festivo key, so the date is
							// stored even when nothing was saved.
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getEstablecimientoFestivos",
										respuesta.getdatosRespuesta().getString(
												"fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getEstablecimientoFestivos";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Same pattern as getEstablecimientoFestivos for opening hours, stored under
	 * getEstablecimientoHorarios.
	 */
	public static class getEstablecimientoHorarios extends
			AsyncTask<String, Void, String> {

		public getEstablecimientoHorarios(Context contexto) {

		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getEstablecimientoHorarios();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoHorario;
						try {
							correcto = true;
							if (respuesta.getdatosRespuesta().has("horario")) {
								JSONArray listaHorarios = respuesta
										.getdatosRespuesta().getJSONArray(
												"horario");
								for (int i = 0; i < listaHorarios.length(); i++) {
									infoHorario = listaHorarios.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setEstablecimientoHorario(infoHorario);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getString(R.string.errorRespuestaWS)
												+ " " + "getEstablecimientoHorarios";
										return mensaje;
									}

								}
							}
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getEstablecimientoHorarios", respuesta
												.getdatosRespuesta().getString(
														"fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getEstablecimientoHorarios";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Same pattern for postal codes; the entries come in an establecimiento array but go to
	 * setEstablecimientoPostal, and the date key is getEstablecimientoCPostales.
	 */
	public static class getEstablecimientoPostal extends
			AsyncTask<String, Void, String> {

		public getEstablecimientoPostal(Context contexto) {

		}

		@Override
		protected String doInBackground(String... params) {
			RespuestaWS respuesta = GestionWS.getEstablecimientoPostal();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoEstablecimientoPostal;
						try {
							correcto = true;
							if (respuesta.getdatosRespuesta().has(
									"establecimiento")) {
								JSONArray establecimientoPostal = respuesta
										.getdatosRespuesta().getJSONArray(
												"establecimiento");
								for (int i = 0; i < establecimientoPostal
										.length(); i++) {
									infoEstablecimientoPostal = establecimientoPostal
											.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setEstablecimientoPostal(infoEstablecimientoPostal);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getString(R.string.errorRespuestaWS)
												+ " "
												+ "getEstablecimientoCPostales";
										return mensaje;
									}
								}
							}
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getEstablecimientoCPostales",
										respuesta.getdatosRespuesta().getString(
												"fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getEstablecimientoCPostales";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Same pattern for company data, built through the implicit no-argument constructor.
	 */
	public static class getEmpresa extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			RespuestaWS respuesta = GestionWS.getEmpresa();

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						JSONObject infoEmpresa;
						try {
							correcto = true;
							if (respuesta.getdatosRespuesta().has("empresa")) {
								JSONArray empresa = respuesta
										.getdatosRespuesta().getJSONArray(
												"empresa");
								// Every element of the empresa array is saved in turn, not just
								// the first.
								for (int i = 0; i < empresa.length(); i++) {
									infoEmpresa = empresa.getJSONObject(i);
									correcto = InfoApp.miBDA
											.setEmpresa(infoEmpresa);
									if (!correcto) {
										mensaje = InfoApp.miContexto
												.getString(R.string.errorRespuestaWS)
												+ " " + "getEmpresa";
										return mensaje;
									}
								}
							}
							if (correcto) {
								InfoApp.miBDA.setUltModificacionWS(
										"getEmpresa", respuesta
												.getdatosRespuesta().getString(
														"fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getEmpresa";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Asks whether the beacon given to the constructor has offers and, when it does, may raise a
	 * push notification; nothing from the reply is written to the database here.
	 */
	public static class getOfertasBaliza extends
			AsyncTask<String, Void, String> {
		/**
		 * Set in the constructor and used for the request, the log lines and the push.
		 */
		private int idBaliza;

		public getOfertasBaliza(int idBaliza) {
			this.idBaliza = idBaliza;

		}

		@Override
		protected String doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getOfertasBaliza(idBaliza);

			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						try {
							// A reply without hayOfertas, or with any value other than 1, only
							// logs or does nothing, and the task returns an empty message.
							if (respuesta.getdatosRespuesta()
									.has("hayOfertas")) {
								int hayOfertas = respuesta.getdatosRespuesta()
										.getInt("hayOfertas");

								if (hayOfertas == 1) {
									Log.i("DemogeoLog", "hay ofertas baliza "
											+ idBaliza + ", genero push");
									// Runs before the daily check, so the NOBLE beacon search data
									// is emptied whenever offers exist, even when no push follows.
									InfoApp.miBDA.vaciarBusquedaBalizas(InfoApp.NOBLE);
									// Sólo genero la push si no se ha mostrado hoy
									if (!Utilidades.mostradoHoy("ofertaBaliza")){
										Utilidades.generaPushBaliza(idBaliza);
									}
								} else {
									Log.i("DemogeoLog", "no hay ofertas baliza "
											+ idBaliza);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
						}
					} else {
						mensaje = respuesta.getSms();
					}
				} else {
					mensaje = respuesta.getSms();
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getOfertasBaliza";
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Offer-by-id counterpart of getAvisosId, with the same UI-thread handling, expired-item alert
	 * and spinner.
	 */
	public static class getIdOferta extends
			AsyncTask<Integer, Void, RespuestaWS> {
		private int idOferta;
		private Context contexto;
		private DialogInterface.OnClickListener listener;
		private SherlockActivity actividad = null;

		public getIdOferta(Context contexto, SherlockActivity actividad, DialogInterface.OnClickListener listener) {
			this.contexto = contexto;
			this.listener = listener;
			this.actividad = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected RespuestaWS doInBackground(Integer... params) {
			// As in getAvisosId, execute needs at least one Integer; the id is kept in a field
			// because onPostExecute uses it again.
			this.idOferta = params[0];

			return GestionWS.getOfertasPush(idOferta);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto = true;
						JSONObject oferta;
						try {
							if (respuesta.getdatosRespuesta().has("oferta")) {
								JSONArray listaOfertas = respuesta
										.getdatosRespuesta().getJSONArray(
												"oferta");
								// Only the first offer is saved; an empty array throws
								// JSONException and ends in the toast of the catch block.
								oferta = listaOfertas.getJSONObject(0);
								correcto = InfoApp.miBDA
										.setOferta(oferta);

								// A rejected offer shows its own error string; correcto stays
								// false, so no broadcast follows.
								if (!correcto) {
									Utilidades.mensajeToast(InfoApp.miContexto,
											InfoApp.miContexto.getResources().getString(
													R.string.errorOfertaSeleccionada), true);
								}
							} else {
								correcto = false;
								if (listener != null) {
									Utilidades.mostrarAlert(contexto, listener,
										R.string.ofertaCaducadaT,
										R.string.ofertaCaducada, R.string.positiveButton,
										0, false);
								}
							}
							// Aviso a refrescar las Ofertas
							if (correcto && InfoApp.miBDA.getOfertaId(idOferta)) {
								// Sent only when the save succeeded and getOfertaId also returned
								// true for the same id.
								Intent i = new Intent("SINCRONIZAR_OFERTA");
								InfoApp.miContexto.sendBroadcast(i);
							}
						} catch (JSONException e) {
							// Se produjo un error
							Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
							e.printStackTrace();
						}
					} else {
						mensaje = respuesta.getSms();
						Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
								true);
					}
				} else {
					mensaje = respuesta.getSms();
					Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
							true);
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getOfertasPush";
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
			// Desactivo icono de carga en la barra de título
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Sends the profile version and, only on success, stores APP_VERSION_NAME under versionName in
	 * the configuration.
	 */
	public static class setPerfilCiegoVersion extends
			AsyncTask<String, Void, RespuestaWS> {

		@Override
		protected RespuestaWS doInBackground(String... params) {

			return GestionWS.setPerfilCiegoVersion();

		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			String mensaje = "";
			// A null response is ignored without any toast and nothing is stored, so versionName
			// keeps its previous value.
			if (respuesta != null) {
				if (!respuesta.getExito()) {
					mensaje = InfoApp.miContexto
							.getString(R.string.errorRespuestaWS) + " "
							+ "setPerfilCiegoVersion";
					Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
							true);
				} else {
					Utilidades.setStringConf("versionName", InfoApp.APP_VERSION_NAME);
				}
			}
		}
	}

	/**
	 * Sends the profile language; success stores nothing locally, failure shows
	 * errorPerfilCiegoIdioma, and a null response is silent.
	 */
	public static class actualizaIdiomaPerfil extends
			AsyncTask<String, Void, RespuestaWS> {

		@Override
		protected RespuestaWS doInBackground(String... params) {

			return GestionWS.setPerfilCiegoIdioma();
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if (respuesta != null) {
				if (!respuesta.getExito()) {
					Utilidades.mensajeToast(
							InfoApp.miContexto,
							InfoApp.miContexto.getResources().getString(
									R.string.errorPerfilCiegoIdioma) , true);
				}
			}
		}
	}

	/**
	 * Uploads pending offer statistics in one batch, marking the rows as being sent before the
	 * request and, from the reply, deleting accepted rows and putting failed ones back to pending.
	 */
	public static class setEstadisticaOferta extends
			AsyncTask<String, Void, String> {
		/**
		 * Comma-separated _id list of the batch, kept in a field so onPostExecute can reset the
		 * same rows to not-sending when an error message comes back.
		 */
		private String ids;

		public setEstadisticaOferta() {
		}

		@Override
		protected String doInBackground(String... params) {
			String mensaje = "";
			// InfoApp.enviandoEstad guards only the read-and-mark phase: it is set here and
			// cleared right after the rows are marked, or when there is nothing to send; a task
			// started while it is set returns an empty message and does nothing.
			if (!InfoApp.enviandoEstad){
				 InfoApp.enviandoEstad = true;
				Cursor cursorEstadisticas = InfoApp.miBDA.getEstadisticasOfertasPtes(0);
				String listaEstadisticas = "";
				ids = "";
				Boolean correcto = false;
				if (cursorEstadisticas != null) {
				    // Hago la lista con los registros que hay en este cursor
					while (!cursorEstadisticas.isAfterLast()) {
						// Records are separated by $$ and fields by ;: a row with _id 5, idOferta
						// 12, type 2 and fecha F, followed by row 7, gives "5;12;2;F$$7;..." while
						// ids becomes "5, 7".
						if (!listaEstadisticas.equals("")) {
							listaEstadisticas += "$$";
						}
						listaEstadisticas += cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"))
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idOferta"))
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idEstadisticaTipo"))
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("fecha"));

						// ids uses a comma and space, unlike the $$ of the payload; this is the
						// form handed to setEstadisticasOfertaEnviando here and again in
						// onPostExecute.
						if(ids.equals("")){
							ids = cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"));
						}else{
							ids += ", " + cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"));
						}
						cursorEstadisticas.moveToNext();
					}
					cursorEstadisticas.close();
				}
				// Marco las estadísticas de las que voy a enviar la información como enviando...
				if (!ids.equals("")){
					// Rows are flagged with 1 before the request; if marking fails, correcto is
					// false, nothing is sent and the task returns an empty message.
					correcto = InfoApp.miBDA.setEstadisticasOfertaEnviando(ids, 1);
					InfoApp.enviandoEstad = false;
					if(correcto){
						// The upload goes out in this same background call, after the flag has
						// already been released.
						RespuestaWS respuesta = GestionWS.setEstadisticaOferta(listaEstadisticas);
						if (respuesta != null) {
							if (respuesta.getExito()) {
	
								if (respuesta.getdatosRespuesta() != null) {
									try {
										String idsCorrectos;
										// The reply splits the batch: ids lists rows to delete and
										// fallos lists rows to reset to 0, both passed as strings
										// directly to the database methods.
										if (respuesta.getdatosRespuesta().has("ids")) {
											idsCorrectos = respuesta.getdatosRespuesta().getString("ids");
											if(!idsCorrectos.equals("")){
												// Borro las estadísticas que llegaron bien
												if(!InfoApp.miBDA.borraEstadisticasOfEnviadas(idsCorrectos)){
													// Returning a message here makes onPostExecute reset
													// every row in ids to not-sending.
													return InfoApp.miContexto.getString(R.string.errorEstadisticas);
												}
											}
										}
										if (respuesta.getdatosRespuesta().has("fallos")) {
											String fallos = respuesta.getdatosRespuesta().getString("fallos");
											if(!fallos.equals("")){
												// Estas son las que hubo error, les quito el marcado de enviando para que se vuelvan a enviar
												InfoApp.miBDA.setEstadisticasOfertaEnviando(fallos, 0);
												// Any failure message also reaches onPostExecute,
												// which resets every id of the batch to 0, not only
												// the failed ones.
												return InfoApp.miContexto.getString(R.string.errorEstadisticas);
											}
										}
									} catch (Exception e) {
										// Any exception while reading the reply, not only
										// JSONException, becomes the message.
										mensaje = e.getMessage();
										e.printStackTrace();
										return mensaje;
									}
								} else {
									return respuesta.getSms();
								}
							} else {
								return respuesta.getSms();
							}
						} else {
							return InfoApp.miContexto.getString(R.string.errorRespuestaWS)
								+ " "
								+ "setEstadisticaOferta";
						}
					}
				}else{
					InfoApp.enviandoEstad = false;
				}
			}
			// Empty when the flag was busy, when there was nothing to send, when marking failed,
			// or after a fully accepted batch.
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			// Any non-empty result, whether server text, a JSON error or a database failure,
			// counts as a failed send here.
			if (!mensaje.equals("")) {
				// Quito el marca de "enviando" para que se vuelvan a enviar...
				InfoApp.miBDA.setEstadisticasOfertaEnviando(ids, 0);
				// Escribo un mensaje por pantalla
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Same batching as setEstadisticaOferta for tracking statistics, guarded by
	 * InfoApp.enviandoEstadBalizas and reading rows through getEstadisticasTrazPtes(false).
	 */
	public static class setEstadisticaTrazabilidad extends AsyncTask<String, Void, String> {
		private String ids;

		public setEstadisticaTrazabilidad() {
		}

		@Override
		protected String doInBackground(String... params) {
			String mensaje = "";
			if (!InfoApp.enviandoEstadBalizas){
				 InfoApp.enviandoEstadBalizas = true;
				Cursor cursorEstadisticas = InfoApp.miBDA.getEstadisticasTrazPtes(false);
				String listaEstadisticas = "";
				ids = "";
				Boolean correcto = false;
				if (cursorEstadisticas != null) {
				    // Hago la lista con los registros que hay en este cursor
					while (!cursorEstadisticas.isAfterLast()) {
						// Each record carries six fields in the order shown above; the second is
						// this device's id from Utilidades.getIdDispositivo rather than a cursor
						// column.
						if (!listaEstadisticas.equals("")) {
							listaEstadisticas += "$$";
						}
						// ID;idDispositivo;idEstadisticaTipo;idEstablecimiento;idBaliza;fecha
						listaEstadisticas += cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"))
										+ ";"
										+ Utilidades.getIdDispositivo()
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idEstadisticaTipo"))
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idEstablecimiento"))
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idBaliza"))
										+ ";"
										+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("fecha"));

						if(ids.equals("")){
							ids = cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"));
						}else{
							ids += ", " + cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"));
						}
						cursorEstadisticas.moveToNext();
					}
					cursorEstadisticas.close();
				}
				// Marco las estadísticas de las que voy a enviar la información como enviando...
				if (!ids.equals("")){
					// Same order as the offer upload: flag the rows, release enviandoEstadBalizas,
					// then send.
					correcto = InfoApp.miBDA.setEstadisticasTrazEnviando(ids, 1);
					InfoApp.enviandoEstadBalizas = false;
					if(correcto){
						RespuestaWS respuesta = GestionWS.setEstadisticaTrazabilidad(listaEstadisticas);
						if (respuesta != null) {
							if (respuesta.getExito()) {
	
								if (respuesta.getdatosRespuesta() != null) {
									try {
										String idsCorrectos;
										if (respuesta.getdatosRespuesta().has("ids")) {
											idsCorrectos = respuesta.getdatosRespuesta().getString("ids");
											// Accepted rows go through borraEstadisticasEnviadas,
											// the same delete that setEstadisticaOfertaBaliza
											// uses; both read their rows through
											// getEstadisticasTrazPtes.
											if(!idsCorrectos.equals("")){
												// Borro las estadísticas que llegaron bien
												if(!InfoApp.miBDA.borraEstadisticasEnviadas(idsCorrectos)){
													return InfoApp.miContexto.getString(R.string.errorEstadisticas);
												}
											}
										}
										if (respuesta.getdatosRespuesta().has("fallos")) {
											String fallos = respuesta.getdatosRespuesta().getString("fallos");
											if(!fallos.equals("")){
												// Estas son las que hubo error, les quito el marcado de enviando para que se vuelvan a enviar
												InfoApp.miBDA.setEstadisticasTrazEnviando(fallos, 0);
												return InfoApp.miContexto.getString(R.string.errorEstadisticas);
											}
										}
									} catch (Exception e) {
										mensaje = e.getMessage();
										e.printStackTrace();
										return mensaje;
									}
								} else {
									return respuesta.getSms();
								}
							} else {
								return respuesta.getSms();
							}
						} else {
							return InfoApp.miContexto.getString(R.string.errorRespuestaWS)
								+ " "
								+ "setEstadisticaTrazabilidad";
						}
					}
				}else{
					InfoApp.enviandoEstadBalizas = false;
				}
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {
			if (!mensaje.equals("")) {
				// Quito el marca de "enviando" para que se vuelvan a enviar...
				InfoApp.miBDA.setEstadisticasTrazEnviando(ids, 0);
				// Escribo un mensaje por pantalla
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Sends the beacon-offer rows from the tracking table. It has no global flag; as in the other
	 * sends, any error puts the rows of the batch back to pending in onPostExecute.
	 */
	public static class setEstadisticaOfertaBaliza extends
			AsyncTask<String, Void, String> {
		private String ids;

		public setEstadisticaOfertaBaliza() {
		}

		@Override
		protected String doInBackground(String... params) {
			String mensaje = "";
			// true selects a different set of rows than the false used by
			// setEstadisticaTrazabilidad, through the same query method.
			Cursor cursorEstadisticas = InfoApp.miBDA.getEstadisticasTrazPtes(true);
			String listaEstadisticas = "";
			ids = "";
			Boolean correcto = false;
			if (cursorEstadisticas != null) {
			    // Hago la lista con los registros que hay en este cursor
				while (!cursorEstadisticas.isAfterLast()) {
					if (!listaEstadisticas.equals("")) {
						listaEstadisticas += "$$";
					}
					// ID;idDispositivo;idEstadisticaTipo;idEstablecimiento;idBaliza;fecha
					listaEstadisticas += cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"))
									+ ";"
									+ Utilidades.getIdDispositivo()
									+ ";"
									+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idEstadisticaTipo"))
									+ ";"
									+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idEstablecimiento"))
									+ ";"
									+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("idBaliza"))
									+ ";"
									+ cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("fecha"));

					if(ids.equals("")){
						ids = cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"));
					}else{
						ids += ", " + cursorEstadisticas.getString(cursorEstadisticas.getColumnIndex("_id"));
					}
					cursorEstadisticas.moveToNext();
				}
				cursorEstadisticas.close();
			}
			// Marco las estadísticas de las que voy a enviar la información como enviando...
			if (!ids.equals("")){
				// Marked with the same setEstadisticasTrazEnviando as the tracking upload.
				correcto = InfoApp.miBDA.setEstadisticasTrazEnviando(ids, 1);
				if(correcto){
					// Same record format as tracking, but posted through
					// GestionWS.setEstadisticaOfertaBaliza.
					RespuestaWS respuesta = GestionWS.setEstadisticaOfertaBaliza(listaEstadisticas);
					if (respuesta != null) {
						if (respuesta.getExito()) {

							if (respuesta.getdatosRespuesta() != null) {
								try {
									String idsCorrectos;
									if (respuesta.getdatosRespuesta().has("ids")) {
										idsCorrectos = respuesta.getdatosRespuesta().getString("ids");
										if(!idsCorrectos.equals("")){
											// Borro las estadísticas que llegaron bien
											if(!InfoApp.miBDA.borraEstadisticasEnviadas(idsCorrectos)){
												return InfoApp.miContexto.getString(R.string.errorEstadisticas);
											}
										}
									}
									if (respuesta.getdatosRespuesta().has("fallos")) {
										String fallos = respuesta.getdatosRespuesta().getString("fallos");
										if(!fallos.equals("")){
											// Estas son las que hubo error, les quito el marcado de enviando para que se vuelvan a enviar
											InfoApp.miBDA.setEstadisticasTrazEnviando(fallos, 0);
											return InfoApp.miContexto.getString(R.string.errorEstadisticas);
										}
									}
								} catch (Exception e) {
									mensaje = e.getMessage();
									e.printStackTrace();
									return mensaje;
								}
							} else {
								return respuesta.getSms();
							}
						} else {
							return respuesta.getSms();
						}
					} else {
						return InfoApp.miContexto.getString(R.string.errorRespuestaWS)
							+ " "
							+ "setEstadisticaOfertaBaliza";
					}
				}
			}
			return mensaje;
		}

		@Override
		protected void onPostExecute(String mensaje) {

			// ids was filled in this same run, so the reset covers exactly the rows of this batch.
			if (!mensaje.equals("")) {
				// Quito el marca de "enviando" para que se vuelvan a enviar...
				InfoApp.miBDA.setEstadisticasTrazEnviando(ids, 0);
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}

	/**
	 * Uploads the push registration id given to the constructor and, once it is accepted, records
	 * it in the configuration, the database and the in-memory profile.
	 */
	public static class setCodPushUsuario extends
			AsyncTask<String, Void, RespuestaWS> {

		private String regId;

		public setCodPushUsuario(String regId) {
			this.regId = regId;
		}

		@Override
		protected RespuestaWS doInBackground(String... params) {

			return GestionWS.setCodPushUsuario(regId);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					// idPushUpload is set to true only on success, so a failure or a null response
					// leaves it as it was.
					Utilidades.setBooleanConf("idPushUpload", true);
					// myProfile is dereferenced two lines below, so when it is null,
					// inicializaEntorno runs first.
					if(InfoApp.myProfile == null){
						Utilidades.inicializaEntorno(InfoApp.miContexto);
					}
					// Stored both in the database and on the profile object, so the two hold the
					// same id.
					InfoApp.miBDA.setIdPush(regId);
					InfoApp.myProfile.setIdPush(regId);
				} else {
					mensaje = respuesta.getSms();
					Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
							true);
				}
			} else {
				mensaje = InfoApp.miContexto
						.getString(R.string.errorRespuestaWS)
						+ " "
						+ "setCodPushUsuario";
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje,
						true);
			}
		}
	}
	
	/**
	 * Downloads the menu configuration and rebuilds the local menu in onPostExecute, on the UI
	 * thread, using the constructor's context for every toast.
	 */
	public static class getMenuConfiguracion extends
	AsyncTask<String, Void, RespuestaWS> {
		private Context contexto;

		public getMenuConfiguracion(Context contexto) {
			this.contexto = contexto;
		}
		
		@Override
		protected RespuestaWS doInBackground(String... params) {

			RespuestaWS respuesta = GestionWS.getMenuConfiguracion();

			return respuesta;
		}
		
		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			String mensaje = "";
			if (respuesta != null) {
				if (respuesta.getExito()) {
					if (respuesta.getdatosRespuesta() != null) {
						Boolean correcto;
						try {
							correcto = true;
							
							if (respuesta.getdatosRespuesta().has("menu")) {
								// The old menu is reset only when the reply carries a menu key,
								// and before any entry is written, so a reply without it keeps the
								// current menu while still storing fechaSinc.
								InfoApp.miBDA.reseteaMenu();
								JSONArray listaMenu = respuesta.getdatosRespuesta().getJSONArray("menu");
								for (int i = 0; i < listaMenu.length(); i++) {
									JSONObject infoMenu = listaMenu.getJSONObject(i);
									// A rejected entry shows a toast but the loop carries on,
									// and the date is then not saved, so the menu is fetched again.
									if (!InfoApp.miBDA.setMenuConfiguracion(infoMenu)) {
										correcto = false;
										mensaje = contexto.getString(R.string.errorRespuestaWS) + " "
												+ "getMenuConfiguracion";
										Utilidades.mensajeToast(contexto,
												mensaje,
												true);
									}
								}
							}
							if (correcto) {
								// A missing fechaSinc throws JSONException here, after the menu
								// has already been rebuilt.
								InfoApp.miBDA.setUltModificacionWS("getMenuConfiguracion",
										respuesta.getdatosRespuesta().getString( "fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mensaje = e.getMessage();
							Utilidades.mensajeToast(contexto,
									mensaje,
									true);
						}
					} else {
						mensaje = respuesta.getSms();
						Utilidades.mensajeToast(contexto,
								mensaje,
								true);
					}
				} else {
					mensaje = respuesta.getSms();
					Utilidades.mensajeToast(contexto,
							mensaje,
							true);
				}
			} else {
				mensaje = contexto.getString(R.string.errorRespuestaWS)
						+ " "
						+ "getMenuConfiguracion";
				Utilidades.mensajeToast(contexto,
						mensaje,
						true);
			}
		}
	}
}
