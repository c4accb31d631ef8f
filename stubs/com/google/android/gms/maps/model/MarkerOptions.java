// Stand-in for Google Maps' MarkerOptions (play-services-maps), not served here: the position and
// title a marker is made with.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
