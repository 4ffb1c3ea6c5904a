package org.velvato.android.tipple.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.velvato.android.tipple.R;
import org.mapsforge.android.maps.ArrayItemizedMarkerOverlay;
import org.mapsforge.android.maps.MapController;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.OverlayMarkerItem;
import org.mapsforge.android.maps.OverlayTextAudioItem;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.ArrayCircleOverlay;
import org.mapsforge.android.maps.overlay.OverlayCircle;
import org.mapsforge.core.GeoPoint;

/**
 * Listens for location updates, shows the current position on the map
 * and reacts when the user comes within range of a tip location.
 */
public class TippleLocationListener implements LocationListener {

    private TipLocationManager tip_location_manager_;
    private MapView map_view_;
    private MapController map_controller_;
    private TextView text_view_;
    private Activity activity_;
    private Vibrator vibrator_;

    /** The current position as indicated by the map location provider */
    private OverlayCircle my_pos_;
    /** Overlay onto which we draw my current position */
    private ArrayCircleOverlay here_overlay_;
    
    /** Overlay holding the highlight markers of the locations the user is currently within */    
    private ArrayItemizedMarkerOverlay highlight_marker_overlay_;
    
    /** Create a map to store the current markers so can dynamically remove the marker when user is out of the range */
    private HashMap<Integer,OverlayMarkerItem> highlight_marker_hash_;
    
    /**
     * Locations the user is currently inside. A place is added on entering its radius and removed
     * only once the user is beyond radius plus the gap.
     */
    private Set<TipLocation> curr_locations_;
    /**
     * Every location ever entered. It is never cleared, so a re-entry is announced as previously
     * visited.
     */
    private Set<TipLocation> prev_locations_;
    
    /**
     * Static and shared by all listeners, so TippleLog can log it. Holds the latest fix; null
     * until the first fix.
     */
    public static Location lastKnownLocation = null;

    /**
     * Sets up the position and highlight overlays on the given map view
     */
    public TippleLocationListener(Activity activity, MapView map_view,
                                  TextView text_view,
                                  TipLocationManager tip_location_manager) {
        activity_ = activity;
        map_view_ = map_view;
        text_view_ = text_view;
        tip_location_manager_ = tip_location_manager;
	
        // Create a paint object with some properties for drawing on the map
	// image
	Paint circle_fill_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	circle_fill_paint.setStyle(Paint.Style.FILL);
	circle_fill_paint.setColor(Color.GREEN);
	circle_fill_paint.setAlpha(64);

	// Create a paint object with some properties for drawing on the map
	// image
	Paint here_marker_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	here_marker_paint.setStyle(Paint.Style.STROKE);
	here_marker_paint.setColor(Color.GREEN);
	here_marker_paint.setAlpha(128);
	here_marker_paint.setStrokeWidth(3);

        // Add the current position overlay to the map view
      	here_overlay_ = new ArrayCircleOverlay(circle_fill_paint,
	    here_marker_paint);
        map_view_.getOverlays().add(here_overlay_);
        
        Drawable highlight_marker = activity_.getResources().getDrawable(R.drawable.markerhighlight);
        highlight_marker_overlay_ = new ArrayItemizedMarkerOverlay(highlight_marker, activity);
        map_view_.getOverlays().add(highlight_marker_overlay_);

	vibrator_ = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	
	curr_locations_ = new HashSet<TipLocation>();
	prev_locations_ = new HashSet<TipLocation>();
	
	highlight_marker_hash_ = new HashMap<Integer,OverlayMarkerItem>();
    }
    
    /**
     * Only check the user's proximity to locations if not currently
     * scanning through the sights.
     */
    boolean checking_location_ = false;
    protected synchronized boolean getLock()
    {
        // False while another check holds the lock, so only its holder frees it.
        if(checking_location_) return false;
        checking_location_ = true;
        return true;
    }
    protected synchronized void freeLock()
    {
        checking_location_ = false;
    }

    /**
     * Straight-line distance in pixels. For example, points (0,0) and (3,4) are 5 pixels apart.
     */
    protected double pointDistance(Point place_point, Point here_point)
    {
        double delta_x = place_point.x - here_point.x;
        double delta_y = place_point.y - here_point.y;
        return Math.sqrt(delta_x * delta_x + delta_y * delta_y);
    }

