package org.velvato.android.tipple.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.velvato.android.tipple.R;
import org.mapsforge.android.maps.MapActivity;
import org.mapsforge.android.maps.MapView;

/**
 * Base map activity for Tipple: sets up the external storage, the map,
 * text and audio views, text-to-speech and the GPS location handling.
 */
public class TippleActivity extends MapActivity 
    implements TextToSpeech.OnInitListener
{
    /** Whether or not to print out debug messages. */
    private final boolean debug_mode = true;
    
    /** Whether the one-time start-up set-up (text-to-speech, locations
     * and GPS) still has to be done. Kept per instance, since onDestroy
     * undoes that set-up.
     */
    private boolean first_time_starting = true;

    /**
     * The place (in external storage) where the geodata (.loc and map) files are kept. Set by
     * initTippleStore and ends with a slash, so a file name can be appended directly.
     */
    protected static String geodataDirectory;
    /** The place (in external storage) where the log files are kept. */
    protected static String logDirectory;
    /** The place (in external storage) where the audio resources are kept. */
    protected static String audioDirectory;

    /**
     * Static so that other classes, such as the location listener, can build paths without an
     * activity reference. Each path stays null until initTippleStore has run.
     */
    public static String getGeodataDirectory()
    {
	return geodataDirectory;
    }
    public static String getLogDirectory()
    {
	return logDirectory;
    }
    public static String getAudioDirectory()
    {
	return audioDirectory;
    }

    /** To store the user's prefences */
    public static SharedPreferences sharedPreferences;

    /** Whether to keep the map centred on the user's GPS location.
     * This is an option we can choose from the options menu.
     */
    public static boolean centreOnGPSLocation;
    /** To show a scale bar on the map to indicate distance between two
     * objects.  Again, this is an option we can choose from the
     * options menu.
     */
    public static boolean showScaleBar;
    
    /** To show the sights (locations) of interest on the map.  Is a
     * preference setting that is stored in sharedPreferences that
     * needs to be accessible.
     */
    public static boolean showSights;
    
    /** To show user's current and recent trail on the map.  Is a
     * preference setting that is stored in sharedPreferences that
     * needs to be accessible.
     */
    public static boolean showUserTrail;
    
    /** The different options for how to give the text and audio */
    enum TextAudioModeEnum {TEXT_ONLY, TEXT_PLUS_AUDIO, AUDIO_ONLY, AUDIO_PLUS_TEXT};
    
    /** Whether or not to give the user the text, audio, or both */
    public static TextAudioModeEnum textAudioMode;

    /** The logging class */
    public static TippleLog log;

    /** A View capable of showing a map from a data file */
    protected MapView map_view_;
    /** The view onto which the location text is put */
    protected TextView text_view_;
    /** The view showing the current longitude and latitude */
    protected TextView longlat_view_;
    /** The view onto which the map "view" and text "view" are drawn */
    protected FrameLayout text_map_composite_;
    /** The audio player view */
    protected AudioPlayerView audio_player_view_;
    /** The user trail/breadcrumb locations extracted from their log file */
    protected ArrayList<TipLocation> user_trail_ = null;
    /** The filename of the user trail/breadcrumb locations of the extracted trail */
    protected String user_trail_filename_ = null;
    /** The text-to-speech (TTS) engine */
    protected TextToSpeech tts_ = null;
    /** Handles locations relating to location objects */
    protected TipLocationManager tip_location_manager_ = null;
    /** Handles the GPS locations */
    protected LocationManager location_manager_ = null;
    /** Listens for new GPS locations */
    protected LocationListener location_listener_ = null;
    
    /** Request code of the text-to-speech data check activity */
    protected final int TTS_DATA_CHECK = 0;
    
    /**
     * Request code of the log file browser. It must differ from TTS_DATA_CHECK, since
     * onActivityResult tells the two results apart only by this code.
     */
    private static final int SELECT_LOG_FILE = 1;
    
    /** Name (without the .loc extension) of the location file */
    public static String DEFAULT_LOC_FILE = "hamilton";
    
    /** The default longitude and latitude to use when no GPS available */
    private static final double DEFAULT_NO_GPS_LONGITUDE = 175.3141;
    /**
     * Position passed to createTipLocations during start-up, before any GPS fix exists.
     */
    private static final double DEFAULT_NO_GPS_LATITUDE  = -37.7876;

    /**
     * Copies an asset into external storage. With debug_mode false, an existing file is left as it
     * is; with true, the file is rewritten on every call. Returns false if any exception occurs,
     * such as a missing asset or an unwritable target. The parameter hides the field of the same
     * name.
     */
    protected boolean assetToExternalStorage(String asset_filename,
                                             String external_storage_filename,
                                             boolean debug_mode)
    {
        boolean status = true;
        
        try {

            File external_storage_file = new File(external_storage_filename);
            
            // If not in debug mode and file already exists, then skip
            // the copying
            if(external_storage_file.exists() && !debug_mode) {
                return status;
            }

            AssetManager assetManager = getAssets();

            // Copy the file from the asset resource into
            // external storage
            InputStream ais = assetManager.open(asset_filename);
            FileOutputStream fos = new FileOutputStream(external_storage_file);

            byte [] buffer = new byte[1024];
            int buflen;
            // read returns -1 at the end of the stream, which ends the loop. Writing only buflen
            // bytes keeps a final, partial chunk from carrying stale buffer bytes.
            while ((buflen = ais.read(buffer)) > 0) {
                fos.write(buffer,0,buflen);
            }
            ais.close();
            fos.close();
            
        }
        catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        
        return status;
    }


    /**
     * Creates tipple-store and its geodata, logs and audio subdirectories under the external
     * storage root, then copies in the audio alerts and the location file. At the first failure it
     * shows a toast and returns false, so none of the later steps are done.
     */
    protected boolean initTippleStore(String location)
    {
        // Stored before anything else: the .loc file name below and onActivityResult both read
        // this static field.
        DEFAULT_LOC_FILE = location;

        String loc_asset_filename = null;
        String loc_exstore_filename = null;

        File external_root_file = Environment.getExternalStorageDirectory();
        String external_root = external_root_file.getAbsolutePath();
        String tipple_store_dir = external_root + "/tipple-store";
        geodataDirectory = tipple_store_dir + "/geodata/";
        logDirectory     = tipple_store_dir + "/logs/";
        audioDirectory   = tipple_store_dir + "/audio/";
        
        // Create the local external directories

        File tipple_store_file = new File(tipple_store_dir);
        // The parent directory has to exist first. mkdir creates only one level, so each
        // subdirectory below would fail without it.
        if (!tipple_store_file.exists()) {
            if(!tipple_store_file.mkdir()) {
                String error = "Failed to create directory: " + tipple_store_dir;
                System.err.println(error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        File geodataDirFile = new File(geodataDirectory);
        if (!geodataDirFile.exists()) {
            if(!geodataDirFile.mkdir()) {
                String error = "Failed to create directory: " + geodataDirectory;
                System.err.println(error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        File logDirFile = new File(logDirectory);
        if (!logDirFile.exists()) {
            if(!logDirFile.mkdir()) {
                String error = "Failed to create directory: " + logDirectory;
                System.err.println(error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        File audioDirFile = new File(audioDirectory);
        if (!audioDirFile.exists()) {
            if(!audioDirFile.mkdir()) {
                String error = "Failed to create directory: " + audioDirectory;
                System.err.println(error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        String [] audio_filenames = {"BeepMorseSonar.wav",
                                     "Ding.wav",
                                     "DingExtended.wav" };
        for(String audio_filename : audio_filenames) {
            String audio_asset_filename = "audio/" + audio_filename;
            String audio_exstore_filename = audioDirectory + audio_filename;
            // Passing true refreshes the copies on every start, replacing any older file in
            // external storage.
            boolean ok = assetToExternalStorage(audio_asset_filename,
                audio_exstore_filename, true);
            if(!ok) {
                String error = "Failed to transfer asset " + audio_asset_filename
                             + " to " + audio_exstore_filename;
                System.err.println(error);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return false;
            }   
        }

        // For example, "hamilton" copies asset geodata/hamilton.loc to <external
        // root>/tipple-store/geodata/hamilton.loc.
        loc_asset_filename = "geodata/" + DEFAULT_LOC_FILE + ".loc";
        loc_exstore_filename = geodataDirectory + DEFAULT_LOC_FILE + ".loc";
        boolean ok = assetToExternalStorage(loc_asset_filename,
            loc_exstore_filename, true);
        if(!ok) {
            String error = "Failed to transfer asset " + loc_asset_filename
                         + " to " + loc_exstore_filename;
            System.err.println(error);
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    protected boolean initTippleStore()
    {
        return initTippleStore(DEFAULT_LOC_FILE);
    }
    
    
    protected TextView createLongLatView()
    {
        TextView longlat_view = new TextView(this);
        longlat_view.setText("(Long,Lat): ");
        // The fixed height of 35 pixels and weight 0 keep this bar at its size while weighted
        // views share the remaining space.
        LinearLayout.LayoutParams longlat_view_layout = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 35, 0.0f);
        longlat_view.setLayoutParams(longlat_view_layout);
        return longlat_view;
    }
    
    protected MapView createMapView(String map_filename)
    {
        MapView map_view = new MapView(this);
        
        map_view.setClickable(true);
        map_view.setBuiltInZoomControls(true);
        // map_filename is relative to geodataDirectory, so initTippleStore has to have run first.
        String full_map_filename = geodataDirectory + map_filename;
        map_view.setMapFile(new File(full_map_filename));
        LinearLayout.LayoutParams map_view_layout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        map_view.setLayoutParams(map_view_layout);

        return map_view;
    }
    
    protected MapView createMapViewFromAsset(String map_filename)
    {
        // Copies the map from the geodata asset folder into geodataDirectory before loading it
        // from there.
        String asset_filename = "geodata" + File.separator + map_filename;
        String external_storage_filename = geodataDirectory + map_filename;
        assetToExternalStorage(asset_filename,
            external_storage_filename, true);
        
        return createMapView(map_filename);
    }

    protected TextView createTextView()
    {
        TextView text_view = new TextView(this);
        LinearLayout.LayoutParams text_view_layout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        text_view.setLayoutParams(text_view_layout);
        text_view.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        text_view.setPadding(12, 12, 12, 12);
        text_view.setTextColor(Color.WHITE);
        // Black with alpha 0xCC, so the map still shows faintly beneath the text. The view starts
        // hidden.
        text_view.setBackgroundColor(0xCC000000);
        text_view.setTextSize(20.0f);
        text_view.setVerticalScrollBarEnabled(true);
        text_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        // Without a movement method, the text view does not scroll its own content, even with the
        // scroll bar enabled.
        text_view.setMovementMethod(new ScrollingMovementMethod());
        text_view.setVisibility(View.INVISIBLE);
        return text_view;
    }
    
    /**
     * The order of addView decides stacking: the text view is added second, so it is drawn over
     * the map.
     */
    protected FrameLayout compositTextViewOnMapView(MapView map_view,
                                                    TextView text_view)
    {
        FrameLayout frame_layout = new FrameLayout(this);
        LinearLayout.LayoutParams view_layout =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        frame_layout.setLayoutParams(view_layout);
        frame_layout.addView(map_view);
        frame_layout.addView(text_view);
        return frame_layout;
    }

    protected AudioPlayerView createAudioPlayerView()
    {
        // Reads the text_view_ field, so createTextView's result has to be stored there before
        // this is called.
        AudioPlayerView audio_player_view = new AudioPlayerView(this, text_view_);
        LinearLayout.LayoutParams audio_player_layout = 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        audio_player_view.setLayoutParams(audio_player_layout);
        return audio_player_view;
    }

    /**
     * Sets up the store, the screen (the (Long,Lat) bar, the map with the text view over it, and
     * the audio player bar) and the log, then asks for the text-to-speech data check, whose result
     * onActivityResult handles.
     */
    @Override protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        initTippleStore();
        text_view_ = createTextView();
        map_view_ = createMapView(DEFAULT_LOC_FILE + ".map");
        longlat_view_ = createLongLatView();
        text_map_composite_ = compositTextViewOnMapView(map_view_, text_view_);
        audio_player_view_ = createAudioPlayerView();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(longlat_view_);
        layout.addView(text_map_composite_);
        layout.addView(audio_player_view_);
        setContentView(layout);

        log = new TippleLog(this, logDirectory);
        log.alertLogging(log.initLogging());
        log.optStartLog();

        startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TTS_DATA_CHECK);
    }

    protected void refreshPreferences()
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With readAgain false, the XML defaults are written only if this has never run before, so
        // values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        showScaleBar
            = sharedPreferences.getBoolean("showScaleBar", false);
        centreOnGPSLocation 
            = sharedPreferences.getBoolean("centreOnGPSLoc", false);
                
        showSights
            = sharedPreferences.getBoolean("showSights", true);

        showUserTrail
            = sharedPreferences.getBoolean("showUserTrail", false);

        // The stored string has to be the exact name of a TextAudioModeEnum constant; Enum.valueOf
        // throws IllegalArgumentException for any other value.
        String textAudioModeStr 
            = sharedPreferences.getString("textAudioMode", TextAudioModeEnum.AUDIO_PLUS_TEXT.toString());
        textAudioMode = Enum.valueOf(TextAudioModeEnum.class, textAudioModeStr);
    }

    @Override protected void onResume()
    {
        System.err.println("*** TippleActivity::onResume()");

        super.onResume();

        refreshPreferences();

        // audio_player_view_ and map_view_ have to exist before the first resume, or these calls
        // throw.
        audio_player_view_.refreshView();
        map_view_.getMapScaleBar().setShowMapScaleBar(showScaleBar);
    }
    
    public void buildAlertMessageNoGps() {
        // Not cancellable, and its only button opens the location settings. first_time_starting is
        // still cleared when GPS is off, so this instance registers no listener later; hence the
        // message asks for a re-launch.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS doesn't seem to be "
                         + "enabled. Enable it then re-launch Tipple.")
               .setCancelable(false)
               .setPositiveButton("Enable in Settings",
                       new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
               }
           });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Handles the result of the text-to-speech data check (setting up
     * text-to-speech, the locations and GPS, or asking for the data to
     * be installed) and of the log file selection.
     */
    @Override protected void onActivityResult(int request_code,
                                              int result_code,
                                              Intent data)
    {
        Log.d("TippleActivity::onActivityResult()",
              "requestCode: " + request_code);

        if(request_code == TTS_DATA_CHECK) {
            if(result_code == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // This set-up runs once per activity instance; a recreated activity runs it again.
                if(first_time_starting) {
                    tts_ = new TextToSpeech(this, this);
                    tts_.setLanguage(Locale.UK);
    

                    String loc_filename = geodataDirectory + DEFAULT_LOC_FILE + ".loc";
                    if(debug_mode) System.err.println("*** loc filename = " + loc_filename);
                    
                    
                    tip_location_manager_ =
                        new TipLocationManager(this,
                            audio_player_view_, tts_, map_view_);
                    
                    // Locations are first built around the fallback position, since no GPS fix
                    // exists yet.
                    tip_location_manager_.createTipLocations(DEFAULT_NO_GPS_LONGITUDE, DEFAULT_NO_GPS_LATITUDE);
                    tip_location_manager_.createMapLocations();

                    location_manager_ = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                
                    if (!location_manager_.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                	buildAlertMessageNoGps();
                    }
                    else {

                        location_listener_ = new TippleLocationListener(this,
                            map_view_, longlat_view_, tip_location_manager_);

                        Criteria location_criteria = new Criteria();
                        // With minimum time and distance both 0 below, every fix the chosen
                        // provider reports reaches the listener.
                        location_criteria.setAccuracy(Criteria.ACCURACY_FINE);

                        // Request continuous location updates from the
                        // best enabled provider
                        location_manager_.requestLocationUpdates(
                                location_manager_.getBestProvider(location_criteria, true),
                                0, 0, location_listener_ );
                    
                    }
                    
                    // Runs whether or not GPS is enabled, so the sights still appear on the map
                    // without location updates.
                    tip_location_manager_.addMapLocations();
                    first_time_starting = false;
                }
            }
            else {
                // Voice data is missing, so the platform installer is started instead. The
                // start-up set-up above stays undone until a later check passes.
                Intent install_intent = new Intent();
                install_intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(install_intent);
            }
            
        }
        
        
        // A plain if, not else-if. The request codes differ, so at most one branch matches.
        if(request_code == SELECT_LOG_FILE){
            // tip_location_manager_ exists only after the start-up set-up has run, so a log picked
            // before a text-to-speech check has passed is not drawn.
            if(result_code == RESULT_OK && data != null && tip_location_manager_ != null
            		&& data.getStringExtra("logFile") != null){

            	// a log file has been selected
                // resetting any previously selected user trail data
                if (user_trail_filename_ != null) {
            		// The previous trail's overlay is removed before the new one is loaded;
            		// otherwise both trails would show.
            		tip_location_manager_.removeLogRouteLocations();
            		user_trail_filename_ = null;
                }
                user_trail_filename_ = data.getStringExtra("logFile");

                user_trail_ =  tip_location_manager_.loadUserTrail(user_trail_filename_);
                tip_location_manager_.createLogRouteLocationsOverlay(user_trail_);
                
            }
        }
    }

    /**
     * Called once the engine started in onActivityResult has finished initialising; it only logs
     * the outcome.
     */
    @Override public void onInit(int status) {
        Log.d("TippleActivity::onInit()",
              "Status (zero == good) is: " + status);
        if(status == TextToSpeech.SUCCESS) {
            Log.d("TippleActivity::onInit()",
                "Text-to-speech engine initialized");
        }
        else if(status == TextToSpeech.ERROR) {
            Log.e("TippleActivity::onInit()",
                "Text-to-speech engine failed initialized");
        }
        
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        if (item_id == R.id.menu_info) {
            startActivity(new Intent(this, InfoView.class));
            return true;
        }
        else if(item_id == R.id.menu_preferences) {
            startActivity(new Intent(this, EditPreferences.class));
            return true;
        }
        
        else if(item_id == R.id.menu_logfile) {
            // The chosen file comes back in onActivityResult under SELECT_LOG_FILE, as the
            // "logFile" extra.
            startActivityForResult(new Intent(this, TippleLogFileBrowser.class),SELECT_LOG_FILE);
            return true;
        }
        else {
            return false;
        }
    }

    
    @Override protected void onStop()
    {
        System.err.println("*** TippleActivity::onStop()");
        super.onStop();
        // sharedPreferences is set only by refreshPreferences, so onResume has to have run before
        // this.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.commit(); // Very important!!!

    }
    
    @Override protected void onPause()
    {
        System.err.println("*** TippleActivity::onPause()");
        super.onPause();
    }
    
    /**
     * Releases text-to-speech and stops GPS updates so the listener gets no more fixes. The
     * overlay threads and the log are stopped through static members, which affect every instance.
     */
    @Override protected void onDestroy()
    {
        System.err.println("*** TippleActivity::onDestroy()");
        super.onDestroy();
        if (tts_ != null) {
            tts_.shutdown(); // Don't forget to shutdown TextToSpeech when leaving!
            tts_ = null;
        }
        
        if (location_manager_ != null) {
            // stop using location listener
            if (location_listener_ != null) {
        	location_manager_.removeUpdates(location_listener_);
        	location_listener_ = null;
            }

            location_manager_ = null;
            
            // Reset only when a location manager exists.
            user_trail_filename_ = null;
        }
        
        TipLocationManager.stopOverlayThreads();
        
        // log is static and has to be assigned before the first destroy.
        log.optStopLog();
    }

}
