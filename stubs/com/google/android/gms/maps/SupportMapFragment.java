// Stand-in for Google Maps' SupportMapFragment (play-services-maps), not served here: a platform
// Fragment (the FragmentActivity stand-in's manager) showing the map's markers and camera as text.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * A platform Fragment that only lists markers and the camera as text, unlike the real
 * SupportMapFragment, which extends the support Fragment and draws the map.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private TextView text;

	public SupportMapFragment() {
		map.setOnChangeListener(new Runnable() {
			@Override
			public void run() {
				showMap();
			}
		});
	}

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		text = new TextView(getActivity());
		text.setPadding(16, 16, 16, 16);
		scroll.addView(text);
		showMap();
		return scroll;
	}

	@Override
	public void onDestroyView() {
		text = null;
		super.onDestroyView();
	}

	private void showMap() {
		if (text == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Marker marker : map.getMarkers()) {
			sb.append(marker.getTitle()).append("  (").append(marker.getPosition().latitude)
					.append(", ").append(marker.getPosition().longitude).append(")\n");
		}
		if (map.getCameraTarget() != null) {
			sb.append("Camera: ").append(map.getCameraTarget().latitude).append(", ")
					.append(map.getCameraTarget().longitude);
			if (!Float.isNaN(map.getCameraZoom())) {
				sb.append("  zoom ").append(map.getCameraZoom());
			}
		}
		text.setText(sb.toString());
	}
}
