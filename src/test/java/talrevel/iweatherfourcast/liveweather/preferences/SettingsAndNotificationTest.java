/*
 * Drives the settings screen the way a user would, by setting four preferences on it. It then
 * starts the main screen on a synced city and compares what that screen shows with the stored
 * weather converted the same way. The choices are stored before startMainWithWeather, so the
 * weather it syncs and the screen it opens are shown with them. One test switches the notification
 * off and expects nothing posted; the other switches it on and reads the collapsed layout of the
 * posted notification.
 */
package talrevel.iweatherfourcast.liveweather.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrevel.iweatherfourcast.liveweather.TestSupport.current;
import static talrevel.iweatherfourcast.liveweather.TestSupport.text;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.View;

import com.syvodor.sunshinedatabase.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Locale;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;

/** Settings chosen on the settings screen change the today tab and the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndNotificationTest {

    /** Chooses °F, km/h and the 12-hour clock on the settings screen, and the notification switch. */
    private static ShadowNotificationManager choose(boolean notification) {
        // setValue and setChecked store each choice in the preferences as a tap would; value "2"
        // is the second entry of each unit list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("prefs_key_temp_units")).setValue("2");
        ((ListPreference) settings.findPreference("prefs_key_speed_units")).setValue("2");
        ((SwitchPreference) settings.findPreference("prefs_key_time")).setChecked(false);
        ((SwitchPreference) settings.findPreference("prefs_key_notification")).setChecked(notification);
        // Returned so that a test can look at notifications posted after the choices are made.
        return shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void chosenUnitsAndClockShowOnTheTodayTab() {
        ShadowNotificationManager notifications = choose(false);
        View tab = TestSupport.startMainWithWeather().getWindow().getDecorView();
        assertEquals(Utilities.centigradeToFahrenheit(current("current_temp")) + "°F", text(tab, R.id.current_temp_tv));
        // Wind is stored in m/s and Locale.US keeps the decimal point a dot, so 5 m/s is expected
        // as "18.00 km/h".
        assertEquals(String.format(Locale.US, "%.2f km/h", Double.parseDouble(current("wind")) * 3.6),
                text(tab, R.id.wind_speed_tv));
        // 12-hour clock: a one- or two-digit hour with no leading zero, such as "6:40 PM".
        assertTrue(text(tab, R.id.sunset_tv).matches("1?\\d:\\d\\d [AP]M"));
        assertTrue(notifications.getAllNotifications().isEmpty()); // switched off: no notification
    }

    @Test
    public void timeUpdatePostsTheOngoingNotificationWhenSwitchedOn() {
        ShadowNotificationManager notifications = choose(true);
        TestSupport.startMainWithWeather();
        // Looked up by id 0; if nothing was posted under that id it is null, and the next line
        // fails.
        Notification notification = notifications.getNotification(0);
        // FLAG_ONGOING_EVENT is one bit of flags, so it is masked out rather than compared.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // contentView is the collapsed RemoteViews, and apply inflates it into real views whose
        // texts can be read.
        View collapsed = notification.contentView.apply(TestSupport.context(), null);
        assertEquals("Lyon", text(collapsed, R.id.city_name_tv));
        // The probability is stored as a fraction and shown as a whole percent: 0.35 gives "35%
        // chance of precipitation". %% prints the sign.
        assertEquals(String.format("%s, %.0f%% chance of precipitation", current("short_desc"),
                Float.parseFloat(current("precipProbability")) * 100), text(collapsed, R.id.today_prediction));
        assertEquals(Utilities.centigradeToFahrenheit(current("current_temp")) + "°F", text(collapsed, R.id.temp_tv));
    }
}
