/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): the zoom
 * controls. The stand-in shows the map at one fixed zoom level and draws no controls.
 */
package org.mapsforge.android.maps;

public class MapZoomControls {
	private static final byte ZOOM_LEVEL_MAX = 22;

	public byte getZoomLevelMax() {
		return ZOOM_LEVEL_MAX;
	}
}
