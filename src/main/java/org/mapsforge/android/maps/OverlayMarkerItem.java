package org.mapsforge.android.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.core.GeoPoint;

// An overlay item with a position, a title and an optional own marker, used by the marker overlays
public class OverlayMarkerItem
{
  /**
   * The marker for this item.
   * To be used when each OverlayItem should have it's own marker
   * Won't be set if not required
   */
  protected Drawable marker;

  /**
   * The geographic position of this item.
   */
  protected final GeoPoint point;

  /**
   * The title of this item.
   */
  protected final String title;

  /**
   * These fields are used internally to improve the overlay performance.
   */
  Point cachedMapPosition;
  byte cachedZoomLevel;

  /**
   * Constructs a new OverlayMarkerItem.
   *
   * @param point       the geographic position of this item.
   * @param title       the title of this item.
   */
  public OverlayMarkerItem( GeoPoint point, String title )
  {
    this.point  = point;
    this.title  = title;
    // Byte.MIN_VALUE marks the cached map position as not computed for any zoom level.
    this.cachedZoomLevel = Byte.MIN_VALUE;
  }

  /**
   * @return the marker for this item.
   */
  public Drawable getMarker()
  {
    // Null unless setMarker was called. Point and title are fixed at construction, but the marker
    // can change.
    return this.marker;
  }

  /**
   * @return the geographic position of this item.
   */
  public GeoPoint getPoint()
  {
    return this.point;
  }

  /**
   * @return the title of this item.
   */
  public String getTitle()
  {
    return this.title;
  }

  /**
   * @param marker the marker for this item (may be null).
   */
  public void setMarker(Drawable marker)
  {
    this.marker = marker;
  }
}
