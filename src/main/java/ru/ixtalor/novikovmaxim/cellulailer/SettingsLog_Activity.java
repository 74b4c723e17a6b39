/*
 * Preference screen built from the settings_log XML resource; the framework stores the chosen
 * values in default shared preferences.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsLog_Activity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_log);
    }

}
