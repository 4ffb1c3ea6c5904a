/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): converts
 * positions to the Mercator pixels of 256-pixel tiles, and metres at the map centre's latitude to
 * pixels.
 */
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.GeoPoint;

public class Projection {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;
	private static final int TILE_SIZE = 256;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * @return the absolute pixel position of the GeoPoint at the zoom level, in out if it is not
	 *         null.
	 */
	public Point toPoint(GeoPoint in, Point out, byte zoomLevel) {
		if (out == null) {
			out = new Point();
		}
		double mapSize = (long) TILE_SIZE << zoomLevel;
		double sinLatitude = Math.sin(Math.toRadians(in.getLatitude()));
		out.x = (int) ((in.getLongitude() + 180) / 360 * mapSize);
		out.y = (int) ((0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * mapSize);
		return out;
	}

	public float metersToPixels(float meters, byte zoomLevel) {
		double metersPerPixel = Math.cos(Math.toRadians(this.mapView.getMapCenter().getLatitude()))
				* EARTH_CIRCUMFERENCE / ((long) TILE_SIZE << zoomLevel);
		return (float) (meters / metersPerPixel);
	}
}
