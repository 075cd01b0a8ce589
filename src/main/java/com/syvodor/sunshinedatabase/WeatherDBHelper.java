/*
 * Opens the app's SQLite database and defines its schema, holding the current and hourly weather,
 * the daily forecast, the stored cities and the alarms. SQLiteOpenHelper calls onCreate the first
 * time a file with no tables is opened, and onUpgrade when the file's stored version is lower than
 * DATABASE_VERSION. onUpgrade drops all four tables and rebuilds them, so every stored row is lost
 * when the version rises. The weather rows point at a city through an integer location key that is
 * NOT NULL. That key has no foreign-key clause, so the link is by value only.
 */
package com.syvodor.sunshinedatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvodor.sunshinedatabase.SunshineDBContract.AlarmEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherDailyEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

/**
 * Creates the four tables of SunshineDBContract. The file is named "weather_today", the name that
 * TodayWeatherFragment.copyAppDbToExternalStorage copies.
 */
public class WeatherDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on an existing file at its next open,
     * which here empties the database.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * This is also the file name inside the app's databases directory. It is package-private so
     * that other classes of this package can refer to the same file.
     */
    static final String DATABASE_NAME = "weather_today";

    /**
     * The null cursor factory gives the platform's default cursors. Nothing is opened here; the
     * file is created or upgraded at the first getReadableDatabase or getWritableDatabase call.
     */
    public WeatherDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The current conditions and the hourly points share this table. The is_current text flag
        // tells them apart: the sync writes "1" for the current row and "0" for each hour. The
        // REAL and INTEGER columns give numeric affinity, so numbers inserted as text are stored
        // as numbers.
        db.execSQL("CREATE TABLE " + WeatherTodayEntry.TABLE_NAME + " (" +
                WeatherTodayEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                WeatherTodayEntry.COLUMN_LOC_KEY + " INTEGER NOT NULL, " +
                WeatherTodayEntry.COLUMN_IS_CURRENT + " TEXT, " +
                WeatherTodayEntry.COLUMN_DATE + " INTEGER, " +
                WeatherTodayEntry.COLUMN_CURRENT_TEMP + " REAL, " +
                WeatherTodayEntry.COLUMN_DEGREES + " REAL, " +
                WeatherTodayEntry.COLUMN_DEW_POINT + " REAL, " +
                WeatherTodayEntry.COLUMN_FEELS_LIKE + " REAL, " +
                WeatherTodayEntry.COLUMN_HUMIDITY + " REAL, " +
                WeatherTodayEntry.COLUMN_MAX_TEMP + " REAL, " +
                WeatherTodayEntry.COLUMN_MIN_TEMP + " REAL, " +
                WeatherTodayEntry.COLUMN_PRESSURE + " REAL, " +
                WeatherTodayEntry.COLUMN_WEATHER_ICON + " TEXT, " +
                WeatherTodayEntry.COLUMN_TODAY_ICON + " TEXT, " +
                WeatherTodayEntry.COLUMN_CLOUD_COVER + " REAL, " +
                WeatherTodayEntry.COLUMN_OZONE + " REAL, " +
                WeatherTodayEntry.COLUMN_WIND_SPEED + " REAL, " +
                WeatherTodayEntry.COLUMN_SUMMARY + " TEXT, " +
                WeatherTodayEntry.COLUMN_SHORT_DESC + " TEXT, " +
                WeatherTodayEntry.COLUMN_VISIBILITY + " REAL, " +
                WeatherTodayEntry.COLUMN_PERCEPT_INTENSITY + " REAL, " +
                WeatherTodayEntry.COLUMN_PERCEPT_PROBABILITY + " REAL);");

        // This table holds one row per forecast day. The week's summary and icon columns repeat
        // the same value in every row of a city.
        db.execSQL("CREATE TABLE " + WeatherDailyEntry.TABLE_NAME + " (" +
                WeatherDailyEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                WeatherDailyEntry.COLUMN_LOC_KEY + " INTEGER NOT NULL, " +
                WeatherDailyEntry.COLUMN_IS_CURRENT + " TEXT, " +
                WeatherDailyEntry.COLUMN_DATE + " INTEGER, " +
                WeatherDailyEntry.COLUMN_CLOUD_COVER + " REAL, " +
                WeatherDailyEntry.COLUMN_DEW_POINT + " REAL, " +
                WeatherDailyEntry.COLUMN_HUMIDITY + " REAL, " +
                WeatherDailyEntry.COLUMN_MOON_PHASE + " REAL, " +
                WeatherDailyEntry.COLUMN_OZONE + " REAL, " +
                WeatherDailyEntry.COLUMN_PRECEPT_INTENSITY + " REAL, " +
                WeatherDailyEntry.COLUMN_PRECEPT_PROBABILITY + " REAL, " +
                WeatherDailyEntry.COLUMN_PRESSURE + " REAL, " +
                WeatherDailyEntry.COLUMN_SHORT_DESC + " TEXT, " +
                WeatherDailyEntry.COLUMN_SUMMARY_DAILY + " TEXT, " +
                WeatherDailyEntry.COLUMN_SUMMARY_WEEK + " TEXT, " +
                WeatherDailyEntry.COLUMN_SUNRISE_TIME + " INTEGER, " +
                WeatherDailyEntry.COLUMN_SUNSET_TIME + " INTEGER, " +
                WeatherDailyEntry.COLUMN_TEMP_MAX + " REAL, " +
                WeatherDailyEntry.COLUMN_TEMP_MAX_APPARENT + " REAL, " +
                WeatherDailyEntry.COLUMN_TEMP_MIN + " REAL, " +
                WeatherDailyEntry.COLUMN_TEMP_MIN_APPARENT + " REAL, " +
                WeatherDailyEntry.COLUMN_WEATHER_ICON + " TEXT, " +
                WeatherDailyEntry.COLUMN_WEATHER_ICON_WEEK + " TEXT, " +
                WeatherDailyEntry.COLUMN_WIND_BEARING + " REAL, " +
                WeatherDailyEntry.COLUMN_WIND_SPEED + " REAL);");

        // The city name is NOT NULL, so an insert without it fails. Latitude and longitude are
        // kept as text, which the sync reads back and passes to the forecast URL builder.
        db.execSQL("CREATE TABLE " + LocationEntry.TABLE_NAME + " (" +
                LocationEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                LocationEntry.COL_CITY_ID + " TEXT, " +
                LocationEntry.COL_CITY_NAME + " TEXT NOT NULL, " +
                LocationEntry.COL_IS_CURRENT + " TEXT, " +
                LocationEntry.COL_CITY_LAT + " TEXT, " +
                LocationEntry.COL_CITY_LON + " TEXT);");

        // An alarm row carries the city's name as text, not the location id.
        db.execSQL("CREATE TABLE " + AlarmEntry.TABLE_NAME + " (" +
                AlarmEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                AlarmEntry.COL_ALARM_MESSAGE + " TEXT, " +
                AlarmEntry.COL_CITY_NAME + " TEXT, " +
                AlarmEntry.COL_IS_CURRENT + " TEXT, " +
                AlarmEntry.COL_TIME + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the upgrade run even when some of the tables were never created.
        db.execSQL("DROP TABLE IF EXISTS " + WeatherTodayEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + WeatherDailyEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LocationEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AlarmEntry.TABLE_NAME);
        // The tables are rebuilt only after all four drops, so each CREATE finds its name free.
        onCreate(db);
    }
}
