/*
 * Shared base of the widget providers. getTodayData turns the stored current row into a map of
 * display strings, and each setter renders one entry into the subclass's views: texts through
 * setText, images as drawable resources. context and views are shared state that a subclass must
 * fill before any setter runs. An empty map leaves every map-taking setter's view untouched,
 * because data.get returns null and setText or the isEmpty guard returns first.
 */
package talrevel.iweatherfourcast.liveweather.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.syvodor.sunshinedatabase.SunshineDBContract;
import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.utils.FontsUtil;
import talrevel.iweatherfourcast.liveweather.utils.Utils;

import java.util.HashMap;

/**
 * What the four widgets share: the first city's current weather and the setters that put it into
 * the current RemoteViews. RemoteViews cannot set a typeface, so each text is drawn in its font
 * into a bitmap for its own ImageView. Subclasses set context and views before calling a setter.
 */
public class BaseAppWidgetProvider extends AppWidgetProvider {
    /**
     * setText uses context for the fonts and display metrics, and every setter writes into views.
     */
    protected Context context;
    protected RemoteViews views;

    // Same query as CreateNotification: the current row of location "1".
    private static final String[] TODAY_COLUMNS = {
            "city_name",
            "weather_today.short_desc",
            "weather_today.current_temp",
            "icon",
            "weather_today.date",
            "weather_today.humidity",
            "weather_today.wind",
            "weather_today.precipProbability"
    };

    /**
     * The first city's current weather in the chosen units; empty when nothing is stored yet.
     */
    protected HashMap<String, String> getTodayData(Context context) {
        // Stays empty when the cursor is null or has no row, which the setters treat as nothing to
        // show.
        HashMap<String, String> data = new HashMap<>();
        // With false, the query returns the current row joined with each daily row, so moveToFirst
        // takes the first of those copies. The columns read here come from the current row and the
        // city, so they are the same in every copy.
        Cursor cursor = context.getContentResolver().query(
                SunshineDBContract.WeatherTodayEntry.buildWeatherLocation("1", false), TODAY_COLUMNS, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int tempUnit = Integer.parseInt(prefs.getString("prefs_key_temp_units", "1"));
                int speedUnit = Integer.parseInt(prefs.getString("prefs_key_speed_units", "1"));
                // Column indices follow TODAY_COLUMNS, so wind is index 6. It is converted, then
                // rounded with the default locale: 3.456 becomes "3.46", or "3,46" where the comma
                // is the decimal mark.
                String speed = String.format("%.2f", Utilities.speedConverter(cursor.getDouble(6), speedUnit));
                String percentage = context.getString(R.string.format_percentage);

                data.put("city_name", cursor.getString(0));
                data.put("condition", cursor.getString(1));
                data.put("current_temp", Utilities.formatTemperature(cursor.getString(2), tempUnit, context));
                data.put("weather_icon", cursor.getString(3));
                data.put("date", cursor.getString(4));
                // Humidity and precipitation probability are fractions, multiplied by 100 before
                // format_percentage: 0.3 becomes 30.
                data.put("humidity", String.format(percentage, cursor.getFloat(5) * 100));
                data.put("wind_speed", Utilities.getFormattedData(speed, speedUnit, 2, context));
                data.put("precip_prob", String.format(percentage, cursor.getFloat(7) * 100));
            }
            cursor.close();
        }
        return data;
    }

    protected void setCityName(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        setText(R.id.widget_city_name_iv, data.get("city_name"), color, size, font, shadow);
    }

    protected void setWeatherCondition(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        setText(R.id.widget_condition_iv, data.get("condition"), color, size, font, shadow);
    }

    protected void setCurrentTemp(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        setText(R.id.widget_temp_iv, data.get("current_temp"), color, size, font, shadow);
    }

    protected void setTimeAgo(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        // Guards Long.parseLong, which would throw on the null date from an empty map.
        if (data.isEmpty()) return;
        setText(R.id.widget_time_ago_iv, Utilities.getTimeAgo(Long.parseLong(data.get("date")), context),
                color, size, font, shadow);
    }

    protected void setHumidity(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        setText(R.id.widget_humidity_iv, data.get("humidity"), color, size, font, shadow);
    }

    protected void setWindSpeed(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        setText(R.id.widget_wind_iv, data.get("wind_speed"), color, size, font, shadow);
    }

    protected void setPrecipitProb(int color, int size, HashMap<String, String> data, int font, boolean shadow) {
        setText(R.id.widget_precip_iv, data.get("precip_prob"), color, size, font, shadow);
    }

    protected void setCurrentDate(int color, int size, int font, boolean shadow) {
        // Needs no map, so it draws today's date even when no weather is stored.
        setText(R.id.widget_date_iv, Utilities.getFriendlyTodayString(), color, size, font, shadow);
    }

    protected void setWeatherImage(HashMap<String, String> data) {
        if (data.isEmpty()) return;
        views.setImageViewResource(R.id.widget_image_iv, Utils.getImageResourceForWeatherCondition(data.get("weather_icon")));
    }

    protected void setWeatherConditionImage(HashMap<String, String> data) {
        if (data.isEmpty()) return;
        views.setImageViewResource(R.id.widget_icon_iv, Utils.getIconResourceForWeatherConditionShare(data.get("weather_icon")));
    }

    /**
     * Draws text in the given colour, size (sp) and FontsUtil font into a bitmap of just its size
     * and sets it into the ImageView viewId; shadow adds a soft drop shadow for the large texts.
     * Without a text (no weather stored yet) the ImageView stays empty.
     */
    private void setText(int viewId, String text, int color, int size, int font, boolean shadow) {
        if (text == null) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(FontsUtil.getTypeface(context, font));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        // One pixel of padding keeps antialiased edges inside the bitmap. Four pixels leave room
        // for the shadow, a 3 px blur shifted 1 px, 3 plus 1.
        int pad = 1;
        if (shadow) {
            pad = 4;
            paint.setShadowLayer(3, 1, 1, Color.argb(128, 0, 0, 0));
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width is the measured advance rounded up, plus padding on both sides. Height runs from
        // ascent to descent, plus padding: an ascent of -38 and a descent of 10 with pad 4 give
        // 56.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                metrics.descent - metrics.ascent + 2 * pad, Bitmap.Config.ARGB_8888);
        // The baseline sits at pad minus ascent, and the ascent is negative, so the tallest glyph
        // top lands on the padding: pad 4 and ascent -38 put the baseline at 42.
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        views.setImageViewBitmap(viewId, bitmap);
    }
}
