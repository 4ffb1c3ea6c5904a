/*
 * Reads the sights of the geodata .loc file into TipLocations, turns them into map items inside a
 * marker overlay, and keeps two circle overlays: one that grows from live fixes and one rebuilt
 * from a picked log. The expected order is the constructor, createTipLocations,
 * createMapLocations, then addMapLocations or refreshTipLocations on each fix. The overlays and
 * the item list are static, so a newer manager replaces what an earlier one set, and
 * stopOverlayThreads reaches them without an instance. Whether each overlay shows is read from
 * TippleActivity's static flags at every call.
 */
package org.velvato.android.tipple.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.velvato.android.tipple.R;
import org.mapsforge.android.maps.ArrayItemizedTextAudioOverlay;
import org.mapsforge.android.maps.CirclesOverlay;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.OverlayTextAudioItem;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPoint;

/**
 * Holds the sights (tip locations) and puts them, the user's recent trail and a trail loaded from a
 * log onto the map.
 */
public class TipLocationManager
{
    /** Radius, in metres, of each circle of the user's recent trail */
    private static final float TRAIL_CIRCLE_METRES = 2;

    protected Activity activity_;
    protected AudioPlayerView audio_player_view_;
    protected TextToSpeech tts_;
    protected MapView map_view_;
    /** The sights, in the order of the .loc file */
    protected ArrayList<TipLocation> locations_ = new ArrayList<TipLocation>();

    /** The sights' map items, by the index of their location */
    private static ArrayList<OverlayTextAudioItem> itemized_marker_overlay_array_list_ =
        new ArrayList<OverlayTextAudioItem>();
    /** The overlays on the map; static, so stopOverlayThreads can reach them */
    private static ArrayItemizedTextAudioOverlay sights_overlay_ = null;
    private static CirclesOverlay recent_trail_overlay_ = null;
    private static CirclesOverlay log_route_overlay_ = null;

    public TipLocationManager(Activity activity, AudioPlayerView audio_player_view,
                              TextToSpeech tts, MapView map_view)
    {
        activity_ = activity;
        audio_player_view_ = audio_player_view;
        tts_ = tts;
        map_view_ = map_view;
        // The audio bar gets the same engine that createMapLocations later hands to the sights
        // overlay.
        audio_player_view_.setTextToSpeech(tts);
        // Both circle overlays are built once here and reused; later trails reset them instead of
        // making new ones.
        recent_trail_overlay_ = createCirclesOverlay(Color.BLUE);
        log_route_overlay_ = createCirclesOverlay(Color.MAGENTA);
    }

    public ArrayList<TipLocation> getLocations()
    {
        // Callers get the list itself, not a copy, so their changes show here.
        return locations_;
    }

    public static ArrayList<OverlayTextAudioItem> getItemizedMarkerOverlayArrayList()
    {
        return itemized_marker_overlay_array_list_;
    }

