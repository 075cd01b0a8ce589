package talrevel.iweatherfourcast.liveweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;

import org.robolectric.RuntimeEnvironment;

import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;
import talrevel.iweatherfourcast.liveweather.sync.SunshineSyncAdapter;

/** What the tests share: the forecast stand-in, stored cities, a finished sync, a premium owner. */
public class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the forecast stand-in once for this JVM and points the app at it. */
    public static void startForecastService() {
        // SKELETON: filled with the forecast stand-in.
    }

    /** Stops the stand-in, so that fetches fail; startForecastService starts it again. */
    public static void stopForecastService() {
        // SKELETON: filled with the forecast stand-in.
    }

    /** Stores a city as AddCityActivity does; current "1" for the first city, "2" for others. */
    public static long addCity(String name, String lat, String lon, boolean current) {
        ContentValues values = new ContentValues();
        values.put(LocationEntry.COL_CITY_NAME, name);
        values.put(LocationEntry.COL_CITY_LAT, lat);
        values.put(LocationEntry.COL_CITY_LON, lon);
        values.put(LocationEntry.COL_CITY_ID, name);
        values.put(LocationEntry.COL_IS_CURRENT, current ? "1" : "2");
        Uri uri = context().getContentResolver().insert(LocationEntry.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Runs one sync of every stored city and waits until it has recorded its time. */
    public static void syncAndWait() {
        Context context = context();
        long before = context.getSharedPreferences("time", Context.MODE_PRIVATE).getLong("sync_time", 0L);
        SunshineSyncAdapter.syncImmediately(context);
        long deadline = System.currentTimeMillis() + 20000;
        while (context.getSharedPreferences("time", Context.MODE_PRIVATE).getLong("sync_time", 0L) == before) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("sync did not finish");
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives loaders and the sync, which run on background threads, a moment. */
    public static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The billing stand-in's test call: the store now reports the premium item as owned. */
    public static void markPremiumOwned() {
        IabHelper.markOwnedByTest("talrevel.iweatherfourcast.liveweather.get.premium");
    }
}
