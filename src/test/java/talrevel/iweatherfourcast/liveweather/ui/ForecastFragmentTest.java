package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ForecastFragmentTest {

    // The tab lists the seven days the sync stored for the first city, then another's after
    // refreshData; for a city east (Lyon) and west (Miami) of UTC the first row is named today.
    @Test
    public void listsTheSevenSyncedDaysOfTheSelectedCityThenOfAnother() {
        MainActivity activity = TestSupport.startMainWithWeather();
        ListView list = activity.findViewById(R.id.forecast_list);
        assertShows(list, stored(1));
        assertEquals(7, list.getAdapter().getCount());
        assertFirstDayIsToday(list);

        long miami = TestSupport.addCity("Miami", "25.76", "-80.19", false);
        TestSupport.syncAndWait();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForecastFragment) ((ForecastFragment) fragment).refreshData(String.valueOf(miami));
        }
        assertNotEquals(stored(1), stored(miami));
        assertShows(list, stored(miami));
        assertFirstDayIsToday(list);

        // A city chosen before the tab is attached is the one that it lists.
        ForecastFragment tab = new ForecastFragment();
        tab.setArguments(new Bundle());
        tab.getArguments().putString("location_id", "1");
        tab.refreshData(String.valueOf(miami));
        activity.getSupportFragmentManager().beginTransaction().add(tab, "chosen").commitNow();
        assertShows((ListView) tab.getView().findViewById(R.id.forecast_list), stored(miami));
    }

    private static void assertFirstDayIsToday(ListView list) {
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()),
                TestSupport.text(list.getAdapter().getView(0, null, list), R.id.forecast_day_tv));
    }

    /** The highs of the city's stored days, as the rows show them in °C. */
    private static String stored(long city) {
        Cursor days = TestSupport.context().getContentResolver().query(WeatherDailyEntry.buildWeatherLocation(
                String.valueOf(city)), new String[]{"temperature_max"}, null, null, "date ASC");
        String rows = "";
        while (days.moveToNext()) rows += "High " + Math.round(days.getDouble(0)) + "°C\n";
        days.close();
        return rows;
    }

    // The loader queries off the main thread: idle until the list shows those days.
    private static void assertShows(ListView list, String days) {
        String shown = "";
        for (int i = 0; i < 100 && !shown.equals(days); i++) {
            TestSupport.idle();
            shown = "";
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                shown += TestSupport.text(list.getAdapter().getView(row, null, list), R.id.forecast_high_tv) + "\n";
            }
        }
        assertEquals(days, shown);
    }
}
