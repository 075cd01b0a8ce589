package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;
import com.syvodor.sunshinedatabase.Utilities;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;
import talrevel.iweatherfourcast.liveweather.utils.UrlUtils;
import talrevel.iweatherfourcast.liveweather.view.ContextMenuManager;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

/** Jobs 9, 10 and 11: the details card, the hourly screen and the time machine. */
@RunWith(RobolectricTestRunner.class)
public class TodayDetailScreensTest {

    private long cityId;

    @After
    public void tearDown() {
        IabHelper.clearOwnedByTest();
    }

    @Test
    public void moreDetailsCardOpensWithFiveValuesAndClosesOnTapDragOrCancel() {
        MainActivity activity = startMainWithWeather();
        View more = activity.findViewById(R.id.more_details);
        View root = todayFragment(activity).getView();

        more.performClick();
        idle();
        assertTrue(ContextMenuManager.isContextMenuShown());
        Context context = TestSupport.context();
        assertEquals("Visibility " + Utilities.getFormattedData("10.0", 1, 3, context), text(activity, R.id.context_menu_visibility));
        assertTrue(text(activity, R.id.context_menu_cloud_cover).startsWith("Cloud cover"));
        assertTrue(text(activity, R.id.context_menu_dew_point).startsWith("Dew point"));
        assertTrue(text(activity, R.id.context_menu_pressure).startsWith("Pressure"));
        assertEquals("301.5 (Ozone level)", text(activity, R.id.context_menu_ozone));

        root.performClick();
        idle();
        assertClosed(activity);

        more.performClick();
        idle();
        root.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE, 10, 10, 0));
        idle();
        assertClosed(activity);

        more.performClick();
        idle();
        activity.findViewById(R.id.context_menu_cancel).performClick();
        idle();
        assertClosed(activity);
    }

    @Test
    public void hourlyViewOpensHourlyScreenListingTheCitysHours() {
        MainActivity activity = startMainWithWeather();
        activity.findViewById(R.id.hourly_view_bt).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HourlyForecastActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(cityId), started.getStringExtra("location_id"));
        assertEquals(2, started.getIntArrayExtra("reveal_start_location").length);

        HourlyForecastActivity hourly = Robolectric.buildActivity(HourlyForecastActivity.class, started).setup().get();
        ListView list = (ListView) hourly.findViewById(R.id.hourly_list);
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
            idle();
        }
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, hourly.findViewById(R.id.hourly_content).getVisibility());
        assertEquals("Lyon", text(hourly, R.id.hourly_city_tv));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Hour 1", ((TextView) row.findViewById(R.id.hour_summary_tv)).getText().toString());
    }

    /** Needs the billing stand-in and the forecast stand-in (with UrlUtils' base-URL setting). */
    @Test
    public void premiumUserPicksDateAndSeesThatDaysWeatherOrTheMessage() throws Exception {
        TestSupport.startForecastService();
        TestSupport.markPremiumOwned();
        MainActivity activity = startMainWithWeather();
        assertTrue(activity.getSharedPreferences("purchase", Context.MODE_PRIVATE).getBoolean("is_premium", false));

        shadowOf(activity).clickMenuItem(R.id.action_time_machine);
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(2020, Calendar.JANUARY, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeMachineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Lyon", started.getStringExtra("city_name"));
        assertEquals("45.76", started.getStringExtra("lat"));
        assertEquals("4.84", started.getStringExtra("lng"));
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(Long.parseLong(started.getStringExtra("time")) * 1000);
        assertEquals(15, picked.get(Calendar.DAY_OF_MONTH));

        try {
            JSONObject day = new JSONObject(read(UrlUtils.generateTimeMachineURL("45.76", "4.84",
                    started.getStringExtra("time")))).getJSONObject("daily").getJSONArray("data").getJSONObject(0);
            TimeMachineActivity timeMachine = Robolectric.buildActivity(TimeMachineActivity.class, started).setup().get();
            waitForText(timeMachine, R.id.time_machine_summary_tv);
            assertEquals("Lyon", text(timeMachine, R.id.time_machine_city_tv));
            assertTrue(text(timeMachine, R.id.time_machine_date_tv).contains("15"));
            assertEquals(day.getString("summary"), text(timeMachine, R.id.time_machine_summary_tv));
            assertEquals(View.VISIBLE, timeMachine.findViewById(R.id.time_machine_content).getVisibility());

            TestSupport.stopForecastService();
            timeMachine = Robolectric.buildActivity(TimeMachineActivity.class, started).setup().get();
            waitForText(timeMachine, R.id.time_machine_summary_tv);
            assertEquals(timeMachine.getString(R.string.time_machine_failed), text(timeMachine, R.id.time_machine_summary_tv));
        } finally {
            TestSupport.startForecastService();
        }
    }

    @Test
    public void userWhoIsNotPremiumGetsNoDatePicker() {
        MainActivity activity = startMainWithWeather();
        shadowOf(activity).clickMenuItem(R.id.action_time_machine);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("datePicker"));
    }

    /** Stores a city with a current row, three hourly rows and a daily row, as the sync does. */
    private MainActivity startMainWithWeather() {
        cityId = TestSupport.addCity("Lyon", "45.76", "4.84", true);
        ContentResolver resolver = TestSupport.context().getContentResolver();
        long now = System.currentTimeMillis() / 1000;
        resolver.insert(WeatherTodayEntry.CONTENT_URI, weatherRow("1", now, "Clear"));
        for (int hour = 0; hour < 3; hour++) {
            resolver.insert(WeatherTodayEntry.CONTENT_URI, weatherRow("0", now + hour * 3600, "Hour " + hour));
        }
        ContentValues daily = new ContentValues();
        daily.put(WeatherDailyEntry.COLUMN_LOC_KEY, cityId);
        daily.put(WeatherDailyEntry.COLUMN_DATE, now);
        daily.put(WeatherDailyEntry.COLUMN_SUNRISE_TIME, now - 3600);
        daily.put(WeatherDailyEntry.COLUMN_SUNSET_TIME, now + 3600);
        resolver.insert(WeatherDailyEntry.CONTENT_URI, daily);
        // A fresh sync time keeps the Today tab from starting a sync of its own.
        TestSupport.context().getSharedPreferences("time", Context.MODE_PRIVATE).edit()
                .putLong("sync_time", System.currentTimeMillis()).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (text(activity, R.id.feels_like_tv).isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertFalse("Today tab loaded no weather", text(activity, R.id.feels_like_tv).isEmpty());
        return activity;
    }

    private ContentValues weatherRow(String current, long date, String summary) {
        ContentValues row = new ContentValues();
        row.put(WeatherTodayEntry.COLUMN_LOC_KEY, cityId);
        row.put(WeatherTodayEntry.COLUMN_IS_CURRENT, current);
        row.put(WeatherTodayEntry.COLUMN_DATE, date);
        row.put(WeatherTodayEntry.COLUMN_CURRENT_TEMP, 21.6);
        row.put(WeatherTodayEntry.COLUMN_FEELS_LIKE, 20.1);
        row.put(WeatherTodayEntry.COLUMN_MAX_TEMP, 25.0);
        row.put(WeatherTodayEntry.COLUMN_MIN_TEMP, 12.0);
        row.put(WeatherTodayEntry.COLUMN_DEW_POINT, 10.2);
        row.put(WeatherTodayEntry.COLUMN_DEGREES, 200);
        row.put(WeatherTodayEntry.COLUMN_HUMIDITY, 0.5);
        row.put(WeatherTodayEntry.COLUMN_PRESSURE, 1015);
        row.put(WeatherTodayEntry.COLUMN_WEATHER_ICON, "clear-day");
        row.put(WeatherTodayEntry.COLUMN_CLOUD_COVER, 0.2);
        row.put(WeatherTodayEntry.COLUMN_OZONE, 301.5);
        row.put(WeatherTodayEntry.COLUMN_WIND_SPEED, 3.5);
        row.put(WeatherTodayEntry.COLUMN_SUMMARY, summary);
        row.put(WeatherTodayEntry.COLUMN_SHORT_DESC, "Clear");
        row.put(WeatherTodayEntry.COLUMN_VISIBILITY, 10);
        row.put(WeatherTodayEntry.COLUMN_PERCEPT_INTENSITY, 0);
        row.put(WeatherTodayEntry.COLUMN_PERCEPT_PROBABILITY, 0.1);
        return row;
    }

    private static TodayWeatherFragment todayFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodayWeatherFragment) return (TodayWeatherFragment) fragment;
        }
        throw new AssertionError("no Today tab");
    }

    private static void assertClosed(MainActivity activity) {
        assertFalse(ContextMenuManager.isContextMenuShown());
        assertNull(activity.findViewById(R.id.context_menu_visibility));
    }

    private static void waitForText(android.app.Activity activity, int id) {
        long deadline = System.currentTimeMillis() + 10000;
        while (text(activity, id).isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
        }
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Runs what is due on the main thread and lets 500 ms pass, enough for the 400 ms reveal. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
