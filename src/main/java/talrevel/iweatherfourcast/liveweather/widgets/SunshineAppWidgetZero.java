/*
 * Builds the zeroth widget layout, appwidget_layout_0, for each id passed to onUpdate. It shows
 * the most fields of the four layouts: city, condition, temperature, humidity, wind speed,
 * precipitation probability and the condition icon, all in white. The per-id steps are to create a
 * new RemoteViews, attach a PendingIntent to SplashScreen on parent_layout, and read is_premium
 * from the "purchase" preferences. If the flag is true, the fields are filled from getTodayData;
 * otherwise parent_layout is hidden. Then the update is pushed.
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

/**
 * Implementation of App Widget functionality.
 */
public class SunshineAppWidgetZero extends BaseAppWidgetProvider {

    private static final String TAG = "SunshineAppWidgetZero";

    /**
     * Runs once per update with every id of this provider; an empty array leaves the loop body
     * unrun.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The base class update comes first, and then this method stores the context in the
        // inherited field.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Perform this loop procedure for each Widget that belongs to this provider
        final int N = appWidgetIds.length;
        this.context = context;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Request code 0 and an equal intent are used for every id, so all instances share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashScreen.class), 0);
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_0);
            views.setOnClickPendingIntent(R.id.parent_layout, pendingIntent);

            // Mode 0 is private, and the default of false applies when is_premium has never been
            // stored.
            SharedPreferences pref = context.getSharedPreferences("purchase", 0);
            boolean isPurchased = pref.getBoolean("is_premium", false);
            if (isPurchased) {
                // The buy view is hidden only on the premium path; in the other branch it stays
                // inside the hidden parent.
                views.setViewVisibility(R.id.buy, View.GONE);
                HashMap<String, String> weatherData = getTodayData(context);
                setCityName(context.getResources().getColor(android.R.color.white), 20, weatherData, FontsUtil.MYRIADPRO_REGULAR, true);
                setWeatherCondition(context.getResources().getColor(android.R.color.white), 18, weatherData, FontsUtil.LATO_REGULAR, true);
                // The temperature gets 20, the same as the city, while the three detail lines
                // below get 12.
                setCurrentTemp(context.getResources().getColor(android.R.color.white), 20, weatherData, FontsUtil.LATO_SEMIBOLD, true);
                // Humidity, wind speed and precipitation pass false as their last argument, while
                // the three text helpers above pass true.
                setHumidity(context.getResources().getColor(android.R.color.white), 12, weatherData, FontsUtil.LATO_LIGHT, false);
                setWindSpeed(context.getResources().getColor(android.R.color.white), 12, weatherData, FontsUtil.LATO_LIGHT, false);
                setPrecipitProb(context.getResources().getColor(android.R.color.white), 12, weatherData, FontsUtil.LATO_LIGHT, false);
                setWeatherConditionImage(weatherData);
            } else {
                // Hiding parent_layout removes all content, including the buy view that stays
                // visible only in the layout resource.
                views.setViewVisibility(R.id.parent_layout, View.GONE);
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
