/*
 * Builds the third widget layout, appwidget_layout_3, for each id passed to onUpdate, with a tap
 * opening SplashScreen. The is_premium flag in the "purchase" preferences is checked per id. When
 * it is true, the buy view is hidden and today's data fills the city, condition, temperature and
 * icon. A current date is also set, and it is not taken from that data map. When the flag is
 * false, parent_layout is hidden, and the views are still sent to the AppWidgetManager.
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

public class SunshineAppWidgetThree extends BaseAppWidgetProvider {

    private static final String TAG = "SunshineAppWidgetThree";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The inherited update runs before the context and views fields are reassigned below.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Perform this loop procedure for each Widget that belongs to this provider
        final int N = appWidgetIds.length;
        this.context = context;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashScreen.class), 0);
            // Each id gets a new RemoteViews, so settings from an earlier id in the loop do not
            // carry over.
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_3);
            views.setOnClickPendingIntent(R.id.parent_layout, pendingIntent);


            // With no stored key the default is false, so the widget stays hidden until the flag
            // is written as true.
            SharedPreferences pref = context.getSharedPreferences("purchase", 0);
            boolean isPurchased = pref.getBoolean("is_premium", false);
            if (isPurchased) {
                views.setViewVisibility(R.id.buy, View.GONE);
                HashMap<String, String> weatherData = getTodayData(context);

                // Every text helper here passes true as its last argument, and all of them share
                // the widget_3_text colour.
                setCityName(context.getResources().getColor(R.color.widget_3_text), 18, weatherData, FontsUtil.LATO_BOLD, true);
                setWeatherCondition(context.getResources().getColor(R.color.widget_3_text), 18, weatherData, FontsUtil.MYRIADPRO_SEMI_BOLD, true);
                setCurrentTemp(context.getResources().getColor(R.color.widget_3_text), 65, weatherData, FontsUtil.MYRIADPRO_SEMI_BOLD, true);
                // The date is set without weatherData, so it is shown even when the map from
                // getTodayData has no matching entries.
                setCurrentDate(context.getResources().getColor(R.color.widget_3_text), 14, FontsUtil.LATO_SEMIBOLD, true);
                setWeatherConditionImage(weatherData);

            } else {
                // The whole layout is hidden here, and the tap target set above is left on it.
                views.setViewVisibility(R.id.parent_layout, View.GONE);
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
