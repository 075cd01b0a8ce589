/*
 * Checks MainActivity's today tab against the synced data: each text view must equal the value
 * TestSupport.current reads for that city, formatted by the helpers here. The recursive tutorial()
 * search finds a visible ShowcaseView anywhere in the view tree. That lets a test check that the
 * tutorial shows on the first start and not after it has been hidden. The other tests attach a
 * fresh TodayWeatherFragment with a city chosen before it is attached, and copy the database to
 * external storage to compare sizes.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static talrevel.iweatherfourcast.liveweather.TestSupport.current;
import static talrevel.iweatherfourcast.liveweather.TestSupport.text;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.syvodor.sunshinedatabase.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;

import java.io.File;

/** The today tab of the synced city, its tutorial, and the database copy. */
@RunWith(RobolectricTestRunner.class)
public class TodayTabTest {

    /**
     * Location "1" is the first synced city.
     */
    private static String celsius(String column) {
        return celsius("1", column);
    }

    private static String celsius(String location, String column) {
        // Rounds through Utilities.roundOff and appends °C; current returns the stored column as
        // text, which is parsed first.
        return Utilities.roundOff(Double.parseDouble(current(location, column))) + "°C";
    }

    private static String percent(String column) {
        // Stored fractions become whole percents, so 0.83 gives 83%.
        return Math.round(Double.parseDouble(current(column)) * 100) + "%";
    }

    private static ShowcaseView tutorial(View view) {
        // Searches depth-first and returns the first visible ShowcaseView, skipping hidden ones;
        // it returns null if the tree holds none.
        if (view instanceof ShowcaseView && view.getVisibility() == View.VISIBLE) return (ShowcaseView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ShowcaseView found = tutorial(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheSyncedWeatherAndTheTutorialOnce() {
        MainActivity activity = TestSupport.startMainWithWeather();
        View screen = activity.getWindow().getDecorView();
        assertEquals(current("short_desc"), text(screen, R.id.weather_condition_tv));
        // Index 0 of getCompoundDrawables is the left drawable, so the condition text must carry
        // an icon.
        assertNotNull(((TextView) screen.findViewById(R.id.weather_condition_tv)).getCompoundDrawables()[0]);
        assertEquals(celsius("current_temp"), text(screen, R.id.current_temp_tv));
        assertEquals("Feels Like " + celsius("feels_like_temp"), text(screen, R.id.feels_like_tv));
        assertEquals("High " + celsius("max"), text(screen, R.id.high_temp_tv));
        assertEquals("Low " + celsius("min"), text(screen, R.id.low_temp_tv));
        assertEquals(percent("humidity"), text(screen, R.id.humidity_tv));
        assertEquals(percent("precipProbability"), text(screen, R.id.percept_prob));
        assertTrue(text(screen, R.id.wind_speed_tv).endsWith(" m/s"));
        assertEquals(Utilities.getFormattedWindDirection(Float.parseFloat(current("degrees"))),
                text(screen, R.id.wind_direction_tv));
        assertTrue(text(screen, R.id.sunset_tv).matches("\\d\\d:\\d\\d"));
        // Accepts "just now", "1 minute ago" and "12 minutes ago".
        assertTrue(text(screen, R.id.time_ago_tv).matches("just now|\\d+ minutes? ago"));
        // Once dismissed, the tutorial is not shown again.
        tutorial(screen).hide();
        // A new MainActivity must show no visible tutorial once the first one has been hidden.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(tutorial(again.getWindow().getDecorView()));
    }

    // A city chosen before the tab is attached is the one that it loads.
    @Test
    public void loadsTheCityChosenBeforeTheTabIsAttached() {
        MainActivity activity = TestSupport.startMainWithWeather();
        String miami = String.valueOf(TestSupport.addCity("Miami", "25.76", "-80.19", false));
        TestSupport.syncAndWait();
        TodayWeatherFragment tab = new TodayWeatherFragment();
        tab.setArguments(new Bundle());
        tab.getArguments().putString("location_id", "1");
        // The argument says location "1", but refreshData(miami) is called before attaching, and
        // the tab must load Miami.
        tab.refreshData(miami);
        activity.getSupportFragmentManager().beginTransaction().add(tab, "chosen").commitNow();
        String miamiTemp = celsius(miami, "current_temp");
        // The two temperatures must differ, or the poll below could pass on Lyon's value.
        assertNotEquals(celsius("current_temp"), miamiTemp);
        for (int i = 0; i < 100 && !text(tab.getView(), R.id.current_temp_tv).equals(miamiTemp); i++) {
            TestSupport.idle();
        }
        assertEquals(miamiTemp, text(tab.getView(), R.id.current_temp_tv));
    }

    @Test
    public void copiesTheDatabaseToExternalStorage() throws Exception {
        MainActivity activity = TestSupport.startMainWithWeather();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodayWeatherFragment) {
                ((TodayWeatherFragment) fragment).copyAppDbToExternalStorage();
            }
        }
        File copy = new File(Environment.getExternalStorageDirectory(), "backupname.db");
        // The copy must be non-empty and the same length as the weather_today database file.
        assertTrue(copy.length() > 0);
        assertEquals(activity.getDatabasePath("weather_today").length(), copy.length());
    }
}
