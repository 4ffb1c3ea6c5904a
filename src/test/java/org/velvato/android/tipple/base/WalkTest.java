/*
 * Drives TippleActivity through a walk among its three sights. Once the speech check passes, the
 * tests feed in GPS fixes, preference changes, button clicks and a map tap. They then read back
 * the map's overlays and centre, the vibrator, the media players, the spoken text, the text views
 * and the log file. Every action goes through a base-class helper that drains the main looper, and
 * preference changes are applied through the pause and resume in setPreference.
 */
package org.velvato.android.tipple.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mapsforge.android.maps.ArrayItemizedMarkerOverlay;
import org.mapsforge.android.maps.ArrayItemizedTextAudioOverlay;
import org.mapsforge.android.maps.CirclesOverlay;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.GeoPoint;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The sights on the map, walking into and out of them, the audio player bar and a tapped marker */
public class WalkTest extends TippleTestBase
{
    /** Campus Lake, the first sight of hamilton.loc: radius 50 m */
    static final double LAKE_LONGITUDE = 175.3141, LAKE_LATITUDE = -37.7876;
    /** About 51 m and 56 m north of the lake: between radius and radius + 3 m, and past it */
    static final double BORDER_LATITUDE = -37.78714, OUTSIDE_LATITUDE = -37.78710;

