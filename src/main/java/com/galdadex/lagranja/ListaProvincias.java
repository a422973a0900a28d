package com.galdadex.lagranja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.HilosWS;

/**
 * Lets the user pick a province and returns its row id as the "idProvincia" extra with RESULT_OK.
 */
public class ListaProvincias extends SherlockActivity implements AdapterView.OnItemClickListener {
	
	private ListView lv;
	private ActionBar ab;
	/**
	 * Static so the static refrescaListView and the receiver share them across instances of this
	 * screen.
	 */
	private static SimpleCursorAdapter adapter;
	private static Cursor cursorProvincias;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provpobl);
		setupUI();
		creaAdaptador();
		
		// The same receiver is registered for both actions, so a town sync also refreshes this
		// list. The single unregisterReceiver in onDestroy removes both registrations.
		registerReceiver(sincroProvincias, new IntentFilter(InfoApp.SINCRONIZAR_PROVINCIAS));
		registerReceiver(sincroProvincias, new IntentFilter(InfoApp.SINCRONIZAR_POBLACIONES));
	}

	@Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		
		refrescaListView(this);
		
		// Both downloads start on every resume, after the local rows are shown.
		new HilosWS.getPoblaciones(this).execute();
		new HilosWS.getProvincias(this).execute();
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (cursorProvincias != null){
			cursorProvincias.close();
		}
		// The static adapter would otherwise keep this destroyed screen.
		adapter = null;
		
	    try {
	    	unregisterReceiver(sincroProvincias);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position Item pulsado
		// id Id en BD del Item pulsado
		Intent i = new Intent();
		Bundle b = new Bundle();
		// The row id is cast from long to int, keeping only its low 32 bits.
		b.putInt("idProvincia", (int) id);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
			case android.R.id.home:
				finish();
				break;
			
			default:
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void setupUI(){
		ab=getSupportActionBar();
	    // Mostramos título, icono y botón atrás en el action bar
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_HOME);
		// Título action bar
		ab.setTitle(getString(R.string.provincias));
		// Icono action bar
		ab.setIcon(R.drawable.ic_action_demogeo);
		// Establecemos si el action bar pulsado (home button + ...) actúa como atrás o no
		ab.setHomeButtonEnabled(true);
		
		////////////////////////////////////////////////////
		////////////////         VISTA             ////////
		////////////////////////////////////////////////////

		// Establecemos el lv
		lv=(ListView) findViewById(R.id.lvProvPobl);
		lv.setOnItemClickListener(this);
	}

	/**
	 * Crea un adaptador en a partir del cursor de las provincias.
	 */
	private void creaAdaptador() {
		cursorProvincias = InfoApp.miBDA.getProvincias();

		adapter = new ListaProvincias.ProvinciasAdapter(
				this,
				R.layout.listaprovincias,                             
				cursorProvincias,                                           
				new String[] {"_id","provincia"},     
				new int[] {R.id.tvId,R.id.tvNombre});  
		lv.setAdapter(adapter);
	}
	
	  
	/**
	 * Requeries the existing cursor, or queries once if there is none. Handing the same cursor to
	 * changeCursor leaves it open.
	 */
	public static Boolean refrescaListView(Context contexto){
		if (cursorProvincias != null){
			cursorProvincias.requery();
		}else{
			cursorProvincias = InfoApp.miBDA.getProvincias();
		} 

		if(cursorProvincias!=null && adapter!=null)
			adapter.changeCursor(cursorProvincias);
		
		return true;
	}
	
	/**
	 * RECIBER DE SINCRONIZAR CON CLIENTE
	 */
	public BroadcastReceiver sincroProvincias = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refrescaListView(InfoApp.miContexto);
		}
	};
	
	// Adaptador propio basado en SimpleCursorAdapter
	class ProvinciasAdapter extends SimpleCursorAdapter {
		
		private LayoutInflater inflater=null;

		/**
		 * Constructor de nuestro propio adaptador
		 */
		public ProvinciasAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			// SimpleCursorAdapter binds the rows itself: each from column fills the view id at the
			// same index, so _id goes to tvId and provincia to tvNombre.
			super(context, layout, c, from, to);

			// Inicializar las variables de la clase
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	}
}
