/*
 * A PreferenceActivity whose whole screen is inflated from R.xml.preferences, so a new setting
 * needs only an entry in that resource.
 */
package org.velvato.android.tipple.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.velvato.android.tipple.R;

/**
 * Edits the preferences that TippleActivity reads when it comes back.
 */
public class EditPreferences extends PreferenceActivity
{
    @Override protected void onCreate(Bundle saved_instance_state)
    {
        super.onCreate(saved_instance_state);
        addPreferencesFromResource(R.xml.preferences);
    }
}
