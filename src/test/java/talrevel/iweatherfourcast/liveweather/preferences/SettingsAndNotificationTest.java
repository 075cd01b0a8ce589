package talrevel.iweatherfourcast.liveweather.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.ui.MainActivity;

/** Settings chosen on the settings screen change the today tab and the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndNotificationTest {

    private static final long SUNSET = 1500057600L; // 18:40 UTC
    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void storeFirstCityWithWeather() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long city = TestSupport.addCity("Lyon", "45.76", "4.84", true);
        ContentValues today = new ContentValues();
        today.put(WeatherTodayEntry.COLUMN_LOC_KEY, city);
        today.put(WeatherTodayEntry.COLUMN_IS_CURRENT, "1");
        today.put(WeatherTodayEntry.COLUMN_DATE, System.currentTimeMillis() / 1000 - 300);
        today.put(WeatherTodayEntry.COLUMN_CURRENT_TEMP, 21.6);
        today.put(WeatherTodayEntry.COLUMN_FEELS_LIKE, 20.0);
        today.put(WeatherTodayEntry.COLUMN_MAX_TEMP, 25.0);
        today.put(WeatherTodayEntry.COLUMN_MIN_TEMP, 12.0);
        today.put(WeatherTodayEntry.COLUMN_DEW_POINT, 10.0);
        today.put(WeatherTodayEntry.COLUMN_HUMIDITY, 0.65);
        today.put(WeatherTodayEntry.COLUMN_PRESSURE, 1013.0);
        today.put(WeatherTodayEntry.COLUMN_WEATHER_ICON, "clear-day");
        today.put(WeatherTodayEntry.COLUMN_CLOUD_COVER, 0.4);
        today.put(WeatherTodayEntry.COLUMN_OZONE, 300.0);
        today.put(WeatherTodayEntry.COLUMN_WIND_SPEED, 5.0);
        today.put(WeatherTodayEntry.COLUMN_DEGREES, 90.0);
        today.put(WeatherTodayEntry.COLUMN_SUMMARY, "Clear all day");
        today.put(WeatherTodayEntry.COLUMN_SHORT_DESC, "Clear");
        today.put(WeatherTodayEntry.COLUMN_VISIBILITY, 10.0);
        today.put(WeatherTodayEntry.COLUMN_PERCEPT_INTENSITY, 0.5);
        today.put(WeatherTodayEntry.COLUMN_PERCEPT_PROBABILITY, 0.3);
        TestSupport.context().getContentResolver().insert(WeatherTodayEntry.CONTENT_URI, today);
        ContentValues daily = new ContentValues();
        daily.put(WeatherDailyEntry.COLUMN_LOC_KEY, city);
        daily.put(WeatherDailyEntry.COLUMN_DATE, SUNSET - 60000);
        daily.put(WeatherDailyEntry.COLUMN_SUNSET_TIME, SUNSET);
        TestSupport.context().getContentResolver().insert(WeatherDailyEntry.CONTENT_URI, daily);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void chosenUnitsAndClockShowOnTheTodayTab() throws InterruptedException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("prefs_key_temp_units")).setValue("2");
        ((ListPreference) settings.findPreference("prefs_key_speed_units")).setValue("2");
        ((SwitchPreference) settings.findPreference("prefs_key_time")).setChecked(false);

        View tab = startMainActivity().findViewById(R.id.current_temp_tv).getRootView();
        assertEquals("71°F", text(tab, R.id.current_temp_tv));
        assertEquals("18.00 km/h", text(tab, R.id.wind_speed_tv));
        assertEquals("6:40 PM", text(tab, R.id.sunset_tv));
    }

    @Test
    public void timeUpdatePostsTheOngoingNotificationOnlyWhenSwitchedOn() throws InterruptedException {
        NotificationManager manager = (NotificationManager)
                TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        startMainActivity();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchPreference) settings.findPreference("prefs_key_notification")).setChecked(true);
        ((ListPreference) settings.findPreference("prefs_key_temp_units")).setValue("2");
        startMainActivity();

        Notification notification = shadowOf(manager).getNotification(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View collapsed = notification.contentView.apply(TestSupport.context(), null);
        assertEquals("Lyon", text(collapsed, R.id.city_name_tv));
        assertEquals("Clear, 30% chance of precipitation", text(collapsed, R.id.today_prediction));
        assertEquals("71°F", text(collapsed, R.id.temp_tv));
    }

    /** Starts the main screen and waits for the today tab's loader to deliver its row. */
    private static MainActivity startMainActivity() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView temp = (TextView) activity.findViewById(R.id.current_temp_tv);
        for (int i = 0; i < 500 && temp.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
