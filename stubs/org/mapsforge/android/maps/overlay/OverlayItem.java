/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): an item of an
 * ItemizedOverlay.
 */
package org.mapsforge.android.maps.overlay;

import org.mapsforge.core.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return this.point;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSnippet() {
		return this.snippet;
	}
}
