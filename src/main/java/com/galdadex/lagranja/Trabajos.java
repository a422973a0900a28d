/*
 * Lists jobs grouped by category in an accordion-style expandable list built on local database
 * cursors, with the side menu inherited from Home. onCreate builds the adapter from whatever is
 * stored, then starts two background tasks that download categories and jobs and save them
 * locally. When categories arrive, the first task broadcasts "SINCRONIZAR_TRABAJOS", and the
 * registered receiver requeries the list. The adapter and category cursor are static, so they are
 * shared between instances, and onDestroy checks ownership before releasing them. Tapping a job
 * stores its id under "trabajoSel" and opens TrabajosDetalle.
 */
package com.galdadex.lagranja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.lagranja.db.GestionWS;
import com.galdadex.lagranja.db.RespuestaWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trabajos extends Home implements ExpandableListView.OnChildClickListener{

	/**
	 * Shared by every instance; creaAdaptador replaces it, and refrescaListView rebuilds it only
	 * when it is null.
	 */
	static SimpleCursorTreeAdapter mAdapter;
	
	private static Cursor cursorCat=null;
	/**
	 * Holds the children cursor created most recently; each group gets its own from
	 * getChildrenCursor, so this is overwritten group by group.
	 */
	private static Cursor cursorTrabajos=null;
	private ExpandableListView lv;
	private ActionBar ab;
	private static int categoria;
	/**
	 * Counts running download tasks. It starts at 2 for the two tasks launched in onCreate, and
	 * each onPostExecute takes one off. If categories finish first it drops to 1 and the spinner
	 * stays; when jobs finish it reaches 0 and the spinner is hidden.
	 */
	private int hilo=2;
	
	/**
	 * Index of the group last expanded by a click, or -1 for none; collapsing a group does not
	 * reset it.
	 */
	public int categoriaSel=-1;	
	
    public BroadcastReceiver sincroCategorias = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // refrescaListView ignores its context argument, so the one passed here makes no
        // difference.
        refrescaListView(InfoApp.miContexto);
      }
    };
	
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this comes ahead of
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trabajos);
        setSupportProgressBarIndeterminateVisibility(true);
        setupUI();
        // creaAdaptador needs lv from setupUI. The receiver is registered before the tasks start
        // so that an early broadcast is not missed.
        creaAdaptador();
        registerReceiver(sincroCategorias, new IntentFilter("SINCRONIZAR_TRABAJOS"));
        (new getCategoriasTrabajo()).execute();
        (new getTrabajos()).execute();
    }
    
	@Override
	protected void onResume(){
	    super.onResume();
	    Utilidades.inicializaEntorno(this);
	    // Keeps one menu screen alive: the previously recorded one, such as Splash, is finished
	    // before this one takes its place.
	    if (InfoApp.actividadMenu!=null && InfoApp.actividadMenu!=this) InfoApp.actividadMenu.finish();
	    InfoApp.actividadMenu = this;
		// On the first resume the adapter already exists, so this only requeries; later resumes
		// pick up rows saved in the meantime.
		refrescaListView(this);
	}
	
	@Override
	protected void onPause(){
	    super.onPause();
	}
	
	protected void onStop() {
    	super.onStop();
        InfoApp.andMediaTracker.trackStop(this);    	    	
    }
    
    protected void onStart() {
    	super.onStart();
        InfoApp.andMediaTracker.trackStart(this);    	    	
    }    
    
    protected void onDestroy() {
    	try{
		    unregisterReceiver(sincroCategorias);
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	// Closes this screen's own cursors, and lets go of the statics unless a newer screen took them.
    	if (lv.getExpandableListAdapter() != null) ((SimpleCursorTreeAdapter) lv.getExpandableListAdapter()).changeCursor(null);
    	if (lv.getExpandableListAdapter() == mAdapter) { mAdapter = null; cursorCat = null; }
	    super.onDestroy();
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
            	toggle();
            	break;
        }
        return true;
    }
	
    
    public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {                
        // For a cursor adapter the id is the child row's _id, which is narrowed to int and stored
        // before the detail screen starts. Returning false leaves the click unconsumed.
        Utilidades.setIntConf("trabajoSel",(int)id);         
        
        Intent i = new Intent(Trabajos.this, TrabajosDetalle.class);        
        startActivity(i);    
        return false;
    }
    
    
    private void setupUI(){
        Utilidades.configuraMenuLateral(this);    	
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );
        ab.setTitle(Utilidades.getStringConf("menuTrabajos"));  
        ab.setIcon(R.drawable.ic_action_demogeo);        
        ab.setHomeButtonEnabled(true);
		ImageView ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg,  InfoApp.altoImg);   
		lv = (ExpandableListView) findViewById(R.id.elvTrabajos);
    }
    
    private void creaAdaptador(){
    	cursorCat=InfoApp.miBDA.getCategoriasTrabajos();    	
        // With no category cursor, no adapter is made and the list stays empty; refrescaListView
        // tries again later.
        if (cursorCat!=null){        	
        	mAdapter = new MySimpleCursorTreeAdapter(
					cursorCat,
					this,
					R.layout.trabajos_cat,
					R.layout.trabajos_linea,
					new String[] { "_id","nombre"},
					new int[] { R.id.tvId,R.id.tvNombreCat },
                    new String[] { "_id","nombre","precio"},
                    new int[] { R.id.tvId,R.id.tvNombreTrabajo,R.id.tvPrice});
			lv.setItemsCanFocus(true);
			lv.setAdapter(mAdapter);
			lv.setOnChildClickListener(this);	
			// Clicking a group collapses all others and toggles the clicked one, and only an
			// expansion records categoriaSel. With groups 0 to 2 and group 1 open, clicking group
			// 2 collapses 0 and 1, expands 2 and sets categoriaSel to 2. Returning true skips the
			// list's own expand handling.
			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {            	                
                 public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {                	     
                     final int len = mAdapter.getGroupCount();                     
                     for (int i = 0; i < len; i++) {
                         if (i != groupPosition) {
                             lv.collapseGroup(i);
                         }
                         else{
                            if (lv.isGroupExpanded(groupPosition) ){
                             	lv.collapseGroup(i);                              	
                            }
                            else{
                             	lv.expandGroup(i);                             	
                             	lv.setSelectedGroup(groupPosition);    
                             	categoriaSel=groupPosition;                            	
                            }
                         }
                     }
                     return true;
                 }
             });	
			// Restores the group expanded earlier in this instance when the adapter is rebuilt.
			if (categoriaSel!=-1) {
				lv.expandGroup(categoriaSel);                             	
             	lv.setSelectedGroup(categoriaSel);					
			}
		}
    }
    
    public Boolean refrescaListView(Context contexto){
    	// Reuses the existing category cursor by requerying it, and builds the adapter if an
    	// earlier load found nothing. The return value is always true.
    	if (cursorCat!=null){
    		cursorCat.requery();
    	} else { cursorCat=InfoApp.miBDA.getCategoriasTrabajos(); }    	
    	if (cursorCat!=null){
    		if(mAdapter == null) { creaAdaptador(); }    		
    		if (mAdapter != null) { mAdapter.changeCursor(cursorCat); }    		
    	}    	 
    	return true;
    }
	
    
	public class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter {    	
        public MySimpleCursorTreeAdapter(Cursor cursor, Context context, int groupLayout, int childLayout, String[] groupFrom, int[] groupTo, String[] childFrom, int[] childTo) {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        }
        
        
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            if (groupCursor!=null){
            	// Each group's _id selects its jobs, and both the id and the cursor are also kept
            	// in the static fields.
            	categoria = groupCursor.getInt(groupCursor.getColumnIndex("_id"));	            
            	cursorTrabajos = InfoApp.miBDA.getTrabajos(categoria);
            }
            else{
            	cursorTrabajos =null;
            }
            return cursorTrabajos; 
        }        

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {            
            return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        } 
               
        protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
            super.bindChildView(view, context, cursor, isLastChild);
            if (cursor!=null){	
            	TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            	TextView tvEuro = (TextView) view.findViewById(R.id.tvEuro);
            	// When the price is null or 0, both the price and the currency label become
            	// INVISIBLE, keeping their space. For 12.5 both show: the number comes from the
            	// column mapping, and the label is set to the currency.
            	if(!cursor.isNull(cursor.getColumnIndex("precio"))){            	
	            	Double precio=cursor.getDouble(cursor.getColumnIndex("precio"));
	            	if(precio!=0){
	            		tvEuro.setVisibility(View.VISIBLE);
	            		tvEuro.setText(InfoCliente.moneda);
	            		tvPrice.setVisibility(View.VISIBLE);
	            	} else {
	            		tvEuro.setVisibility(View.INVISIBLE);
	            		tvPrice.setVisibility(View.INVISIBLE);
	            	}
            	} else {
            		tvEuro.setVisibility(View.INVISIBLE);
            		tvPrice.setVisibility(View.INVISIBLE);
            	}
            }     
        }
    }
    
    
    private class getCategoriasTrabajo extends AsyncTask<String, Void, String> {	      
	        /**
	         * The constructor runs on the thread that creates the task, here the UI thread in
	         * onCreate, and turns the spinner on.
	         */
	        public getCategoriasTrabajo() {
	            setSupportProgressBarIndeterminateVisibility(true);
	        }
	
	        @Override
	        protected String doInBackground(String... param) {	 
	        	RespuestaWS respuesta=GestionWS.getCategoriasTrabajo();	        	
	        	if (respuesta!=null){
					if (respuesta.getExito()){
						if (respuesta.getdatosRespuesta()!=null){							
							Boolean resp=true;
							try {
								if (respuesta.getdatosRespuesta().has("categoria")){			
									JSONArray listaCategorias=respuesta.getdatosRespuesta().getJSONArray("categoria"); 
									for (int i=0;i<listaCategorias.length();i++)
									{
										JSONObject infoCategoria=listaCategorias.getJSONObject(i);
										resp=InfoApp.miBDA.setCategoriaTrabajo(infoCategoria);
										// The first row that fails to save stops the loop. Rows
										// before it stay saved, and neither the broadcast nor the
										// sync date happens.
										if (!resp) return getString(R.string.errorRespuestaWS)+" "+"getCategoriasTrabajo";
									}
									// An empty category list saves nothing and sends no broadcast.
									if (resp && listaCategorias.length()>0){
								        Intent i = new Intent("SINCRONIZAR_TRABAJOS");
								        sendBroadcast(i);
								    }
								}
								// The sync date is stored even when the "categoria" key is
								// missing; a missing "fechaSinc" throws, and its message is
								// returned.
								if (resp) InfoApp.miBDA.setUltModificacionWS("getCategoriasTrabajo",respuesta.getdatosRespuesta().getString("fechaSinc"));
								return "";
							} catch (JSONException e) {
								e.printStackTrace();
								return e.getMessage();
							}
						}
					    else
					    {
					    	return respuesta.getSms();
					    }
					}
				    else
				    {
				    	return respuesta.getSms(); 		       
				    }
				}
				else
				{
			    	return getString(R.string.errorRespuestaWS)+" "+"getCategoriasTrabajo"; 		       
			    }	        	
			}
	        
	        @Override
	        protected void onPostExecute(String mensaje) {
	            if (! mensaje.equals("")){
	            	// Toasts go through InfoApp.miContexto rather than this activity.
	            	Utilidades.mensajeToast(InfoApp.miContexto, mensaje,true);
	            }
	            hilo--;
				if (hilo<=0) setSupportProgressBarIndeterminateVisibility(false);
	        }
    }
    
    private class getTrabajos extends AsyncTask<String, Void, String> {	      
        public getTrabajos() {
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected String doInBackground(String... param) {	 
        	RespuestaWS respuesta=GestionWS.getTrabajos();	        	
        	if (respuesta!=null){
				if (respuesta.getExito()){
					if (respuesta.getdatosRespuesta()!=null){							
						Boolean resp=true;
						try {
							if (respuesta.getdatosRespuesta().has("trabajo")){			
								JSONArray listaTrabajos=respuesta.getdatosRespuesta().getJSONArray("trabajo"); 
								for (int i=0;i<listaTrabajos.length();i++)
								{
									JSONObject infoTrabajo=listaTrabajos.getJSONObject(i);									
									resp=InfoApp.miBDA.setTrabajo(infoTrabajo);			
									// Stops early on a failed row, as for categories. This task
									// sends no broadcast, so saved jobs appear on the next refresh
									// or the next child load.
									if (!resp) return getString(R.string.errorRespuestaWS)+" "+"getTrabajos";
								}
							}
							if (resp) InfoApp.miBDA.setUltModificacionWS("getTrabajos",respuesta.getdatosRespuesta().getString("fechaSinc"));
							return "";
						} catch (JSONException e) {
							e.printStackTrace();
							return e.getMessage();
						}
					}
				    else
				    {
				    	return respuesta.getSms();
				    }
				}
			    else
			    {
			    	return respuesta.getSms(); 		       
			    }
			}
			else
			{
		    	return getString(R.string.errorRespuestaWS)+" "+"getTrabajos"; 		       
		    }	        	
		}
        
        @Override
        protected void onPostExecute(String mensaje) {
            if (! mensaje.equals("")){
            	Utilidades.mensajeToast(InfoApp.miContexto, mensaje,true);
            }
            hilo--;
			// Whichever task finishes second hides the spinner.
			if (hilo<=0) setSupportProgressBarIndeterminateVisibility(false);
        }
}
    
	static class ViewHolder {
        protected CheckBox cb;
    }
}
