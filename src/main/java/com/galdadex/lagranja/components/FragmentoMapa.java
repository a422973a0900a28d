/*
 * Draws every point of InfoApp.puntosMapa as a marker once the activity exists, moves the camera
 * to points flagged centrar and opens the info window of points flagged abriGlobo. Each marker is
 * stored in the shared InfoApp.markersMapa under its point's index in puntosMapa.
 */
package com.galdadex.lagranja.components;

import android.os.Bundle;
import android.util.SparseArray;

import com.galdadex.lagranja.InfoApp;
import com.galdadex.lagranja.R;
import com.galdadex.lagranja.db.DatosMapaDB;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * El mapa del layout mapa: dibuja InfoApp.puntosMapa, centra en los marcados centrar, abre el globo
 * de abriGlobo y guarda los marcadores en InfoApp.markersMapa (clave: posición en puntosMapa).
 */
public class FragmentoMapa extends SupportMapFragment {

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GoogleMap mapa = getMap();
		// Created before the early return, so markersMapa is non-null even with no map or no
		// points; existing entries are overwritten by index.
		if (InfoApp.markersMapa == null) InfoApp.markersMapa = new SparseArray<Marker>();
		if (mapa == null || InfoApp.puntosMapa == null) return;

		for (int i = 0; i < InfoApp.puntosMapa.size(); i++) {
			DatosMapaDB punto = InfoApp.puntosMapa.get(i);
			// With a phone, the snippet joins description and phone through the telefonoMapa
			// format string.
			String descripcion = (punto.getTelefono() == null || punto.getTelefono().equals("")) ? punto.getDescripcion()
					: getString(R.string.telefonoMapa, punto.getDescripcion(), punto.getTelefono());
			Marker marcador = mapa.addMarker(new MarkerOptions().position(punto.getPosicion()).title(punto.getNombre())
					.snippet(descripcion).icon(BitmapDescriptorFactory.fromResource(punto.getMarker())));
			// A null centrar counts as false; with several centred points, the last one sets the
			// camera, at zoom 15.
			if (Boolean.TRUE.equals(punto.getCentrar())) mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(punto.getPosicion(), 15));
			if (punto.getAbriGlobo()) marcador.showInfoWindow();
			InfoApp.markersMapa.put(i, marcador);
		}
	}
}
