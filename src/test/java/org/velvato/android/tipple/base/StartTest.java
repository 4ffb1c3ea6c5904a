/*
 * Robolectric tests on the freshly started TippleActivity from TippleTestBase, covering the copied
 * data store, the screen's views, the logging dialog and its file, the text-to-speech check and
 * its failure, GPS being off, and leaving. They drive the activity with answerDialog, passTtsCheck
 * and fix, and end it with controller.pause().stop().destroy(), which is where logging is closed
 * and speech, GPS and overlay threads are stopped.
 */
package org.velvato.android.tipple.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.mapsforge.android.maps.ArrayItemizedTextAudioOverlay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the logging choice, the text-to-speech check and leaving */
public class StartTest extends TippleTestBase
{
    /**
     * The folder on external storage into which the app copies its data.
     */
    File store = new File(Environment.getExternalStorageDirectory(), "tipple-store");

    @Test public void startSetsUpStoreScreenAndAsksForTtsCheck()
    {
        for (String name : new String[] {"audio/BeepMorseSonar.wav", "audio/Ding.wav",
                                         "audio/DingExtended.wav", "geodata/hamilton.loc"}) {
            // File.length is 0 for a missing file too, so this checks both that each file exists
            // and that it is not empty.
            assertTrue(name, new File(store, name).length() > 0);
        }
        assertTrue(new File(store, "logs").isDirectory());
        // The position label starts with no coordinates after it.
        assertEquals("(Long,Lat): ", activity.longlat_view_.getText().toString());
        assertSame(activity.map_view_, activity.text_map_composite_.getChildAt(0));
        assertSame(activity.text_view_, activity.text_map_composite_.getChildAt(1));
        assertNotNull(activity.audio_player_view_.getParent());
        // The check is the first activity the start asks a result from.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
            shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test public void enabledLogGetsEntriesEveryThreeMetresAndIsRenamedOnLeaving() throws Exception
    {
        // The positive answer turns logging on.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        passTtsCheck();
        fix(175.3100, -37.7900, 5);
        fix(175.3100, -37.79001, 5);   // about 1 m: not logged
        fix(175.3100, -37.79010, 5);   // about 11 m from the first
        controller.pause().stop().destroy();

        String log = Files.readString(new File(store, "logs/UserInteract-001.log").toPath());
        // Splitting with a limit of -1 keeps trailing empty strings, so the count of pieces less
        // one is the count of readings: two of the three fixes.
        assertEquals(2, log.split("<Action>GPS Location Reading</Action>", -1).length - 1);
        // Each reading carries its own fix's position.
        assertTrue(log.contains("<Latitude>-37.79</Latitude>") && log.contains("<Latitude>-37.7901</Latitude>"));
        // After leaving, the log is a whole document, opened and closed by the Log element.
        assertTrue(log.startsWith("<Log>") && log.trim().endsWith("</Log>"));
    }

    @Test public void disabledLogIsDeletedAndGetsNoEntries()
    {
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        passTtsCheck();
        fix(175.3100, -37.7900, 5);
        controller.pause().stop().destroy();
        // With logging off the log folder ends empty: the file made at start is gone.
        assertArrayEquals(new String[0], new File(store, "logs").list());
    }

    @Test public void logErrorDialogContinuesOrStops()
    {
        // A folder where the log file would go makes initLogging fail.
        File log_file = TippleActivity.log.logging_file_;
        // Swapping the log file for a folder of the same name makes the next activity's log unable
        // to open.
        assertTrue(log_file.delete() && log_file.mkdir());

        TippleActivity continued = Robolectric.buildActivity(TippleActivity.class).setup().get();
        // Each new activity shows the Error dialog; the positive answer goes on without logging.
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(continued.isFinishing());
        // Logging a message must still work after continuing past the error.
        TippleActivity.log.optMessage("ignored");

        TippleActivity stopped = Robolectric.buildActivity(TippleActivity.class).setup().get();
        // The negative answer finishes the activity.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(stopped.isFinishing());
    }

    @Test public void failedTtsCheckStartsVoiceDataInstall()
    {
        // A failed check sends the user to install voice data and builds no TipLocationManager.
        shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
            TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
            shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(activity.tip_location_manager_);
    }

    @Test public void gpsOffAsksToEnableItAndStillShowsSights()
    {
        LocationManager location_manager =
            (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before the check passes, after which the GPS prompt appears.
        shadowOf(location_manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        passTtsCheck();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
            .startsWith("Your GPS doesn't seem to be enabled"));
        // No location listener is registered, yet the sights overlay is still put on the map.
        assertNull(activity.location_listener_);
        assertNotNull(overlay(ArrayItemizedTextAudioOverlay.class));
    }

    @Test public void leavingShutsSpeechGpsAndOverlayThreads() throws Exception
    {
        passTtsCheck();
        LocationManager location_manager =
            (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One listener is registered once the check passes.
        assertEquals(1, shadowOf(location_manager).getLocationUpdateListeners().size());
        ArrayItemizedTextAudioOverlay sights = overlay(ArrayItemizedTextAudioOverlay.class);
        TextToSpeech tts = activity.tts_;

        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertTrue(shadowOf(location_manager).getLocationUpdateListeners().isEmpty());
        // Waits up to five seconds for the sights overlay's thread to end after leaving.
        sights.join(5000);
        assertFalse(sights.isAlive());

        // Launched again in the same process, the app sets itself up anew.
        activity = Robolectric.buildActivity(TippleActivity.class).setup().get();
        passTtsCheck();
        assertNotNull(activity.tts_);
        // The new start registers a fresh listener, so there is one again, not two.
        assertEquals(1, shadowOf(location_manager).getLocationUpdateListeners().size());
    }
}
