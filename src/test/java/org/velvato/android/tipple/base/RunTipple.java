/*
 * Reuses TippleTestBase's activity and its helpers passTtsCheck, fix and tts. It counts how many
 * spoken texts it has printed so far, so each fix prints only the new ones. Without -Dfixes,
 * Paths.get gets null and the run fails before the first fix.
 */
package org.velvato.android.tipple.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example, left out of the plain test run: starts Tipple under Robolectric, answers
 * the speech engine's data check as passed, delivers each GPS fix of the file named by -Dfixes
 * ("longitude latitude accuracy" a line), and after each prints what the screen shows and what was
 * spoken. At the end it saves a picture of the window as target/tipple.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunTipple extends TippleTestBase
{
    @Test public void run() throws Exception
    {
        passTtsCheck();
        int spoken = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes")))) {
            // Trimming first keeps a leading space from making an empty first field; "175.31
            // -37.78 5" gives longitude, latitude and accuracy.
            String[] fields = line.trim().split("\\s+");
            fix(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), Float.parseFloat(fields[2]));
            System.out.println("== GPS fix: " + line);
            printScreen(activity.getWindow().getDecorView());
            List<String> spoken_list = tts().getSpokenTextList();
            // Only the texts since the last fix: with 2 counted before and 5 now, entries 2 to 4
            // are printed.
            for (String text : spoken_list.subList(spoken, spoken_list.size())) {
                System.out.println("  spoken: " + text);
            }
            spoken = spoken_list.size();
        }
        View window = activity.getWindow().getDecorView();
        // Under the NATIVE graphics mode, draw really renders pixels into the bitmap.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/tipple.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/tipple.png");
    }

    /** Prints the text of each visible text view and button */
    static void printScreen(View view)
    {
        // A hidden view is skipped with all its children, such as the text view after Stop.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because Button extends TextView; the other way round
        // buttons would print as plain text.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        }
        else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
