/*
 * Serves the weather, location and alarm tables through a ContentProvider. sUriMatcher turns each
 * request URI into a match code. Plain table paths go straight to SQLiteDatabase query, insert,
 * update or delete calls. Forecast URIs that carry a location, and for today's weather an hourly
 * flag, run through prebuilt joins with the location table. All operations share mOpenHelper,
 * which is created in onCreate when the system instantiates the provider, in the Context
 * constructor when code builds the provider directly, or lazily by the two forecast helpers.
 * Writes that change rows call notifyChange on the request URI, and query cursors register for the
 * URI they were asked with.
 */
package com.syvodor.sunshinedatabase;

import static com.syvodor.sunshinedatabase.SunshineDBContract.PATH_ALARM;
import static com.syvodor.sunshinedatabase.SunshineDBContract.PATH_LOCATION;
import static com.syvodor.sunshinedatabase.SunshineDBContract.PATH_WEATHER_DAILY;
import static com.syvodor.sunshinedatabase.SunshineDBContract.PATH_WEATHER_DAY;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.syvodor.sunshinedatabase.SunshineDBContract.AlarmEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

public class SunshineProvider extends ContentProvider {
    private static final String TAG = SunshineProvider.class.getSimpleName();
    private WeatherDBHelper mOpenHelper;
    /**
     * Match codes that buildUriMatcher assigns and every operation switches on; the 100s are
     * weather, 200 is location and 300 is alarm.
     */
    private static final int WEATHER_TODAY = 100;
    private static final int WEATHER_DAILY = 101;
    private static final int WEATHER_FORECAST = 102;
    private static final int DAILY_FORECAST = 103;
    private static final int LOCATION = 200;
    private static final int ALARM = 300;
    /**
     * Set only by the Context constructor; it stands in for getContext(), which returns null when
     * the provider was built that way.
     */
    private Context context;

    //For Build Query
    private static final SQLiteQueryBuilder sSunshineDayLocationQueryBuilder;

    //Join between Today Weather - Location Table - Daily Weather - Current Forecast
    static {
        // Three-table inner join: each today row is paired with every daily row of the same
        // location, so one current row and seven daily rows give seven result rows. A location
        // missing from either weather table gives no rows at all.
        sSunshineDayLocationQueryBuilder = new SQLiteQueryBuilder();
        sSunshineDayLocationQueryBuilder.setTables(
                WeatherTodayEntry.TABLE_NAME + " INNER JOIN " +
                        LocationEntry.TABLE_NAME +
                        " ON " + WeatherTodayEntry.TABLE_NAME +
                        "." + WeatherTodayEntry.COLUMN_LOC_KEY +
                        " = " + LocationEntry.TABLE_NAME + "." + LocationEntry._ID +
                        " INNER JOIN " + WeatherDailyEntry.TABLE_NAME +
                        " ON " + WeatherDailyEntry.TABLE_NAME + "." + WeatherDailyEntry.COLUMN_LOC_KEY +
                        " = " + LocationEntry.TABLE_NAME + "." + LocationEntry._ID

        );
    }


    //Hourly Forcast Of The Day
    private static final SQLiteQueryBuilder sSunshineDayHourlyQueryBuilder;

    static {
        // Two-table join used for hourly rows, so that hourly results are not multiplied by the
        // daily rows.
        sSunshineDayHourlyQueryBuilder = new SQLiteQueryBuilder();
        sSunshineDayHourlyQueryBuilder.setTables(
                WeatherTodayEntry.TABLE_NAME + " INNER JOIN " +
                        LocationEntry.TABLE_NAME +
                        " ON " + WeatherTodayEntry.TABLE_NAME +
                        "." + WeatherTodayEntry.COLUMN_LOC_KEY +
                        " = " + LocationEntry.TABLE_NAME + "." + LocationEntry._ID);
    }

    //Join Between Location and Daily Forcast
    private static final SQLiteQueryBuilder sSunshineDailyLocationQueryBuilder;

    static {
        // Joins daily rows with their location, giving one result row per daily row of a location.
        sSunshineDailyLocationQueryBuilder = new SQLiteQueryBuilder();
        sSunshineDailyLocationQueryBuilder.setTables(
                WeatherDailyEntry.TABLE_NAME + " INNER JOIN " +
                        LocationEntry.TABLE_NAME +
                        " ON " + WeatherDailyEntry.TABLE_NAME +
                        "." + WeatherDailyEntry.COLUMN_LOC_KEY +
                        " = " + LocationEntry.TABLE_NAME + "." + LocationEntry._ID);
    }


