/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): a layer of a
 * MapView, and a thread, started when the layer is put on a MapView, that turns requestRedraw()
 * into a redraw of the map until it is interrupted. The MapView draws the layer itself.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;

public abstract class Overlay extends Thread {
	private MapView mapView;
	private boolean redrawRequested;

	public final void setupOverlay(MapView mapView) {
		this.mapView = mapView;
		if (getState() == State.NEW) {
			setName(getThreadName());
			setDaemon(true);
			start();
		}
		requestRedraw();
	}

	@Override
	public final void run() {
		try {
			while (true) {
				synchronized (this) {
					while (!this.redrawRequested) {
						wait();
					}
					this.redrawRequested = false;
				}
				this.mapView.postInvalidate();
			}
		} catch (InterruptedException e) {
			// The overlay is stopped.
		}
	}

	protected final synchronized void requestRedraw() {
		this.redrawRequested = true;
		notify();
	}

	/** Called by the MapView on each draw of the map. */
	public final void draw(Canvas canvas, Point drawPosition, Projection projection, byte zoomLevel) {
		drawOverlayBitmap(canvas, drawPosition, projection, zoomLevel);
	}

	/**
	 * Called by the MapView with a tap's absolute pixel position.
	 *
	 * @return true if the tap was handled.
	 */
	public boolean onTap(Point tapPosition, Projection projection, byte zoomLevel) {
		return false;
	}

	protected abstract void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection,
			byte drawZoomLevel);

	protected abstract String getThreadName();
}
