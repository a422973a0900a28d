/*
 * Shows the orders stored in the local database as a list and opens an order's detail screen when
 * a row is tapped. On each resume the list is reloaded from the database. When a profile exists, a
 * background task also downloads sent orders from the web service, stores each one locally, saves
 * the sync time and reloads the list again. The cursor and adapter are static so the static
 * refresh method and the static task can swap in fresh data without a reference to the fragment.
 * The adapter's getView reads the shared static cursor directly, so that cursor must stay the one
 * the adapter holds.
 */
package com.galdadex.lagranja;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedidosRealizados extends SherlockListFragment  {
	
	/**
	 * Assigned in setupUI, which must run before creaAdaptador sets the adapter on it.
	 */
	private ListView lvPedidos;
	private static PedidosAdapter adaptador;
	/**
	 * Replaced on every refresh; changeCursor keeps the adapter's cursor and this field pointing
	 * at the same object.
	 */
	private static Cursor cursorPedido;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pedido_realizados, container, false);
		
		setHasOptionsMenu(false);
			
		//Preparamos interface de usuario
		setupUI(v);
		// Must follow setupUI, because it calls setAdapter on lvPedidos.
		creaAdaptador();
		InfoApp.andMediaTracker.trackView("/MisPedidos");
		return v;
	}
	
	public void onResume () {
		super.onResume();
		//Actualizar datos con api de nube
		if (InfoApp.myProfile.getIdPerfil() != 0) {
			new getPedidosEnviados().execute();
		}
		refrescaListView(InfoApp.miContexto);
		
	}
    @Override
    public void onStart() {
    	super.onStart();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override 
    public void onAttach (Activity activity) {
    	super.onAttach(activity);
    }
    
	private void setupUI(View v) {
		lvPedidos = (ListView)v.findViewById(android.R.id.list);
	}
	private void creaAdaptador() {		
		
		//PONEMOS EL ADAPTADOR
		// The cursor of a previous view of the list is closed before it is replaced.
		if (adaptador != null) adaptador.changeCursor(null);
    	cursorPedido = InfoApp.miBDA.getPedidos();		
		adaptador = new PedidosAdapter(getActivity(), R.layout.pedido_realizado_linea,
				cursorPedido, new String[] {"_id", "idEstado", "fechaCreacion"},
				new int[] { R.id.tvPedido, R.id.tvEstado, R.id.tvFecha});
		lvPedidos.setAdapter(adaptador);
	}
	
	/**
	 * Queries the orders again and hands the new cursor to the adapter. CursorAdapter.changeCursor
	 * closes the previous cursor. Always returns true.
	 */
	public static Boolean refrescaListView (Context contexto) {
		cursorPedido = InfoApp.miBDA.getPedidos();
		// Before the first onCreateView the adapter is null, so only the static field is updated.
		if (cursorPedido != null && adaptador != null) {
			adaptador.changeCursor(cursorPedido);
		}
		return true;
	}

	
	class PedidosAdapter extends SimpleCursorAdapter {
		private LayoutInflater inflater = null;
		ArrayAdapter<CharSequence> adapter;			

		public PedidosAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			
			// A new row view is inflated only when no recycled one is given. Its TextViews are
			// cached in a ViewHolder stored as the view's tag, so findViewById runs once per row
			// view.
			if(convertView==null){
				vi = inflater.inflate(R.layout.pedido_realizado_linea, parent, false);
				
				//Create our holder pattern and define our variables
				holder = new ViewHolder();
				holder.tvPedido = (TextView) vi.findViewById(R.id.tvIdPedido);
				holder.tvEstado = (TextView) vi.findViewById(R.id.tvEstado);
				holder.tvFecha = (TextView) vi.findViewById(R.id.tvFecha);
				vi.setTag(holder);
			} else {
            	holder=(ViewHolder)vi.getTag();
            }
			
			// Uses the shared static cursor, not the cursor argument of the base class. If the
			// move fails, a recycled row keeps its previous texts.
			if (cursorPedido.moveToPosition(position)) {
				String idPedido = Integer.toString(cursorPedido.getInt(cursorPedido.getColumnIndex("_id")));
				// The idEstado number is turned into its display text through a database lookup.
				String estado = InfoApp.miBDA.getEstado(cursorPedido.getInt(cursorPedido.getColumnIndex("idEstado")));
				String fecha = cursorPedido.getString(cursorPedido.getColumnIndex("fechaServicio"));
				// Converts the stored "yyyy-MM-dd HH:mm:ss" text to "dd/MM/yyyy H:mm", which drops
				// the seconds and the hour's leading zero.
				fecha = Utilidades.formateaFecha("yyyy-MM-dd HH:mm:ss", false, "dd/MM/yyyy H:mm", fecha);
				holder.tvPedido.setText(idPedido);
				holder.tvEstado.setText(estado);
				holder.tvFecha.setText(fecha);
				//cambiamos el color del estado
				switch (cursorPedido.getInt(cursorPedido.getColumnIndex("idEstado"))){
					case 0:
						holder.tvEstado.setBackgroundResource(R.color.title_gray);
						break;
					case 1:
						holder.tvEstado.setBackgroundResource(R.color.yecla_blue);
						break;
					case 2:
						holder.tvEstado.setBackgroundResource(R.color.verde_geopromo);
						break;
					case 3:
						holder.tvEstado.setBackgroundResource(R.color.yecla_red);
						break;
				}
				
				
			}
			return vi;
		}
		
		
	}
	
	static class ViewHolder{
        private TextView tvPedido;
        private TextView tvEstado;
        private TextView tvFecha;
    }
	
	public void onListItemClick (ListView l, View v, int position, long id) {
		// For a cursor-backed list, id is the row's _id column, so this is the order id passed to
		// PedidoDetalle as "idPedido".
		int idPedido = (int)id;
		Bundle miBundle = new Bundle();
		miBundle.putInt("idPedido", idPedido);
		Intent i = new Intent(InfoApp.miContexto, PedidoDetalle.class);
		i.putExtras(miBundle);
		this.startActivity(i);
		
		super.onListItemClick(l, v, position, id);
	}
	
	
	/**
	 * Static, so it holds no fragment reference. It works only through InfoApp globals and the
	 * static refrescaListView.
	 */
	public static class getPedidosEnviados extends AsyncTask<String, Void, RespuestaWS> {

		@Override
		protected RespuestaWS doInBackground(String... param) {
			// Runs on a worker thread. onPostExecute then runs on the UI thread, where the
			// database writes, toasts and list refresh happen.
			return GestionWS.getPedidosEnviados();
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if(respuesta != null){
				if (respuesta.getExito()) {
					if(respuesta.getdatosRespuesta() != null){
						try{
							Boolean resp = true;
							JSONArray listaPedidos;
							JSONObject infoPedido;
							
							//Ponemos los pedidos enviados
				            if(respuesta.getdatosRespuesta().has("pedido")){
				                listaPedidos = respuesta.getdatosRespuesta().getJSONArray("pedido");
				                for(int i=0; i < listaPedidos.length(); i++){
				                	infoPedido = listaPedidos.getJSONObject(i);
				                    resp = InfoApp.miBDA.setPedido(infoPedido);
				                    // The first order that fails to store shows a toast and stops
				                    // the loop. Orders stored before it stay stored, and the sync
				                    // time is not updated.
				                    if(!resp){
				                    	Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getResources().getString(R.string.errorPedidosR), true);
				                        break;
				                    }
				                }				
				            }
				            if (resp){
				            	// getString throws JSONException if "fechaSinc" is missing. The
				            	// catch below then skips the refresh and the flag reset.
				            	InfoApp.miBDA.setUltModificacionWS("getPedidosEnviados", respuesta.getdatosRespuesta().getString("fechaSinc"));
				            	refrescaListView(InfoApp.miContexto);
				            	InfoApp.vengoPushPedido = false;
				            }
				            
						}catch (JSONException e) {
							Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
							e.printStackTrace();
						}
					} else {
						Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
					}
				} else {
					Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
				}
			} else {
				Utilidades.mensajeToast(InfoApp.miContexto, InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getPedidosEnviados", true);
			}
		}
	}

}
