/*
 * Defines the table names, column names, content URIs and MIME types that the provider and its
 * callers share, with one nested class per table: today's weather, daily weather, location and
 * alarm. Each nested class builds its CONTENT_URI from BASE_CONTENT_URI plus one of the path
 * constants. Its static helpers build the URIs the provider's matcher recognizes, and they read
 * path segments back out of those URIs. The builders and parsers must agree on segment positions:
 * segment 0 is the table path, segment 1 the location and segment 2 the hourly flag.
 */
package com.syvodor.sunshinedatabase;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class SunshineDBContract {

    /**
     * Every URI built here starts with this authority, and the provider registers its match
     * patterns under this same constant, so changing it moves both sides together.
     */
    public static final String CONTENT_AUTHORITY = "talrevel.iweatherfourcast.liveweather";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String TAG = SunshineDBContract.class.getSimpleName();

    //Paths for the content URIs
    public static final String PATH_WEATHER_DAY = "weather_day";
    /**
     * These path strings serve twice: as the first path segment of each CONTENT_URI and as the
     * literal patterns the provider's UriMatcher registers.
     */
    public static final String PATH_WEATHER_DAILY = "weather_daily";
    public static final String PATH_LOCATION = "location";
    public static final String PATH_ALARM = "alarm";


    /**
     * Rows for today's weather; the provider selects rows whose COLUMN_IS_CURRENT is "1" for the
     * current reading and "0" for hourly rows, and it joins COLUMN_LOC_KEY to LocationEntry._ID.
     */
    public static final class WeatherTodayEntry implements BaseColumns {

        public static final String TABLE_NAME = "weather_today";
        /**
         * appendEncodedPath adds the segment without re-encoding it; because "weather_day" has no
         * reserved characters, the result equals what appendPath would give.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendEncodedPath(PATH_WEATHER_DAY).build();
        /**
         * The dir type marks a cursor of many rows and the item type a single row; the provider's
         * getType hands these strings back.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_WEATHER_DAY;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_WEATHER_DAY;

        public static final String COLUMN_LOC_KEY = "location_id";
        public static final String COLUMN_IS_CURRENT = "current";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_CURRENT_TEMP = "current_temp";
        public static final String COLUMN_DEGREES = "degrees";
        public static final String COLUMN_DEW_POINT = "dew_point";
        public static final String COLUMN_FEELS_LIKE = "feels_like_temp";
        public static final String COLUMN_HUMIDITY = "humidity";
        public static final String COLUMN_MAX_TEMP = "max";
        public static final String COLUMN_MIN_TEMP = "min";
        public static final String COLUMN_PRESSURE = "pressure";
        public static final String COLUMN_WEATHER_ICON = "icon";
        public static final String COLUMN_TODAY_ICON = "today_icon";
        public static final String COLUMN_CLOUD_COVER = "cloud_cover";
        public static final String COLUMN_OZONE = "ozone";
        public static final String COLUMN_WIND_SPEED = "wind";
        public static final String COLUMN_SUMMARY = "summary";
        public static final String COLUMN_SHORT_DESC = "short_desc";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_PERCEPT_INTENSITY = "precipIntensity";
        public static final String COLUMN_PERCEPT_PROBABILITY = "precipProbability";

        public static Uri buildWeatherUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Location 5 with hourly true gives .../weather_day/5/true, the three-segment shape the
         * provider matches as a forecast. The location is percent-encoded by appendPath, and the
         * flag is always the literal text "true" or "false".
         */
        public static Uri buildWeatherLocation(String location, boolean hourly) {
            return CONTENT_URI.buildUpon().appendPath(location).appendEncodedPath(String.valueOf(hourly)).build();
        }
        /**
         * Path segments come back decoded, so .../weather_day/5/true yields "5"; a URI with fewer
         * than two segments makes get(1) throw IndexOutOfBoundsException.
         */
        public static String getLocationIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);

        }
        /**
         * Only the exact text "true" counts as hourly; "false", "TRUE" or any other third segment
         * means the current reading, and a URI without a third segment throws.
         */
        public static boolean getIfHourlyWeather(Uri uri){
            return (uri.getPathSegments().get(2).equals("true"));
        }
    }


    /**
     * Rows of the daily forecast; COLUMN_LOC_KEY is joined to LocationEntry._ID when the provider
     * answers a daily forecast URI.
     */
    public static final class WeatherDailyEntry implements BaseColumns {

        public static final String TABLE_NAME = "weather_daily";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_WEATHER_DAILY).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_WEATHER_DAILY;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_WEATHER_DAILY;

        public static final String COLUMN_LOC_KEY = "location_id";
        public static final String COLUMN_IS_CURRENT = "current";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_CLOUD_COVER = "cloud_cover";
        public static final String COLUMN_DEW_POINT = "dew_point";
        public static final String COLUMN_HUMIDITY = "humidity";
        public static final String COLUMN_MOON_PHASE = "moon_phase";
        public static final String COLUMN_OZONE = "ozone";
        public static final String COLUMN_PRECEPT_INTENSITY = "precipIntensity";
        public static final String COLUMN_PRECEPT_PROBABILITY = "precipProbability";
        public static final String COLUMN_PRESSURE = "pressure";
        public static final String COLUMN_SHORT_DESC = "short_desc";
        public static final String COLUMN_SUMMARY_DAILY = "summary";
        public static final String COLUMN_SUMMARY_WEEK = "summary_week";
        public static final String COLUMN_SUNRISE_TIME = "sunrise_time";
        public static final String COLUMN_SUNSET_TIME = "sunset_time";
        public static final String COLUMN_TEMP_MAX = "temperature_max";
        public static final String COLUMN_TEMP_MAX_APPARENT = "apparent_temperature_max";
        public static final String COLUMN_TEMP_MIN = "temperature_min";
        public static final String COLUMN_TEMP_MIN_APPARENT = "apparent_temperature_min";
        public static final String COLUMN_WEATHER_ICON = "weather_icon";
        public static final String COLUMN_WEATHER_ICON_WEEK = "weather_icon_week";
        /**
         * The wind bearing is stored in a column named "degrees", the same column name
         * WeatherTodayEntry uses; the names live in separate tables, so they do not collide.
         */
        public static final String COLUMN_WIND_BEARING = "degrees";
        public static final String COLUMN_WIND_SPEED = "wind";

        public static Uri buildWeatherUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
        /**
         * Location 5 gives .../weather_daily/5, the two-segment shape the provider matches as a
         * daily forecast.
         */
        public static Uri buildWeatherLocation(String location) {
            return CONTENT_URI.buildUpon().appendPath(location).build();
        }
        /**
         * Returns the location segment of a daily forecast URI, for example "5" from
         * .../weather_daily/5.
         */
        public static String getLocationIdFromUri(Uri uri) {
            return uri.getPathSegments().get(1);

        }

    }

    /**
     * The _ID of this table is the value the weather tables store in location_id, and the location
     * segment of a forecast URI is compared against it.
     */
    public final static class LocationEntry implements BaseColumns {

        public static final String TABLE_NAME = "location";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCATION).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LOCATION;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LOCATION;

        public static final String COL_CITY_ID = "city_id";
        public static final String COL_CITY_NAME = "city_name";
        public static final String COL_IS_CURRENT = "current_location";
        public static final String COL_CITY_LAT = "city_lat";
        public static final String COL_CITY_LON = "city_lon";

        /**
         * The provider's insert uses this to return the new row's URI, for example .../location/7
         * for row id 7.
         */
        public static Uri buildLocationUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }


    /**
     * Alarm rows; COL_IS_CURRENT is stored in the column "is_done".
     */
    public final static class AlarmEntry implements BaseColumns {

        public static final String TABLE_NAME = "alarm";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALARM).build();
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ALARM;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ALARM;

        public static final String COL_ALARM_MESSAGE = "alarm_message";
        public static final String COL_CITY_NAME = "city_name";
        public static final String COL_IS_CURRENT = "is_done";
        public static final String COL_TIME = "time_milli_sec";

        /**
         * The provider's insert uses this to return the new alarm's URI from its row id.
         */
        public static Uri buildAlarmUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }


    }

}
