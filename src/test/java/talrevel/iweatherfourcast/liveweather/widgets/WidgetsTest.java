package talrevel.iweatherfourcast.liveweather.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;
import talrevel.iweatherfourcast.liveweather.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static final Class[] PROVIDERS = {SunshineAppWidgetZero.class, SunshineAppWidgetOne.class,
            SunshineAppWidgetTwo.class, SunshineAppWidgetThree.class};
    private static final int[] LAYOUTS = {R.layout.appwidget_layout_0, R.layout.appwidget_layout_1,
            R.layout.appwidget_layout_2, R.layout.appwidget_layout_3};

    // Job 15: onUpdate as the AppWidgetManager calls it; the buy notice alone without premium, the
    // first city's weather in every view of the layout with it.
    @After
    public void forgetPurchase() {
        IabHelper.clearOwnedByTest();
    }

    @Test
    public void widgetsShowTheBuyNoticeUntilPremiumThenTheFirstCitysWeather() {
        Context context = TestSupport.context();
        long paris = TestSupport.addCity("Paris", "48.85", "2.35", true);
        ContentValues today = new ContentValues();
        today.put(WeatherTodayEntry.COLUMN_LOC_KEY, paris);
        today.put(WeatherTodayEntry.COLUMN_IS_CURRENT, "1");
        today.put(WeatherTodayEntry.COLUMN_DATE, System.currentTimeMillis() / 1000 - 600);
        today.put(WeatherTodayEntry.COLUMN_SHORT_DESC, "Light rain");
        for (String temp : new String[]{WeatherTodayEntry.COLUMN_CURRENT_TEMP, WeatherTodayEntry.COLUMN_FEELS_LIKE,
                WeatherTodayEntry.COLUMN_MAX_TEMP, WeatherTodayEntry.COLUMN_MIN_TEMP, WeatherTodayEntry.COLUMN_DEW_POINT}) {
            today.put(temp, 12.3);
        }
        today.put(WeatherTodayEntry.COLUMN_WEATHER_ICON, "rain");
        today.put(WeatherTodayEntry.COLUMN_HUMIDITY, 0.8);
        today.put(WeatherTodayEntry.COLUMN_WIND_SPEED, 4.2);
        today.put(WeatherTodayEntry.COLUMN_PERCEPT_PROBABILITY, 0.6);
        context.getContentResolver().insert(WeatherTodayEntry.CONTENT_URI, today);
        ContentValues day = new ContentValues();
        day.put(WeatherDailyEntry.COLUMN_LOC_KEY, paris);
        day.put(WeatherDailyEntry.COLUMN_DATE, System.currentTimeMillis() / 1000);
        day.put(WeatherDailyEntry.COLUMN_WEATHER_ICON, "rain");
        day.put(WeatherDailyEntry.COLUMN_TEMP_MAX, 14.0);
        day.put(WeatherDailyEntry.COLUMN_TEMP_MIN, 8.0);
        context.getContentResolver().bulkInsert(WeatherDailyEntry.CONTENT_URI, new ContentValues[]{day});
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

        for (int i = 0; i < 4; i++) {
            View widget = widgets.getViewFor(widgets.createWidget(PROVIDERS[i], LAYOUTS[i]));
            assertEquals(View.VISIBLE, widget.findViewById(R.id.buy).getVisibility());
            assertEquals(View.GONE, widget.findViewById(R.id.parent_layout).getVisibility());
        }

        TestSupport.markPremiumOwned();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 4; i++) {
            View widget = widgets.getViewFor(widgets.createWidget(PROVIDERS[i], LAYOUTS[i]));
            assertEquals(View.GONE, widget.findViewById(R.id.buy).getVisibility());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.parent_layout).getVisibility());
            assertAllImagesSet(widget.findViewById(R.id.parent_layout));
        }
    }

    // Every ImageView of the layout is one its provider fills: with a drawn text or an icon.
    private static void assertAllImagesSet(View view) {
        if (view instanceof ImageView) assertNotNull(view.getResources().getResourceEntryName(view.getId()),
                ((ImageView) view).getDrawable());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertAllImagesSet(((ViewGroup) view).getChildAt(i));
        }
    }
}
