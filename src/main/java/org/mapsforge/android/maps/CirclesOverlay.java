package org.mapsforge.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPoint;

/**
 * A CirclesOverlay displays a list of circles on a MapView.
 * Can be used to show current location position on a map
 */
public class CirclesOverlay extends Overlay {
	private static final String THREAD_NAME = "CirclesOverlay";

	/**
	 * Byte.MIN_VALUE matches no real zoom level, so it forces all centres to be reprojected on the
	 * next draw.
	 */
	private byte cachedZoomLevel;
	private Paint fillPaint;
	private Paint outlinePaint;

	private final Path path;

  // IT IS IMPORTANT THESE 3 ARRAY LISTS ALWAYS HAVE THE SAME NUMBER OF ENTRIES
	private ArrayList<GeoPoint>  center;
	private ArrayList<Float>     radius;
	private ArrayList<Point> cachedCenterPosition;

	/**
	 * Creates an empty CirclesOverlay which will draw circles using the given fill paint and outline paint.
	 *
	 * @param fillPaint
	 *            the Paint used to fill the circle (may be null).
	 * @param outlinePaint
	 *            the Paint used to outline the circle (may be null).
	 */
	public CirclesOverlay(Paint fillPaint, Paint outlinePaint) {
		super();
		this.path = new Path();
		this.center = new ArrayList<GeoPoint>();
		this.radius = new ArrayList<Float>();
		this.cachedCenterPosition = new ArrayList<Point>();
		
		setPaint(fillPaint, outlinePaint);
	}


  /**
   * Replaces all three lists together so they stay the same length. The next addCircleData
   * invalidates the cache.
   */
  public synchronized void reset()
  {
		this.center = new ArrayList<GeoPoint>();
		this.radius = new ArrayList<Float>();
		this.cachedCenterPosition = new ArrayList<Point>();
		this.path.reset();

    super.requestRedraw();
  }

	/**
	 * Add one set of data items that if set can be used to display a circle on the map
	 * @param  geo_data  Used if you know the lat-long of the centre of the circle
	 * @param  radius Number of meters the radius of the circle covers
	 */
	public synchronized void addCircleData( GeoPoint geo_data, float radius ) 
  {
		this.center.add( geo_data );
    this.radius.add( radius );
    this.cachedCenterPosition.add( new Point() );
		// Without this, a circle added at an unchanged zoom keeps its blank Point and is drawn at
		// the wrong place until the zoom changes.
		this.cachedZoomLevel = Byte.MIN_VALUE;
    super.requestRedraw();
	}

	/**
	 * Sets the paints used to draw the circles.
	 *
	 * @param fillPaint
	 *            the Paint used to fill the circle (may be null).
	 * @param outlinePaint
	 *            the Paint used to outline the circle (may be null).
	 */
	public synchronized void setPaint(Paint fillPaint, Paint outlinePaint) {
		this.fillPaint = fillPaint;
		this.outlinePaint = outlinePaint;
	}

	/**
	 * @param canvas
	 *            the canvas for drawing.
	 * @param drawPosition
	 *            the top-left pixel position of the visible area.
	 * @param projection
	 *            a projection for converting geographical coordinates.
	 * @param drawZoomLevel
	 *            the zoom level for the current drawing canvas.
	 */
	@Override
	protected synchronized void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) 
  {
    // if there is nothing to draw, well
    if( center.size() == 0 || radius.size() == 0 )
      return;

		// With neither paint nothing would show, so the projection work is skipped.
		if (this.fillPaint == null && this.outlinePaint == null) 
    {
			return;
		}

    // Precalculate all the screen positions of our displayable points and geometry
		if (drawZoomLevel != this.cachedZoomLevel) 
    {
      // The cached Point is passed for reuse, and whatever comes back is stored in its place.
      for( int i = 0; i < center.size(); i++ )
      {
			  Point cachedPoint = projection.toPoint( center.get(i), cachedCenterPosition.get(i), drawZoomLevel);
        cachedCenterPosition.set( i, cachedPoint );
      }
			// Positions are absolute pixels at this zoom. They are recomputed only on a zoom
			// change, and panning is handled by subtracting drawPosition.
			this.cachedZoomLevel = drawZoomLevel;
		}

		// Rebuilt on every draw so that circles removed by reset disappear. Because all circles
		// share one path, overlapping areas are painted once.
		this.path.reset();
    for( int i = 0; i < cachedCenterPosition.size(); i++ )
    {
		  // Radius is kept in meters and converted for each draw, since its pixel size changes
		  // with zoom.
		  float radius_pixels = projection.metersToPixels(  radius.get(i), drawZoomLevel);
	  	// Example: a centre cached at (1000, 800) with drawPosition (900, 700) is drawn at (100,
	  	// 100) on the canvas.
	  	this.path.addCircle( cachedCenterPosition.get(i).x - drawPosition.x, cachedCenterPosition.get(i).y - drawPosition.y, radius_pixels, Path.Direction.CCW);
    }

		// The fill is drawn first so the outline stays on top.
		if (this.fillPaint != null) 
    {
			canvas.drawPath(this.path, this.fillPaint);
		}
		if (outlinePaint != null) 
    {
			canvas.drawPath(this.path, this.outlinePaint);
		}
	}

	@Override
	protected String getThreadName() 
  {
		return THREAD_NAME;
	}
}
