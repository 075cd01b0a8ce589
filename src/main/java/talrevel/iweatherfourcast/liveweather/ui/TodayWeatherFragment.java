/*
 * Shows today's weather for one location: a cursor loader reads a single row from the
 * weather-today content provider, and onLoadFinished converts its values to the user's unit
 * preferences and writes them into the text views. The loader is keyed by locationID, which comes
 * from the fragment arguments in onActivityCreated and can be replaced later through refreshData.
 * The same load also fills contextMenuData, shareHashMap and the city fields, which are read later
 * by the details menu and by the time-machine launch in onActivityResult. A nested date picker
 * sends its chosen date back through onActivityResult to open TimeMachineActivity.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.syvodor.sunshinedatabase.SunshineDBContract;
import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.sync.SunshineSyncAdapter;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;
import talrevel.iweatherfourcast.liveweather.utils.Utils;
import talrevel.iweatherfourcast.liveweather.view.ContextMenu;
import talrevel.iweatherfourcast.liveweather.view.ContextMenuManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TodayWeatherFragment extends BaseFragment implements ContextMenu.OnContextMenuItemListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Log tag; used when onActivityResult logs the picked date.
     */
    private final static String TAG = TodayWeatherFragment.class.getSimpleName();
    /**
     * Loader id; onCreateLoader builds a cursor only for this id and returns null for any other.
     */
    private final static int FORECAST_LOADER = 0;
    /**
     * Projection for the loader; its order sets the cursor indexes, so every COLUMN_ constant
     * below must match a position here. Position 0 (_id) has no constant.
     */
    private static final String[] FORECAST_COLUMNS = {
            "weather_today._id",
            "weather_today.date",
            "weather_today.short_desc",
            "max",
            "min",
            "weather_today.humidity",
            "weather_today.wind",
            "sunrise_time",
            "sunset_time",
            "city_name",
            "icon",
            "city_lat",
            "city_lon",
            "weather_today.cloud_cover",
            "weather_today.visibility",
            "weather_today.current_temp",
            "weather_today.dew_point",
            "weather_today.feels_like_temp",
            "weather_today.precipIntensity",
            "weather_today.precipProbability",
            "weather_today.ozone",
            "weather_today.summary",
            "weather_today.pressure",
            "weather_today.degrees"
    };

    /**
     * Reveal start point for TimeMachineActivity. These are static so the static
     * DatePickerFragment can write them in onDateSet and this fragment can read them in
     * onActivityResult.
     */
    public static int xAxisForTimeMachine, yAxisForTimeMachine;
    /**
     * Cursor indexes into FORECAST_COLUMNS; for example COLUMN_WIND_DIRECTION = 23 reads
     * "weather_today.degrees". Adding or reordering projection entries means renumbering these.
     */
    private static final int COLUMN_DATE = 1;
    private static final int COLUMN_WEATHER_CONDITION = 2;
    private static final int COLUMN_MAX_TEMP = 3;
    private static final int COLUMN_MIN_TEMP = 4;
    private static final int COLUMN_HUMIDITY = 5;
    private static final int COLUMN_WIND_SPEED = 6;
    private static final int COLUMN_SUNRISE = 7;
    private static final int COLUMN_SUNSET = 8;
    private static final int COLUMN_CITY_NAME = 9;
    private static final int COLUMN_WEATHER_ICON = 10;
    private static final int COLUMN_CITY_LAT = 11;
    private static final int COLUMN_CITY_LONG = 12;
    private static final int COLUMN_CLOUD_COVER = 13;
    private static final int COLUMN_VISIBILITY = 14;
    private static final int COLUMN_CURRENT_TEMP = 15;
    private static final int COLUMN_DEW_POINT = 16;
    private static final int COLUMN_FEELS_LIKE = 17;
    private static final int COLUMN_PRECEPT_INTENSITY = 18;
    private static final int COLUMN_PRECEPT_PROBABILITY = 19;
    private static final int COLUMN_OZONE = 20;
    private static final int COLUMN_SUMMARY = 21;
    private static final int COLUMN_PRESSURE = 22;
    private static final int COLUMN_WIND_DIRECTION = 23;
    private TextView weatherCondition,
            currentTemperature;
    private TextView feelsLike, todaysSummary;
    private TextView todayDayDate,
                     nextHourTemp;
    private TextView todayHighTemp, todayLowTemp;
    private TextView windSpeed,
                     windDirection;
    private TextView sunsetTime;
    private TextView humidity;
    private TextView precipitationIntensity, precipitationProbability;
    private View rootView;
    private LinearLayout viewHourly;
    /**
     * Display strings from the latest load, keyed by names such as "current_temp" and "city_name";
     * refilled on every onLoadFinished.
     */
    private HashMap<String, String> shareHashMap;
    /**
     * Host activity cast in onAttach; onLoadFinished sends it the "time ago" string of each loaded
     * row.
     */
    private Interfaces.OnTimeUpdateListener timeUpdateListener;
    private TextView moreDetails;

    /**
     * Location key used to build the loader URI; overwritten from the arguments in
     * onActivityCreated and by refreshData.
     */
    private String locationID = "1";
    /**
     * Set from the loaded row and passed as extras to TimeMachineActivity; null until a load has
     * returned a row.
     */
    private String cityName,
                    cityLat,
                    cityLng;

    private ContentObserver mObserver;
    private ImageView moreDetailsImage;

    /**
     * Five values for the details context menu, in the order visibility, cloud cover, dew point,
     * pressure, ozone, as filled in onLoadFinished.
     */
    private String[] contextMenuData = new String[5];
    private AnimationDrawable moreToLessAnimation;
    private AnimationDrawable lessToMoreAnimation;
    /**
     * Counts finished loads; on every second one Utils.setIsAnimating(true) is called and the
     * count restarts at zero.
     */
    private int counter = 0;

    public TodayWeatherFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // initializeViews needs rootView, so the inflate has to come first.
        rootView = inflater.inflate(R.layout.fragment_todays_weather, container, false);
        initializeViews();
        return rootView;
    }


    /**
     * The host activity has to implement OnTimeUpdateListener; if the cast fails, the stack trace
     * is printed and the listener field keeps its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        try {
            this.timeUpdateListener = (Interfaces.OnTimeUpdateListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }


    }

    /**
     * Copies the app's "weather_today" database file to "backupname.db" in the external storage
     * root. It does nothing when that directory is not writable or the source file is missing.
     */
    public void copyAppDbToExternalStorage() throws IOException {
        File sd                 = Environment.getExternalStorageDirectory();
        String data;

        // From API 17 on, the databases folder is found by swapping "files" for "databases" in the
        // files-dir path. For example, /data/user/0/pkg/files becomes /data/user/0/pkg/databases.
        // Older builds use /data/data/<package>/databases/.
        if (Build.VERSION.SDK_INT >= 17) {
            data             = getActivity().getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
        }
        else {
            data             = Environment.getDataDirectory().getPath() + "/data/" + getActivity().getPackageName()
                    + "/databases/";
        }

        if (sd.canWrite()) {

            File currentDB         = new File(data, "weather_today");
            File backupDB         = new File(sd, "backupname.db");

            if (currentDB.exists()) {
                FileChannel src         = new FileInputStream(currentDB).getChannel();
                FileChannel dst         = new FileOutputStream(backupDB).getChannel();
                // Copies the whole file in one call, from position 0 for src.size() bytes; the
                // channels are closed only after the transfer returns.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The arguments bundle has to carry "location_id", because the loader started next builds
        // its URI from it.
        Bundle extras           = getArguments();
        this.locationID         = extras.getString("location_id");
        getLoaderManager().initLoader(FORECAST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);


        // moreDetailsImage was found in initializeViews during onCreateView, which runs before
        // this method. The first toggle will start the "more to less" animation set up here.
        moreDetailsImage.setBackgroundResource(R.drawable.animation_more_to_less);
        moreToLessAnimation = (AnimationDrawable) moreDetailsImage.getBackground();
        SharedPreferences preferences = getActivity().getSharedPreferences("time",
                                                                           Context.MODE_PRIVATE);
        // A missing "sync_time" defaults to 0, so on the first run the elapsed time is huge and a
        // sync always starts.
        long lastWeatherSyncTime = preferences.getLong("sync_time", 0L);


        // Syncs right away only if more than 15000 ms (15 s) have passed since the stored sync
        // time.
        if (System.currentTimeMillis() - lastWeatherSyncTime > 15000) {
            SunshineSyncAdapter.syncImmediately(getActivity());
        }

        // Observer for the weather-today URI, posting on the main looper. It is registered just
        // below and unregistered in onDestroy, so the pair has to stay in step.
        mObserver           = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {

            }
        };

        getActivity().getContentResolver().registerContentObserver(SunshineDBContract.WeatherTodayEntry.CONTENT_URI,
                false, mObserver);


         // ShowcaseView's singleShot stores the shot id so this hint over the hourly button is
         // shown only once for that id.
         new ShowcaseView.Builder(getActivity())
                 .setStyle(R.style.MyShowcaseTheme)
                .setTarget(new ViewTarget(viewHourly))
                .singleShot(42)
                .setContentTitle(R.string.showcase_title)
                .setContentText(R.string.showcase_description)
                .build();

    }

    /**
     * Switches the fragment to another location. The new id is also written into the arguments so
     * that a later onActivityCreated reads it. The getArguments() bundle has to be non-null here.
     */
    public void refreshData(String locationID) {
        this.locationID = locationID;
        getArguments().putString("location_id", locationID);

        if (getActivity() != null) {
            // restartLoader drops the old cursor and calls onCreateLoader again, which builds the
            // URI from the updated locationID.
            getLoaderManager().restartLoader(FORECAST_LOADER, null, this);
        } else {
            // With no activity attached yet, the restart is retried once after 100 ms on a Handler
            // bound to the calling thread's looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(FORECAST_LOADER, null, TodayWeatherFragment.this);
                }
            }, 100);
        }

    }


    private void initializeViews() {
        // Lets this fragment add the main menu, which supplies the time-machine action handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        /*
            Today's Weather Views
        */
        weatherCondition = (TextView) rootView.findViewById(R.id.weather_condition_tv);
        weatherCondition.setTypeface(getTypeface(OPENSANS_REGULAR));

        currentTemperature = (TextView) rootView.findViewById(R.id.current_temp_tv);
        currentTemperature.setTypeface(getTypeface(LATO_LIGHT));
        feelsLike = (TextView) rootView.findViewById(R.id.feels_like_tv);
        feelsLike.setTypeface(getTypeface(OPENSANS_REGULAR));
        todaysSummary = (TextView) rootView.findViewById(R.id.forecast_summary_tv);
        todaysSummary.setTypeface(getTypeface(MYRIADPRO_REGULAR));
        todayDayDate = (TextView) rootView.findViewById(R.id.date_day_tv);
        todayDayDate.setTypeface(getTypeface(OPENSANS_LIGHT));
        nextHourTemp = (TextView) rootView.findViewById(R.id.next_hour_temp_tv);
        nextHourTemp.setTypeface(getTypeface(MYRIADPRO_SEMI_BOLD));
        todayHighTemp = (TextView) rootView.findViewById(R.id.high_temp_tv);
        todayHighTemp.setTypeface(getTypeface(MYRIADPRO_REGULAR));
        todayLowTemp = (TextView) rootView.findViewById(R.id.low_temp_tv);
        todayLowTemp.setTypeface(getTypeface(MYRIADPRO_REGULAR));
        windSpeed = (TextView) rootView.findViewById(R.id.wind_speed_tv);
        windSpeed.setTypeface(getTypeface(OPENSANS_REGULAR));
        windDirection = (TextView) rootView.findViewById(R.id.wind_direction_tv);
        windDirection.setTypeface(getTypeface(OPENSANS_REGULAR));
        sunsetTime = (TextView) rootView.findViewById(R.id.sunset_tv);
        sunsetTime.setTypeface(getTypeface(OPENSANS_REGULAR));
        humidity = (TextView) rootView.findViewById(R.id.humidity_tv);
        humidity.setTypeface(getTypeface(OPENSANS_REGULAR));
        precipitationIntensity = (TextView) rootView.findViewById(R.id.percept_intesity);
        precipitationIntensity.setTypeface(getTypeface(OPENSANS_REGULAR));
        precipitationProbability = (TextView) rootView.findViewById(R.id.percept_prob);
        precipitationProbability.setTypeface(getTypeface(OPENSANS_REGULAR));

        viewHourly = (LinearLayout) rootView.findViewById(R.id.hourly_view_bt);
        viewHourly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Finds the view's screen position and moves it to the view's centre as the reveal
                // origin. For example, a button at (100, 400) sized 200x80 gives (200, 440).
                int location[] = new int[2];
                v.getLocationOnScreen(location);


                location[0] += v.getWidth() / 2;
                location[1] += v.getHeight() / 2;
                HourlyForecastActivity.startHourlyForecastActivity(location,
                        TodayWeatherFragment.this.getActivity(),
                                                             TodayWeatherFragment.this.locationID);
            }
        });

        moreDetails = (TextView) rootView.findViewById(R.id.more_details);
        moreDetails.setTypeface(getTypeface(OPENSANS_REGULAR));
        // Only this "more details" label passes true, so it is the one control that can open the
        // menu; every other caller only closes it.
        moreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContextMenu(true);
            }
        });


        // A tap anywhere on the root view closes the details menu if it is open.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenTapped(v);
            }
        });


        // Any drag (ACTION_MOVE) closes the menu. Returning false leaves the event unconsumed, so
        // normal clicks and scrolling still happen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                final int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case (MotionEvent.ACTION_MOVE):
                        toggleContextMenu(false);

                        break;
                }

                return false;
            }
        });

        // Looked up here because onActivityCreated and toggleContextMenu set its background
        // animations.
        moreDetailsImage = (ImageView) rootView.findViewById(R.id.more_details_iv);

        shareHashMap = new HashMap<>();

    }

    /**
     * Builds a message dialog with a single neutral button; the builder is not shown or stored
     * inside this method.
     */
    public void createBuyDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("This is a premium service.");
        builder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

    }

    /**
     * Called by the context menu's cancel item; closes the menu through the same path as a tap.
     */
    @Override
    public void onCancelClick(int index) {
        toggleContextMenu(false);
    }

    public void screenTapped(View view) {
        toggleContextMenu(false);
    }

    /**
     * Toggles the details menu and swaps the arrow image animation. If the menu is shown, this
     * call closes it, plays lessToMore, and after 200 ms resets the image to the more_to_less
     * drawable. If it is hidden and isMoreClicked is true, it opens the menu, plays moreToLess,
     * and after 200 ms stops it and loads less_to_more. If it is hidden and the flag is false,
     * nothing happens.
     */
    private void toggleContextMenu(boolean isMoreClicked) {

        if (ContextMenuManager.isContextMenuShown()) {
            // contextMenuData is passed on each toggle, so the menu shows values from the most
            // recent load.
            ContextMenuManager.getInstance().toggleContextMenuView(moreDetails, 1, this, contextMenuData);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TodayWeatherFragment.this.moreDetailsImage.setBackgroundResource(R.drawable.animation_more_to_less);
                    // Getting the background again is needed because setBackgroundResource creates
                    // a new drawable; the old field would point to the drawable that was replaced.
                    TodayWeatherFragment.this.moreToLessAnimation = (AnimationDrawable)
                            TodayWeatherFragment.this.moreDetailsImage.getBackground();

                    handler.removeCallbacks(this);
                }
            }, 200);



            // Null until the menu has been opened once, because only the open path's delayed
            // runnable assigns it.
            if (lessToMoreAnimation != null) {
                lessToMoreAnimation.start();
            }


        } else if (isMoreClicked) {
            ContextMenuManager.getInstance().toggleContextMenuView(moreDetails, 1, this, contextMenuData);
            if (moreToLessAnimation != null) {
                moreToLessAnimation.start();
            }

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TodayWeatherFragment.this.moreToLessAnimation.stop();
                    TodayWeatherFragment.this.moreDetailsImage.setBackgroundResource(R.drawable.animation_less_to_more);
                    TodayWeatherFragment.this.lessToMoreAnimation = (AnimationDrawable)
                                TodayWeatherFragment.this.moreDetailsImage.getBackground();
                    handler.removeCallbacks(this);

                }
            }, 200);



        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_time_machine) {


            // Premium status is read from the "purchase" preferences; a missing "is_premium" key
            // counts as not premium.
            SharedPreferences preferences = getContext().getSharedPreferences("purchase", Context.MODE_PRIVATE);
            boolean isUserPremium = preferences.getBoolean("is_premium", false);

            if (isUserPremium) {

                createBuyDialog();
                DialogFragment newFragment = new DatePickerFragment();
                // Request code 100 is the code onActivityResult checks. DatePickerFragment passes
                // it back through getTargetRequestCode.
                newFragment.setTargetFragment(this, 100);
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");

            } else {
                createBuyDialog();

            }

        }

        // Always passes the item on to the superclass, so its result is returned for the
        // time-machine item too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        if (id == FORECAST_LOADER) {
            // The URI is built from the current locationID, so restartLoader after refreshData
            // queries the new location.
            Uri forecastUri = SunshineDBContract.WeatherTodayEntry.buildWeatherLocation(locationID, false);
            return new CursorLoader(getActivity(), forecastUri, FORECAST_COLUMNS, null, null, null);
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the picker's direct call made with code 100. The "date" extra is in seconds
        // since the epoch, and it is forwarded as a string under "time".
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            Log.d(TAG, " " +data.getExtras().getLong("date"));

            Intent timeMachineIntent = new Intent(getActivity(), TimeMachineActivity.class);
            timeMachineIntent.putExtra("time", String.valueOf(data.getExtras().getLong("date")));
            // These city values come from the last finished load; if no row has loaded yet, the
            // extras are null.
            timeMachineIntent.putExtra("city_name", cityName);
            timeMachineIntent.putExtra("lat", cityLat);
            timeMachineIntent.putExtra("lng", cityLng);
            // The reveal origin is the point DatePickerFragment stored from the picker view's
            // size.
            timeMachineIntent.putExtra("reveal_start_location", new int[]{xAxisForTimeMachine, yAxisForTimeMachine});

            startActivity(timeMachineIntent);
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // An empty cursor leaves every view and stored field as it was.
        if (cursor.moveToFirst()) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());


            // Unit preferences are stored as strings and parsed to ints, with "1" as the default
            // for each. A stored value that is not a number would make parseInt throw.
            int tempUnitsPref = Integer.parseInt(preferences.getString
                    ("prefs_key_temp_units", "1"));

            int pressureUnitPref = Integer.parseInt(preferences.getString
                    ("prefs_key_pressure_units", "1"));

            int windSpeedUnitsPref =  Integer.parseInt(preferences.getString
                    ("prefs_key_speed_units", "1"));

            int distanceUnitsPref = Integer.parseInt(preferences.getString
                    ("prefs_key_distance_units", "1"));

            int precipitationUnitsPref = Integer.parseInt(preferences.getString
                    ("prefs_key_precipitation_units", "1"));

            boolean timeFormatPref = preferences.getBoolean
                    ("prefs_key_time", true);

            boolean weatherNotificationsPref = preferences.getBoolean
                    ("prefs_key_notification", false);

            boolean simpleNotificationsPref = preferences.getBoolean
                    ("prefs_key_simple_notification", false);

            boolean simpleWearNotificationPref = preferences.getBoolean
                    ("prefs_key_wear_notification", true);


            String currentTemperatureString = cursor.getString(COLUMN_CURRENT_TEMP);
            String feelsLikeString = cursor.getString(COLUMN_FEELS_LIKE);
            String maxTemperatureString = cursor.getString(COLUMN_MAX_TEMP);
            String minTemperatureString = cursor.getString(COLUMN_MIN_TEMP);
            String dewPointString = cursor.getString(COLUMN_DEW_POINT);
            Double precipitationIntensity = cursor.getDouble(COLUMN_PRECEPT_INTENSITY);


            String currentTemperatureValue = currentTemperatureString, feelsLikeTemperature = feelsLikeString,
                    minTemperature = minTemperatureString, maxTemperature = maxTemperatureString, dewPoint = dewPointString;

            // A temperature unit of 1 keeps the stored values and only rounds them through
            // Utilities.roundOff. Any other value converts each one with
            // Utilities.centigradeToFahrenheit.
            if (tempUnitsPref == 1) {
                currentTemperatureValue = String.valueOf(Utilities.roundOff(Double.parseDouble(currentTemperatureString)));
                feelsLikeTemperature = String.valueOf(Utilities.roundOff(Double.parseDouble(feelsLikeString)));
                maxTemperature = String.valueOf(Utilities.roundOff(Double.parseDouble(maxTemperatureString)));
                minTemperature = String.valueOf(Utilities.roundOff(Double.parseDouble(minTemperatureString)));
                dewPoint = String.valueOf(Utilities.roundOff(Double.parseDouble(dewPointString)));

            } else {
                currentTemperatureValue = Utilities.centigradeToFahrenheit(currentTemperatureString);
                feelsLikeTemperature = Utilities.centigradeToFahrenheit(feelsLikeString);
                maxTemperature = Utilities.centigradeToFahrenheit(maxTemperatureString);
                minTemperature = Utilities.centigradeToFahrenheit(minTemperatureString);
                dewPoint = Utilities.centigradeToFahrenheit(dewPointString);
            }

            double windSpeedValue = Utilities.speedConverter(cursor.getDouble(COLUMN_WIND_SPEED), windSpeedUnitsPref);


            Double precipitation = Utilities.precipitationIntensityConverter(precipitationIntensity, precipitationUnitsPref);
            // Locale.US fixes '.' as the decimal separator for the two-decimal text; for example,
            // 0.1234 becomes "0.12" before unit formatting.
            String precipitationString = Utilities.getFormattedData(String.format(Locale.US, "%.2f",
                            precipitation), precipitationUnitsPref,
                    5, getActivity());
            String windSpeedString =  String.format(Locale.US, "%.2f", windSpeedValue);
            String pressureString = Utilities.getFormattedData(String.valueOf(Utilities.pressure(cursor.getDouble(COLUMN_PRESSURE), pressureUnitPref)), pressureUnitPref, 4, getActivity());

            String windSpeedFormatted = Utilities.getFormattedData(windSpeedString, windSpeedUnitsPref, 2, getActivity());


            String windDirectionString = Utilities.getFormattedWindDirection(cursor.getFloat(COLUMN_WIND_DIRECTION));

            String visibilityValue = cursor.getString(COLUMN_VISIBILITY);

            // Humidity and precipitation probability are multiplied by 100 for the percentage
            // format, so a stored 0.65 shows as 65.
            float humidityPercent = cursor.getFloat(COLUMN_HUMIDITY) * 100;
            float precipitationProbabilityPercent = cursor.getFloat(COLUMN_PRECEPT_PROBABILITY) * 100;

            String currentTemp = Utilities.getFormattedData(currentTemperatureValue, tempUnitsPref,
                                  1,
                                  getActivity()),
                    feelslike = "Feels Like " + Utilities.getFormattedData(feelsLikeTemperature, tempUnitsPref,
                                 1, getActivity()),
                    maxTemp = Utilities.getFormattedData(maxTemperature, tempUnitsPref, 1, getActivity()),
                    minTemp = Utilities.getFormattedData(minTemperature, tempUnitsPref, 1, getActivity()),
            dwPoint = Utilities.getFormattedData(dewPoint, tempUnitsPref, 1, getActivity());
            String visibility = Utilities.getFormattedData(visibilityValue, distanceUnitsPref, 3, getActivity());


            int currentWeatherIconId = Utils.getIconResourceForWeatherCondition(cursor.getString(COLUMN_WEATHER_ICON));


            weatherCondition.setText(cursor.getString(COLUMN_WEATHER_CONDITION));
            weatherCondition.setCompoundDrawablesWithIntrinsicBounds(currentWeatherIconId, 0, 0, 0);
            currentTemperature.setText(currentTemp);
            feelsLike.setText(feelslike);
            todaysSummary.setText(cursor.getString(COLUMN_SUMMARY));
            todayDayDate.setText(Utilities.getFriendlyTodayString());
            // The next-hour label reuses the current temperature string and icon, with the icon
            // placed on the right instead of the left.
            nextHourTemp.setText(currentTemp);
            nextHourTemp.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentWeatherIconId, 0);
            todayHighTemp.setText(String.format(getActivity().getString(R.string.format_high_temp), maxTemp));
            todayLowTemp.setText(String.format(getActivity().getString(R.string.format_low_temp), minTemp));
            humidity.setText(String.format(getActivity().getString(R.string.format_percentage), humidityPercent));
            windSpeed.setText(windSpeedFormatted);
            windDirection.setText(windDirectionString);
            precipitationProbability.setText(String.format(getActivity().getString(R.string.format_percentage), precipitationProbabilityPercent));
            this.precipitationIntensity.setText(precipitationString);
            // Sunset is formatted from its stored string using the time-format preference (default
            // true).
            sunsetTime.setText(Utilities.epochToDateAndTime(cursor.getString(COLUMN_SUNSET), timeFormatPref, 1, true));

            // Filled in the order the details menu expects. The next toggle of the menu passes
            // this array to ContextMenuManager.
            contextMenuData[0] = visibility;
            contextMenuData[1] = Utilities.getFormattedCloudCover(cursor.getDouble(COLUMN_CLOUD_COVER));
            contextMenuData[2] = dwPoint;
            contextMenuData[3] = pressureString;
            contextMenuData[4] = cursor.getString(COLUMN_OZONE) + " (Ozone level)";


            // The "time ago" text is built from the row's date column and sent to the host through
            // timeUpdateListener.
            String time = Utilities.getTimeAgo(cursor.getLong(COLUMN_DATE), getActivity());

            counter = counter + 1;
            // On the second load since the last reset, the shared animating flag is set and the
            // count goes back to zero.
            if (counter >= 2) {
                Utils.setIsAnimating(true);
                counter = 0;
            }
            this.timeUpdateListener.onTimeUpdate(time);


            shareHashMap.put("current_temp", currentTemp);
            shareHashMap.put("feels_like", feelslike);
            shareHashMap.put("condition", cursor.getString(COLUMN_WEATHER_CONDITION));
            shareHashMap.put("city_name", cursor.getString(COLUMN_CITY_NAME));
            shareHashMap.put("weather_icon", cursor.getString(COLUMN_WEATHER_ICON));
            shareHashMap.put("date", Utilities.getFriendlyTodayString());
            shareHashMap.put("summary", cursor.getString(COLUMN_SUMMARY));

            // Kept for onActivityResult, which passes these to TimeMachineActivity.
            cityName = cursor.getString(COLUMN_CITY_NAME);
            cityLat = cursor.getString(COLUMN_CITY_LAT);
            cityLng = cursor.getString(COLUMN_CITY_LONG);

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer registered in onActivityCreated. getActivity() is still
        // non-null here because onDestroy comes before onDetach.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Date dialog for the time machine. It returns its result by calling the target fragment's
     * onActivityResult directly, not through an activity.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Starts the dialog on today's date. Calendar.MONTH is zero-based, which is the same
            // convention DatePickerDialog uses.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            return new DatePickerDialog(getContext(), this, year, month, day);
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {


            // Stores a reveal origin at 90 percent of the picker view's width and height; for
            // example, a 1000x800 view gives (900, 720).
            xAxisForTimeMachine = (int) (view.getWidth() * 0.9);
            yAxisForTimeMachine = (int) (view.getHeight() * 0.9);

            Intent returnIntent = new Intent();
            Calendar c = Calendar.getInstance();
            // set(year, month, day) changes only the date fields, so the current time of day is
            // kept. Dividing by 1000 turns milliseconds into epoch seconds.
            c.set(year, month, day);
            returnIntent.putExtra("date", c.getTimeInMillis() / 1000);

            // The target and request code come from setTargetFragment(this, 100) in
            // onOptionsItemSelected.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        }
    }


}
