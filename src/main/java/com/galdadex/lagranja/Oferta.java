/*
 * Shows the offers kept in the local store as a list, and refreshes that list from a web service
 * every time the activity resumes. On resume, the list is reloaded from the store at once. A
 * background task then fetches offers and beacon links, writes them through InfoApp.miBDA and
 * sends a "SINCRONIZAR_LISTA_OFERTAS" broadcast, which the registered receiver turns into a second
 * reload. The cursor, adapter and message view are static so the static refresh method can reach
 * them, and onCreate must set them up before any refresh runs. Tapping a row selects that offer in
 * the store and opens the detail screen.
 */
package com.galdadex.lagranja;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.HilosWS;
import com.galdadex.lagranja.db.RespuestaWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Oferta extends Home implements AdapterView.OnItemClickListener{

	private ListView lv;
	private ActionBar ab;
	/**
	 * Shared by the adapter and getView, which reads rows from this field rather than from the
	 * adapter's own cursor; refrescaListView keeps the two in step through changeCursor.
	 */
	private static Cursor cursorOfertas;
	private static SimpleCursorAdapter adapter;
	/**
	 * Set only by setupUI; listaVacia dereferences it, so a refresh must not run before onCreate
	 * has called setupUI.
	 */
	private static TextView tvMensaje;
	/**
	 * Cleared once the beacon visit has been recorded in onCreate.
	 */
	private Boolean primera = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or
		// requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //Indeterminate progress en Actionbar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales);
		setSupportProgressBarIndeterminateVisibility(true);
		// setupUI must run first because creaAdaptador uses lv and listaVacia uses tvMensaje.
		setupUI();
		creaAdaptador();
		// Registered for the whole life of the activity, including while it is in the background,
		// and unregistered in onDestroy.
		registerReceiver(sincroOfertas, new IntentFilter("SINCRONIZAR_LISTA_OFERTAS"));
		// When the screen is opened with an "idBaliza" extra, records trace type 9 for that
		// beacon, and only on success starts the beacon statistics task.
		if(getIntent().getExtras()!=null && primera){
			Bundle cont = getIntent().getExtras();
			if(cont.containsKey("idBaliza")){
				Boolean exito = Utilidades.registraTrazabilidad(InfoApp.ESTAD_LISTA_OFBALIZA, cont.getInt("idBaliza"));
				if(exito){
					new HilosWS.setEstadisticaOfertaBaliza().execute();
					primera = false;
				}
			}
		}
	}//onCreate

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		// Keeps a single menu activity alive: the one previously recorded in InfoApp.actividadMenu
		// is finished before this one replaces it.
		if(InfoApp.actividadMenu!=null && InfoApp.actividadMenu!=this){
			InfoApp.actividadMenu.finish();
		}
		InfoApp.actividadMenu=this;
		// Stored offers appear immediately; if the fetch below stores at least one offer, its
		// broadcast triggers a second refresh.
		refrescaListView(this);
		new getOfertas(this).execute();
	}//onResume

	@Override
	protected void onPause() {
		super.onPause();
	}//onPause

	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}//onStop

	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}//onStart

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; here the failure is only
		// printed, so destruction continues.
		try{
			unregisterReceiver(sincroOfertas);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Closes this screen's own cursor; one that a newer screen has taken stays open.
		((OfertasAdapter) lv.getAdapter()).changeCursor(null);
		super.onDestroy();
	}//onDestroy

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new extras, but onCreate does not run again, so the beacon
		// check is not repeated for them.
		setIntent(intent);
	}//onNewIntent

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// getSelectedOfertas receives the shared cursor and the tapped position; the detail screen
		// is started with no extras and opens only when that call returns true.
		if(cursorOfertas!=null && InfoApp.miBDA.getSelectedOfertas(cursorOfertas,position)){
			Intent i = new Intent(this, OfertaDetalle.class);
			startActivity(i);
		}else{
			Utilidades.mensajeToast(this,getString(R.string.errorOfertaSeleccionada),true);
		}
	}//onItemClick

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // toggle
			toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}//onOptionsItemSelected

	private void setupUI(){
		//Configuramos el menú lateral
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		// The title comes from the configuration string "menuOfertas", not from a resource.
		ab.setTitle(Utilidades.getStringConf("menuOfertas"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		tvMensaje=(TextView)findViewById(R.id.tvMensaje);
		tvMensaje.setVisibility(View.GONE);
	}//setupUI

	private void creaAdaptador(){
		// The cursor is fetched before listaVacia runs, so the empty message reflects the first
		// query.
		cursorOfertas = InfoApp.miBDA.getOfertas();
		listaVacia();
		String[] from = new String[] { "_id", "nombre", "descripcion", "fechaFin"};
		int[] to = new int[] { R.id.tvIdOferta,R.id.tvNombre, R.id.tvDescripcion , R.id.tvFechaFin};
		adapter = new OfertasAdapter(this,R.layout.saleline,cursorOfertas,from,to);
		lv.setAdapter(adapter);
	}//creaAdaptador

	/**
	 * Re-queries the store and hands the new cursor to the adapter; CursorAdapter.changeCursor
	 * closes the old one. A null query empties the list. Always returns true.
	 */
	public static Boolean refrescaListView(Context contexto){
		cursorOfertas = InfoApp.miBDA.getOfertas();
		if(adapter!=null){
			adapter.changeCursor(cursorOfertas);
		}
		listaVacia();
		return true;
	}//refrescaListView

	private static void listaVacia(){
		// A null cursor or a cursor with zero rows shows the message; one or more rows hides it.
		if(cursorOfertas !=null && cursorOfertas.getCount()>0){
			tvMensaje.setVisibility(View.GONE);
		}else{
			tvMensaje.setVisibility(View.VISIBLE);
		}
	}//listaVacia

	public BroadcastReceiver sincroOfertas = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so the adapter can be changed here directly.
			refrescaListView(InfoApp.miContexto);
		}
	};//sincroOfertas

	@Override 
	public Activity getActividad(){
		return this;
	}//getActividad

	@Override
	public DialogInterface.OnClickListener getListener() {
		return this;
	}//getListener

	class OfertasAdapter extends SimpleCursorAdapter {
		private LayoutInflater inflater=null;

		public OfertasAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			ViewHolder vh;
			// A recycled row reuses its ViewHolder, so the text-size adjustments are applied only
			// when a row is first inflated.
			if(convertView==null){
				vi = inflater.inflate(R.layout.saleline, parent,false);
				vh = new ViewHolder();
				vh.llOfertaDetalle = (LinearLayout)vi.findViewById(R.id.llOfertaDetalle);
				vh.tvIdOferta = (TextView)vi.findViewById(R.id.tvIdOferta);
				vh.tvNombre= (TextView)vi.findViewById(R.id.tvNombre);
				Utilidades.ajusteTextoDisp(getActividad(), (TextView)vi.findViewById(R.id.tvNombre),151);
				vh.tvDescripcion= (TextView)vi.findViewById(R.id.tvDescripcion);
				Utilidades.ajusteTextoDisp(getActividad(), (TextView)vi.findViewById(R.id.tvDescripcion),151);
				vh.tvFechaFin= (TextView)vi.findViewById(R.id.tvFechaFin);
				vh.tvTienda = (TextView)vi.findViewById(R.id.tvTienda);
				vh.tvFechaFin.getWidth();
				vh.ivFotoOferta = (ImageView)vi.findViewById(R.id.ivFotoOferta);
				vi.setTag(vh);
			}
			else{
				vh = (ViewHolder)vi.getTag();
			}

			// Moves the shared static cursor; if the position cannot be reached, the view is
			// returned with whatever it showed before.
			if(cursorOfertas.moveToPosition(position)){
				// A non-null codigoQR selects the "leido" card background; otherwise the plain
				// card is used, which resets recycled rows.
				if(cursorOfertas.getString(cursorOfertas.getColumnIndex("codigoQR"))!=null){
					vh.llOfertaDetalle.setBackgroundResource(R.drawable.bg_card_leido);
				}else{
					vh.llOfertaDetalle.setBackgroundResource(R.drawable.bg_card);	
				}
				vh.tvIdOferta.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("_id")));
				vh.tvNombre.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("nombre")));
				// The description is rendered as HTML, so tags in the stored text become
				// formatting.
				vh.tvDescripcion.setText(Html.fromHtml(cursorOfertas.getString(cursorOfertas.getColumnIndex("descripcion"))));
				String fecha = cursorOfertas.getString(cursorOfertas.getColumnIndex("fechaFin"));
				// Reformats the stored timestamp from the pattern yyyy-MM-dd HH:mm:ss to day/month
				// hour:minute, dropping the year and seconds.
				String fechaFormat = Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM HH:mm",fecha);
				vh.tvFechaFin.setText(fechaFormat);
				Utilidades.ajusteTextoDisp(getActividad(), (TextView)vi.findViewById(R.id.tvTienda),239);
				vh.tvTienda.setText(cursorOfertas.getString(cursorOfertas.getColumnIndex("tienda")));
				String fotoOferta = cursorOfertas.getString(cursorOfertas.getColumnIndex("foto"));
				// Null or empty photo names get the placeholder avatar; any other name is appended
				// to the photos path with index 0 and downloaded into the row's image.
				if(fotoOferta==null || fotoOferta.equals("")){
					vh.ivFotoOferta.setImageResource(R.drawable.avatar_ofertas);
				}else{
					InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.OFERTA)+fotoOferta, vh.ivFotoOferta,null);
				}
			}

			return vi;
		}//getView
	}//OfertasAdapter

	static class ViewHolder {
		private TextView tvIdOferta;
		private TextView tvNombre;
		private TextView tvDescripcion;
		private TextView tvFechaFin;
		private TextView tvTienda;
		private LinearLayout llOfertaDetalle;
		private ImageView ivFotoOferta;
	}//ViewHolder

	private class getOfertas extends AsyncTask<String, Void, String>{
		private SlidingFragmentActivity actividad;

		public getOfertas(SlidingFragmentActivity actividad){
			this.actividad = actividad;
			// Built in onResume on the main thread, so the spinner is turned on before the work
			// starts; onPostExecute turns it off.
			if(actividad!=null)actividad.setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... param) {
			// An empty result means success; onPostExecute shows a toast only for a non-empty
			// string.
			String resultado="";
			RespuestaWS respuesta = GestionWS.getOfertas();
			if(respuesta != null){
				if(respuesta.getExito()){
					if(respuesta.getdatosRespuesta()!=null){
						try {
							Boolean resp = true;
							// Offers are stored one at a time; the first failed store returns an
							// error, and offers stored before it are kept.
							if(respuesta.getdatosRespuesta().has("oferta")){
								JSONArray listaOfertas = respuesta.getdatosRespuesta().getJSONArray("oferta");
								JSONObject infoOferta;
								for(int i=0;i<listaOfertas.length();i++){
									infoOferta = listaOfertas.getJSONObject(i);
									resp = InfoApp.miBDA.setOferta(infoOferta);
									if(!resp)return InfoApp.miContexto.getResources().getString(R.string.errorOfertas);
								}//for
								// The broadcast is sent only when at least one offer arrived and
								// all of them were stored.
								if(resp && listaOfertas.length()>0){
									Intent intentSincro = new Intent("SINCRONIZAR_LISTA_OFERTAS");
									InfoApp.miContexto.sendBroadcast(intentSincro);
								}
							}
							if(respuesta.getdatosRespuesta().has("baliza")){
								JSONArray listaBalizas = respuesta.getdatosRespuesta().getJSONArray("baliza");
								JSONObject infoBaliza;
								for(int i=0;i<listaBalizas.length();i++){
									infoBaliza = listaBalizas.getJSONObject(i);
									resp = InfoApp.miBDA.setOfertaBaliza(infoBaliza);
									if(!resp)return InfoApp.miContexto.getString(R.string.errorRespuestaWS)+" "+"getOfertas";
								}//for
							}
							// resp is true here when both arrays were absent or every element was
							// stored; a missing "fechaSinc" makes getString throw, and the catch
							// below returns that message.
							if(resp){
								InfoApp.miBDA.setUltModificacionWS("getOfertaProductos", respuesta.getdatosRespuesta().getString("fechaSinc"));
								InfoApp.miBDA.borradoOfertasCaducadas();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return e.getMessage();
						}
						// Expired offers are purged again after the JSON handling, so on the
						// success path the purge runs twice.
						InfoApp.miBDA.borradoOfertasCaducadas();
					}
					else{
						resultado = respuesta.getSms();
					}
				}
				else{
					resultado = respuesta.getSms();
				}
			}
			else{
				// A null response means the call itself failed, so a generic web-service error
				// naming getOfertas is returned.
				resultado = InfoApp.miContexto.getString(R.string.errorRespuestaWS)+" "+"getOfertas";
			}
			return resultado;
		}//doInBackground

		@Override
		protected void onPostExecute(String mensaje){
			if(!mensaje.equals(""))Utilidades.mensajeToast(InfoApp.miContexto,mensaje,true);
			if(actividad!=null)actividad.setSupportProgressBarIndeterminateVisibility(false);
		}//onPostExecute

	}//getOfertas

}//Oferta
