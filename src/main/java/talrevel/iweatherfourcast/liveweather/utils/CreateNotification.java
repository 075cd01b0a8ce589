/*
 * Reads the first row of today's weather for location "1" from the provider and posts it as an
 * ongoing notification. prepData converts temperatures and wind speed using the unit preferences
 * and formats humidity and rain chance as percentages. It then passes eight strings, in a fixed
 * order, to createNotification, which reads them back by position. The notification always uses id
 * 0, so each call updates the one already shown rather than adding another.
 */
package talrevel.iweatherfourcast.liveweather.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvodor.sunshinedatabase.SunshineDBContract;
import com.syvodor.sunshinedatabase.SunshineProvider;
import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.ui.MainActivity;

public class CreateNotification {
    // Indices into FORECAST_COLUMNS
    private static final int COLUMN_CITY_NAME = 7;
    private static final int COLUMN_CURRENT_TEMP = 9;
    private static final int COLUMN_DATE = 1;
    private static final int COLUMN_HUMIDITY = 5;
    private static final int COLUMN_MAX_TEMP = 3;
    private static final int COLUMN_MIN_TEMP = 4;
    private static final int COLUMN_PRECEPT_PROBABILITY = 10;
    private static final int COLUMN_SUMMARY = 11;
    private static final int COLUMN_WEATHER_CONDITION = 2;
    private static final int COLUMN_WEATHER_ICON = 8;
    private static final int COLUMN_WIND_DIRECTION = 12;
    private static final int COLUMN_WIND_SPEED = 6;
    private static final String TAG = CreateNotification.class.getSimpleName();
    /**
     * Each COLUMN_ constant is a position in this array, so the two must change together; for
     * example, COLUMN_CURRENT_TEMP is 9 because "weather_today.current_temp" is the tenth entry.
     * Index 0, the row id, is never read.
     */
    private static final String[] FORECAST_COLUMNS = {
            "weather_today._id",
            "weather_today.date",
            "weather_today.short_desc",
            "max",
            "min",
            "weather_today.humidity",
            "weather_today.wind",
            "city_name",
            "icon",
            "weather_today.current_temp",
            "weather_today.precipProbability",
            "weather_today.summary",
            "weather_today.degrees"
    };

