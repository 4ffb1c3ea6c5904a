/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README): draws a list
 * of OverlayCircles with a fill and an outline paint.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import org.mapsforge.android.maps.Projection;

public class ArrayCircleOverlay extends Overlay {
	private static final String THREAD_NAME = "ArrayCircleOverlay";

	private final Paint fillPaint;
	private final Paint outlinePaint;
	private final ArrayList<OverlayCircle> circles = new ArrayList<OverlayCircle>();

	public ArrayCircleOverlay(Paint fillPaint, Paint outlinePaint) {
		this.fillPaint = fillPaint;
		this.outlinePaint = outlinePaint;
	}

	public synchronized void addCircle(OverlayCircle circle) {
		this.circles.add(circle);
		requestRedraw();
	}

	public synchronized void removeCircle(OverlayCircle circle) {
		this.circles.remove(circle);
		requestRedraw();
	}

	@Override
	protected synchronized void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection,
			byte drawZoomLevel) {
		for (OverlayCircle circle : this.circles) {
			Point center = projection.toPoint(circle.center, null, drawZoomLevel);
			float radius = projection.metersToPixels(circle.radius, drawZoomLevel);
			canvas.drawCircle(center.x - drawPosition.x, center.y - drawPosition.y, radius, this.fillPaint);
			canvas.drawCircle(center.x - drawPosition.x, center.y - drawPosition.y, radius, this.outlinePaint);
		}
	}

	@Override
	protected String getThreadName() {
		return THREAD_NAME;
	}
}
