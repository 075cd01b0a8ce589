package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import talrevel.iweatherfourcast.liveweather.R;

/** Job 13: adding a city through the place search, as the user types it. */
@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {

    @Test
    public void addButtonOpensPlaceSearchThatStoresTheTypedCityOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_location_bt).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntArrayExtra(AddCityActivity.ARG_REVEAL_START_LOCATION).length);

        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class, started).setup().get();
        type(addCity, "Lyon, 45.76, 4.84");
        type(addCity, "Lyon, 45.76, 4.84");

        Cursor rows = locations();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Lyon", rows.getString(0));
        assertEquals("45.76", rows.getString(1));
        assertEquals("4.84", rows.getString(2));
        assertEquals("2", rows.getString(3));
        rows.close();
    }

    @Test
    public void firstRunStoresTheCityAsCurrentLocation() {
        AddCityActivity addCity = openFromFirstRun();
        type(addCity, "Lyon, 45.76, 4.84");

        Cursor rows = locations();
        rows.moveToFirst();
        assertEquals("1", rows.getString(3));
        rows.close();
    }

    @Test
    public void unreadableTextStoresNothingAndLogsTheError() {
        AddCityActivity addCity = openFromFirstRun();
        type(addCity, "Lyon");

        assertEquals(0, locations().getCount());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AddCityActivity"))
            logged |= item.msg.startsWith("An error occurred");
        assertTrue(logged);
    }

    private static AddCityActivity openFromFirstRun() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AddCityActivity.startAddCityActivity(new int[]{}, splash, true);
        Intent started = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AddCityActivity.class, started).setup().get();
    }

    /** Types text into the place search and submits it with the keyboard's search action. */
    private static void type(AddCityActivity addCity, String text) {
        EditText search = (EditText) addCity.getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Cursor locations() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(LocationEntry.CONTENT_URI,
                new String[]{LocationEntry.COL_CITY_NAME, LocationEntry.COL_CITY_LAT,
                        LocationEntry.COL_CITY_LON, LocationEntry.COL_IS_CURRENT}, null, null, null);
    }
}
