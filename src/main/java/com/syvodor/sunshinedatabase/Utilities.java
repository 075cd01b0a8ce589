package com.syvodor.sunshinedatabase;

import android.content.Context;

// SKELETON: replaced by the real implementation.
public class Utilities {
    public static int getScreenHeight(Context context) { return 0; }
    public static int dpToPx(int dp) { return 0; }
    public static boolean isAndroid5() { return true; }
    public static long roundOff(double value) { return 0; }
    public static String centigradeToFahrenheit(String celsius) { return null; }
    public static double speedConverter(double metresPerSecond, int unit) { return 0; }
    public static double pressure(double hectopascals, int unit) { return 0; }
    public static Double precipitationIntensityConverter(Double millimetresPerHour, int unit) { return 0d; }
    public static String getFormattedData(String value, int unit, int type, Context context) { return null; }
    public static String getFormattedWindDirection(float degrees) { return null; }
    public static String getFormattedCloudCover(double cloudCover) { return null; }
    public static String epochToDateAndTime(String epochSeconds, boolean is24Hour, int format, boolean timeOnly) { return null; }
    public static String getFriendlyTodayString() { return null; }
    public static String getTimeAgo(long epochSeconds, Context context) { return null; }
}
