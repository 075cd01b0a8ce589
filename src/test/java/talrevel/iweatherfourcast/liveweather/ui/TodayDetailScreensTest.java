/*
 * Checks the screens reached from the today tab for the synced Lyon weather: the more-details
 * card, the hourly forecast activity and the time machine date picker. Expected text is read back
 * from the stored weather, or fetched from the time machine URL, instead of being fixed. Screens
 * that load off the main thread are polled with idle() for up to 100 rounds before asserting. The
 * premium test seeds ownership with TestSupport.markPremiumOwned, and the @After hook clears it so
 * that the non-premium test is not affected by test order.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrevel.iweatherfourcast.liveweather.TestSupport.current;
import static talrevel.iweatherfourcast.liveweather.TestSupport.idle;
import static talrevel.iweatherfourcast.liveweather.TestSupport.text;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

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

import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

/** Lyon's synced weather: the details card, the hourly screen, the time machine. */
@RunWith(RobolectricTestRunner.class)
public class TodayDetailScreensTest {

    @After
    public void forgetPurchase() {
        IabHelper.clearOwnedByTest();
    }

    @Test
    public void moreDetailsCardOpensWithFiveValuesAndClosesOnTapDragOrCancel() {
        MainActivity activity = TestSupport.startMainWithWeather();
        // tab ends up holding the root view of the attached TodayWeatherFragment; the card must
        // close when that view is tapped or dragged.
        View screen = activity.getWindow().getDecorView(), more = activity.findViewById(R.id.more_details), tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodayWeatherFragment) tab = fragment.getView();
        }
        more.performClick();
        idle();
        assertEquals("Visibility " + current("visibility") + " km", text(screen, R.id.context_menu_visibility));
        // Cloud cover is a fraction shown as a rounded percent, so 0.42 becomes 42%. Dew point is
        // rounded to whole degrees, while pressure is shown exactly as parsed.
        assertEquals("Cloud cover " + Math.round(100 * value("cloud_cover")) + "%", text(screen, R.id.context_menu_cloud_cover));
        assertEquals("Dew point " + Math.round(value("dew_point")) + "°C", text(screen, R.id.context_menu_dew_point));
        assertEquals("Pressure " + value("pressure") + " hPa", text(screen, R.id.context_menu_pressure));
        assertEquals(current("ozone") + " (Ozone level)", text(screen, R.id.context_menu_ozone));

        tab.performClick();
        assertClosed(activity);
        more.performClick();
        // An ACTION_MOVE at (10, 10) acts as a drag over the tab, and it must close the card just
        // as a tap does.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertClosed(activity);
        more.performClick();
        activity.findViewById(R.id.context_menu_cancel).performClick();
        assertClosed(activity);
    }

    private static double value(String column) {
        return Double.parseDouble(current(column));
    }

    /**
     * The card counts as closed only if ContextMenuManager reports no menu shown and its views
     * have also left the activity's hierarchy.
     */
    private static void assertClosed(MainActivity activity) {
        idle();
        assertFalse(ContextMenuManager.isContextMenuShown());
        assertNull(activity.findViewById(R.id.context_menu_visibility));
    }

    @Test
    public void hourlyViewRevealsTheHourlyScreenListingTheCitysHours() {
        MainActivity activity = TestSupport.startMainWithWeather();
        activity.findViewById(R.id.hourly_view_bt).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HourlyForecastActivity.class.getName(), started.getComponent().getClassName());

        HourlyForecastActivity hourly = Robolectric.buildActivity(HourlyForecastActivity.class, started).setup().get();
        ListView list = hourly.findViewById(R.id.hourly_list);
        View content = hourly.findViewById(R.id.hourly_content);
        // Waits both for adapter rows and for the content view to become visible, because the two
        // can arrive in separate rounds.
        for (int i = 0; i < 100 && (list.getAdapter().getCount() == 0 || content.getVisibility() != View.VISIBLE); i++) {
            idle();
        }
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Lyon", text(content, R.id.hourly_city_tv));
        // Each row is compared with the stored short description for location 1 in date order, so
        // row n must show the nth stored hour.
        Cursor hours = hourly.getContentResolver().query(WeatherTodayEntry.buildWeatherLocation("1", true),
                new String[]{"weather_today.short_desc"}, null, null, "weather_today.date ASC");
        for (int row = 0; hours.moveToNext(); row++) {
            assertEquals(hours.getString(0), text(list.getAdapter().getView(row, null, list), R.id.hour_summary_tv));
        }
        hours.close();
    }

    @Test
    public void premiumUserPicksDateAndSeesThatDaysWeatherOrTheMessage() throws Exception {
        TestSupport.markPremiumOwned();
        MainActivity activity = TestSupport.startMainWithWeather();
        shadowOf(activity).clickMenuItem(R.id.action_time_machine);
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // A fixed past date is picked and confirmed. The started intent's "time" extra is then
        // fed, with Lyon's coordinates, into UrlUtils.generateTimeMachineURL.
        dialog.updateDate(2020, Calendar.JANUARY, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        String url = UrlUtils.generateTimeMachineURL("45.76", "4.84", started.getStringExtra("time"));
        // The \A delimiter reads the whole response as one token. The first daily entry's summary
        // becomes the expected text.
        String day = new JSONObject(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("daily").getJSONArray("data").getJSONObject(0).getString("summary");

        View screen = timeMachine(started);
        assertEquals("Lyon", text(screen, R.id.time_machine_city_tv));
        assertTrue(text(screen, R.id.time_machine_date_tv).contains("January 15"));
        assertEquals(day, text(screen, R.id.time_machine_summary_tv));
        // With the forecast service stopped, a fresh time machine screen must show the failure
        // string. The finally block restarts the service even if that assertion fails.
        try {
            TestSupport.stopForecastService();
            assertEquals(TestSupport.context().getString(R.string.time_machine_failed),
                    text(timeMachine(started), R.id.time_machine_summary_tv));
        } finally {
            TestSupport.startForecastService();
        }
    }

    /** The screen of the time machine started by the intent, once its fetch has answered. */
    private static View timeMachine(Intent intent) {
        View screen = Robolectric.buildActivity(TimeMachineActivity.class, intent).setup().get().getWindow().getDecorView();
        // A summary that is still empty after 100 rounds is returned as it is, and the caller's
        // comparison then decides.
        for (int i = 0; i < 100 && text(screen, R.id.time_machine_summary_tv).isEmpty(); i++) {
            idle();
        }
        return screen;
    }

    @Test
    public void userWhoIsNotPremiumGetsNoDatePicker() {
        MainActivity activity = TestSupport.startMainWithWeather();
        shadowOf(activity).clickMenuItem(R.id.action_time_machine);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("datePicker"));
    }
}
