package org.mapsforge.android.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collection;

import org.mapsforge.android.maps.overlay.OverlayItem;

/**
 * Extension of the ItemizedMarkerOverlay class that manages a list of OverlayMarkerItems.
 */
public class ArrayItemizedMarkerOverlay extends ItemizedMarkerOverlay<OverlayMarkerItem> {
	/**
	 * Starting size only; the list grows past it.
	 */
	private static final int ARRAY_LIST_INITIAL_CAPACITY = 8;

	private static final String THREAD_NAME = "ArrayItemizedMarkerOverlay";

	protected final Context context;
  protected AlertDialog.Builder dialog;
  protected OverlayItem item;
	protected final ArrayList<OverlayMarkerItem> overlayMarkerItems;

	/**
	 * Creates an ArrayItemizedMarkerOverlay with the default marker, bound with
	 * {@link ItemizedMarkerOverlay#boundCenterBottom(android.graphics.drawable.Drawable)}, as its marker.
	 *
	 * @param defaultMarker the default marker.
	 * @param context        a reference to the Application Context.
	 */
	public ArrayItemizedMarkerOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.overlayMarkerItems = new ArrayList<OverlayMarkerItem>(ARRAY_LIST_INITIAL_CAPACITY);
	}

	/**
	 * Adds an OverlayItem to the ItemizedOverlay.
	 *
	 * @param overlayItem the OverlayItem that should be added.
	 */
	public synchronized void addOverlay(OverlayMarkerItem overlayItem) {
		// All list changes and the size()/createItem() reads are synchronized on this overlay, so
		// the list does not change during a read.
		this.overlayMarkerItems.add(overlayItem);
		populate();
	}

	/**
	 * Adds a collection of OverlayItems to the ItemizedOverlay.
	 *
	 * @param c the OverlayItems that should be added.
	 */
	public synchronized void addOverlays(Collection<? extends OverlayMarkerItem> c) {
		this.overlayMarkerItems.addAll(c);
		populate();
	}

	/**
	 * Removes all OverlayItems from this overlay.
	 */
	public synchronized void clear() {
		this.overlayMarkerItems.clear();
		populate();
	}

	@Override
	public String getThreadName() {
		return THREAD_NAME;
	}

	/**
	 * Removes an OverlayItem from this overlay.
	 *
	 * @param overlayMarkerItem the OverlayItem that should be removed.
	 */
	public synchronized void removeOverlay(OverlayMarkerItem overlayMarkerItem) {
		// Removes the first equal item only. If it is absent the list is unchanged, but populate()
		// still runs.
		this.overlayMarkerItems.remove(overlayMarkerItem);
		populate();
	}

	@Override
	public synchronized int size() {
		return this.overlayMarkerItems.size();
	}

	@Override
	public synchronized OverlayMarkerItem createItem(int i) {
		// i must be from 0 to size()-1, otherwise ArrayList throws IndexOutOfBoundsException.
		return this.overlayMarkerItems.get(i);
	}

}
