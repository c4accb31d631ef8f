// Stand-in for Google Maps' Marker (play-services-maps), not served here: a marker kept by the
// stand-in GoogleMap, with its position, title and whether its info window was shown.
package com.google.android.gms.maps.model;

public class Marker {

	private final LatLng position;
	private final String title;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public void showInfoWindow() {
		// Only sets a flag; nothing is shown.
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