    /**
     * Only the first row of the cursor is used. A null cursor or an empty result posts nothing,
     * and the cursor is closed only when it is non-null.
     */
    public static void prepData(Context context) {
        Uri weatherForLocation = SunshineDBContract.WeatherTodayEntry.buildWeatherLocation("1", false);
        Cursor cursor = new SunshineProvider(context).query(weatherForLocation, FORECAST_COLUMNS, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Log.d(TAG, "loaded");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Unit preferences are stored as strings and parsed, with "1" as the default; a
                // value that is not an integer throws NumberFormatException.
                int tempUnit = Integer.parseInt(prefs.getString("prefs_key_temp_units", "1"));
                Integer.parseInt(prefs.getString("prefs_key_pressure_units", "1"));
                int speedUnit = Integer.parseInt(prefs.getString("prefs_key_speed_units", "1"));
                Integer.parseInt(prefs.getString("prefs_key_distance_units", "1"));
                prefs.getBoolean("prefs_key_time", true);
                String currentTemp = cursor.getString(COLUMN_CURRENT_TEMP);
                String maxTemp = cursor.getString(COLUMN_MAX_TEMP);
                String minTemp = cursor.getString(COLUMN_MIN_TEMP);
                double speed = cursor.getDouble(COLUMN_WIND_SPEED);
                String roundOffCurrentTemp;
                String roundOffMaxTemp;
                String roundOffMinTemp;
                // A unit of 1 keeps the stored value and only rounds it, while any other value
                // goes through centigradeToFahrenheit. new Double throws on a null or non-numeric
                // column.
                if (tempUnit == 1) {
                    roundOffCurrentTemp = String.valueOf(Utilities.roundOff(new Double(currentTemp)));
                    roundOffMaxTemp = String.valueOf(Utilities.roundOff(new Double(maxTemp)));
                    roundOffMinTemp = String.valueOf(Utilities.roundOff(new Double(minTemp)));
                } else {
                    roundOffCurrentTemp = Utilities.centigradeToFahrenheit(currentTemp);
                    roundOffMaxTemp = Utilities.centigradeToFahrenheit(maxTemp);
                    roundOffMinTemp = Utilities.centigradeToFahrenheit(minTemp);
                }
                // String.format uses the default locale, so 3.456 becomes "3.46", or "3,46" in a
                // locale that uses a decimal comma.
                String convertedSpeedValue = String.format("%.2f", Utilities.speedConverter(speed, speedUnit));
                String windSpeed = Utilities.getFormattedData(convertedSpeedValue, speedUnit, 2, context);
                String windDirection = Utilities.getFormattedWindDirection(cursor.getFloat(COLUMN_WIND_DIRECTION));
                // Humidity and rain chance are treated as 0–1 fractions and scaled to percentages,
                // so 0.65 becomes 65.0 before format_percentage is applied.
                float humidityValue = cursor.getFloat(COLUMN_HUMIDITY) * 100;
                float precipValue = cursor.getFloat(COLUMN_PRECEPT_PROBABILITY) * 100;
                String formattedCurrentTemp = Utilities.getFormattedData(roundOffCurrentTemp, tempUnit, 1, context);
                Utilities.getFormattedData(roundOffMaxTemp, tempUnit, 1, context);
                Utilities.getFormattedData(roundOffMinTemp, tempUnit, 1, context);
                String forecast = cursor.getString(COLUMN_WEATHER_CONDITION);
                String forecastSummary = cursor.getString(COLUMN_SUMMARY);
                String humidity = String.format(context.getString(R.string.format_percentage), humidityValue);
                String precipChance = String.format(context.getString(R.string.format_percentage), precipValue);
                String cityName = cursor.getString(COLUMN_CITY_NAME);
                // This argument order fixes the indexes createNotification reads: 0 city, 1 rain
                // chance, 2 current temperature, 3 forecast, 4 wind speed, 5 wind direction, 6
                // summary, 7 humidity.
                createNotification(context, cityName, precipChance, formattedCurrentTemp, forecast, windSpeed, windDirection, forecastSummary, humidity);
            }
            cursor.close();
        }
    }


    /**
     * values needs at least eight entries in the order prepData passes them; fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void createNotification(Context context, String... values) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // SINGLE_TOP makes a tap reuse MainActivity if it is already on top of its task instead of
        // starting a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, repeated calls update the same
        // PendingIntent instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                1,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(context.getResources().getString(R.string.notification_ticker_normal));
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        builder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // The custom RemoteViews are assigned to the built Notification afterwards, replacing the
        // builder's default content layout.
        Notification notification = builder.build();
        RemoteViews normalView = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
        // The collapsed line joins the forecast (values[3]) with the rain chance (values[1]). The
        // expanded wind line joins wind speed, direction and humidity (values[4], [5], [7]).
        String forecastTxt = context.getString(R.string.format_forecast_notification, values[3], values[1]);
        String windHumidity = context.getString(R.string.format_wind_humidity_notification, values[4], values[5], values[7]);


        normalView.setTextViewText(R.id.city_name_tv, values[0]);
        normalView.setTextViewText(R.id.today_prediction, forecastTxt);
        normalView.setTextViewText(R.id.temp_tv, values[2]);
        notification.contentView = normalView;
        // The expanded layout is attached only on API 16 and above; older devices show just the
        // collapsed view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);
            expandedView.setTextViewText(R.id.city_name_tv, values[0]);
            expandedView.setTextViewText(R.id.today_prediction, forecastTxt);
            expandedView.setTextViewText(R.id.temp_tv, values[2]);
            expandedView.setTextViewText(R.id.forecast_summary_tv, values[6]);
            expandedView.setTextViewText(R.id.wind_humidity, windHumidity);
            notification.bigContentView = expandedView;
        }
        // Assignment rather than OR replaces every flag build() set. Ongoing plus no-clear keeps
        // the notification in place when the user clears notifications.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

}
