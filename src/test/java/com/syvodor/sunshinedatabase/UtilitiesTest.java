/*
 * Checks the shared unit and text helpers under Robolectric. Each conversion is tested on its own,
 * followed by the label that getFormattedData attaches for a given unit choice and kind of value.
 * Then come compass names for bearings, clock formats in the device time zone and relative ages.
 * The default zone is saved when the test instance is built and put back after each test, because
 * one test changes it.
 */
package com.syvodor.sunshinedatabase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * The Robolectric application, passed to every call that takes a context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when JUnit builds the instance for a test, before that test changes the default zone,
     * so restoreZone puts back the zone the run began with.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void convertsAndLabelsEveryUnit() {
        // 21.6 rounds up to 22. Fahrenheit is 21.6 × 9/5 + 32 = 70.88, shown rounded as "71". -10
        // gives 14, and -40 stays -40, where the two scales meet.
        assertEquals(22, Utilities.roundOff(21.6));
        assertEquals("71", Utilities.centigradeToFahrenheit("21.6"));
        assertEquals("14", Utilities.centigradeToFahrenheit("-10"));
        assertEquals("-40", Utilities.centigradeToFahrenheit("-40"));
        // The second argument picks the unit (1 °C, 2 °F) and the third the kind of value. For
        // temperature the value string is only labelled, not converted.
        assertEquals("22°C", Utilities.getFormattedData("22", 1, 1, context));
        assertEquals("71°F", Utilities.getFormattedData("71", 2, 1, context));

        // Speed comes in m/s: unit 1 keeps 10, unit 2 multiplies by 3.6 for 36 km/h, and unit 3
        // gives about 22.37 mph.
        assertEquals(10, Utilities.speedConverter(10, 1), 1e-9);
        assertEquals(36, Utilities.speedConverter(10, 2), 1e-9);
        assertEquals(22.37, Utilities.speedConverter(10, 3), 0.01);
        assertEquals("10.00 m/s", Utilities.getFormattedData("10.00", 1, 2, context));
        assertEquals("36.00 km/h", Utilities.getFormattedData("36.00", 2, 2, context));
        assertEquals("22.37 mph", Utilities.getFormattedData("22.37", 3, 2, context));

        // Unlike temperature, distance is converted while formatting: 16.09344 km with unit 2
        // becomes "10.0 mi", with one decimal.
        assertEquals("10.0 km", Utilities.getFormattedData("10.0", 1, 3, context));
        assertEquals("10.0 mi", Utilities.getFormattedData("16.09344", 2, 3, context));

        // The 1e-9 tolerance means inHg comes back already rounded to two places: 1013.25 hPa is
        // 29.92.
        assertEquals(1013.25, Utilities.pressure(1013.25, 1), 1e-9);
        assertEquals(29.92, Utilities.pressure(1013.25, 2), 1e-9);
        assertEquals("1013.25 hPa", Utilities.getFormattedData("1013.25", 1, 4, context));
        assertEquals("29.92 inHg", Utilities.getFormattedData("29.92", 2, 4, context));

        // 25.4 mm is one inch, so 25.4 mm/h with unit 2 is 1.0 in/h.
        assertEquals(25.4, Utilities.precipitationIntensityConverter(25.4, 1), 1e-9);
        assertEquals(1.0, Utilities.precipitationIntensityConverter(25.4, 2), 1e-9);
        assertEquals("0.50 mm/h", Utilities.getFormattedData("0.50", 1, 5, context));
        assertEquals("0.02 in/h", Utilities.getFormattedData("0.02", 2, 5, context));

        // A fraction from 0 to 1 becomes a whole percentage.
        assertEquals("45%", Utilities.getFormattedCloudCover(0.45));
    }

    @Test
    public void bearingsNameTheNearestCompassPoint() {
        // The cases fit eight 45° sectors centred on the points. N spans 337.5° to 22.5°, so 340
        // and 359.9 are N while 330 falls to NW.
        assertEquals("N", Utilities.getFormattedWindDirection(0f));
        assertEquals("N", Utilities.getFormattedWindDirection(359.9f));
        assertEquals("N", Utilities.getFormattedWindDirection(340f));
        assertEquals("NW", Utilities.getFormattedWindDirection(330f));
        assertEquals("E", Utilities.getFormattedWindDirection(90f));
        assertEquals("SW", Utilities.getFormattedWindDirection(225f));
    }

    @Test
    public void formatsTimesInTheDeviceZoneAndTimeAgo() {
        // UTC first, so the epoch reads as the time in its comment. The second argument picks the
        // 24-hour clock, and the fourth shows the time alone instead of weekday, date and time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String evening = "1500057600"; // Fri 14 Jul 2017 18:40 UTC
        assertEquals("18:40", Utilities.epochToDateAndTime(evening, true, 1, true));
        assertEquals("6:40 PM", Utilities.epochToDateAndTime(evening, false, 1, true));
        assertEquals("Fri, Jul 14, 6:40 PM", Utilities.epochToDateAndTime(evening, false, 1, false));
        // Changing the zone after the first calls moves the result by two hours, so the zone is
        // read on each call, not kept.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals("20:40", Utilities.epochToDateAndTime(evening, true, 1, true));

        // Seconds since the epoch, taken once; every age below is counted back from this one
        // reading.
        long now = System.currentTimeMillis() / 1000;
        // 20 seconds is under a minute and reads as "just now". 60 seconds gives the singular "1
        // minute ago".
        assertEquals("just now", Utilities.getTimeAgo(now - 20, context));
        assertEquals("1 minute ago", Utilities.getTimeAgo(now - 60, context));
        assertEquals("5 minutes ago", Utilities.getTimeAgo(now - 5 * 60, context));
        // The extra 30 seconds still read as 2 hours, since only whole units are shown.
        assertEquals("2 hours ago", Utilities.getTimeAgo(now - 2 * 3600 - 30, context));
        assertEquals("3 days ago", Utilities.getTimeAgo(now - 3 * 86400, context));
    }
}
