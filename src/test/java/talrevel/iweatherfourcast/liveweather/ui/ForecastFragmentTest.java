package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ForecastFragmentTest {

    // Job 12: the tab lists the selected city's seven days, then another city's after refreshData.
    @Test
    public void listsTheSevenDaysOfTheSelectedCityThenOfAnother() {
        addDays(TestSupport.addCity("Paris", "48.85", "2.35", true), "Paris");
        long oslo = TestSupport.addCity("Oslo", "59.91", "10.75", false);
        addDays(oslo, "Oslo");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = waitForDays(activity, "Paris");
        View monday = list.getAdapter().getView(0, null, list);
        assertEquals("Monday", text(monday, R.id.forecast_day_tv));
        assertTrue(text(monday, R.id.forecast_high_tv).contains("20"));
        assertTrue(text(monday, R.id.forecast_low_tv).contains("10"));

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForecastFragment) ((ForecastFragment) fragment).refreshData(String.valueOf(oslo));
        }
        waitForDays(activity, "Oslo");
    }

    private static void addDays(long locationId, String city) {
        ContentValues[] days = new ContentValues[7];
        for (int i = 0; i < 7; i++) {
            days[i] = new ContentValues();
            days[i].put(WeatherDailyEntry.COLUMN_LOC_KEY, locationId);
            days[i].put(WeatherDailyEntry.COLUMN_DATE, 1704110400L + i * 86400L); // Monday 1 Jan 2024, noon UTC
            days[i].put(WeatherDailyEntry.COLUMN_WEATHER_ICON, "rain");
            days[i].put(WeatherDailyEntry.COLUMN_SUMMARY_DAILY, city + " day " + i);
            days[i].put(WeatherDailyEntry.COLUMN_TEMP_MAX, 20.4);
            days[i].put(WeatherDailyEntry.COLUMN_TEMP_MIN, 9.6);
        }
        TestSupport.context().getContentResolver().bulkInsert(WeatherDailyEntry.CONTENT_URI, days);
    }

    // The loader queries off the main thread: idle until the list shows the city's seven days.
    private static ListView waitForDays(MainActivity activity, String city) {
        ListView list = activity.findViewById(R.id.forecast_list);
        long deadline = System.currentTimeMillis() + 10000;
        while (!(list.getAdapter().getCount() == 7 && summary(list, 0).equals(city + " day 0"))) {
            assertTrue("no days of " + city, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; i < 7; i++) assertEquals(city + " day " + i, summary(list, i));
        return list;
    }

    private static String summary(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getCount() > position ? text(adapter.getView(position, null, list), R.id.forecast_summary_tv) : "";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
