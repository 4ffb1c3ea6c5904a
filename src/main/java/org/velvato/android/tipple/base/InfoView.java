/*
 * Shows the info_text string resource in one padded TextView that forms the activity's whole
 * content, with no layout file.
 */
package org.velvato.android.tipple.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.velvato.android.tipple.R;

/**
 * A screen about the app.
 */
public class InfoView extends Activity
{
    @Override protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        TextView text_view = new TextView(this);
        // setPadding takes pixels, not density-independent units.
        text_view.setPadding(12, 12, 12, 12);
        text_view.setText(R.string.info_text);
        setContentView(text_view);
    }
}
