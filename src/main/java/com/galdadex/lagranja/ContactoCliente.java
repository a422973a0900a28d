/*
 * Shows the business's contact details (email, phone and web) read from the local database and
 * lets the user act on them. cargarDatos runs on every resume, filling each text view or hiding it
 * when its column is null, and closes the screen if no record comes back. The action-bar items
 * start a call or an email using the text shown, and tapping the web link opens VisorWeb with that
 * address. Each action is recorded with the andMedia tracker before it runs.
 */
package com.galdadex.lagranja;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ContactoCliente extends SherlockActivity implements View.OnClickListener{
    private ActionBar ab;
    private ImageView ivAvatar;
    private TextView tvCorreo, tvTelefono, tvWeb;
    
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacto_cliente);
		setupUI();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Utilidades.inicializaEntorno(this);
	    cargarDatos();
	}
	 
	@Override
	protected void onStop() {
	    super.onStop();
	    // Paired with trackStart in onStart, so the tracker sees each period in which the screen
	    // is visible.
	    InfoApp.andMediaTracker.trackStop(this);
	}
	 
	@Override
	protected void onStart() {
	    super.onStart();
	    InfoApp.andMediaTracker.trackStart(this);
	}
	 
	@Override
	protected void onDestroy()
	{
	    finish();
	 
	    super.onDestroy();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.menucontactocliente, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId())
	    {
	        case android.R.id.home:
	        finish();
	        break;
	        
	        case R.id.menuTelefonoCliente:
	    		// An empty phone text skips both the tracking and the call; the mail item below
	    		// follows the same rule.
	    		if (!tvTelefono.getText().toString().equals("")){
	    			InfoApp.andMediaTracker.trackView("/TelefonoCliente");
	    			Utilidades.llamarTelefono(this, tvTelefono.getText().toString());
	    		}
	        break;
	        
	        case R.id.menuCorreoCliente:
	    		if (!tvCorreo.getText().toString().equals("")){
	    			InfoApp.andMediaTracker.trackView("/CorreoCliente");
	    			Utilidades.enviarCorreo(this,tvCorreo.getText().toString());
	    		}
	        break;
	    }
	    
	    // Returns true for every item, so the superclass handler is never consulted here.
	    return true;
	}

	@Override
	public void onClick(View v) {
		Intent i;
    	switch (v.getId()){
    	
	    	case R.id.tvWeb:
	    		String web = tvWeb.getText().toString();
	    		if (!web.equals("")){
	    			InfoApp.andMediaTracker.trackView("/WebCliente");
	                i = new Intent(ContactoCliente.this, VisorWeb.class);
	                // VisorWeb receives the address, a title taken from resources and a home value
	                // of 12.
	                i.putExtra("url", web);	
	                i.putExtra("titulo", getString(R.string.webCliente));
	                i.putExtra("home", InfoApp.CONTACTO_CLIENTE);
	    			startActivity(i);
	    		}
	    		break;
    	}
    	    	
    }
    	

	private void setupUI() {
		// ActionBar properties
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		tvCorreo = (TextView) findViewById(R.id.tvCorreo);
		tvTelefono = (TextView) findViewById(R.id.tvTelefono);
		tvWeb = (TextView) findViewById(R.id.tvWeb);
		tvWeb.setOnClickListener(this);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		// Passes the image width and height held in InfoApp to size the avatar.
		Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
		
	}
	
	private void cargarDatos() {  
		// Obtenemos los datos de la empresa de la base de datos
		 Cursor datos = InfoApp.miBDA.getEmpresa(); 
		
		// With a null cursor the screen closes instead of showing empty fields; otherwise each
		// value is read from the cursor's current row, and a null column hides its view rather
		// than showing it blank.
		if (datos != null) {
			// Correo
			if (datos.getString(datos.getColumnIndex("email"))!=null){		
				tvCorreo.setText(datos.getString(datos.getColumnIndex("email")));
				tvCorreo.setVisibility(TextView.VISIBLE);
			} else tvCorreo.setVisibility(TextView.GONE);
			 
			// Teléfono
			if (datos.getString(datos.getColumnIndex("telefono"))!=null){
				tvTelefono.setText(datos.getString(datos.getColumnIndex("telefono")));
				tvTelefono.setVisibility(TextView.VISIBLE);
			} else tvTelefono.setVisibility(TextView.GONE);
			
			// Web
			String web = datos.getString(datos.getColumnIndex("paginaWeb"));
			if (web!=null){
				tvWeb.setText(web);
				// The address is underlined, and onClick uses this same text as the URL to open.
				Utilidades.subrayarTexto(tvWeb);
				tvWeb.setVisibility(TextView.VISIBLE);
			} else tvWeb.setVisibility(TextView.GONE);
			datos.close();
				
		} else finish();
	}
	
}
