/*
 * Exercises the weather content provider under Robolectric through the application's
 * ContentResolver. Each test inserts cities, current and hourly rows, daily rows or alarms, then
 * reads them back through the location-scoped URIs. The helpers key rows by a location id taken
 * from an inserted city's URI. The assertions pin down how the current row joins with the daily
 * rows, how the hourly segment of a URI is matched, and how bulk inserts and deletes count rows.
 */
package com.syvodor.sunshinedatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.syvodor.sunshinedatabase.SunshineDBContract.AlarmEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SunshineProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private String addCity(String name) {
        ContentValues city = new ContentValues();
        city.put(LocationEntry.COL_CITY_NAME, name);
        city.put(LocationEntry.COL_CITY_LAT, "45.76");
        city.put(LocationEntry.COL_CITY_LON, "4.84");
        // The new row's id is the last segment of the returned URI, and the other helpers key
        // their rows by it.
        return resolver.insert(LocationEntry.CONTENT_URI, city).getLastPathSegment();
    }

    /**
     * current "1" marks the current row and "0" an hourly row, as the queries below show.
     */
    private ContentValues today(String locationId, String current, double temp) {
        ContentValues values = new ContentValues();
        values.put(WeatherTodayEntry.COLUMN_LOC_KEY, locationId);
        values.put(WeatherTodayEntry.COLUMN_IS_CURRENT, current);
        values.put(WeatherTodayEntry.COLUMN_CURRENT_TEMP, temp);
        return values;
    }

    private ContentValues[] week(String locationId) {
        ContentValues[] days = new ContentValues[7];
        for (int i = 0; i < 7; i++) {
            days[i] = new ContentValues();
            days[i].put(WeatherDailyEntry.COLUMN_LOC_KEY, locationId);
            // Sunrise and sunset differ per day, 1000 to 1006 and 2000 to 2006, so each joined row
            // shows which daily row it came from.
            days[i].put(WeatherDailyEntry.COLUMN_SUNRISE_TIME, 1000 + i);
            days[i].put(WeatherDailyEntry.COLUMN_SUNSET_TIME, 2000 + i);
        }
        return days;
    }

    @Test
    public void storesAndReadsWeatherCitiesAndAlarms() {
        String id = addCity("Lyon");
        Cursor cities = resolver.query(LocationEntry.CONTENT_URI, null, null, null, null);
        cities.moveToFirst();
        assertEquals("Lyon", cities.getString(cities.getColumnIndex(LocationEntry.COL_CITY_NAME)));
        // A provider built on a context, as the notification builds it, reads the same table.
        assertEquals(1, new SunshineProvider(RuntimeEnvironment.getApplication())
                .query(LocationEntry.CONTENT_URI, null, null, null, null).getCount());

        // bulkInsert returns the number of rows stored: one current row and three hourly rows
        // here.
        assertEquals(4, resolver.bulkInsert(WeatherTodayEntry.CONTENT_URI, new ContentValues[]{
                today(id, "1", 21.5), today(id, "0", 20), today(id, "0", 19), today(id, "0", 18)}));
        assertEquals(7, resolver.bulkInsert(WeatherDailyEntry.CONTENT_URI, week(id)));

        // The current row comes joined with the city and with each daily row.
        Cursor current = resolver.query(WeatherTodayEntry.buildWeatherLocation(id, false),
                new String[]{"current_temp", "city_name", "sunrise_time", "sunset_time"}, null, null, null);
        // One current row joined with seven daily rows gives seven rows. The first carries day 0's
        // sunrise 1000 and sunset 2000.
        assertEquals(7, current.getCount());
        current.moveToFirst();
        assertEquals(21.5, current.getDouble(0), 0);
        assertEquals("Lyon", current.getString(1));
        assertEquals(1000, current.getLong(2));
        assertEquals(2000, current.getLong(3));
        // With true, the query returns the three hourly rows and not the current one.
        assertEquals(3, resolver.query(WeatherTodayEntry.buildWeatherLocation(id, true),
                null, null, null, null).getCount());
        assertEquals(7, resolver.query(WeatherDailyEntry.buildWeatherLocation(id),
                null, null, null, null).getCount());

        ContentValues rename = new ContentValues();
        rename.put(LocationEntry.COL_CITY_NAME, "Lyon 2");
        assertEquals(1, resolver.update(LocationEntry.CONTENT_URI, rename, "_id = ?", new String[]{id}));
        // Deleting where current is "0" removes exactly the three hourly rows.
        assertEquals(3, resolver.delete(WeatherTodayEntry.CONTENT_URI, "current = ?", new String[]{"0"}));

        ContentValues alarm = new ContentValues();
        alarm.put(AlarmEntry.COL_ALARM_MESSAGE, "Storm");
        alarm.put(AlarmEntry.COL_TIME, 123L);
        resolver.insert(AlarmEntry.CONTENT_URI, alarm);
        Cursor alarms = resolver.query(AlarmEntry.CONTENT_URI, new String[]{AlarmEntry.COL_ALARM_MESSAGE}, null, null, null);
        alarms.moveToFirst();
        assertEquals("Storm", alarms.getString(0));

        // A location-scoped daily URI reports the directory type.
        assertEquals(WeatherDailyEntry.CONTENT_TYPE, resolver.getType(WeatherDailyEntry.buildWeatherLocation(id)));
        try {
            // A weather_day path with a numeric segment matches no URI pattern, so query throws
            // UnsupportedOperationException.
            resolver.query(Uri.parse("content://" + SunshineDBContract.CONTENT_AUTHORITY + "/weather_day/5"),
                    null, null, null, null);
            fail("an unknown uri must throw");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void hourlyFlagAndJoinsKeepCitiesApart() {
        String lyon = addCity("Lyon");
        String oslo = addCity("Oslo");
        resolver.bulkInsert(WeatherTodayEntry.CONTENT_URI, new ContentValues[]{
                today(lyon, "1", 20), today(lyon, "0", 19), today(oslo, "1", 2), today(oslo, "0", 1), today(oslo, "0", 0)});
        resolver.bulkInsert(WeatherDailyEntry.CONTENT_URI, week(oslo));

        // Any third segment other than "true" reads the current row.
        Uri notHourly = WeatherTodayEntry.CONTENT_URI.buildUpon().appendPath(oslo).appendPath("TRUE").build();
        Cursor current = resolver.query(notHourly, new String[]{"current_temp"}, null, null, null);
        // Oslo's single current row times its seven daily rows. Its temperature of 2 shows that
        // Lyon's current row is kept out.
        assertEquals(7, current.getCount());
        current.moveToFirst();
        assertEquals(2, current.getDouble(0), 0);
        // Only Oslo's two hourly rows come back, none of Lyon's.
        assertEquals(2, resolver.query(WeatherTodayEntry.buildWeatherLocation(oslo, true),
                null, null, null, null).getCount());
        // Without daily rows the current row has nothing to join with.
        assertEquals(0, resolver.query(WeatherTodayEntry.buildWeatherLocation(lyon, false),
                null, null, null, null).getCount());
        assertEquals(0, resolver.query(WeatherDailyEntry.buildWeatherLocation(lyon),
                null, null, null, null).getCount());
    }

    @Test
    public void rejectedRowsFailedInsertsAndDeleteAll() {
        String id = addCity("Lyon");
        // A row without its location is rejected by the table, skipped and not counted.
        ContentValues noLocation = new ContentValues();
        noLocation.put(WeatherTodayEntry.COLUMN_CURRENT_TEMP, 3);
        // Three rows are offered and two stored. The rejected row neither counts nor stops the
        // rows after it.
        assertEquals(2, resolver.bulkInsert(WeatherTodayEntry.CONTENT_URI,
                new ContentValues[]{today(id, "1", 1), noLocation, today(id, "0", 2)}));
        try {
            ContentValues nameless = new ContentValues();
            nameless.put(LocationEntry.COL_CITY_LAT, "1");
            // The insert throws SQLException because the table requires a city name.
            resolver.insert(LocationEntry.CONTENT_URI, nameless);
            fail("a city without a name must not be stored");
        } catch (SQLException expected) {
        }
        addCity("Oslo");
        // A null selection deletes every city and returns the count, two for Lyon and Oslo.
        assertEquals(2, resolver.delete(LocationEntry.CONTENT_URI, null, null));
        assertEquals(0, resolver.query(LocationEntry.CONTENT_URI, null, null, null, null).getCount());
    }
}
