/*
 * The "7 days forecast" tab shows the daily rows of one location id through a CursorLoader on that
 * city's daily URI, sorted by date. A SimpleCursorAdapter maps the selected columns to each row's
 * views. Its view binder formats the day name, the icon and the high and low, in the temperature
 * unit read from preferences when a load finishes. The fragment needs arguments holding
 * "location_id". refreshData writes the new id back into those arguments and restarts the loader.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The "7 days forecast" tab: one list row per stored day of the selected city.
 */
public class ForecastFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The id only has to be unique within this fragment's loader manager.
     */
    private final static int FORECAST_LOADER = 0;
    // The cursor adapter needs a column named _id; the others are bound in this order to the
    // views of item_forecast.
    private static final String[] FORECAST_COLUMNS = {
            "weather_daily._id AS _id",
            "weather_daily.date",
            "weather_daily.weather_icon",
            "weather_daily.summary",
            "weather_daily.temperature_max",
            "weather_daily.temperature_min"
    };
    /**
     * These are the column names as the cursor reports them, without the table prefix. They are
     * matched to TO by index, so both arrays must keep the same order and length.
     */
    private static final String[] FROM = {"date", "weather_icon", "summary", "temperature_max", "temperature_min"};
    private static final int[] TO = {R.id.forecast_day_tv, R.id.forecast_icon_iv, R.id.forecast_summary_tv,
            R.id.forecast_high_tv, R.id.forecast_low_tv};

    /**
     * The value is replaced from the arguments in onActivityCreated, before the loader first reads
     * it.
     */
    private String locationID = "1";
    /**
     * Unit 1 is °C and 2 is °F. The value is refreshed at every finished load.
     */
    private int tempUnitsPref = 1;
    private SimpleCursorAdapter adapter;

    public ForecastFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forecast, container, false);
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_forecast, null, FROM, TO, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                switch (view.getId()) {
                    // The binder chooses by view id. Each case it handles returns true, so the
                    // adapter does not also set the view.
                    case R.id.forecast_day_tv:
                        // Dates are stored in epoch seconds.
                        ((TextView) view).setText(new SimpleDateFormat("EEEE", Locale.getDefault())
                                .format(new Date(cursor.getLong(columnIndex) * 1000)));
                        return true;
                    case R.id.forecast_icon_iv:
                        ((ImageView) view).setImageResource(
                                Utils.getIconResourceForWeatherCondition(cursor.getString(columnIndex)));
                        return true;
                    // formatTemperature turns the stored °C text into a labelled value. For
                    // example, "21.6" with unit 2 gives "71°F", which is then put into the
                    // high-temperature format string.
                    case R.id.forecast_high_tv:
                        ((TextView) view).setText(String.format(getString(R.string.format_high_temp),
                                Utilities.formatTemperature(cursor.getString(columnIndex), tempUnitsPref, getActivity())));
                        return true;
                    case R.id.forecast_low_tv:
                        ((TextView) view).setText(String.format(getString(R.string.format_low_temp),
                                Utilities.formatTemperature(cursor.getString(columnIndex), tempUnitsPref, getActivity())));
                        return true;
                }
                // Returning false lets SimpleCursorAdapter bind the summary itself, as plain text.
                return false;
            }
        });
        ((ListView) rootView.findViewById(R.id.forecast_list)).setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getArguments must not be null. The id is set before initLoader because onCreateLoader
        // reads it.
        this.locationID = getArguments().getString("location_id");
        getLoaderManager().initLoader(FORECAST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches the list to another city, as TodayWeatherFragment.refreshData does.
     */
    public void refreshData(String locationID) {
        this.locationID = locationID;
        // A fragment that is recreated reads the id back from its arguments in onActivityCreated,
        // so it keeps showing the new city.
        getArguments().putString("location_id", locationID);

        // getActivity is null while the fragment is detached. The restart is then posted once, 100
        // ms later, on the calling thread's looper.
        if (getActivity() != null) {
            getLoaderManager().restartLoader(FORECAST_LOADER, null, this);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(FORECAST_LOADER, null, ForecastFragment.this);
                }
            }, 100);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This runs on every restart, so it picks up the latest locationID.
        return new CursorLoader(getActivity(), WeatherDailyEntry.buildWeatherLocation(locationID),
                FORECAST_COLUMNS, null, null, "weather_daily.date ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The unit is read before the cursor is swapped, so the new rows bind in the current unit.
        // Changing only the setting does not rebind the rows until the next load.
        tempUnitsPref = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("prefs_key_temp_units", "1"));
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This drops the adapter's reference to the cursor that the loader is about to close.
        adapter.swapCursor(null);
    }
}
