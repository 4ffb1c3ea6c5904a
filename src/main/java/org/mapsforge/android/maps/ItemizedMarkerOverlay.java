/*
 * Draws one marker per item that a subclass supplies through size and createItem, each shifted to
 * the item's pixel position relative to the current drawing origin. Each item caches its projected
 * position together with the zoom level it was computed for, so projection runs again only when
 * the zoom changes. Subclasses call populate after changing their items so the map asks for a new
 * drawing.
 */
package org.mapsforge.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.overlay.ItemizedOverlay;
import org.mapsforge.android.maps.overlay.Overlay;

/**
 * An overlay that draws the marker of each of its OverlayMarkerItems (its own marker, else the
 * default one) at the item's position.
 */
public abstract class ItemizedMarkerOverlay<Item extends OverlayMarkerItem> extends Overlay {
	private final Drawable defaultMarker;

	/**
	 * @param defaultMarker the marker of the items that have none of their own.
	 */
	public ItemizedMarkerOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds of the marker so that its bottom centre stands on the item's position.
	 *
	 * @param balloon the marker.
	 * @return the same marker.
	 */
	public static Drawable boundCenterBottom(Drawable balloon) {
		return ItemizedOverlay.boundCenterBottom(balloon);
	}

	/**
	 * To be called after the items have changed, so that the map is drawn again.
	 */
	protected final void populate() {
		super.requestRedraw();
	}

	public abstract int size();

	public abstract Item createItem(int i);

	@Override
	protected synchronized void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
		// size and createItem are asked again on every draw, so the loop always follows the
		// subclass's current items.
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			// The absolute position is computed again only when the zoom level changes.
			if (item.cachedZoomLevel != drawZoomLevel) {
				item.cachedMapPosition = projection.toPoint(item.getPoint(), item.cachedMapPosition, drawZoomLevel);
				item.cachedZoomLevel = drawZoomLevel;
			}
			Drawable marker = item.getMarker() != null ? item.getMarker() : this.defaultMarker;
			canvas.save();
			// The canvas origin is moved to the item's offset from drawPosition, so the marker's
			// bounds, as boundCenterBottom sets them, are relative to the item's point. For
			// example, an item at 500,300 with drawPosition 400,200 draws at 100,100; save and
			// restore stop each shift from adding onto the next item's.
			canvas.translate(item.cachedMapPosition.x - drawPosition.x, item.cachedMapPosition.y - drawPosition.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
