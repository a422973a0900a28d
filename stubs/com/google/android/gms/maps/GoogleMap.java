// Stand-in for Maps v2's GoogleMap (renderer not served): keeps the markers it is given and where the camera is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	private CameraPosition camera;

	public final Marker addMarker(MarkerOptions options) {
		return new Marker(options);
	}

	public final void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public final CameraPosition getCameraPosition() {
		return camera;
	}
}