    /**
     * Unmatched URIs return NO_MATCH (-1), which falls to the default branches and throws. Each
     * "*" matches exactly one path segment of any text, so segment count decides the code:
     * weather_day → 100, weather_day/5/true → 102.
     */
    static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String content_authority = SunshineDBContract.CONTENT_AUTHORITY;
        matcher.addURI(content_authority, PATH_WEATHER_DAY, WEATHER_TODAY);
        matcher.addURI(content_authority, PATH_WEATHER_DAILY, WEATHER_DAILY);
        matcher.addURI(content_authority, PATH_WEATHER_DAY + "/*/*", WEATHER_FORECAST);
        // WeatherTodayEntry#buildWeatherLocation Implementation -> /* is for $location and /* is for the hourly flag
        matcher.addURI(content_authority, PATH_WEATHER_DAILY + "/*", DAILY_FORECAST);
        // WeatherDailyEntry#buildWeatherLocation Implementation  -> /* is for $location
        matcher.addURI(content_authority, PATH_LOCATION, LOCATION);
        matcher.addURI(content_authority, PATH_ALARM, ALARM);
        return matcher;

    }

    /**
     * onCreate does not run for an instance built this way, so the helper is created here.
     */
    public SunshineProvider(Context context) {
        // The helper is built at once because code that constructs the provider this way calls its
        // methods directly.
        this.context = context;
        mOpenHelper = new WeatherDBHelper(context);
    }

    /**
     * Android needs a public no-argument constructor to instantiate a provider; in that case
     * mOpenHelper is set by onCreate and the context field stays null.
     */
    public SunshineProvider() {

    }

    //Maps content URIs to their match codes
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Chooses both the join and the COLUMN_IS_CURRENT value from the hourly flag. For
     * .../weather_day/5/false the args are {"5","1"} on the three-table join; for
     * .../weather_day/5/true they are {"5","0"} on the today-plus-location join. Any selection
     * from the caller is not used.
     */
    private Cursor getTodayForecast(Uri uri, String[] projection, String sortOrder) {
        // Creates the helper on first use when neither onCreate nor the Context constructor has
        // done so.
        if (mOpenHelper == null) {
            mOpenHelper = new WeatherDBHelper(context);
        }
        // The hourly flag is inverted here: hourly rows carry "0" and the current reading carries
        // "1".
        String is_current = WeatherTodayEntry.getIfHourlyWeather(uri) ? "0":"1";
        String[] args = new String[]{WeatherTodayEntry.getLocationIdFromUri(uri),is_current};
        return WeatherTodayEntry.getIfHourlyWeather(uri) ?
                sSunshineDayHourlyQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                        projection,
                        LocationEntry.TABLE_NAME + "." + LocationEntry._ID + " = ? AND "+
                                WeatherTodayEntry.TABLE_NAME+"."+ WeatherTodayEntry.COLUMN_IS_CURRENT + " = ? ",
                        args,
                        null,
                        null,
                        sortOrder):
         sSunshineDayLocationQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                 projection,
                 LocationEntry.TABLE_NAME +"." + LocationEntry._ID + " = ? AND "+
                         WeatherTodayEntry.TABLE_NAME+"."+ WeatherTodayEntry.COLUMN_IS_CURRENT + " = ? ",
                 args,
                 null,
                 null,
                 sortOrder);


    }

    /**
     * Filters the daily join by the location segment, so .../weather_daily/5 queries with args
     * {"5"}; as with today's forecast, the caller's selection is not used.
     */
    private Cursor getDailyForecast(Uri uri, String[] projection, String sortOrder) {
        if (mOpenHelper == null) {
            mOpenHelper = new WeatherDBHelper(context);
        }
        return sSunshineDailyLocationQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                projection,
                LocationEntry.TABLE_NAME +
                        "." + LocationEntry._ID + " =? ",
                new String[]{WeatherDailyEntry.getLocationIdFromUri(uri)},
                null,
                null,
                sortOrder);
    }

    /**
     * getContext() is available by the time the system calls this; returning true reports that the
     * provider loaded.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new WeatherDBHelper(getContext());
        return true;
    }

    /**
     * The caller's selection and selectionArgs reach only the plain table paths; forecast URIs
     * build their own WHERE clause from path segments.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;

        switch (sUriMatcher.match(uri)) {

            case WEATHER_TODAY:

                retCursor = mOpenHelper.getReadableDatabase().query(WeatherTodayEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case WEATHER_FORECAST:
                retCursor = getTodayForecast(uri, projection, sortOrder);
                break;
            case DAILY_FORECAST:
                retCursor = getDailyForecast(uri, projection, sortOrder);
                break;
            case LOCATION:
                retCursor = mOpenHelper.getReadableDatabase().query(LocationEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ALARM:
                retCursor = mOpenHelper.getReadableDatabase().query(AlarmEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Registering the cursor on the request URI lets a later notifyChange on that URI reach
        // its observers. The field fallback covers instances built with the Context constructor,
        // where getContext() is null.
        if (getContext() != null) {
            retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        } else retCursor.setNotificationUri(context.getContentResolver(), uri);
        return retCursor;
    }

    /**
     * Returns the dir or item MIME type from the contract for each match code and throws for any
     * URI the matcher does not recognize.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case WEATHER_TODAY:
                return WeatherTodayEntry.CONTENT_ITEM_TYPE;
            case WEATHER_FORECAST:
                return WeatherTodayEntry.CONTENT_TYPE;
            case DAILY_FORECAST:
                return WeatherDailyEntry.CONTENT_TYPE;
            case LOCATION:
                return LocationEntry.CONTENT_TYPE;
            case ALARM:
                return AlarmEntry.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Accepts only the four plain table paths, so forecast URIs throw. SQLiteDatabase.insert
     * returns -1 on failure, and the check turns that into an SQLException. A success returns the
     * row URI, for example .../alarm/3 for new alarm id 3.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri returnUri;

        switch (sUriMatcher.match(uri)) {
            case WEATHER_TODAY:
                long _id1 = db.insert(WeatherTodayEntry.TABLE_NAME, null, values);
                if (_id1 > 0) {
                    returnUri = WeatherTodayEntry.buildWeatherUri(_id1);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;

            case WEATHER_DAILY:
                long _id2 = db.insert(WeatherDailyEntry.TABLE_NAME, null, values);
                if (_id2 > 0) {
                    returnUri = WeatherDailyEntry.buildWeatherUri(_id2);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;

            case LOCATION:
                long _id3 = db.insert(LocationEntry.TABLE_NAME, null, values);
                if (_id3 > 0) {
                    returnUri = LocationEntry.buildLocationUri(_id3);

                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;

            case ALARM:
                long _id4 = db.insert(AlarmEntry.TABLE_NAME, null, values);
                if (_id4 > 0) {
                    returnUri = AlarmEntry.buildAlarmUri(_id4);
                } else {
                    throw new SQLException("failed to insert row into " + uri);
                }
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
        // Reached only after a successful insert, since each failure throws first; observers of
        // the table URI are notified, not the new row's URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Works on whole tables only: the four plain paths accept the caller's selection, and forecast
     * URIs throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsDeleted;
        //A selection of "1" deletes all rows and still returns their count
        if (selection == null) {
            selection = "1";
        }
        switch (sUriMatcher.match(uri)) {
            case WEATHER_TODAY:
                rowsDeleted = db.delete(WeatherTodayEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case WEATHER_DAILY:
                rowsDeleted = db.delete(WeatherDailyEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case LOCATION:
                rowsDeleted = db.delete(LocationEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case ALARM:
                rowsDeleted = db.delete(AlarmEntry.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
        // Observers are told only when rows were removed, so deleting nothing triggers no reload.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * A null selection updates every row of the table, since SQLite then applies no WHERE clause;
     * forecast URIs throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsUpdated;
        switch (sUriMatcher.match(uri)) {
            case WEATHER_TODAY:
                rowsUpdated = db.update(WeatherTodayEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case WEATHER_DAILY:
                rowsUpdated = db.update(WeatherDailyEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case LOCATION:
                rowsUpdated = db.update(LocationEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ALARM:
                rowsUpdated = db.update(AlarmEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Each batch runs in one transaction, which is much faster than committing row by row.
     * SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so that row is
     * skipped and the rest still commit: 24 values with one failure return 23.
     */
    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        switch(sUriMatcher.match(uri)) {
            case WEATHER_TODAY:
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(WeatherTodayEntry.TABLE_NAME, null, value);
                        if (_id != -1L) {
                            ++returnCount;
                        }
                    }

                    // Reached only if the loop ends without an exception; otherwise endTransaction
                    // in the finally block rolls back the whole batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // One notification per batch, sent even when no row was inserted.
                this.getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            case WEATHER_DAILY:
                db.beginTransaction();
                int returnCount1 = 0;

                try {
                    for (ContentValues value : values) {
                        long _id = db.insert(WeatherDailyEntry.TABLE_NAME, null, value);
                        if (_id != -1L) {
                            ++returnCount1;
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                this.getContext().getContentResolver().notifyChange(uri, null);
                return returnCount1;
            default:
                // ContentProvider's default bulkInsert calls insert once per value, so location
                // and alarm batches go through row by row without a shared transaction, and
                // unknown URIs throw from insert.
                return super.bulkInsert(uri, values);
        }
    }
}
