package talrevel.iweatherfourcast.liveweather.widgets;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;

// SKELETON: replaced by the real implementation.
public class BaseAppWidgetProvider extends AppWidgetProvider {
    protected Context context;
    protected RemoteViews views;
    protected HashMap<String, String> getTodayData(Context context) { return new HashMap<>(); }
    protected void setCityName(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setWeatherCondition(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setCurrentTemp(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setTimeAgo(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setHumidity(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setWindSpeed(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setPrecipitProb(int color, int size, HashMap<String, String> data, int font, boolean bold) { }
    protected void setCurrentDate(int color, int size, int font, boolean bold) { }
    protected void setWeatherImage(HashMap<String, String> data) { }
    protected void setWeatherConditionImage(HashMap<String, String> data) { }
}
