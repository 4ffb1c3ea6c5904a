/*
 * Stand-in for the mapsforge 0.3 map library, which no registry serves (see README). It renders no
 * map: it draws a plain background, its overlays and, when shown, a plain scale bar, centred on the
 * point its MapController sets at one fixed zoom level, and passes a tap on to its overlays.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPoint;

public class MapView extends View {
	private static final byte ZOOM_LEVEL = 16;
	private static final int SCALE_BAR_METERS = 100;

	private final MapController mapController = new MapController(this);
	private final MapScaleBar mapScaleBar = new MapScaleBar(this);
	private final MapZoomControls mapZoomControls = new MapZoomControls();
	private final Projection projection = new Projection(this);
	private final Paint scaleBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Overlay> overlays = new ArrayList<Overlay>() {
		@Override
		public boolean add(Overlay overlay) {
			overlay.setupOverlay(MapView.this);
			return super.add(overlay);
		}

		@Override
		public boolean remove(Object overlay) {
			postInvalidate();
			return super.remove(overlay);
		}
	};
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private File mapFile;
	private boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
		if (context instanceof MapActivity) {
			((MapActivity) context).mapViews.add(this);
		}
		this.scaleBarPaint.setStrokeWidth(3);
		this.scaleBarPaint.setTextSize(20);
	}

	/** Kept only: the stand-in draws no zoom controls. */
	public void setBuiltInZoomControls(boolean builtInZoomControls) {
		this.builtInZoomControls = builtInZoomControls;
	}

	/** Kept, not read: the stand-in renders no map. */
	public void setMapFile(File mapFile) {
		this.mapFile = mapFile;
	}

	public List<Overlay> getOverlays() {
		return this.overlays;
	}

	public Projection getProjection() {
		return this.projection;
	}

	public MapController getController() {
		return this.mapController;
	}

	public MapZoomControls getMapZoomControls() {
		return this.mapZoomControls;
	}

	public MapScaleBar getMapScaleBar() {
		return this.mapScaleBar;
	}

	public GeoPoint getMapCenter() {
		return this.mapCenter;
	}

	void setCenter(GeoPoint geoPoint) {
		this.mapCenter = geoPoint;
		invalidate();
	}

	void destroy() {
		for (Overlay overlay : this.overlays) {
			overlay.interrupt();
		}
	}

	/** @return the absolute pixel position of the view's top-left corner. */
	private Point getDrawPosition() {
		Point center = this.projection.toPoint(this.mapCenter, null, ZOOM_LEVEL);
		return new Point(center.x - getWidth() / 2, center.y - getHeight() / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(238, 234, 216));
		Point drawPosition = getDrawPosition();
		for (Overlay overlay : this.overlays) {
			overlay.draw(canvas, drawPosition, this.projection, ZOOM_LEVEL);
		}
		if (this.mapScaleBar.isShowMapScaleBar()) {
			float length = this.projection.metersToPixels(SCALE_BAR_METERS, ZOOM_LEVEL);
			int y = getHeight() - 10;
			canvas.drawLine(10, y, 10 + length, y, this.scaleBarPaint);
			canvas.drawText(SCALE_BAR_METERS + " m", 10, y - 8, this.scaleBarPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Point drawPosition = getDrawPosition();
			Point tap = new Point(drawPosition.x + (int) event.getX(), drawPosition.y + (int) event.getY());
			for (int i = this.overlays.size() - 1; i >= 0; i--) {
				if (this.overlays.get(i).onTap(tap, this.projection, ZOOM_LEVEL)) {
					return true;
				}
			}
		}
		return true;
	}
}
