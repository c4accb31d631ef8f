// Stand-in for Google Maps' GoogleMap (play-services-maps), not served here: draws nothing, keeps
// the markers added and the camera moves applied (target and zoom), readable through getters.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
	private LatLng cameraTarget;
	private float cameraZoom = Float.NaN;
	private Runnable onChange;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		changed();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	/** No animation here: the move is applied at once. */
	public void animateCamera(CameraUpdate update) {
		apply(update);
	}

	private void apply(CameraUpdate update) {
		cameraUpdates.add(update);
		if (update.getTarget() != null) {
			cameraTarget = update.getTarget();
		}
		if (!Float.isNaN(update.getZoom())) {
			cameraZoom = update.getZoom();
		}
		changed();
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** Every camera move applied, in order (moveCamera and animateCamera alike). */
	public List<CameraUpdate> getCameraUpdates() {
		return Collections.unmodifiableList(cameraUpdates);
	}

	/** The last target the camera was moved to, or null. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** The last zoom level set, or NaN. */
	public float getCameraZoom() {
		return cameraZoom;
	}

	/** Lets the fragment showing this map refresh its text. */
	void setOnChangeListener(Runnable onChange) {
		this.onChange = onChange;
	}

	private void changed() {
		if (onChange != null) {
			onChange.run();
		}
	}
}
