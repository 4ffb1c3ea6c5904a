/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): the activity
 * that holds MapViews and, when it is destroyed, stops their overlay threads.
 */
package org.mapsforge.android.maps;

import android.app.Activity;

import java.util.ArrayList;

public abstract class MapActivity extends Activity {
	final ArrayList<MapView> mapViews = new ArrayList<MapView>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MapView mapView : this.mapViews) {
			mapView.destroy();
		}
		this.mapViews.clear();
	}
}
