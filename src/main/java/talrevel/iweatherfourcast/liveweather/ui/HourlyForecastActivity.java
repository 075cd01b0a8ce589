/*
 * Shows one city's hourly rows. It is started through startHourlyForecastActivity, which puts a
 * reveal start point and the location id in the intent. onCreate reads the clock format and the
 * temperature unit once, sets up a cursor adapter whose binder formats the hour, the icon and the
 * temperature, and starts a loader on the city's hourly URI. It then starts the reveal animation.
 * The list content becomes visible only when the reveal reports that it has finished. The header's
 * city name comes from the first row of each load.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract;
import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;
import talrevel.iweatherfourcast.liveweather.utils.Utils;
import talrevel.iweatherfourcast.liveweather.view.RevealBackgroundView;

/**
 * Lists a city's hourly rows (hour, icon, temperature, summary) after a reveal that starts from the
 * point passed by the caller.
 */
public class HourlyForecastActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, Interfaces.OnStateChangeListener {
    private static final int HOURLY_LOADER = 0;
    /**
     * The binder chooses by these cursor positions, not by view id, so the order here must match
     * the index constants below.
     */
    private static final String[] HOURLY_COLUMNS = {
            "weather_today._id",
            "weather_today.date",
            "icon",
            "weather_today.current_temp",
            "weather_today.short_desc",
            "city_name"
    };
    // Positions in HOURLY_COLUMNS.
    private static final int COLUMN_DATE = 1;
    private static final int COLUMN_ICON = 2;
    private static final int COLUMN_TEMP = 3;
    /**
     * Index 5 is not bound to a row view; onLoadFinished reads it for the header. Index 4, the
     * short description, has no constant and is bound as plain text.
     */
    private static final int COLUMN_CITY_NAME = 5;
    private RevealBackgroundView revealBackgroundView;
    private View content;
    private TextView cityName;
    private SimpleCursorAdapter adapter;
    private String locationID;

    /**
     * startingLocation is the point the reveal starts from. Its key is shared with
     * AddCityActivity, which starts its reveal through the same key.
     */
    public static void startHourlyForecastActivity(int[] startingLocation, Activity startingActivity, String locationID) {
        Intent intent = new Intent(startingActivity, HourlyForecastActivity.class);
        intent.putExtra(AddCityActivity.ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("location_id", locationID);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly_forecast);
        // The id is null if the caller did not set it.
        locationID = getIntent().getStringExtra("location_id");
        content = findViewById(R.id.hourly_content);
        cityName = (TextView) findViewById(R.id.hourly_city_tv);

        // Both settings are read once, so a change made while this screen is open applies only
        // after the activity is recreated.
        final boolean is24Hour = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs_key_time", true);
        final int tempUnitsPref = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("prefs_key_temp_units", "1"));

        adapter = new SimpleCursorAdapter(this, R.layout.item_hourly, null,
                new String[]{"date", "icon", "current_temp", "short_desc"},
                new int[]{R.id.hour_tv, R.id.hour_icon_iv, R.id.hour_temp_tv, R.id.hour_summary_tv}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                switch (columnIndex) {
                    // This shows only the hour. For example, the epoch of 2 pm gives "14:00" with
                    // is24Hour true and "2:00 PM" with it false.
                    case COLUMN_DATE:
                        ((TextView) view).setText(Utilities.epochToDateAndTime(cursor.getString(columnIndex), is24Hour, 1, true));
                        return true;
                    case COLUMN_ICON:
                        ((ImageView) view).setImageResource(Utils.getIconResourceForWeatherCondition(cursor.getString(columnIndex)));
                        return true;
                    case COLUMN_TEMP:
                        ((TextView) view).setText(Utilities.formatTemperature(cursor.getString(columnIndex),
                                tempUnitsPref, HourlyForecastActivity.this));
                        return true;
                }
                // Any other column, here the short description, is left to the adapter's default
                // text binding.
                return false;
            }
        });
        ((ListView) findViewById(R.id.hourly_list)).setAdapter(adapter);
        // The loader starts before the reveal, so rows can arrive while the content is still
        // hidden.
        getSupportLoaderManager().initLoader(HOURLY_LOADER, null, this);

        revealBackgroundView = (RevealBackgroundView) findViewById(R.id.reveal_background);
        revealBackgroundView.setOnStateChangeListener(this);
        revealBackgroundView.revealFrom(getIntent().getIntArrayExtra(AddCityActivity.ARG_REVEAL_START_LOCATION),
                savedInstanceState);
    }

    @Override
    public void onStateChange(int state) {
        // Any state other than finished leaves the content hidden.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, SunshineDBContract.WeatherTodayEntry.buildWeatherLocation(locationID, true),
                HOURLY_COLUMNS, null, null, "weather_today.date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor leaves the header unchanged. Moving the cursor does not affect the list,
        // since the adapter positions the cursor itself for each row.
        if (cursor.moveToFirst()) {
            cityName.setText(cursor.getString(COLUMN_CITY_NAME));
        }
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This releases the adapter's hold on the cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