    /**
     * Parses an XML file with the handler. A file that breaks off, such as a log still being
     * written with no closing </Log>, keeps what was read before the break.
     */
    protected ArrayList<HashMap<String,String>> parse(String filename, XMLToHashmapHandler handler)
    {
        // Every exception is caught here, so callers never see a failure, only fewer entries.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler reads localName, which only a namespace-aware parser fills in.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new File(filename), handler);
        }
        catch (Exception e) {
            System.err.println("Failed to read all of " + filename + ": " + e);
        }
        return handler.getHashmapList();
    }

    /**
     * Reads the sights of the location file and centres the map on the given position.
     */
    public void createTipLocations(double longitude, double latitude)
    {
        // Path: the geodata folder, then DEFAULT_LOC_FILE, then ".loc".
        String loc_filename = TippleActivity.getGeodataDirectory()
                            + TippleActivity.DEFAULT_LOC_FILE + ".loc";
        // Entries are appended to locations_, which nothing here clears.
        for (HashMap<String,String> location :
                 parse(loc_filename, new XMLToHashmapHandler("location"))) {
            // Each location needs latitude, longitude and radius; a missing or non-numeric one
            // makes parseDouble throw out of this method, outside parse's catch.
            locations_.add(new TipLocation(location.get("title"),
                location.get("description"),
                Double.parseDouble(location.get("latitude")),
                Double.parseDouble(location.get("longitude")),
                Double.parseDouble(location.get("radius"))));
        }
        // GeoPoint takes latitude first, the reverse of this method's parameter order.
        map_view_.getController().setCenter(new GeoPoint(latitude, longitude));
    }

    /**
     * Builds a map item for each location, in the same order, and the sights overlay holding them.
     */
    public void createMapLocations()
    {
        // A new list each time keeps items matched to locations_ by index; a list a caller got
        // earlier from getItemizedMarkerOverlayArrayList keeps the old items.
        itemized_marker_overlay_array_list_ = new ArrayList<OverlayTextAudioItem>();
        for (TipLocation place : locations_) {
            itemized_marker_overlay_array_list_.add(new OverlayTextAudioItem(
                new GeoPoint(place.getLatitude(), place.getLongitude()),
                place.getTitle(), null, place.getDescription(), null));
        }
        sights_overlay_ = new ArrayItemizedTextAudioOverlay(
            activity_.getResources().getDrawable(R.drawable.marker), activity_, tts_);
        sights_overlay_.addOverlays(itemized_marker_overlay_array_list_);
    }

    /** Puts the overlay on the map, or takes it off */
    protected void showOverlay(Overlay overlay, boolean show)
    {
        List<Overlay> overlays = map_view_.getOverlays();
        // Removing an overlay that is not on the map changes nothing, and the contains check stops
        // the same overlay being added again on every fix.
        if (!show) {
            overlays.remove(overlay);
        }
        else if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    public void addMapLocations()
    {
        showOverlay(sights_overlay_, TippleActivity.showSights);
    }

    /**
     * Shows and/or speaks the place's text; a revisit is announced as one.
     */
    public void textToSpeechToLocation(TipLocation place, boolean visited_previously)
    {
        String title = place.getTitle();
        if (visited_previously) {
            // For example a revisited "Museum" is shown and spoken as "Welcome back to Museum".
            title = "Welcome back to " + title;
        }
        audio_player_view_.play(title, place.getDescription());
    }

    /**
     * Called on every fix: shows the sights by the preference, and while the user trail is shown,
     * adds each fix that moved from the last one to it.
     */
    public void refreshTipLocations(Location loc, Location last)
    {
        addMapLocations();
        if (TippleActivity.showUserTrail) {
            // The first fix has no last one and is never drawn; a fix at exactly the last position
            // is skipped so circles do not stack on one spot.
            if (last != null && loc.distanceTo(last) > 0) {
                recent_trail_overlay_.addCircleData(
                    new GeoPoint(loc.getLatitude(), loc.getLongitude()), TRAIL_CIRCLE_METRES);
            }
        }
        else {
            // Hiding the trail also empties it, so turning it on again starts from nothing.
            recent_trail_overlay_.reset();
        }
        showOverlay(recent_trail_overlay_, TippleActivity.showUserTrail);
    }

    /**
     * The GPS readings of a log that TippleLog wrote, one TipLocation each, whose radius is the
     * reading's accuracy. Entries without a position are skipped.
     */
    public ArrayList<TipLocation> loadUserTrail(String filename)
    {
        ArrayList<TipLocation> trail = new ArrayList<TipLocation>();
        for (HashMap<String,String> entry :
                 parse(filename, new XMLToHashmapHandler("LogEntry"))) {
            // Entries without both position fields, such as a Start action, are skipped; those
            // with a position also need accuracy, or parseDouble throws.
            if (entry.containsKey("longitude") && entry.containsKey("latitude")) {
                trail.add(new TipLocation(entry.get("action"), entry.get("time"),
                    Double.parseDouble(entry.get("latitude")),
                    Double.parseDouble(entry.get("longitude")),
                    Double.parseDouble(entry.get("accuracy")) / 1000));
            }
        }
        return trail;
    }

    protected CirclesOverlay createCirclesOverlay(int colour)
    {
        Paint fill_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill_paint.setStyle(Paint.Style.FILL);
        fill_paint.setColor(colour);
        // An alpha of 64 out of 255 makes the fill about a quarter opaque, so the map shows
        // through; the outline keeps full colour.
        fill_paint.setAlpha(64);
        Paint outline_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline_paint.setStyle(Paint.Style.STROKE);
        outline_paint.setColor(colour);
        outline_paint.setStrokeWidth(2);
        return new CirclesOverlay(fill_paint, outline_paint);
    }

    /**
     * Draws a circle for each point of the trail, as wide as its accuracy, in place of the last
     * trail. The one overlay is reused, so no thread is left behind for a replaced trail.
     */
    public void createLogRouteLocationsOverlay(ArrayList<TipLocation> trail)
    {
        // Resetting first makes a new log replace the old circles instead of adding to them.
        log_route_overlay_.reset();
        for (TipLocation point : trail) {
            log_route_overlay_.addCircleData(
                new GeoPoint(point.getLatitude(), point.getLongitude()),
                (float) (point.getRadiusKM() * 1000));
        }
        showOverlay(log_route_overlay_, true);
    }

    public void removeLogRouteLocations()
    {
        showOverlay(log_route_overlay_, false);
    }

    /** Stops the threads of the overlays held here */
    public static void stopOverlayThreads()
    {
        // An overlay not built yet is null and skipped.
        for (Overlay overlay : new Overlay[] {sights_overlay_,
                 recent_trail_overlay_, log_route_overlay_}) {
            if (overlay != null) {
                overlay.interrupt();
            }
        }
    }
}
