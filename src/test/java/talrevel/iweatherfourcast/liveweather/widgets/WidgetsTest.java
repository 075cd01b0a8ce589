package talrevel.iweatherfourcast.liveweather.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

    @After
    public void forgetPurchase() {
        IabHelper.clearOwnedByTest();
    }

    // onUpdate as the AppWidgetManager calls it; the buy notice alone without premium; once
    // MainActivity has found premium owned, no weather before a sync has stored any (only the date),
    // then the first city's synced weather in every view of the layout.
    @Test
    public void widgetsShowTheBuyNoticeUntilPremiumThenTheFirstCitysWeather() {
        assertWidgets(false, false);
        TestSupport.markPremiumOwned();
        TestSupport.syncAndWait(); // no city yet: records the sync time, so MainActivity starts none
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertWidgets(true, false);
        TestSupport.startMainWithWeather();
        assertWidgets(true, true);
    }

    private static void assertWidgets(boolean premium, boolean weather) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.context()));
        for (int i = 0; i < 4; i++) {
            View widget = widgets.getViewFor(widgets.createWidget(PROVIDERS[i], LAYOUTS[i]));
            assertEquals(premium ? View.GONE : View.VISIBLE, widget.findViewById(R.id.buy).getVisibility());
            View view = widget.findViewById(R.id.parent_layout);
            assertEquals(premium ? View.VISIBLE : View.GONE, view.getVisibility());
            if (premium) assertImages(view, weather);
        }
    }

    // Every ImageView of the layout is one its provider fills, with a drawn text or an icon; without
    // weather, only the date.
    private static void assertImages(View view, boolean weather) {
        if (view instanceof ImageView) assertEquals(view.getResources().getResourceEntryName(view.getId()),
                weather || view.getId() == R.id.widget_date_iv, ((ImageView) view).getDrawable() != null);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertImages(((ViewGroup) view).getChildAt(i), weather);
        }
    }
}
