/*
 * Shows the detail of one work, reusing the products detail layout. onCreate binds the views once
 * through setupUI, and onResume reloads the record through cargarDatos each time the screen comes
 * back, so a new "trabajoSel" in the config is picked up. onStart and onStop report the screen to
 * the media tracker.
 */
package com.galdadex.lagranja;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Detail screen for the work whose id Trabajos stored in the config as "trabajoSel". Like
 * ProductosDetalle: the work's photo first, then its category's; the price row only with a price.
 */
public class TrabajosDetalle extends SherlockActivity {

	/**
	 * Set in setupUI and used by cargarDatos for the title, so setupUI must run first, as onCreate
	 * always comes before onResume.
	 */
	private ActionBar ab;
	private TextView tvDescripcion;
	private TextView tvPrecioValor;
	private ImageView ivFoto;
	private View llPrecio;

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, not only home, so every menu selection counts as handled.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    private void setupUI(){
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );
        ab.setIcon(R.drawable.ic_action_demogeo);
        ab.setHomeButtonEnabled(true);
    	tvDescripcion = (TextView) findViewById(R.id.tvDescripcion);
    	tvPrecioValor = (TextView) findViewById(R.id.tvPrecioValor);
    	((TextView) findViewById(R.id.tvMoneda)).setText(InfoCliente.moneda);
    	ivFoto = (ImageView) findViewById(R.id.ivFoto);
		Utilidades.ajusteFotoAnchoDisp(this, ivFoto, InfoApp.anchoImg, InfoApp.altoImg);
		Utilidades.ajusteFotoAnchoDisp(this, (ImageView) findViewById(R.id.ivAvatar), InfoApp.anchoImg, InfoApp.altoImg);
		llPrecio = findViewById(R.id.llPrecio);
	}

    /**
     * Closes the screen when the stored id finds no work.
     */
    private void cargarDatos() {
    	// With no stored id the lookup uses 0; a null cursor closes the screen before any column
    	// is read.
    	Cursor c = InfoApp.miBDA.getTrabajoSel(Utilidades.getIntConf("trabajoSel", 0));
    	if (c == null) {
    		finish();
    		return;
    	}
    	String nombre = c.getString(c.getColumnIndex("nombre"));
    	InfoApp.andMediaTracker.trackView("/Trabajo-" + c.getInt(c.getColumnIndex("_id")));
    	ab.setTitle(nombre);
    	String descripcion = c.getString(c.getColumnIndex("descripcion"));
    	// A null description becomes empty text; the HTML is rendered, and the next line makes its
    	// links clickable.
    	tvDescripcion.setText(Html.fromHtml(descripcion == null ? "" : descripcion));
    	tvDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
    	double precio = c.getDouble(c.getColumnIndex("precio"));
    	// Only a price of exactly 0 hides the row, though its text is still set; 12.5 shows
    	// "12.5".
    	llPrecio.setVisibility(precio == 0 ? View.GONE : View.VISIBLE);
    	tvPrecioValor.setText(Double.toString(precio));
    	String foto = c.getString(c.getColumnIndex("foto"));
    	String fotoCategoria = c.getString(c.getColumnIndex("fotoCategoria"));
    	// A null or empty work photo falls back to the category photo; if both are empty, ivFoto
    	// keeps the layout's image. Each name is prefixed with the folder path for its own type.
    	if (foto != null && !foto.equals("")) {
    		InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.TRABAJO) + foto, ivFoto, null);
    	} else if (fotoCategoria != null && !fotoCategoria.equals("")) {
    		InfoApp.imageDownloader.download(Utilidades.rutaFotos(InfoApp.CATEGORIA_TRABAJO) + fotoCategoria, ivFoto, null);
    	}
    	// Closed only after every column is read; the early return above has no cursor to close.
    	c.close();
	}
}
