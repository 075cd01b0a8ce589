package talrevel.iweatherfourcast.liveweather.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SunshineSyncAdapterTest {

    @Before
    @After
    public void startService() {
        TestSupport.startForecastService();
    }

    /**
     * Positioned on the first row, and the caller closes it. With no rows, moveToFirst returns
     * false and the reads that follow throw.
     */
    private static Cursor query(Uri uri, String selection, String... args) {
        Cursor cursor = TestSupport.context().getContentResolver().query(uri, null, selection, args, null);
        cursor.moveToFirst();
        return cursor;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** The ids of the location's weather_today rows; new ids once its weather is replaced. */
    private static String todayRowIds(String location) {
        // group_concat joins the ids into one comma-separated value, or gives null when the
        // location has no rows.
        Cursor cursor = TestSupport.context().getContentResolver().query(WeatherTodayEntry.CONTENT_URI,
                new String[]{"group_concat(_id)"}, "location_id = ?", new String[]{location}, null);
        cursor.moveToFirst();
        String ids = cursor.getString(0);
        cursor.close();
        return ids;
    }

    /**
     * The same preference awaitSync watches; 0 until a sync has recorded a time.
     */
    private static long syncTime() {
        return TestSupport.context().getSharedPreferences("time", Context.MODE_PRIVATE).getLong("sync_time", 0L);
    }

    @Test
    public void syncStoresEachCitysCurrentHourlyAndDailyWeather() {
        // Two cities far apart; only the first is stored as current.
        long[] cities = {TestSupport.addCity("Tel Aviv", "32.08", "34.78", true),
                TestSupport.addCity("Oslo", "59.91", "10.75", false)};

        TestSupport.syncAndWait();

        String[] weather = new String[2];
        for (int i = 0; i < 2; i++) {
            String location = String.valueOf(cities[i]);
            // current = "1" picks the one row for now out of the location's weather_today rows.
            Cursor current = query(WeatherTodayEntry.CONTENT_URI, "location_id = ? AND current = ?", location, "1");
            // true selects the hourly rows.
            Cursor hourly = query(WeatherTodayEntry.buildWeatherLocation(location, true), null);
            Cursor daily = query(WeatherDailyEntry.buildWeatherLocation(location), null);
            assertEquals(1, current.getCount());
            assertEquals(24, hourly.getCount());
            assertEquals(7, daily.getCount());
            // -1 would mean the stored icon name maps to no drawable.
            assertNotEquals(-1, Utils.getIconResourceForWeatherCondition(text(current, "icon")));
            assertNotNull(text(current, "summary"));
            assertTrue(Long.parseLong(text(daily, "sunrise_time")) < Long.parseLong(text(daily, "sunset_time")));
            // Five values from the three tables, joined into one string. The cities must differ in
            // it, which shows that each city was fetched for its own coordinates rather than
            // sharing one answer.
            weather[i] = text(current, "current_temp") + " " + text(current, "max") + " " + text(current, "min")
                    + " " + text(hourly, "current_temp") + " " + text(daily, "temperature_max");
            current.close();
            hourly.close();
            daily.close();
        }
        assertNotEquals(weather[0], weather[1]);
        assertTrue(syncTime() > 0);
    }

    @Test
    public void aCityWhoseFetchFailsKeepsItsRows() throws InterruptedException {
        String city = String.valueOf(TestSupport.addCity("Lima", "-12.05", "-77.04", true));
        String unknown = String.valueOf(TestSupport.addCity("Nowhere", "north", "west", false)); // answered 400
        TestSupport.syncAndWait();
        String rows = todayRowIds(city);
        // One current row plus 24 hourly rows give 25 ids.
        assertEquals(25, rows.split(",").length);
        // Null from group_concat: the city whose fetch failed got no rows at all.
        assertNull(todayRowIds(unknown));
        long firstSync = syncTime();

        // From here every fetch fails.
        TestSupport.stopForecastService();
        // A short wait, so that the second sync records a later time than the first; awaitSync and
        // the last check rely on that.
        Thread.sleep(2);
        TestSupport.syncAndWait();

        // Same ids, so the rows were neither deleted nor written again.
        assertEquals(rows, todayRowIds(city));
        Cursor daily = query(WeatherDailyEntry.buildWeatherLocation(city), null);
        assertEquals(7, daily.getCount());
        daily.close();
        // The failed sync still records its time, which is what syncAndWait waits for.
        assertTrue(syncTime() > firstSync);
    }
}
