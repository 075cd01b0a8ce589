package talrevel.iweatherfourcast.liveweather.preferences;

import android.preference.PreferenceActivity;

// SKELETON: replaced by the real implementation.
public class SettingsActivity extends PreferenceActivity {
}
