/*
 * Holds two enums that tie constants to fixed values. Fonts gives each font an int that matches
 * the FontsUtil index constants 0 to 5. WeatherToday gives the name of the weather_today table and
 * the text names of its columns.
 */
package talrevel.iweatherfourcast.liveweather.utils;

public class Enums {
    public enum Fonts {

        /**
         * These numbers can be passed to FontsUtil.getTypeface; Lato regular and semibold, indexes
         * 6 and 7 there, have no entry here.
         */
        LATO_BOLD(0), LATO_LIGHT(1), MYRIADPRO_REGULAR(2),
        MYRIADPRO_SEMI_BOLD(3), OPENSANS_REGULAR(4), OPENSANS_LIGHT(5);
        private int font;

        private Fonts(int font) {
            this.font = font;
        }

        public int getFont() {
            return font;
        }
    }

    public enum WeatherToday {
        TABLE_NAME("weather_today"),
        LOC_KEY("location_id"),
        DATE("date"),
        WEATHER_ICON("icon"),
        SHORT_DESC("short_desc"),
        TODAY_ICON("today_icon"),
        CURRENT_TEMP("current_temp"),
        SUMMARY("summary"),
        MIN_TEMP("min"),
        MAX_TEMP("max"),
        HUMIDITY("humidity"),
        PRESSURE("pressure"),
        WIND_SPEED("wind"),
        DEGREES("degrees"),
        FEELS_LIKE("feels_like_temp"),
        PERCEPT_INTENSITY("precipIntensity"),
        PERCEPT_PROBABILITY("precipProbability"),
        DEW_POINT("dew_point"),
        VISIBILITY("visibility"),
        OZONE("ozone"),
        IS_CURRENT("current"),
        CLOUD_COVER("cloud_cover"),
        LUNAR_PHASE("lunar_phase"),
        SUNSET_TIME("sunset_time");

        /**
         * The enum's built-in name() still returns the constant's identifier: MIN_TEMP.name() is
         * "MIN_TEMP", while getName() returns "min".
         */
        private String name;

        private WeatherToday(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
