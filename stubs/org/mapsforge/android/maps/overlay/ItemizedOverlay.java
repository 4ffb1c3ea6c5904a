/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): draws the
 * default marker at each item's point and calls onTap(int) when a tap hits an item's marker.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.Projection;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds of the marker so that its bottom centre stands on the item's point. */
	public static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		balloon.setBounds(-width / 2, -balloon.getIntrinsicHeight(), width - width / 2, 0);
		return balloon;
	}

	/** To be called after the items have changed. */
	protected final void populate() {
		requestRedraw();
	}

	public abstract int size();

	protected abstract Item createItem(int index);

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	protected synchronized void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection,
			byte drawZoomLevel) {
		for (int i = 0; i < size(); i++) {
			Point point = projection.toPoint(createItem(i).getPoint(), null, drawZoomLevel);
			canvas.save();
			canvas.translate(point.x - drawPosition.x, point.y - drawPosition.y);
			this.defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(Point tapPosition, Projection projection, byte zoomLevel) {
		for (int i = size() - 1; i >= 0; i--) {
			Point point = projection.toPoint(createItem(i).getPoint(), null, zoomLevel);
			if (this.defaultMarker.getBounds().contains(tapPosition.x - point.x, tapPosition.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
