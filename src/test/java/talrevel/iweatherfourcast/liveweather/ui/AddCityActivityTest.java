/*
 * Opens the place search as the app does, types a city into it and submits it with the search
 * action, as a user would. It then reads the stored locations back through the content provider.
 * Each submission that stores or repeats a city is wrapped in awaitSync, so the test waits for the
 * sync it leads to. The cases cover the add button on the main screen, the first run from the
 * splash screen, and text without coordinates.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;

/** Adding a city through the place search, as the user types it. */
@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {

    @Test
    public void addButtonOpensPlaceSearchThatStoresTheTypedCityOnceAndShowsItsWeatherAtOnce() {
        // Lyon is already stored as the first, current city, with its weather synced.
        MainActivity main = TestSupport.startMainWithWeather();
        main.findViewById(R.id.add_location_bt).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), started.getComponent().getClassName());
        // The add button hands over two values as the reveal start location.
        assertEquals(2, started.getIntArrayExtra(AddCityActivity.ARG_REVEAL_START_LOCATION).length);

        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class, started).setup().get();
        // The same city is typed twice. Each submission must still finish a sync, yet only one
        // Oslo row may be stored.
        TestSupport.awaitSync(() -> type(addCity, "Oslo, 59.91, 10.75"));
        TestSupport.awaitSync(() -> type(addCity, "Oslo, 59.91, 10.75"));

        Cursor rows = locations();
        assertEquals(2, rows.getCount());
        // No sort order is given, and the last row is taken as the newest, Oslo.
        rows.moveToLast();
        assertEquals("Oslo", rows.getString(0));
        assertEquals("59.91", rows.getString(1));
        assertEquals("10.75", rows.getString(2));
        // Not the first run, so the city is stored as "2" rather than as current.
        assertEquals("2", rows.getString(3));
        rows.close();

        // Back on the main screen, no relaunch: Oslo in the drawer shows its own weather and days.
        addCity.finish();
        // The second drawer entry is Oslo; clicking it switches the city without recreating the
        // activity.
        MainScreenTest.drawerList(main).getChildAt(1).performClick();
        // Up to 200 rounds, each advancing the main looper by 100 ms, until both tabs show Oslo's
        // stored weather; the assert that follows reports the mismatch if they never do.
        for (int i = 0; i < 200 && !shown(main).equals(stored("2")); i++) TestSupport.idle();
        assertEquals(stored("2"), shown(main));
    }

    /** The today tab's temperature, the 7-day tab's first high and its number of days. */
    private static String shown(MainActivity main) {
        ListView days = main.findViewById(R.id.forecast_list);
        // With an empty 7-day list the high is left blank, but the count, 0, still appears.
        int count = days.getAdapter().getCount();
        return TestSupport.text(main.getWindow().getDecorView(), R.id.current_temp_tv) + " | "
                + (count == 0 ? "" : TestSupport.text(days.getAdapter().getView(0, null, days), R.id.forecast_high_tv))
                + " | " + count;
    }

    /** What shown gives for the weather stored for the location; a blank temperature while none is. */
    private static String stored(String location) {
        // Builds the same three parts from the database: the current temperature, the "High "
        // label with the earliest day's high, and 7 days, for example "22°C | High 23°C | 7".
        return celsius(WeatherTodayEntry.buildWeatherLocation(location, false), "weather_today.current_temp", null)
                + " | High " + celsius(WeatherDailyEntry.buildWeatherLocation(location), "temperature_max", "date ASC")
                + " | 7";
    }

    private static String celsius(Uri uri, String column, String sortOrder) {
        Cursor cursor = TestSupport.context().getContentResolver().query(uri, new String[]{column}, null, null, sortOrder);
        // Rounds the stored Celsius value to a whole degree, 21.6 to "22°C". With no row the text
        // is empty, matching a blank tab.
        String shown = cursor.moveToFirst() ? Math.round(cursor.getDouble(0)) + "°C" : "";
        cursor.close();
        return shown;
    }

    @Test
    public void firstRunStoresTheCityAsCurrentLocation() {
        AddCityActivity addCity = openFromFirstRun();
        // Opened as the first run, so Lyon must be stored as the current location.
        TestSupport.awaitSync(() -> type(addCity, "Lyon, 45.76, 4.84"));

        Cursor rows = locations();
        rows.moveToFirst();
        // is_current "1" marks the current location.
        assertEquals("1", rows.getString(3));
        rows.close();
    }

    @Test
    public void unreadableTextStoresNothingAndLogsTheError() {
        AddCityActivity addCity = openFromFirstRun();
        // A name with no coordinates, so the text cannot be read. It is typed without awaitSync,
        // because no city is stored.
        type(addCity, "Lyon");

        assertEquals(0, locations().getCount());
        boolean logged = false;
        // Any entry under the tag whose message starts with this text counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AddCityActivity"))
            logged |= item.msg.startsWith("An error occurred");
        assertTrue(logged);
    }

    private static AddCityActivity openFromFirstRun() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // An empty reveal start location, with true for the first run. The splash screen does the
        // starting, and the screen is then built from the intent it started.
        AddCityActivity.startAddCityActivity(new int[]{}, splash, true);
        Intent started = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AddCityActivity.class, started).setup().get();
    }

    /** Types text into the place search and submits it with the keyboard's search action. */
    private static void type(AddCityActivity addCity, String text) {
        // The fragment's view is the search field itself.
        EditText search = (EditText) addCity.getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        search.setText(text);
        // Submits the text as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs what the submission posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Cursor locations() {
        // Columns in this order: name, latitude, longitude, current flag. These are the indices 0
        // to 3 the tests read.
        return RuntimeEnvironment.getApplication().getContentResolver().query(LocationEntry.CONTENT_URI,
                new String[]{LocationEntry.COL_CITY_NAME, LocationEntry.COL_CITY_LAT,
                        LocationEntry.COL_CITY_LON, LocationEntry.COL_IS_CURRENT}, null, null, null);
    }
}
