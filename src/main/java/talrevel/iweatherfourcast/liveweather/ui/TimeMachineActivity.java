/*
 * Shows one past day's weather for a city. onCreate fills in the city and date from the extras,
 * starts the reveal animation and fetches the time-machine JSON on a background thread.
 * showWeather then fills the views from the first daily entry, in the units chosen in the
 * preferences. onStateChange makes the content visible once the reveal reports that it has
 * finished. A failed fetch, or an answer without daily.data[0], leaves the failure text in the
 * summary and shows a toast.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvodor.sunshinedatabase.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.sync.SunshineSyncAdapter;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;
import talrevel.iweatherfourcast.liveweather.utils.UrlUtils;
import talrevel.iweatherfourcast.liveweather.utils.Utils;
import talrevel.iweatherfourcast.liveweather.view.RevealBackgroundView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one day's weather for a city, fetched from the forecast service's time-machine URL. The
 * extras are "time" (epoch seconds as text), "city_name", "lat", "lng" and
 * "reveal_start_location".
 */
public class TimeMachineActivity extends AppCompatActivity implements Interfaces.OnStateChangeListener {
    private static final String TAG = TimeMachineActivity.class.getSimpleName();
    private RevealBackgroundView revealBackgroundView;
    private View content;
    private TextView summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_machine);
        content = findViewById(R.id.time_machine_content);
        summary = (TextView) findViewById(R.id.time_machine_summary_tv);

        Bundle extras = getIntent().getExtras();
        // time is epoch seconds as text, and times 1000 gives the milliseconds that Date expects:
        // "1500000000" becomes 1500000000000. Long.parseLong throws NumberFormatException on a
        // missing or non-numeric value.
        String time = extras.getString("time");
        ((TextView) findViewById(R.id.time_machine_city_tv)).setText(extras.getString("city_name"));
        ((TextView) findViewById(R.id.time_machine_date_tv)).setText(DateFormat.getDateInstance(DateFormat.FULL)
                .format(new Date(Long.parseLong(time) * 1000)));

        revealBackgroundView = (RevealBackgroundView) findViewById(R.id.reveal_background);
        // The listener is registered before revealFrom, so a finished state that revealFrom
        // reports at once on a recreated screen still reaches onStateChange.
        revealBackgroundView.setOnStateChangeListener(this);
        revealBackgroundView.revealFrom(getIntent().getIntArrayExtra(AddCityActivity.ARG_REVEAL_START_LOCATION),
                savedInstanceState);

        // doInBackground runs off the main thread and onPostExecute runs on it, so only
        // onPostExecute touches views. An IOException or a JSONException both come back as null.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... urls) {
                try {
                    return new JSONObject(SunshineSyncAdapter.fetch(urls[0]));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Time machine fetch failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject forecast) {
                try {
                    if (forecast != null) {
                        // Only the first daily entry is shown. A missing "daily" or "data", or an
                        // empty array, throws JSONException and falls through to the failure text.
                        showWeather(forecast.getJSONObject("daily").getJSONArray("data").getJSONObject(0));
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Time machine answer not understood", e);
                }
                // Reached both on a null answer and after a JSONException, because the success
                // path returns early.
                summary.setText(R.string.time_machine_failed);
                Toast.makeText(TimeMachineActivity.this, R.string.time_machine_failed, Toast.LENGTH_SHORT).show();
            }
        }.execute(UrlUtils.generateTimeMachineURL(extras.getString("lat"), extras.getString("lng"), time));
    }

    /**
     * day is daily.data[0] of the answer: temperatures in °C, wind in m/s, humidity a fraction.
     */
    private void showWeather(JSONObject day) throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preferences store units as strings, so they are parsed here, with "1" used when
        // nothing is set.
        int tempUnitsPref = Integer.parseInt(preferences.getString("prefs_key_temp_units", "1"));
        int windSpeedUnitsPref = Integer.parseInt(preferences.getString("prefs_key_speed_units", "1"));

        // The speed is converted to the chosen unit and rounded to two decimals with Locale.US, so
        // the separator is a dot whatever the device locale: 3.456 becomes "3.46". It is then
        // passed to getFormattedData together with the unit.
        String windSpeed = Utilities.getFormattedData(String.format(Locale.US, "%.2f",
                Utilities.speedConverter(day.getDouble("windSpeed"), windSpeedUnitsPref)), windSpeedUnitsPref, 2, this);
        String windDirection = Utilities.getFormattedWindDirection((float) day.getDouble("windBearing"));
        // humidity is a fraction, so 0.65 becomes 65 before format_percentage is applied.
        String humidity = String.format(getString(R.string.format_percentage), (float) day.getDouble("humidity") * 100);

        ((ImageView) findViewById(R.id.time_machine_icon_iv)).setImageResource(
                Utils.getIconResourceForWeatherCondition(day.getString("icon")));
        summary.setText(day.getString("summary"));
        ((TextView) findViewById(R.id.time_machine_high_tv)).setText(String.format(getString(R.string.format_high_temp),
                Utilities.formatTemperature(day.getString("temperatureMax"), tempUnitsPref, this)));
        ((TextView) findViewById(R.id.time_machine_low_tv)).setText(String.format(getString(R.string.format_low_temp),
                Utilities.formatTemperature(day.getString("temperatureMin"), tempUnitsPref, this)));
        ((TextView) findViewById(R.id.time_machine_humidity_tv)).setText(getString(R.string.format_humidity, humidity));
        ((TextView) findViewById(R.id.time_machine_wind_tv)).setText(getString(R.string.format_wind, windSpeed, windDirection));
    }

    @Override
    public void onStateChange(int state) {
        // Other states, such as fill started, are ignored, so the content stays as it is until the
        // fill covers the view.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            content.setVisibility(View.VISIBLE);
        }
    }
}
