/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): moves the
 * map of its MapView.
 */
package org.mapsforge.android.maps;

import org.mapsforge.core.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint geoPoint) {
		this.mapView.setCenter(geoPoint);
	}
}
