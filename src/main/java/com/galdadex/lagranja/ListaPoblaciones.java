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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.lagranja.db.HilosWS;

/**
 * Lets the user pick a town in the province held in InfoApp.provinciaSel. Returns its row id as
 * the "idPoblacion" extra with RESULT_OK.
 */
public class ListaPoblaciones extends SherlockActivity implements AdapterView.OnItemClickListener {
	
	private ListView lv;
	private ActionBar ab;
	/**
	 * Static so the static refrescaListView and the receiver can reach them. A newer instance of
	 * this screen replaces an older one's cursor and adapter.
	 */
	private static SimpleCursorAdapter adapter;
	private static Cursor cursorPoblaciones;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provpobl);
		setupUI();
		creaAdaptador();
		
		// Registered here and removed in onDestroy, so refreshes also arrive while the screen is
		// paused.
		registerReceiver(sincroPoblaciones, new IntentFilter(InfoApp.SINCRONIZAR_POBLACIONES));
	}

	@Override
	protected void onResume() {
		Utilidades.inicializaEntorno(this);
		
		// Shows the locally stored rows at once. The receiver refreshes again when a
		// SINCRONIZAR_POBLACIONES broadcast arrives.
		refrescaListView(this);
		
		new HilosWS.getPoblaciones(this).execute();
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (cursorPoblaciones != null){
			cursorPoblaciones.close();
		}
		// The static adapter would otherwise keep this destroyed screen.
		adapter = null;
		
	    // unregisterReceiver throws IllegalArgumentException for a receiver that is not
	    // registered. Catching it lets onDestroy still reach super.
	    try {
	    	unregisterReceiver(sincroPoblaciones);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		super.onDestroy();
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position Item pulsado
		// id Id en BD del Item pulsado
		
		// Preparamos el objeto de vuelta
		Bundle b = new Bundle();
		Intent i = new Intent();
		// The row id arrives as a long; the cast keeps only its low 32 bits.
		b.putInt("idPoblacion", (int) id);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}

	private void setupUI(){
		ab=getSupportActionBar();
	    // Mostramos título, icono y botón atrás en el action bar
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_HOME);
		// Título action bar
		ab.setTitle(getString(R.string.poblaciones));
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
	 * Crea un adaptador en a partir del cursor de las poblaciones según la provincia seleccionada.
	 */
	private void creaAdaptador() {
		// 0 means no province is chosen. In that case no adapter is set and the list stays empty.
		if(InfoApp.provinciaSel != 0){ // Si hay una provincia seleccionada
			cursorPoblaciones = InfoApp.miBDA.getPoblaciones(InfoApp.provinciaSel);

			adapter = new ListaPoblaciones.ProvinciasAdapter(
					this,
					R.layout.listapoblaciones,                             
					cursorPoblaciones,                                           
					new String[] {"_id","poblacion","postal"},     
					new int[] {R.id.tvId,R.id.tvNombre,R.id.tvCp});  
			lv.setAdapter(adapter);
		}
	}
	
	  
	/**
	 * Requeries the existing cursor, or queries once if there is none. Passing the same cursor to
	 * changeCursor does not close it. Always returns true.
	 */
	public static Boolean refrescaListView(Context contexto){
		if (cursorPoblaciones != null){
			cursorPoblaciones.requery();
		}else{
			cursorPoblaciones = InfoApp.miBDA.getPoblaciones(InfoApp.provinciaSel);
		} 

		if(adapter!=null){
			if(cursorPoblaciones!=null)
				adapter.changeCursor(cursorPoblaciones);
		}
		return true;
	}
	
	/**
	 * RECIBER DE SINCRONIZAR CON CLIENTE
	 */
	public BroadcastReceiver sincroPoblaciones = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refrescaListView(InfoApp.miContexto);
		}
	};

	
	// Adaptador propio para poder personalizar el getView
	class ProvinciasAdapter extends SimpleCursorAdapter {
		// Varibale de clase
		private Context context;
		private LayoutInflater inflater=null;

		/**
		 * Constructor de nuestro propio adaptador
		 */
		public ProvinciasAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);

			// Inicializar las variables de la clase
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context=context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;

			if(convertView==null){
				vi = inflater.inflate(R.layout.listapoblaciones, parent, false);
				holder=new ViewHolder();

				// El ID ya viene del Adaptador del SimpleCursorAdapter
				holder.tvNombre = (TextView)vi.findViewById(R.id.tvNombre);
				holder.tvCp = (TextView)vi.findViewById(R.id.tvCp);
				vi.setTag(holder);
			}
			else
				holder=(ViewHolder)vi.getTag();

			// Rows are read from the shared static cursor by position. If moveToPosition fails, a
			// reused row keeps its previous text.
			if (cursorPoblaciones.moveToPosition(position)){
				String nombre = "";
				nombre = cursorPoblaciones.getString(cursorPoblaciones.getColumnIndex("poblacion"));
				holder.tvNombre.setText(nombre);
				
				String cp = "";
				cp = cursorPoblaciones.getString(cursorPoblaciones.getColumnIndex("postal"));
				holder.tvCp.setText(cp);
			}

			return vi;
		}

	}

	/**
	 * Caches the row's text views in the view tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		private TextView tvNombre;
		private TextView tvCp;
	}
}
