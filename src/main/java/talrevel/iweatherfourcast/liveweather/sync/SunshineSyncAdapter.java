/*
 * Refreshes the stored forecast of every city on a plain background thread. sync reads each
 * location's id, latitude and longitude, fetches that city's forecast JSON over HTTP, and hands it
 * to syncCity. syncCity builds all of the city's rows in memory before it deletes the old ones and
 * bulk-inserts the new ones through the content resolver. A fetch or parse error for one city is
 * logged and the loop goes on to the next. The sync time is written once the loop ends, even when
 * every city failed.
 */
package talrevel.iweatherfourcast.liveweather.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import talrevel.iweatherfourcast.liveweather.utils.UrlUtils;

/**
 * Fetches the forecast of every stored city and replaces that city's weather rows through the
 * provider, then records the sync time ("sync_time" in the "time" preferences). A city whose fetch
 * or parse fails keeps its old rows.
 */
public class SunshineSyncAdapter {
    private static final String TAG = SunshineSyncAdapter.class.getSimpleName();

    /** Starts a sync of every city at once, on a thread of its own. */
    public static void syncImmediately(Context context) {
        // The application context keeps the thread from holding an activity after that activity is
        // destroyed.
        final Context appContext = context.getApplicationContext();
        // Each call starts a new thread, so calls made close together run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync(appContext);
            }
        }).start();
    }

    private static void sync(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // The loop below reads these columns by index 0, 1 and 2, so the order of this projection
        // matters. A null cursor skips the loop and goes straight to recording the time.
        Cursor cities = resolver.query(LocationEntry.CONTENT_URI,
                new String[]{LocationEntry._ID, LocationEntry.COL_CITY_LAT, LocationEntry.COL_CITY_LON}, null, null, null);
        if (cities != null) {
            while (cities.moveToNext()) {
                try {
                    // fetch runs before syncCity. If the fetch throws, syncCity is never called
                    // and the city keeps its rows.
                    syncCity(resolver, cities.getString(0), fetch(UrlUtils.generateForecastURL(cities.getString(1), cities.getString(2))));
                } catch (IOException | JSONException e) {
                    // Only IOException and JSONException are caught here. Any other exception ends
                    // the thread before the sync time is written.
                    Log.e(TAG, "Forecast of location " + cities.getString(0) + " not synced", e);
                }
            }
            cities.close();
        }
        // The time is kept in milliseconds, while the weather dates are in epoch seconds. apply
        // writes it to disk in the background.
        context.getSharedPreferences("time", Context.MODE_PRIVATE).edit()
                .putLong("sync_time", System.currentTimeMillis()).apply();
    }

    /** The body of a GET of url; the time machine fetches through it too. */
    public static String fetch(String url) throws IOException {
        // openConnection does not connect yet. getInputStream connects, and it throws an
        // IOException for an HTTP error status.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // stream as one token. An empty body makes hasNext false, so the method returns "".
            Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return body.hasNext() ? body.next() : "";
        } finally {
            // The stream is closed by the try-with-resources before this finally block
            // disconnects.
            connection.disconnect();
        }
    }

    /** Parses everything first, so that a bad answer leaves the old rows in place. */
    private static void syncCity(ContentResolver resolver, String locationId, String json) throws JSONException {
        // An empty or non-JSON body throws JSONException here, before any row is touched.
        JSONObject forecast = new JSONObject(json);
        JSONObject hourly = forecast.getJSONObject("hourly"), daily = forecast.getJSONObject("daily");
        JSONArray hours = hourly.getJSONArray("data"), days = daily.getJSONArray("data");
        // Day 0 supplies today's high, low and icon, which are copied into every today row. An
        // empty "data" array throws here.
        JSONObject today = days.getJSONObject(0);

        // Row 0 is the current weather (current "1"), then one row per hour (current "0").
        ContentValues[] todayRows = new ContentValues[hours.length() + 1];
        // The loop runs once more than there are hours. For example, 48 hourly points give 49
        // rows: index 0 reads "currently", and index i reads hour i - 1.
        for (int i = 0; i < todayRows.length; i++) {
            todayRows[i] = row(locationId, i == 0 ? forecast.getJSONObject("currently") : hours.getJSONObject(i - 1),
                    WeatherTodayEntry.COLUMN_DATE, "time",
                    WeatherTodayEntry.COLUMN_CURRENT_TEMP, "temperature",
                    WeatherTodayEntry.COLUMN_FEELS_LIKE, "apparentTemperature",
                    WeatherTodayEntry.COLUMN_DEW_POINT, "dewPoint",
                    WeatherTodayEntry.COLUMN_HUMIDITY, "humidity",
                    WeatherTodayEntry.COLUMN_PRESSURE, "pressure",
                    WeatherTodayEntry.COLUMN_WIND_SPEED, "windSpeed",
                    WeatherTodayEntry.COLUMN_DEGREES, "windBearing",
                    WeatherTodayEntry.COLUMN_CLOUD_COVER, "cloudCover",
                    WeatherTodayEntry.COLUMN_VISIBILITY, "visibility",
                    WeatherTodayEntry.COLUMN_OZONE, "ozone",
                    WeatherTodayEntry.COLUMN_PERCEPT_INTENSITY, "precipIntensity",
                    WeatherTodayEntry.COLUMN_PERCEPT_PROBABILITY, "precipProbability",
                    WeatherTodayEntry.COLUMN_SHORT_DESC, "summary",
                    WeatherTodayEntry.COLUMN_WEATHER_ICON, "icon");
            todayRows[i].put(WeatherTodayEntry.COLUMN_IS_CURRENT, i == 0 ? "1" : "0");
            // Every row of the city, current or hourly, gets the same daily high and low.
            todayRows[i].put(WeatherTodayEntry.COLUMN_MAX_TEMP, today.getDouble("temperatureMax"));
            todayRows[i].put(WeatherTodayEntry.COLUMN_MIN_TEMP, today.getDouble("temperatureMin"));
            // The hourly block's overall summary is repeated in each row.
            todayRows[i].put(WeatherTodayEntry.COLUMN_SUMMARY, hourly.getString("summary"));
            todayRows[i].put(WeatherTodayEntry.COLUMN_TODAY_ICON, today.getString("icon"));
        }

        // There is one row per day in "data". For example, 8 days give rows 0 to 7, in the order
        // the service sends them.
        ContentValues[] dailyRows = new ContentValues[days.length()];
        for (int i = 0; i < dailyRows.length; i++) {
            // The day's "summary" fills both the short description and the daily summary columns.
            dailyRows[i] = row(locationId, days.getJSONObject(i),
                    WeatherDailyEntry.COLUMN_DATE, "time",
                    WeatherDailyEntry.COLUMN_SHORT_DESC, "summary",
                    WeatherDailyEntry.COLUMN_SUMMARY_DAILY, "summary",
                    WeatherDailyEntry.COLUMN_WEATHER_ICON, "icon",
                    WeatherDailyEntry.COLUMN_SUNRISE_TIME, "sunriseTime",
                    WeatherDailyEntry.COLUMN_SUNSET_TIME, "sunsetTime",
                    WeatherDailyEntry.COLUMN_MOON_PHASE, "moonPhase",
                    WeatherDailyEntry.COLUMN_TEMP_MAX, "temperatureMax",
                    WeatherDailyEntry.COLUMN_TEMP_MIN, "temperatureMin",
                    WeatherDailyEntry.COLUMN_TEMP_MAX_APPARENT, "apparentTemperatureMax",
                    WeatherDailyEntry.COLUMN_TEMP_MIN_APPARENT, "apparentTemperatureMin",
                    WeatherDailyEntry.COLUMN_DEW_POINT, "dewPoint",
                    WeatherDailyEntry.COLUMN_HUMIDITY, "humidity",
                    WeatherDailyEntry.COLUMN_PRESSURE, "pressure",
                    WeatherDailyEntry.COLUMN_WIND_SPEED, "windSpeed",
                    WeatherDailyEntry.COLUMN_WIND_BEARING, "windBearing",
                    WeatherDailyEntry.COLUMN_CLOUD_COVER, "cloudCover",
                    WeatherDailyEntry.COLUMN_OZONE, "ozone",
                    WeatherDailyEntry.COLUMN_PRECEPT_INTENSITY, "precipIntensity",
                    WeatherDailyEntry.COLUMN_PRECEPT_PROBABILITY, "precipProbability");
            // The week's summary and icon sit at the daily block's top level, so each day row
            // repeats them.
            dailyRows[i].put(WeatherDailyEntry.COLUMN_SUMMARY_WEEK, daily.getString("summary"));
            dailyRows[i].put(WeatherDailyEntry.COLUMN_WEATHER_ICON_WEEK, daily.getString("icon"));
        }

        // Deleting only happens once every row has been built, so a missing key or a bad value
        // found in the loops above leaves the old rows in place.
        String[] location = new String[]{locationId};
        // The delete and insert calls are separate provider operations. A loader that queries
        // between them can find the city with no rows.
        resolver.delete(WeatherTodayEntry.CONTENT_URI, WeatherTodayEntry.COLUMN_LOC_KEY + " = ?", location);
        resolver.delete(WeatherDailyEntry.CONTENT_URI, WeatherDailyEntry.COLUMN_LOC_KEY + " = ?", location);
        resolver.bulkInsert(WeatherTodayEntry.CONTENT_URI, todayRows);
        resolver.bulkInsert(WeatherDailyEntry.CONTENT_URI, dailyRows);
        // The tabs' loaders watch the city's own URIs, which Robolectric, unlike Android, does not
        // count as changed when the table's URI is.
        resolver.notifyChange(WeatherTodayEntry.buildWeatherLocation(locationId, false), null);
        resolver.notifyChange(WeatherDailyEntry.buildWeatherLocation(locationId), null);
    }

    /** One row of the location: each column gets the point's value under the key that follows it. */
    private static ContentValues row(String locationId, JSONObject point, String... columnsAndKeys) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(WeatherTodayEntry.COLUMN_LOC_KEY, locationId); // the same name in weather_daily
        // getString throws JSONException for a key the point lacks, so a single missing field
        // fails the whole city.
        for (int i = 0; i < columnsAndKeys.length; i += 2) {
            // Numbers are kept as text; the columns' REAL and INTEGER affinity stores them as numbers.
            values.put(columnsAndKeys[i], point.getString(columnsAndKeys[i + 1]));
        }
        return values;
    }
}
