/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): a geographic
 * position, with only the members that Tipple calls.
 */
package org.mapsforge.core;

public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}
}
