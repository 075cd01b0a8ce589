/*
 * Builds request URLs by joining strings. The forecast URLs are base URL, key, then the
 * comma-joined coordinates and an optional time, ending in "?units=si". The reverse geocoding URL
 * puts the coordinates into the latlng query parameter.
 */
package talrevel.iweatherfourcast.liveweather.utils;

public class UrlUtils {

    private static final String API = "YOUR_DARKSKY_API_KEY";
    // The system property "forecast.base.url" points the app at another forecast server.
    private static final String FORECAST_BASE_URL = System.getProperty("forecast.base.url", "https://api.darksky.net/forecast/");
    /**
     * Computed once when the class loads, so the system property must be set before that; later
     * changes have no effect.
     */
    private static final String FINAL_URL = FORECAST_BASE_URL + API + "/";
    private static final String GOOGLE_MAPS_LOCATION_BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";


    /**
     * Builds the forecast URL for the given latitude and longitude.
     */
    public static String generateForecastURL(String latitude, String longitude) {
        // For latitude "40.7" and longitude "-74.0", this returns FINAL_URL +
        // "40.7,-74.0?units=si". The inputs are not encoded.
        return FINAL_URL + latitude + "," + longitude + "?units=si";
    }

    public static String generateTimeMachineURL(String latitude,
                                                String longitude, String time) {
        // The time becomes a third comma-separated part of the path, after the longitude.
        return FINAL_URL + latitude + "," + longitude + "," + time + "?units=si";
    }

    public static String getReverseGeoCodingUrl(String lat, String lon) {
        // Appends "lat,lon" directly after "latlng=", without adding a key parameter.
        return GOOGLE_MAPS_LOCATION_BASE_URL + lat + "," + lon;
    }

    public static String getAPI() {
        return API;
    }

    public static String getFinalUrl() {
        return FINAL_URL;
    }

    public static String getForecastBaseUrl() {
        return FORECAST_BASE_URL;
    }

    public static String getGoogleMapsLocationBaseUrl() {
        return GOOGLE_MAPS_LOCATION_BASE_URL;
    }
}
