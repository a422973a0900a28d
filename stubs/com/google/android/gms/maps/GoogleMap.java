// Stand-in for Maps v2's GoogleMap (renderer not served): keeps the markers it is given and where the camera is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private CameraPosition camera;
	private final List<Marker> markers = new ArrayList<Marker>();

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final List<Marker> getMarkers() {
		return markers;
	}

	public final void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public final CameraPosition getCameraPosition() {
		return camera;
	}
}
