// Stand-in for Maps v2's Marker (renderer not served): what it was made of and whether its info window is open.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public int getIconResourceId() {
		return options.getIcon().resourceId;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
