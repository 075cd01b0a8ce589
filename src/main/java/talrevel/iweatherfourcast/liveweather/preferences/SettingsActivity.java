package talrevel.iweatherfourcast.liveweather.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import talrevel.iweatherfourcast.liveweather.R;

/**
 * Units and switches, stored in the default shared preferences where every screen reads them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
