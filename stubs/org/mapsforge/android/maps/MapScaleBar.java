/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): whether the
 * MapView draws its scale bar.
 */
package org.mapsforge.android.maps;

public class MapScaleBar {
	private final MapView mapView;
	private boolean showMapScaleBar;

	MapScaleBar(MapView mapView) {
		this.mapView = mapView;
	}

	public boolean isShowMapScaleBar() {
		return this.showMapScaleBar;
	}

	public void setShowMapScaleBar(boolean showMapScaleBar) {
		this.showMapScaleBar = showMapScaleBar;
		this.mapView.invalidate();
	}
}
