package talrevel.iweatherfourcast.liveweather.ui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

// SKELETON: replaced by the real implementation.
public class HourlyForecastActivity extends AppCompatActivity {
    public static void startHourlyForecastActivity(int[] startingLocation, Activity startingActivity, String locationID) { }
}
