// Stand-in for Maps v2's CameraPosition (play-services-maps not served): where the camera points.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;

	private CameraPosition(LatLng target) {
		this.target = target;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target);
	}
}
