/*
 * Builds the second widget layout, appwidget_layout_2, for each id passed to onUpdate, and sends
 * each result to the AppWidgetManager. A tap on parent_layout opens SplashScreen. The is_premium
 * flag in the "purchase" preferences decides the content. When it is true, the data from
 * getTodayData fills the city, condition, a time-ago line, the temperature and two images. When it
 * is false, the parent layout is hidden. This is the one layout here that calls both
 * setWeatherImage and setWeatherConditionImage from the same data map.
 */
package talrevel.iweatherfourcast.liveweather.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.ui.SplashScreen;
import talrevel.iweatherfourcast.liveweather.utils.FontsUtil;

import java.util.HashMap;

public class SunshineAppWidgetTwo extends BaseAppWidgetProvider {

    private static final String TAG = "SunshineAppWidgetTwo";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The inherited update is called first, and then the context field is replaced with the
        // current context.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Perform this loop procedure for each Widget that belongs to this provider
        final int N = appWidgetIds.length;
        this.context = context;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Every id uses request code 0 with the same intent, so each instance launches the
            // same screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashScreen.class), 0);
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
            views.setOnClickPendingIntent(R.id.parent_layout, pendingIntent);
            // Mode 0 is private; a key that was never stored reads as false.
            SharedPreferences pref = context.getSharedPreferences("purchase", 0);
            boolean isPurchased = pref.getBoolean("is_premium", false);

            if (isPurchased) {
                views.setViewVisibility(R.id.buy, View.GONE);
                HashMap<String, String> weatherData = getTodayData(context);
                // The city and temperature use widget_2_text, while the condition and time-ago
                // lines below are white.
                setCityName(context.getResources().getColor(R.color.widget_2_text), 20, weatherData, FontsUtil.MYRIADPRO_REGULAR, true);
                setWeatherCondition(context.getResources().getColor(android.R.color.white), 18, weatherData, FontsUtil.LATO_REGULAR, true);
                // The time-ago text is taken from the same map as the other fields, so it reflects
                // the data loaded by getTodayData for this pass.
                setTimeAgo(context.getResources().getColor(android.R.color.white), 18, weatherData, FontsUtil.LATO_REGULAR, true);
                setCurrentTemp(context.getResources().getColor(R.color.widget_2_text), 50, weatherData, FontsUtil.LATO_SEMIBOLD, true);
                // Both images are filled from the same weatherData map.
                setWeatherImage(weatherData);
                setWeatherConditionImage(weatherData);

            } else {
                // Non-premium instances are hidden, and they are still pushed so that the hidden
                // state reaches the home screen.
                views.setViewVisibility(R.id.parent_layout, View.GONE);
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
