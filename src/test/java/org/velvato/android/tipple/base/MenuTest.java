/*
 * Robolectric tests on the activity and controller that TippleTestBase sets up. They drive the
 * options menu and check which screens start, that preference changes reach TippleActivity's
 * static settings after a pause and resume, how the log browser walks folders, and how a picked
 * log becomes circles on the map. pickLog skips the browser screen by delivering its result
 * straight to the activity, and trailCircles reads the circles overlay's private center list by
 * reflection.
 */
package org.velvato.android.tipple.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.mapsforge.android.maps.CirclesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.velvato.android.tipple.R;

/** The options menu: preferences, info and the log file browser with the trail it picks */
public class MenuTest extends TippleTestBase
{
    @Test public void menuItemsStartTheirScreens()
    {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the TTS check that the activity starts on creation off the queue, before the
        // menu's own starts are checked.
        shadow.getNextStartedActivityForResult();   // the TTS check
        assertTrue(shadow.clickMenuItem(R.id.menu_info));
        assertEquals(InfoView.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadow.clickMenuItem(R.id.menu_preferences));
        assertEquals(EditPreferences.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The browser is started for a result, because it hands back the picked path.
        assertTrue(shadow.clickMenuItem(R.id.menu_logfile));
        assertEquals(TippleLogFileBrowser.class.getName(),
            shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        TextView info = (TextView) contentOf(Robolectric.buildActivity(InfoView.class).setup().get());
        assertTrue(info.getText().toString().startsWith("Tipple"));
    }

    @Test public void preferencesChangedTakeEffectWhenMapComesBack()
    {
        EditPreferences preferences = Robolectric.buildActivity(EditPreferences.class).setup().get();
        ListPreference mode = (ListPreference) preferences.findPreference("textAudioMode");
        // The loop checks that every entry value of the list names a TextAudioModeEnum constant;
        // valueOf throws for any that does not.
        assertEquals("AUDIO_PLUS_TEXT", mode.getValue());
        for (CharSequence value : mode.getEntryValues()) {
            TippleActivity.TextAudioModeEnum.valueOf(value.toString());
        }
        ((CheckBoxPreference) preferences.findPreference("showScaleBar")).setChecked(true);
        mode.setValue("TEXT_ONLY");

        // Pausing and resuming is what makes TippleActivity read the preferences again, as on
        // coming back from the settings screen.
        controller.pause().resume();
        assertTrue(activity.map_view_.getMapScaleBar().isShowMapScaleBar());
        assertEquals(TippleActivity.TextAudioModeEnum.TEXT_ONLY, TippleActivity.textAudioMode);
        // showSights keeps its default of true.
        assertTrue(TippleActivity.showSights);
    }

    @Test public void browserOpensFoldersGoesUpAndReturnsPickedFile() throws Exception
    {
        File logs = new File(TippleActivity.getLogDirectory());
        // With this folder the log folder holds the log file and "old".
        assertTrue(new File(logs, "old").mkdir());
        ActivityController<TippleLogFileBrowser> browser_controller =
            Robolectric.buildActivity(TippleLogFileBrowser.class).setup();
        TippleLogFileBrowser browser = browser_controller.get();
        GridView grid = (GridView) contentOf(browser);

        assertEquals(3, grid.getCount());   // "..", UserInteract-001 and old
        assertEquals(logs.getParentFile(), grid.getItemAtPosition(0));
        // listFiles gives no fixed order, so the position of "old" is looked up.
        int old = grid.getItemAtPosition(1).equals(new File(logs, "old")) ? 1 : 2;
        // "old" is empty, so inside it only ".." is listed.
        grid.performItemClick(null, old, old);
        assertEquals(1, grid.getCount());   // ".." only
        grid.performItemClick(null, 0, 0);
        assertEquals(3, grid.getCount());
        // 3 - old is the other child, the log file: with "old" at 1 the file is at 2, and the
        // other way round.
        grid.performItemClick(null, 3 - old, 3 - old);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(TippleActivity.log.logging_file_.getAbsolutePath(),
            shadowOf(browser).getResultIntent().getStringExtra("logFile"));
    }

    static View contentOf(Activity activity)
    {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    void pickLog(String path)
    {
        shadowOf(activity).clickMenuItem(R.id.menu_logfile);
        shadowOf(activity).receiveResult(new Intent(activity, TippleLogFileBrowser.class),
            Activity.RESULT_OK, new Intent().putExtra("logFile", path));
        idle();
    }

    List<?> trailCircles()
    {
        // "center" is the private field of CirclesOverlay holding one entry per circle; renaming
        // it breaks this helper.
        return ReflectionHelpers.getField(overlay(CirclesOverlay.class), "center");
    }

    @Test public void pickedLogIsDrawnAsTrailReplacingTheLastOne() throws Exception
    {
        File log = new File(TippleActivity.getLogDirectory(), "walk.log");
        try (FileWriter out = new FileWriter(log)) {
            out.write("<Log>\n<LogEntry><Action>Start</Action></LogEntry>\n");
            for (int i = 0; i < 3; i++) {
                out.write("<LogEntry><Longitude>175.31" + i + "</Longitude><Latitude>-37.78</Latitude>"
                        + "<Accuracy>4.0</Accuracy><Action>GPS Location Reading</Action></LogEntry>\n");
            }
        }
        // No closing </Log>: a log still being written. Before a text-to-speech check has passed
        // (as after a failed one) there are no sights to draw it with.
        pickLog(log.getAbsolutePath());
        assertNull(overlay(CirclesOverlay.class));
        passTtsCheck();
        pickLog(log.getAbsolutePath());
        // Three circles: the Start entry has no position and is skipped.
        assertEquals(3, trailCircles().size());

        File other = new File(TippleActivity.getLogDirectory(), "other.log");
        try (FileWriter out = new FileWriter(other)) {
            out.write("<Log><LogEntry><Longitude>175.3</Longitude><Latitude>-37.7</Latitude>"
                    + "<Accuracy>9.0</Accuracy></LogEntry></Log>");
        }
        pickLog(other.getAbsolutePath());
        // The one reading of the new log replaces the three of the last one.
        assertEquals(1, trailCircles().size());
        // The circles overlay is reused, not added to the map a second time.
        assertEquals(1, activity.map_view_.getOverlays().stream().filter(o -> o instanceof CirclesOverlay).count());
    }
}
