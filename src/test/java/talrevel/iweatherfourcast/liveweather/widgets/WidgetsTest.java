package talrevel.iweatherfourcast.liveweather.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;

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

    // Job 15: onUpdate as the AppWidgetManager calls it; the buy notice alone without premium, the
    // first city's synced weather in every view of the layout once MainActivity has found it owned.
    @Test
    public void widgetsShowTheBuyNoticeUntilPremiumThenTheFirstCitysWeather() {
        assertWidgets(false);
        TestSupport.markPremiumOwned();
        TestSupport.startMainWithWeather();
        assertWidgets(true);
    }

    private static void assertWidgets(boolean premium) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.context()));
        for (int i = 0; i < 4; i++) {
            View widget = widgets.getViewFor(widgets.createWidget(PROVIDERS[i], LAYOUTS[i]));
            assertEquals(premium ? View.GONE : View.VISIBLE, widget.findViewById(R.id.buy).getVisibility());
            View weather = widget.findViewById(R.id.parent_layout);
            assertEquals(premium ? View.VISIBLE : View.GONE, weather.getVisibility());
            if (premium) assertAllImagesSet(weather);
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
