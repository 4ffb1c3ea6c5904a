/*
 * Sets up each Robolectric test of TippleActivity by clearing the static last known location,
 * letting every MediaPlayer accept any source, and running the activity through start-up. Its
 * helpers then act for the user, the speech engine and the GPS. Each helper drains the main looper
 * before it returns, so the handlers it sets off have run by the time a test asserts.
 */
package org.velvato.android.tipple.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Starts TippleActivity as Android does and plays the host's part: the TTS engine and the GPS. */
@RunWith(RobolectricTestRunner.class)
public abstract class TippleTestBase
{
    protected ActivityController<TippleActivity> controller;
    protected TippleActivity activity;

    @Before public void launch()
    {
        // The app's static state lives on between tests in one JVM.
        TippleLocationListener.lastKnownLocation = null;
        // The device plays any sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup() runs create, start, post-create, resume and visible, so the activity is resumed
        // and laid out before the test begins. The two settings above come first so that they are
        // already in place while it starts.
        controller = Robolectric.buildActivity(TippleActivity.class).setup();
        activity = controller.get();
    }

    /** Presses a button of the latest dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE */
    protected static void answerDialog(int button)
    {
        // Throws if no dialog has been shown. The click reaches the dialog's listener through a
        // Handler message, hence the idle() after it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Answers the text-to-speech data check as the speech engine does */
    protected void passTtsCheck()
    {
        // Fails unless the activity started an intent with this action for a result. The request
        // code it used is looked up, and onActivityResult receives the pass code with it.
        shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
            TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        idle();
    }

    /** Delivers a GPS fix to the app's listener */
    protected void fix(double longitude, double latitude, float accuracy)
    {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLongitude(longitude);
        loc.setLatitude(latitude);
        loc.setAccuracy(accuracy);
        loc.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only listeners already registered for the GPS provider receive this fix.
        shadowOf(manager).simulateLocation(loc);
        idle();
    }

    /** The first overlay of the type on the map, or null */
    protected <T> T overlay(Class<T> type)
    {
        // The null result lets tests check that an overlay has been taken off the map.
        for (Object overlay : activity.map_view_.getOverlays()) {
            if (type.isInstance(overlay)) {
                return type.cast(overlay);
            }
        }
        return null;
    }

    protected ShadowTextToSpeech tts()
    {
        return shadowOf(activity.tts_);
    }

    protected static void idle()
    {
        // Runs every task on the main looper that is due now; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
