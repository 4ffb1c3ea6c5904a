/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): a circle of an
 * ArrayCircleOverlay.
 */
package org.mapsforge.android.maps.overlay;

import org.mapsforge.core.GeoPoint;

public class OverlayCircle {
	final GeoPoint center;
	final float radius;

	/**
	 * @param radius the radius in metres.
	 * @param title  not shown by the stand-in.
	 */
	public OverlayCircle(GeoPoint center, float radius, String title) {
		this.center = center;
		this.radius = radius;
	}
}