    Point last_logged_point_ = null;
    protected void updateActiveLocations(Location loc)
    {
        // Converting the here location to screen pixel coordinates
        // We need the Projection object to turn all of the longitudes
        // and latitudes and meter radius values into screen values for
        // the picture being displayed by the MapView

        final Projection projection = map_view_.getProjection();
        // Every conversion uses the maximum zoom rather than the displayed one, so pixel
        // distances, and so the range checks, do not change as the user zooms.
        final byte zoom_level = map_view_.getMapZoomControls().getZoomLevelMax();

	// The amount of space to add or remove around the normal physical
	// location of the place.  Used to add an element of history
	// (and remove it) as the user's GPS location moves in and out
	// of that range of that place.  The gap is 3 metres.
	// Or more usefully in terms of pixels:
	float in_out_gap_meters = 3;
	float in_out_gap_pixels = projection.metersToPixels(
            in_out_gap_meters, zoom_level);

        double here_latitude = loc.getLatitude();
	double here_longitude = loc.getLongitude();
        GeoPoint here_geopoint = new GeoPoint(here_latitude, here_longitude);
        Point here_point = projection.toPoint(here_geopoint, null, zoom_level);
                
        if(last_logged_point_ == null) {
            last_logged_point_ = here_point;

            // Now add a message to the logs for this first read
            TippleActivity.log.optMessage("GPS Location Reading");
        }
        else {
            // A reading is logged only after moving more than 3 m from the last logged point,
            // which keeps small GPS jitter out of the log.
            float far_enough_meters = 3;
            float far_enough_pixels = projection.metersToPixels(
                far_enough_meters, zoom_level);
            double here_dpixel = pointDistance(here_point, last_logged_point_);

            if(here_dpixel > far_enough_pixels) {
                last_logged_point_ = here_point;

                // Now add a message to the logs for this reading: moved far enough
                TippleActivity.log.optMessage("GPS Location Reading");
            }
        }
        
	// Index i has to line up with getItemizedMarkerOverlayArrayList(), which is read with the same
	// index below.
	for(int i=0; i<tip_location_manager_.getLocations().size(); i++) {
            TipLocation place = tip_location_manager_.getLocations().get(i);
            double place_latitude = place.getLatitude();
            double place_longitude = place.getLongitude();
            // The radius is recorded in km, convert to metres
            double radius_metres = place.getRadiusKM() * 1000;
            GeoPoint place_geopoint = new GeoPoint(place_latitude, place_longitude);
            Point place_point = projection.toPoint(place_geopoint, null,
                zoom_level);
            float radius_pixel_distance = projection.metersToPixels(
                (float)radius_metres, zoom_level);
	 
	    // Pythagoras's theorem (Diff-squared-sum then square root)
	    double delta_x = place_point.x - here_point.x;
	    double delta_y = place_point.y - here_point.y;
	    double pixel_distance = Math.sqrt(delta_x * delta_x + delta_y * delta_y);
	    
            // Entry happens at the radius, exit only beyond the radius plus 3 m. In between, the
            // state is kept, so a fix jittering on the border is not announced again. With a 50 m
            // radius, the user enters at 50 m or less and leaves at 53 m or more.
            double outside_pixel_distance = radius_pixel_distance + in_out_gap_pixels;
	    // may need to give it a little bit of extra range so don't have
	    // a small value on the border flipping between insideness
	    double inside_pixel_distance = radius_pixel_distance;

	    if   (pixel_distance <= inside_pixel_distance) {
		if(!curr_locations_.contains(place)) {
                    curr_locations_.add(place);
                    // Adding a highlight marker and text to speech to the Map location
                    	
                    vibrator_.vibrate(1000);

                    // whether the location has been entered before
		    boolean visited_previously = prev_locations_.contains(place);
                    // text to speech to the location
		    tip_location_manager_.textToSpeechToLocation(place, visited_previously);
		    
                    // highlight marker image to the location
	            OverlayTextAudioItem place_marker_item =
                        TipLocationManager.getItemizedMarkerOverlayArrayList().get(i);

                    GeoPoint marker_geopoint = place_marker_item.getPoint();
                    String title = place_marker_item.getTitle();
                    
                    OverlayMarkerItem highlight_marker_item = new OverlayMarkerItem(marker_geopoint, title);
                    // Keyed by the location index, so the exit branch removes this same marker.
                    highlight_marker_hash_.put(i, highlight_marker_item);
                    
                    highlight_marker_overlay_.addOverlay(highlight_marker_item);
		    
		    // alert sound to the location
		    try {
		        String audio_dir = TippleActivity.getAudioDirectory();
                        File alert_file  = new File(audio_dir, "BeepMorseSonar.wav");
		        String alert_filename = alert_file.getAbsolutePath();
		        MediaPlayer mp = new MediaPlayer();
    			// Released once the alert has played, so each entry doesn't keep a player.
    			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			    public void onCompletion(MediaPlayer player) { player.release(); }
    			});
    			mp.setDataSource(alert_filename);
    			mp.prepare();
    			mp.start();
    		    }
                    catch (Exception e) {
		        System.err.println("Failed to play audio alert for active GPS location");
    			e.printStackTrace();
    		    }
		    
		    // Added after the speech call, so visited_previously reflects only earlier visits.
		    prev_locations_.add(place);
		}
	    }
	    else if(pixel_distance >= outside_pixel_distance) {
                if(curr_locations_.contains(place)) {
                    curr_locations_.remove(place);
                    
                    // Only reached for a place in curr_locations_, which always has a marker
                    // stored under i.
                    OverlayMarkerItem highlight_marker_item = highlight_marker_hash_.remove(i);
                    highlight_marker_overlay_.removeOverlay(highlight_marker_item);
	   	}
	    } // else is flip-flop in terms of being not at or past distance
	} // end of for loop
    } // end of updateActiveLocations()

    /**
     * Checks the sequence of locations to see if the user has reached a sight
     * destination.
     */
    public void onLocationChanged(Location loc) {
	if (loc != null) {
            System.err.println("TipLocationListener::onLocationChaged -- start");

            Location last_location = lastKnownLocation;
            // Set before the range checks, so a logged reading carries this fix's position.
            lastKnownLocation = loc;

             // Only the range checks depend on the lock; the text, position circle and centring
             // below are updated for every fix.
             if(getLock()) {
            	
                updateActiveLocations(loc);
		freeLock();
	    }
	
	    // Populate the text view with our (GPS) location text
	    DecimalFormat trunc_places = new DecimalFormat("0.0000000000");
	    double longitude = loc.getLongitude();
	    double latitude = loc.getLatitude();
	    String trunc_long = trunc_places.format(longitude);
	    String trunc_lat = trunc_places.format(latitude);
 	
	    // Construct message to say coordinates are now "x, y"
	    String text_mess = "(Long,Lat): (" + trunc_long + "," + trunc_lat + ")";
	
	    // Put this message into the TextView
	    text_view_.setText(text_mess);
	    
	    // Redraw the current position circle, sized by the reported
	    // accuracy
	    here_overlay_.removeCircle(my_pos_);
	    GeoPoint point = new GeoPoint(latitude, longitude);
	    // The circle's size follows the fix's reported accuracy, so a poorer fix draws a larger
	    // circle.
	    my_pos_ = new OverlayCircle(point, loc.getAccuracy(), null);
	    here_overlay_.addCircle(my_pos_);
	    
	    // Keep the map centred on the user's location if that preference is set
            boolean centre_on_gps_loc = TippleActivity.sharedPreferences.getBoolean("centreOnGPSLoc", false);
	    // Reads the preference on every fix rather than the static field, so a change takes effect
	    // without waiting for onResume.
	    if(centre_on_gps_loc) {
	        MapController map_controller = map_view_.getController();
                if(map_controller != null) {
                    // Set the center of the map to my location
                    // Remember a GeoPoint is always a latitude/longitude
                    map_controller.setCenter(point);
		}
	    }

            // The previous fix; on the first fix it is null.
            tip_location_manager_.refreshTipLocations(loc, last_location);
   
        } // end of if(loc != null)
    } // end of onLocationChanged(Location loc)

    public void onProviderDisabled(String provider) {
        System.err.println("TipLocationListener::onProviderDisabled()");
    }

    public void onProviderEnabled(String provider) {
        System.err.println("TipLocationListener::onProviderEnabled()");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.err.println("TipLocationListener::onStatusChanged()");
    }
}
