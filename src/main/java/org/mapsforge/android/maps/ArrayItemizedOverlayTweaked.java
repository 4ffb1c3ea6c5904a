package org.mapsforge.android.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collection;

import org.mapsforge.android.maps.overlay.ItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;

/**
 * Extension of the ItemizedOverlay class that manages a list of OverlayItems.
 */
public class ArrayItemizedOverlayTweaked extends ItemizedOverlay<OverlayItem> {
	/**
	 * Starting size only; the list grows past it.
	 */
	private static final int ARRAY_LIST_INITIAL_CAPACITY = 8;

	private static final String THREAD_NAME = "ArrayItemizedOverlayTweaked";

	protected final Context context;
  protected AlertDialog.Builder dialog;
  protected OverlayItem item;
	/**
	 * Every access is synchronized on this overlay, so a tap or read never sees the list
	 * mid-change.
	 */
	protected final ArrayList<OverlayItem> overlayItems;

	/**
	 * Creates an ArrayItemizedOverlayTweaked with the default marker, bound with
	 * boundCenterBottom, as its marker.
	 *
	 * @param defaultMarker the default marker.
	 * @param context        a reference to the Application Context.
	 */
	public ArrayItemizedOverlayTweaked(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.overlayItems = new ArrayList<OverlayItem>(ARRAY_LIST_INITIAL_CAPACITY);
	}

	/**
	 * Adds an OverlayItem to the ItemizedOverlay.
	 *
	 * @param overlayItem the OverlayItem that should be added.
	 */
	public synchronized void addOverlay(OverlayItem overlayItem) {
		this.overlayItems.add(overlayItem);
		populate();
	}

	/**
	 * Adds a collection of OverlayItems to the ItemizedOverlay.
	 *
	 * @param c the OverlayItems that should be added.
	 */
	public synchronized void addOverlays(Collection<? extends OverlayItem> c) {
		this.overlayItems.addAll(c);
		populate();
	}

	/**
	 * Removes all OverlayItems from this overlay.
	 */
	public synchronized void clear() {
		this.overlayItems.clear();
		populate();
	}

	public String getThreadName() {
		return THREAD_NAME;
	}

	/**
	 * Removes an OverlayItem from this overlay.
	 *
	 * @param overlayItem the OverlayItem that should be removed.
	 */
	public synchronized void removeOverlay(OverlayItem overlayItem) {
		this.overlayItems.remove(overlayItem);
		populate();
		// Unlike add and clear, removal also asks for a redraw.
		super.requestRedraw();
	}

	public synchronized int size() {
		return this.overlayItems.size();
	}

	public synchronized OverlayItem createItem(int i) {
		return this.overlayItems.get(i);
	}

	/**
	 * Shows the tapped item's title and snippet. It returns true to mark the tap handled. The item
	 * and dialog are kept in fields that the subclass also fills.
	 */
	protected synchronized boolean onTap(int index) {
		this.item = this.overlayItems.get(index);
		this.dialog = new AlertDialog.Builder(this.context);
		this.dialog.setTitle(this.item.getTitle());
		this.dialog.setMessage(this.item.getSnippet());
		this.dialog.show();
		return true;
	}
}
