/*
 * Drives the splash screen, MainActivity's tab strip and its navigation drawer under Robolectric,
 * with cities added through TestSupport. drawerList is shared by the drawer tests: it idles until
 * the drawer's RecyclerView holds at least two rows, then measures and lays it out so that child
 * views and view holders exist to tap. Started intents are read from the activity shadows one at a
 * time, the most recent first. A swipe is checked both through the directions the callback reports
 * and through the provider afterwards.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.preferences.SettingsActivity;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The drawer's city list once it holds two cities, laid out so that its rows can be tapped. */
    static RecyclerView drawerList(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Polls for at most 200 rounds, each of which idles the main looper and pauses so that
        // background loads can deliver rows. If the count never reaches 2, the loop just ends and
        // the caller's own assertions decide.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.pause();
        }
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 600 by 600 layout creates the
        // child views that getChildAt and findViewHolderForAdapterPosition return.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        return list;
    }

    @Test
    public void launcherOpensMainScreenAndFirstRunAsksForCity() {
        SplashScreen firstRun = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The most recent start comes first: AddCityActivity over MainActivity.
        Intent addCity = shadowOf(firstRun).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), addCity.getComponent().getClassName());
        assertTrue(addCity.getBooleanExtra("is_current", false));
        assertEquals(MainActivity.class.getName(), shadowOf(firstRun).getNextStartedActivity().getComponent().getClassName());
        assertTrue(firstRun.isFinishing());

        // With two cities stored, the splash starts only MainActivity, so the second
        // getNextStartedActivity call returns null.
        TestSupport.addCity("Lyon", "45.76", "4.84", true);
        TestSupport.addCity("Oslo", "59.91", "10.75", false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // MainActivity is built from the intent that the splash started, so it gets that intent's
        // extras.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Current Weather", tabs.getTabAt(0).getText());
        assertEquals("7 days forecast", tabs.getTabAt(1).getText());
        RecyclerView list = drawerList(activity);
        assertEquals("Lyon", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Oslo", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void drawerSwitchesAndDeletesCities() {
        MainActivity activity = TestSupport.startMainWithWeather();
        long oslo = TestSupport.addCity("Oslo", "59.91", "10.75", false);
        TestSupport.syncAndWait();
        RecyclerView list = drawerList(activity);
        View screen = activity.getWindow().getDecorView();
        String lyonTemp = TestSupport.text(screen, R.id.current_temp_tv);

        // Tapping the second row selects Oslo. The loop then idles, for up to 100 rounds, until
        // the temperature text no longer equals Lyon's.
        list.getChildAt(1).performClick();
        for (int i = 0; i < 100 && TestSupport.text(screen, R.id.current_temp_tv).equals(lyonTemp); i++) {
            TestSupport.idle();
        }
        assertEquals(String.valueOf(oslo), activity.selectedLocationID);
        assertEquals("Oslo", activity.getSupportActionBar().getTitle());
        assertTrue(!TestSupport.text(screen, R.id.current_temp_tv).equals(lyonTemp));

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // The row at position 0 reports no swipe directions, so it cannot be swiped away, while
        // the second row allows only a right swipe.
        assertEquals(0, activity.simpleCallback.getSwipeDirs(list, first));
        assertEquals(ItemTouchHelper.RIGHT, activity.simpleCallback.getSwipeDirs(list, second));
        // onSwiped is called directly instead of through a touch gesture. The provider then holds
        // only Lyon, and the adapter is down to one row.
        activity.simpleCallback.onSwiped(second, ItemTouchHelper.RIGHT);
        Cursor cities = activity.getContentResolver().query(LocationEntry.CONTENT_URI,
                new String[]{LocationEntry.COL_CITY_NAME}, null, null, null);
        assertEquals(1, cities.getCount());
        cities.moveToFirst();
        assertEquals("Lyon", cities.getString(0));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void drawerButtonsOpenSettingsAndStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.settings).performClick();
        // Idling 250 ms of looper time lets a start posted with a delay of up to that long run
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        activity.findViewById(R.id.rate_me).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=talrevel.iweatherfourcast.liveweather", store.getDataString());
    }
}
