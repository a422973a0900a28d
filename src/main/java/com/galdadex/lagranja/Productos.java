/*
 * Lists product categories as expandable groups, with their products as children, all read from
 * the local database. onCreate starts two background tasks that download categories and products
 * into the database. The category task broadcasts SINCRONIZAR_CATEGORIAS to the receiver
 * registered here, which reloads the group cursor. The counter hilo tracks the running tasks so
 * the action-bar spinner is hidden only after both report back. When the "menuPedidos" menu is
 * visible, each product shows a checkbox. The checkboxes maintain InfoApp.filtroProductos, a
 * SparseArray keyed by product _id. The order menu action turns that selection into a temporary
 * order and its lines before opening Pedidos.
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
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.DatosProductoDB;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Productos extends Home implements ExpandableListView.OnChildClickListener {
	
	private ExpandableListView lv;
	/**
	 * Static so refrescaListView can reach them without an instance. cursorServ is overwritten
	 * each time a group's children are queried.
	 */
	private static Cursor cursorCat, cursorServ;
	static SimpleCursorTreeAdapter mAdapter;
	/**
	 * Written by getChildrenCursor with the _id of the last group whose children were fetched.
	 */
	private static int categoria;
	/**
	 * Holds only the checkbox of the child row bound most recently. It is reassigned on every
	 * bindChildView.
	 */
	private CompoundButton chkSubcategoriaGen;
	private RelativeLayout rlPrecio;

	
	//Actionbar y espera de hilos
	private ActionBar ab;
	/**
	 * Equals the number of tasks started in onCreate. Each task's onPostExecute decrements it.
	 */
	private int hilo = 2;
	/**
	 * -1 means no group is expanded. A group click sets it to the expanded group's position.
	 */
	public int categoriaSel = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Barra de progreso en la actionbar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products);
		
		//Mostramos progress
		setSupportProgressBarIndeterminateVisibility(true);				
		
		//Preparamos interface de usuario
		setupUI();
		
		creaAdaptador();
		
		//Listener sincroCategorias que lanza el getCategoriasServicio
		registerReceiver(sincroCategorias, new IntentFilter("SINCRONIZAR_CATEGORIAS"));	
		
		// Each task's constructor runs here on the UI thread and turns the spinner on.
		new getCategoriasServicio().execute();
		new getServicios().execute();
		
    }
	
	protected void onResume () {
    	Utilidades.inicializaEntorno(this);
    	
    	// Keeps a single menu activity alive: a different activity held in InfoApp.actividadMenu
    	// is finished, then this one takes its place.
    	if (InfoApp.actividadMenu != null){ 
    		if (InfoApp.actividadMenu != this){
    			InfoApp.actividadMenu.finish();
    		}
    	}
    	InfoApp.actividadMenu = this;    	
    	
    	refrescaListView(this);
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
    	try {
    		// unregisterReceiver throws IllegalArgumentException when the receiver is not
    		// registered. That exception is caught so onDestroy still reaches super.
    		unregisterReceiver(sincroCategorias);
    	} catch (Exception e) {
    		e.printStackTrace();    		
    	}    	
    	// Closes this screen's own cursors, and lets go of the statics unless a newer screen took them.
    	((SimpleCursorTreeAdapter) lv.getExpandableListAdapter()).changeCursor(null);
    	if (lv.getExpandableListAdapter() == mAdapter) { mAdapter = null; cursorCat = null; }
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The order menu appears only when the "menuPedidos" menu is visible. The same check
    	// controls the checkboxes and prices below.
    	if(InfoApp.miBDA.getMenuVisible("menuPedidos")){
			getSupportMenuInflater().inflate(R.menu.menuproductos, menu);
		}
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()){
	    	case android.R.id.home:
				toggle();
				break;	
			case R.id.menuGenerarPedido:
				InfoApp.pedidoRealizado = false;
				// Pedidos opens and this activity finishes only when comprobarProductos reports a
				// selection or an existing temporary order.
				if (comprobarProductos()){
					Intent i = new Intent(this, Pedidos.class);
					this.startActivityForResult(i, InfoApp.PEDIDOS);
					finish();
				}
				
		}
    	return true;
    }
	
	//ExpandableList Click
	public boolean onChildClick (ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		// For a cursor tree adapter the child id is the product row's _id. It is saved both
		// globally and in configuration before ProductosDetalle opens.
		InfoApp.servicioSel = (int)id;
		Utilidades.setServicioSelConf((int)id);
		
		Intent i = null;
		
		i = new Intent(this, ProductosDetalle.class);		
		startActivity(i);
		
		return false;
	}
	
	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
    	ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		ab.setTitle(Utilidades.getStringConf("menuProductos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
    	ab.setHomeButtonEnabled(true);
    	
    	//AJUSTAMOS LA IMAGEN
    	ImageView ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
    	Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
    	
		
	}
	
	private void creaAdaptador() {
		//PONEMOS EL ADAPTADOR del listview
		lv = (ExpandableListView) findViewById(R.id.elvProducts);
    	cursorCat = InfoApp.miBDA.getCategoriasServicios();
		
		mAdapter = new MySimpleCursorTreeAdapter(
	    		cursorCat, this,
	    		R.layout.productline,
	    		R.layout.subproducts,
	    		
	    		new String[] {"_id", "nombre"},
	    		new int[] { R.id.tvId, R.id.tvProductName},
	    		new String[] { "_id", "nombre", "precio"},
	    		new int[] { R.id.tvId, R.id.tvSubProduct, R.id.tvPrice }
	    		); 
		
		lv.setItemsCanFocus(true);
		lv.setAdapter(mAdapter);
		lv.setOnChildClickListener(this);
		// Makes the list an accordion. Every other group is collapsed, and the clicked group is
		// toggled. Returning true stops the default toggle, which would otherwise undo this one.
		lv.setOnGroupClickListener (new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {   
				int len = mAdapter.getGroupCount();
				
				for (int i = 0; i < len; i++){
					if ( i!= groupPosition ) { //We need collapse all except on we've already clicked
						lv.collapseGroup(i); 
					} else { //now i == groupPosition, and we distinguish collapse and expand for clicked
						if ( lv.isGroupExpanded(groupPosition)){
							lv.collapseGroup(i);
						} else {
							lv.expandGroup(i); 
							lv.setSelectedGroup(groupPosition);
							categoriaSel = groupPosition;
							
						}
					}
				}
				return true;
			}
		});
		
		// Re-expands and selects the remembered group when one was expanded.
		if (categoriaSel != -1) {
			lv.expandGroup(categoriaSel);
			lv.setSelectedGroup(categoriaSel);
		}
		
	}
	
	static class ViewHolder{
		protected CheckBox cb;
	}
	
	/**
	 * An existing cursor is refreshed in place with requery, and a new one is queried only when
	 * none exists. The adapter is null until creaAdaptador has run. Always returns true.
	 */
	public static Boolean refrescaListView (Context contexto) {
		if (cursorCat != null) {
			cursorCat.requery();			
		} else {
			cursorCat = InfoApp.miBDA.getCategoriasServicios();
		}
		if (cursorCat != null && mAdapter != null) {
			mAdapter.changeCursor(cursorCat);
		}
		return true;
	}
	
	
	
	public class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter implements CompoundButton.OnCheckedChangeListener {

		
		
		public MySimpleCursorTreeAdapter(Cursor cursor, Context context,
				 int groupLayout, int childLayout,
				String[] groupFrom, int[] groupTo, String[] childrenFrom,
				int[] childrenTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo,
					childLayout, childrenFrom, childrenTo);
			
			
		}
		
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// The tree adapter calls this with the group cursor positioned on a group. That
			// group's _id selects the products that make up its children.
			categoria = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
			cursorServ = InfoApp.miBDA.getServicio(categoria);
			return cursorServ;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}
		
		/*Los productos hijo del grupo*/
		@Override
		protected void bindChildView(View view, Context context,
				Cursor cursor, boolean isLastChild) {
			super.bindChildView(view, context, cursor, isLastChild);
			
			// Looked up in every child row. It is hidden when ordering is off.
			chkSubcategoriaGen = (CompoundButton) view.findViewById(R.id.cBSubProducts);			
			
			if (InfoApp.miBDA.getMenuVisible("menuPedidos")) {
				chkSubcategoriaGen.setVisibility(android.view.View.VISIBLE);
				// A recycled row keeps its listener, so it is taken off while the box is set below.
				chkSubcategoriaGen.setOnCheckedChangeListener(null);
				chkSubcategoriaGen.setFocusable(false); 
				
				String idCategoria = Integer.toString(cursor.getInt(cursor.getColumnIndex("idCategoria")));				
				String posicion = Integer.toString(cursor.getPosition());
				// The tag records the category and the row position inside that category's product
				// cursor, for example category 4 and row 2 give "4-2". onCheckedChanged parses it
				// back to find the product.
				chkSubcategoriaGen.setTag(idCategoria + "-" + posicion);
				
				//Marcamos los que ya estén en el listado
				DatosProductoDB productoSel;
				// A box is checked only when the product's _id is a key in filtroProductos.
				if (InfoApp.filtroProductos != null){ 
					productoSel = InfoApp.filtroProductos.get(cursor.getInt(cursor.getColumnIndex("_id")));
					if (productoSel != null) 
						chkSubcategoriaGen.setChecked(true);
					else 
						chkSubcategoriaGen.setChecked(false);				
				} else {				
					chkSubcategoriaGen.setChecked(false);
				}
				chkSubcategoriaGen.setOnCheckedChangeListener(this);
			} else {
				chkSubcategoriaGen.setVisibility(android.view.View.INVISIBLE);
			}
			
			Double precio = cursor.getDouble(cursor.getColumnIndex("precio"));
			TextView tvPrice = (TextView)view.findViewById(R.id.tvPrice);
			TextView tvEuro = (TextView)view.findViewById(R.id.tvEuro);
			
			// The price and currency are hidden only when ordering is off and the price is exactly
			// 0.
			if (InfoApp.miBDA.getMenuVisible("menuPedidos") == false && precio == 0){
				tvEuro.setVisibility(android.view.View.INVISIBLE);
				tvPrice.setVisibility(android.view.View.INVISIBLE);
			} else {
				tvEuro.setVisibility(android.view.View.VISIBLE);
				tvEuro.setText(InfoCliente.moneda);
				tvPrice.setVisibility(android.view.View.VISIBLE);
			}			
		}

		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {			
			// Splits the tag back apart: cat[0] is the category and cat[1] is the row. With "4-2",
			// category 4 is queried again and the cursor moves to row 2.
			String[] cat = ((String)buttonView.getTag()).split("-");			
			if (cat[0] != ""){
				int posicion = Integer.parseInt(cat[1]);
				int categoria = Integer.parseInt(cat[0]);
				Cursor cursor = InfoApp.miBDA.getServicio(categoria);
				if (cursor != null) {					
					// Assumes the new query returns rows in the same order as when the row was
					// bound.
					cursor.moveToPosition(posicion);
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
					double precio = cursor.getDouble(cursor.getColumnIndex("precio"));
					seleccionaProducto(isChecked, id, nombre, precio);
					// This short-lived cursor is closed after its three values are read.
					cursor.close();
				}
			}
		}
	}


	@Override
	public Activity getActividad() {
		return this;
	}


	@Override
	public DialogInterface.OnClickListener getListener() {
		// Returning this as a DialogInterface.OnClickListener compiles only because the class,
		// through Home, implements that interface.
		return this;
	}	
	
	/**
	 * Unchecking removes the product from the selection and deletes its line from the temporary
	 * order. If that delete succeeds and no lines remain, the temporary orders are emptied.
	 * Checking stores a new entry with quantity 1, and SparseArray.put replaces any entry with the
	 * same id.
	 */
	private void seleccionaProducto(Boolean chequeado, int id, String nombre, double precio){		
		boolean heBorrado;
		boolean quedanLineas;
		DatosProductoDB producto = new DatosProductoDB(nombre, 0, precio, false);
		producto.setCantidad(1);
		if (InfoApp.filtroProductos == null) {
			InfoApp.filtroProductos = new SparseArray<DatosProductoDB>();
		}
		if (chequeado == false) {
			InfoApp.filtroProductos.remove(id);
			heBorrado = InfoApp.miBDA.deleteLineaPedido(id);
			if (heBorrado) {
				quedanLineas = InfoApp.miBDA.quedanLineasPedido();
				if (!quedanLineas) {
					InfoApp.miBDA.vaciarPedidosTemp();
				}
			}
			
		} else {
			InfoApp.filtroProductos.put(id, producto);
		}
	}
	
	/**
	 * With a non-empty selection, a temporary order is created and the selection is copied into it
	 * as lines. The method returns false if creation fails. With no selection, a temporary order
	 * that already exists (non-null cursor) still lets the user continue; otherwise an alert is
	 * shown and false is returned.
	 */
	private boolean comprobarProductos() {
		
		//Comprobar que tengo algún producto seleccionado
		boolean resp = false;
		if (InfoApp.filtroProductos != null && InfoApp.filtroProductos.size() > 0) {
			if (InfoApp.miBDA.setPedidoTemp()){
				rellenarLineasPedido(InfoApp.pedido.getIdPedido());
				resp = true;
			}
		} else {
			Cursor c = InfoApp.miBDA.getPedidoTemp();
			if (c == null) {
				Utilidades.mostrarAlert(this, this, R.string.alertaProductos, R.string.comprobarProductos, R.string.positiveButton, 0, false);
			} else {
				c.close();
				resp = true;
			}
		}
		return resp;
	}
	
	/**
	 * Walks the SparseArray by index with keyAt. Each selected product is marked as an order line
	 * and written under idPedido. A null selection gives size 0, so nothing is written.
	 */
	private void rellenarLineasPedido (int idPedido) {
		int size;
		
		if (InfoApp.filtroProductos == null) {
			size = 0;
		} else {
			size = InfoApp.filtroProductos.size();
		}
		
		DatosProductoDB pr = new DatosProductoDB();
		int idServicio;
		for(int i=0; i<size; i++){
			idServicio= InfoApp.filtroProductos.keyAt(i);
			pr = InfoApp.filtroProductos.get(idServicio);
			if (pr != null){
				pr.setCantidad(pr.getCantidad());
				pr.setEsPedido(true);
				InfoApp.miBDA.setLineaPedidoTemp(idServicio, pr, idPedido);
			}
		}
		
	}
	
	
	//AsyncTask que recoge las categorias de servicios asociadas y las guarda en BD. 
	
	private class getCategoriasServicio extends AsyncTask<String, Void, String>{
		
		/**
		 * Constructed on the UI thread in onCreate, so the spinner is turned on there.
		 */
		public getCategoriasServicio(){			
			setSupportProgressBarIndeterminateVisibility(true);			
			
		}
		@Override
		protected String doInBackground(String... param) {
			// All database writes here happen on the worker thread. The returned message is empty
			// on success; otherwise it holds the text to toast.
			RespuestaWS respuesta = GestionWS.getCategoriasServicio();
			
			String mensaje = "";
			if(respuesta != null){
				if (respuesta.getExito()) {
					if(respuesta.getdatosRespuesta() != null){
						try{
							Boolean resp = true;
							JSONArray listaCategorias;
							JSONObject infoCategoria;
							
							//Ponemos las categoria de servicios
				            if(respuesta.getdatosRespuesta().has("categoria")){
				                listaCategorias = respuesta.getdatosRespuesta().getJSONArray("categoria");
				                for(int i=0; i < listaCategorias.length(); i++){
				                	infoCategoria = listaCategorias.getJSONObject(i);
				                    resp = InfoApp.miBDA.setCategoriaServicio(infoCategoria);
				                    // The first category that fails to store ends the task at
				                    // once. The broadcast is not sent and the sync time is not
				                    // saved.
				                    if(!resp){
				                    	mensaje = getResources().getString(R.string.errorCatServicios);
				                        return mensaje;
				                    }
				                }
				                // The list is refreshed through the broadcast only when at least
				                // one category arrived and all were stored.
				                if (resp && listaCategorias.length() > 0) {
				                	Intent i = new Intent("SINCRONIZAR_CATEGORIAS");
									sendBroadcast(i);
				                }
				            }
				            if (resp){
				            	// getString throws JSONException when "fechaSinc" is missing. The
				            	// exception's message then becomes the toast text.
				            	InfoApp.miBDA.setUltModificacionWS("getCategoriasServicio", respuesta.getdatosRespuesta().getString("fechaSinc"));
				            }
				            
						}catch (JSONException e) {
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
				mensaje = getString(R.string.errorRespuestaWS) + " " + "getCategoriasServicios";
			}
			return mensaje;
		}
		
		@Override
		protected void onPostExecute(String mensaje){
			
			// An empty message means success, so no toast is shown.
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			}
			hilo--;
			// The spinner is hidden only once both tasks have decremented hilo from 2.
			if (hilo <= 0) 
				setSupportProgressBarIndeterminateVisibility(false);
			
		}
		
	}
	
	
	/**
	 * Runs on the main thread when SINCRONIZAR_CATEGORIAS arrives and reloads the group cursor
	 * with the newly stored categories.
	 */
	public BroadcastReceiver sincroCategorias = new BroadcastReceiver(){
    	public void onReceive(Context context, android.content.Intent intent) {
        	refrescaListView(InfoApp.miContexto);        	
    	}
  	};
  	
	//AsyncTask que recoge los servicios y los guarda en BD. 
	private class getServicios extends AsyncTask<String, Void, String>{
		
		public getServicios(){			
			setSupportProgressBarIndeterminateVisibility(true);			
			
		}
		@Override
		protected String doInBackground(String... param) {
			RespuestaWS respuesta = GestionWS.getServicios();
			
			String mensaje = "";
			if(respuesta != null){
				if (respuesta.getExito()) {
					if(respuesta.getdatosRespuesta() != null){
						try{
							Boolean resp = true;
							JSONArray listaProductos;
							JSONObject infoServicio;
							
							//Ponemos los productos / Servicios
				            if(respuesta.getdatosRespuesta().has("subcategoria")){
				                listaProductos = respuesta.getdatosRespuesta().getJSONArray("subcategoria");
				                for(int i=0; i < listaProductos.length(); i++){
				                	infoServicio = listaProductos.getJSONObject(i);
				                    resp = InfoApp.miBDA.setServicio(infoServicio);
				                    // Stops at the first product that fails to store, leaving the
				                    // ones already stored in place and skipping the sync time.
				                    if(!resp){
				                    	mensaje = getResources().getString(R.string.errorProductos);
				                        return mensaje;
				                    }
				                }				
				            }
				            if (resp){
				            	InfoApp.miBDA.setUltModificacionWS("getServicios", respuesta.getdatosRespuesta().getString("fechaSinc"));
				            }
				            
				            
						}catch (JSONException e) {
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
				mensaje = getString(R.string.errorRespuestaWS) + " " + "getServicios";
			}
			return mensaje;
		}
		
		@Override
		protected void onPostExecute(String mensaje){
			
			if (!mensaje.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, mensaje, true);
			}
			// Shares the hilo countdown with getCategoriasServicio, so whichever task finishes
			// second hides the spinner.
			hilo--;
			if (hilo <= 0) 
				setSupportProgressBarIndeterminateVisibility(false);
			
		}
		
	}
}
