/*
 * Shows the details of the currently selected service: its HTML description with clickable links,
 * its price, a photo and its name as the action bar title. The selection is kept in the static
 * InfoApp.servicioSel. When that value has been cleared, cargarDatos restores it from stored
 * configuration, and it closes the screen when no record is found. Data reloads on every onResume,
 * while view tracking fires once per instance.
 */
package com.galdadex.lagranja;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.Normalizer;

public class ProductosDetalle extends SherlockActivity {

	private ActionBar ab;
	private TextView tvDescripcion;
	private TextView tvPrecioValor;
	private TextView tvMoneda;
	private ImageView ivFoto;
	private ImageView ivAvatar;
	private RelativeLayout llPrecio;
	/**
	 * Stays true until the first trackView call completes, so returning to this screen reloads the
	 * data without tracking the view again.
	 */
	private Boolean primera=true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productsdetail);  
        setupUI();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Utilidades.inicializaEntorno(this);
        cargarDatos();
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
    	// Zeroes both copies of the selection, so a later instance that finds nothing stored
    	// finishes at once in cargarDatos.
    	InfoApp.servicioSel = 0;
		Utilidades.setServicioSelConf(0);
    	finish();
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, but the method returns true for every item, so all items
        // are reported as consumed.
        switch (item.getItemId()){
            case android.R.id.home:
            	finish();
            	break;
        }
        return true;
    }
    
    private void setupUI(){  	
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );
        ab.setIcon(R.drawable.ic_action_demogeo);        
        ab.setHomeButtonEnabled(true);
    	tvDescripcion = (TextView) findViewById(R.id.tvDescripcion);
    	tvPrecioValor = (TextView) findViewById(R.id.tvPrecioValor);
    	tvMoneda = (TextView) findViewById(R.id.tvMoneda);
    	tvMoneda.setText(InfoCliente.moneda);
    	
    	ivFoto = (ImageView) findViewById(R.id.ivFoto);		        
		Utilidades.ajusteFotoAnchoDisp(ProductosDetalle.this, ivFoto, InfoApp.anchoImg, InfoApp.altoImg);

		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		Utilidades.ajusteFotoAnchoDisp(ProductosDetalle.this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);

		llPrecio = (RelativeLayout) findViewById(R.id.llPrecio);
	}
    
    private void cargarDatos() {
    	// The static value can be 0 when process state was cleared, so the copy kept in
    	// configuration is used instead.
    	if (InfoApp.servicioSel==0){
    		Log.i("ErrorEntorno","Servicio seleccionado borrado");
    		InfoApp.servicioSel=Utilidades.getServicioSelConf();    		
    	}
    	if (InfoApp.servicioSel!=0 && InfoApp.miBDA.getServicioSel(InfoApp.servicioSel)) {
    		try {
        		if (primera){
	    			// NFD splits accented letters into a base letter plus a mark, and the marks
	    			// are then dropped as non-ASCII. Spaces are removed and the rest is
	    			// lower-cased, so "Café Solo" becomes "cafesolo".
	    			String nombreEtiqueta=Normalizer.normalize(InfoApp.servicioSeleccionado.getNombre(),Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replace(" ", "").toLowerCase();
	        		int max=40;
	        		// max is the smaller of 40 and the length, so substring never overruns: a
	        		// 12-character label stays whole, while a 55-character one is cut to 40.
	        		if (nombreEtiqueta.length()<40)max=nombreEtiqueta.length();
	        		nombreEtiqueta=nombreEtiqueta.substring(0,max);        		
	        		InfoApp.andMediaTracker.trackView(Integer.toString(InfoApp.servicioSeleccionado.getIdServicio())+"-"+nombreEtiqueta);
	        		primera=false;
        		}
    		} catch(Exception error) {
    			error.printStackTrace();
    		}    		
	        tvDescripcion.setText(Html.fromHtml(InfoApp.servicioSeleccionado.getDescripcion()));
	        tvDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
	        // The price row is hidden only when the orders menu is hidden and the price is exactly
	        // 0. With orders visible, a zero price shows as "0.0".
	        if (InfoApp.miBDA.getMenuVisible("menuPedidos")==false && InfoApp.servicioSeleccionado.getPrecio()==0){
	        	llPrecio.setVisibility(View.GONE);
	        }
	        else{
	    		llPrecio.setVisibility(View.VISIBLE);	    	        
		        tvPrecioValor.setText(Double.toString(InfoApp.servicioSeleccionado.getPrecio()));
	        }
	        // The product's own photo wins, then its category photo; with both empty nothing is
	        // downloaded.
	        if (! InfoApp.servicioSeleccionado.getFoto().equals("")){	        
	        	InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.PRODUCTO)+InfoApp.servicioSeleccionado.getFoto(), ivFoto, null);
	        }
	        else if (! InfoApp.servicioSeleccionado.getFotoCategoria().equals("")){	        
	        	InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.CATEGORIA)+InfoApp.servicioSeleccionado.getFotoCategoria(), ivFoto, null);
	        }
	        ab.setTitle(InfoApp.servicioSeleccionado.getNombre());	        
		}
		else
		{
    		finish();
		}
	}
}
