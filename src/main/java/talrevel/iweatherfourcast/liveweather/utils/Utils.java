package talrevel.iweatherfourcast.liveweather.utils;

import talrevel.iweatherfourcast.liveweather.R;

public class Utils {
    /**
     * A single process-wide flag shared by every caller; it keeps its value until someone calls
     * setIsAnimating again.
     */
    private static boolean isAnimating = false;

    /**
     * To return the Int Resource of a image associated with a particular weather condition.
     *
     * @return weather icon
     */
    public static int getIconResourceForWeatherCondition(String weatherCondition) {
        // A null condition throws NullPointerException in the string switch.
        switch (weatherCondition) {
            case ("clear-day"):
                return R.drawable.ic_sunny;
            case ("clear-night"):
                return R.drawable.ic_moon_phase;
            case ("rain"):
                return R.drawable.ic_rainy;
            case ("snow"):
                return R.drawable.ic_snow;
            case ("sleet"):
                // Sleet, fog and hail share the rain icon here, while the share variant uses
                // distinct images.
                return R.drawable.ic_rainy;
            case ("wind"):
                return R.drawable.ic_wind;
            case ("fog"):
                return R.drawable.ic_rainy;
            case ("cloudy"):
                return R.drawable.ic_cloudy;
            case ("partly-cloudy-day"):
                return R.drawable.ic_partia_cloud_d;
            case ("partly-cloudy-night"):
                return R.drawable.ic_partia_cloud_n;
            case ("hail"):
                return R.drawable.ic_rainy;
            case ("thunderstorm"):
                return R.drawable.ic_thunderstorm;
            case ("tornado"):
                return R.drawable.ic_wind;
        }
        // -1 is not a valid resource id; callers must check for it before loading the drawable.
        return -1;
    }

    /**
     * To return the Int Resource of a image associated with a particular weather condition to be displayed in shared data.
     *
     * @return weather icon
     */
    public static int getIconResourceForWeatherConditionShare(String weatherCondition) {
        switch (weatherCondition) {
            case ("clear-day"):
                return R.drawable.clear_day_widget;
            case ("clear-night"):
                return R.drawable.clear_night_widget;
            case ("rain"):
                return R.drawable.rain_widget;
            case ("snow"):
                return R.drawable.snow_widget;
            case ("sleet"):
                return R.drawable.sleet_widget;
            case ("wind"):
                return R.drawable.wind_widget;
            case ("fog"):
                return R.drawable.fog_widget;
            case ("cloudy"):
                return R.drawable.cloudy_widget;
            case ("partly-cloudy-day"):
                return R.drawable.partial_cloud_d_widget;
            case ("partly-cloudy-night"):
                return R.drawable.partial_cloud_n_widget;
            case ("hail"):
                return R.drawable.sleet_widget;
            case ("thunderstorm"):
                return R.drawable.thunderstorm_widget;
            case ("tornado"):
                return R.drawable.tornado_widget;
        }
        // Unknown conditions fall through to -1, as in the other lookups.
        return -1;
    }


    /**
     * To return the Int Resource of  images associated with a particular weather condition to be displayed in Main app.
     *
     * @return weather bg images
     */
    public static int getImageResourceForWeatherCondition(String weatherCondition) {
        // Covers fewer conditions than the icon lookups: hail, thunderstorm and tornado return -1
        // here.
        switch (weatherCondition) {
            // Clear day and clear night use the same background, as do cloudy and both partly
            // cloudy variants.
            case ("clear-day"):
                return R.drawable.clear_sky;
            case ("clear-night"):
                return R.drawable.clear_sky;
            case ("rain"):
                return R.drawable.rain;
            case ("snow"):
                return R.drawable.snow;
            case ("sleet"):
                return R.drawable.sleet;
            case ("wind"):
                return R.drawable.wind;
            case ("fog"):
                return R.drawable.fog;
            case ("cloudy"):
                return R.drawable.partly_cloudy;
            case ("partly-cloudy-day"):
                return R.drawable.partly_cloudy;
            case ("partly-cloudy-night"):
                return R.drawable.partly_cloudy;
        }
        return -1;
    }

    public static boolean getIsAnimating() {
        return isAnimating;
    }

    public static void setIsAnimating(boolean isAnime) {
        isAnimating = isAnime;
    }
}