    /**
     * Uses commit() so the value is written before the activity resumes. Boolean values are stored
     * as booleans and anything else as its toString().
     */
    void setPreference(String key, Object value)
    {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(key, (Boolean) value).commit();
        }
        else {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(key, value.toString()).commit();
        }
        controller.pause().resume();
    }

    @Test public void passedTtsCheckPutsSightsOnMapAndAsksForGps()
    {
        passTtsCheck();
        ArrayItemizedTextAudioOverlay sights = overlay(ArrayItemizedTextAudioOverlay.class);
        assertEquals(3, sights.size());
        assertEquals("Campus Lake", sights.createItem(0).getTitle());
        // The overlay's thread was started when the overlay was added to the map view, which is
        // why it is alive.
        assertTrue(sights.isAlive());
        assertNotNull(activity.location_listener_);
        // Before any fix, the map is centred on the first sight.
        assertEquals(-37.7876, activity.map_view_.getMapCenter().getLatitude(), 1e-9);
    }

    @Test public void enteringSightVibratesHighlightsPlaysAndSpeaksUntilLeft()
    {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer as it is created, so players.get(0) is the first
        // player made after this line.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        passTtsCheck();
        ArrayItemizedMarkerOverlay highlights = overlay(ArrayItemizedMarkerOverlay.class);

        // While another check holds the lock, a fix skips the range checks and leaves it held.
        TippleLocationListener listener = (TippleLocationListener) activity.location_listener_;
        // Taking the lock here means the next fix finds it held, as if another check were running.
        assertTrue(listener.getLock());
        fix(LAKE_LONGITUDE, LAKE_LATITUDE, 5);
        assertEquals(0, highlights.size());
        assertTrue(listener.checking_location_);
        listener.freeLock();

        fix(LAKE_LONGITUDE, LAKE_LATITUDE, 5);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, highlights.size());
        assertEquals("Campus Lake", highlights.createItem(0).getTitle());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(TippleActivity.getAudioDirectory() + "BeepMorseSonar.wav"),
            players.get(0).getDataSource());
        players.get(0).invokeCompletionListener();
        // END is the state a player reaches on release(), so the app frees the beep player once it
        // has completed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(Arrays.asList("Campus Lake", "A small lake with ducks, reeds and a walking path around its shore."),
            tts().getSpokenTextList());
        assertEquals("(Long,Lat): (175.3141000000,-37.7876000000)", activity.longlat_view_.getText().toString());

        // At about 111 km per degree of latitude, 0.00046° and 0.0005° north give 51 m and 56 m:
        // the first is inside 53 m, so the highlight stays, and the second is past it, so the
        // highlight goes.
        fix(LAKE_LONGITUDE, BORDER_LATITUDE, 5);
        assertEquals(1, highlights.size());
        fix(LAKE_LONGITUDE, OUTSIDE_LATITUDE, 5);
        assertEquals(0, highlights.size());

        fix(LAKE_LONGITUDE, LAKE_LATITUDE, 5);
        // Index 2 follows the title and description spoken on the first entry.
        assertEquals("Welcome back to Campus Lake", tts().getSpokenTextList().get(2));
    }

    @Test public void fixesCentreTheMapAndDrawTheTrailWhenSet()
    {
        passTtsCheck();
        fix(175.3100, -37.7900, 5);
        // Before any preference is set, a fix neither moves the centre nor draws a trail.
        assertEquals(-37.7876, activity.map_view_.getMapCenter().getLatitude(), 1e-9);
        assertNull(overlay(CirclesOverlay.class));

        setPreference("centreOnGPSLoc", true);
        setPreference("showUserTrail", true);
        // Two fixes after both preferences are set leave the centre on the last fix and two points
        // in the overlay's center list.
        fix(175.3100, -37.7901, 5);
        fix(175.3100, -37.7902, 5);
        GeoPoint centre = activity.map_view_.getMapCenter();
        assertEquals(-37.7902, centre.getLatitude(), 1e-9);
        CirclesOverlay trail = overlay(CirclesOverlay.class);
        assertEquals(2, ReflectionHelpers.<List<?>>getField(trail, "center").size());

        setPreference("showUserTrail", false);
        fix(175.3100, -37.7903, 5);
        assertNull(overlay(CirclesOverlay.class));
        // The trail object held from before is emptied as well as taken off the map.
        assertEquals(0, ReflectionHelpers.<List<?>>getField(trail, "center").size());

        setPreference("showSights", false);
        fix(175.3100, -37.7904, 5);
        assertNull(overlay(ArrayItemizedTextAudioOverlay.class));
    }

    @Test public void textAndAudioModesAndThePlayerBar()
    {
        passTtsCheck();
        View play = activity.audio_player_view_.getChildAt(0);
        View stop = activity.audio_player_view_.getChildAt(1);

        setPreference("textAudioMode", "TEXT_ONLY");
        assertEquals(View.GONE, play.getVisibility());
        fix(LAKE_LONGITUDE, LAKE_LATITUDE, 5);
        assertEquals(View.VISIBLE, activity.text_view_.getVisibility());
        assertTrue(activity.text_view_.getText().toString().startsWith("Campus Lake"));
        assertTrue(tts().getSpokenTextList().isEmpty());
        stop.performClick();
        // Stop hides the text as INVISIBLE, not GONE, so the view keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.text_view_.getVisibility());

        setPreference("textAudioMode", "AUDIO_ONLY");
        assertEquals(View.VISIBLE, play.getVisibility());
        // The previous fix left the walker inside the lake, so it must leave and come back before
        // the lake is announced again, this time as a return.
        fix(LAKE_LONGITUDE, OUTSIDE_LATITUDE, 5);
        fix(LAKE_LONGITUDE, LAKE_LATITUDE, 5);
        assertEquals(View.INVISIBLE, activity.text_view_.getVisibility());
        assertEquals("Welcome back to Campus Lake", tts().getSpokenTextList().get(0));
        stop.performClick();
        assertTrue(tts().isStopped());
        play.performClick();
        assertEquals(Arrays.asList("Welcome back to Campus Lake", "A small lake with ducks, reeds and a walking path around its shore.",
                                   "Welcome back to Campus Lake", "A small lake with ducks, reeds and a walking path around its shore."),
            tts().getSpokenTextList());
    }

    @Test public void tappingSightMarkerShowsSpeaksAndLogsIt() throws Exception
    {
        // Answers the dialog the activity shows at start-up, before the speech check.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        passTtsCheck();
        MapView map = activity.map_view_;
        // The lake is at the map's centre; its marker stands just above that point.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 5;
        long now = SystemClock.uptimeMillis();
        // MapView turns only ACTION_UP into a tap. It adds the event's position to the absolute
        // pixel of the view's top-left corner and offers the tap to the overlays from last to
        // first.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Campus Lake", shadowOf(dialog).getTitle());
        assertEquals("A small lake with ducks, reeds and a walking path around its shore.", tts().getLastSpokenText());
        // Reads the file behind TippleActivity's static logger directly.
        String log = new String(java.nio.file.Files.readAllBytes(TippleActivity.log.logging_file_.toPath()));
        assertTrue(log.contains("<Message>Title: Campus Lake</Message>"));
        dialog.cancel();
        // Dialog.cancel() reaches the cancel listener through a Handler message, so the looper is
        // drained before the check.
        idle();
        assertTrue(tts().isStopped());
    }
}
