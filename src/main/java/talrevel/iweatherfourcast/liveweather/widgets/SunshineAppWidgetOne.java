/*
 * Builds the first widget layout on each update. For every id passed to onUpdate it creates a new
 * RemoteViews from appwidget_layout_1, makes a tap on parent_layout open SplashScreen, fills or
 * hides the content, and pushes the result to the AppWidgetManager. What is shown depends on the
 * is_premium flag in the "purchase" preferences, which is read again for each id. When the flag is
 * set, today's data fills the city, condition, temperature and icon. Otherwise the whole parent
 * layout is hidden.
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

public class SunshineAppWidgetOne extends BaseAppWidgetProvider {

    private static final String TAG = "SunshineAppWidgetOne";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The inherited update runs first, before this method assigns the context and views
        // fields.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Perform this loop procedure for each Widget that belongs to this provider
        final int N = appWidgetIds.length;
        // This is kept in a field, and later calls such as setWeatherConditionImage take no
        // Context argument.
        this.context = context;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Request code 0 and an equal intent are used for every id, so all instances resolve
            // to the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashScreen.class), 0);
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_1);
            views.setOnClickPendingIntent(R.id.parent_layout, pendingIntent);

            // Mode 0 is private, and a missing key reads as false, so nothing has to be written
            // before the hidden branch is taken.
            SharedPreferences pref = context.getSharedPreferences("purchase", 0);
            boolean isPurchased = pref.getBoolean("is_premium", false);
            if (isPurchased) {
                views.setViewVisibility(R.id.buy, View.GONE);
                HashMap<String, String> weatherData = getTodayData(context);
                // All text uses widget_1_text; the temperature gets 65 against 18 for the two
                // lines of text.
                setCityName(context.getResources().getColor(R.color.widget_1_text), 18, weatherData, FontsUtil.LATO_REGULAR, false);
                setWeatherCondition(context.getResources().getColor(R.color.widget_1_text), 18, weatherData, FontsUtil.LATO_REGULAR, false);
                setCurrentTemp(context.getResources().getColor(R.color.widget_1_text), 65, weatherData, FontsUtil.LATO_LIGHT, false);
                setWeatherConditionImage(weatherData);

            } else {
                views.setViewVisibility(R.id.parent_layout, View.GONE);
            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
