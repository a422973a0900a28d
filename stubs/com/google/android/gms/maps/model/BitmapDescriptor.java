// Stand-in for Maps v2's BitmapDescriptor (play-services-maps not served): the drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
