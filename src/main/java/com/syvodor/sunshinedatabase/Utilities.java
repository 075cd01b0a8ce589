package com.syvodor.sunshinedatabase;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unit conversions and text formatting for the screens, the notification and the widgets. Values
 * come in the service's units (°C, m/s, hPa, km, mm/h); the unit numbers are the settings' values:
 * temperature 1 °C, 2 °F; wind 1 m/s, 2 km/h, 3 mph; pressure 1 hPa, 2 inHg; distance 1 km,
 * 2 miles; precipitation 1 mm/h, 2 in/h.
 */
public class Utilities {

    private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static long roundOff(double value) {
        return Math.round(value);
    }

    /**
     * For example "21.6" gives "71" and "-10" gives "14".
     */
    public static String centigradeToFahrenheit(String celsius) {
        return String.valueOf(roundOff(Double.parseDouble(celsius) * 9 / 5 + 32));
    }

    /**
     * A stored °C text in the chosen unit with its label, as the today tab shows it: unit 1 keeps
     * the value, rounded; any other converts it to °F.
     */
    public static String formatTemperature(String celsius, int unit, Context context) {
        String value = unit == 1 ? String.valueOf(roundOff(Double.parseDouble(celsius))) : centigradeToFahrenheit(celsius);
        return getFormattedData(value, unit, 1, context);
    }

    public static double speedConverter(double metresPerSecond, int unit) {
        if (unit == 2) return metresPerSecond * 3.6;
        if (unit == 3) return metresPerSecond * 2.2369363;
        return metresPerSecond;
    }

    /**
     * inHg is rounded to two decimals, since the caller shows the value as it is.
     */
    public static double pressure(double hectopascals, int unit) {
        if (unit == 2) return Math.round(hectopascals * 2.9529983) / 100.0;
        return hectopascals;
    }

    public static Double precipitationIntensityConverter(Double millimetresPerHour, int unit) {
        if (unit == 2) return millimetresPerHour / 25.4;
        return millimetresPerHour;
    }

    /**
     * Adds the unit's label to a value already in that unit. Type 1 temperature, 2 wind speed,
     * 3 visibility (still in km, converted here for miles), 4 pressure, 5 precipitation intensity.
     */
    public static String getFormattedData(String value, int unit, int type, Context context) {
        switch (type) {
            case 1:
                return value + (unit == 2 ? "°F" : "°C");
            case 2:
                return value + (unit == 2 ? " km/h" : unit == 3 ? " mph" : " m/s");
            case 3:
                if (unit == 2) {
                    return String.format(Locale.US, "%.1f mi", Double.parseDouble(value) / 1.609344);
                }
                return value + " km";
            case 4:
                return value + (unit == 2 ? " inHg" : " hPa");
            case 5:
                return value + (unit == 2 ? " in/h" : " mm/h");
            default:
                return value;
        }
    }

    /**
     * The nearest of the eight compass points; 338° to 360° is north again.
     */
    public static String getFormattedWindDirection(float degrees) {
        return COMPASS_POINTS[Math.round(degrees / 45f) % 8];
    }

    public static String getFormattedCloudCover(double cloudCover) {
        return String.format(Locale.US, "%.0f%%", cloudCover * 100);
    }

    /**
     * timeOnly gives the time of day (sunset), otherwise date and time (alert expiry), on the
     * 24-hour or 12-hour clock, in the device's time zone. Style 1 is the only style there is.
     */
    public static String epochToDateAndTime(String epochSeconds, boolean is24Hour, int style, boolean timeOnly) {
        String pattern = is24Hour ? "HH:mm" : "h:mm a";
        if (!timeOnly) pattern = "EEE, MMM d, " + pattern;
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(epochSeconds) * 1000));
    }

    public static String getFriendlyTodayString() {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date());
    }

    public static String getTimeAgo(long epochSeconds, Context context) {
        long minutes = (System.currentTimeMillis() / 1000 - epochSeconds) / 60;
        if (minutes < 1) return "just now";
        if (minutes < 60) return ago(minutes, "minute");
        if (minutes < 24 * 60) return ago(minutes / 60, "hour");
        return ago(minutes / (24 * 60), "day");
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
