// Stand-in for Google Maps' CameraUpdate (play-services-maps), not served here: a camera move to a
// target and/or a zoom level (null / NaN when the move leaves it unchanged).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * These getters exist only in this stub; Google's CameraUpdate exposes none.
	 */
	public LatLng getTarget() {
		return target;
	}

	public float getZoom() {
		return zoom;
	}
}
