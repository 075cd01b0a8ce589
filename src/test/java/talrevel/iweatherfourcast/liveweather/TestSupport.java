package talrevel.iweatherfourcast.liveweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.SunshineDBContract.LocationEntry;
import com.syvodor.sunshinedatabase.SunshineDBContract.WeatherTodayEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import forecastservice.ForecastServer;

import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;
import talrevel.iweatherfourcast.liveweather.sync.SunshineSyncAdapter;
import talrevel.iweatherfourcast.liveweather.ui.MainActivity;

import java.util.concurrent.TimeUnit;

/** What the tests share: the forecast stand-in, stored cities, a finished sync, a premium owner. */
public class TestSupport {

    private static final String FORECAST_STOP = "forecast.stand-in.stop";

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the forecast stand-in once for this JVM and points the app at it. UrlUtils reads the
     * URL once per Robolectric sandbox and this class is loaded once per sandbox, so the port and
     * the running stand-in's stop action are kept JVM-wide in the system properties: a restart
     * takes the same port.
     */
    public static void startForecastService() {
        if (System.getProperties().get(FORECAST_STOP) == null) {
            String url = System.getProperty("forecast.base.url");
            final ForecastServer server = ForecastServer.start(url == null ? 0 : URI.create(url).getPort());
            System.setProperty("forecast.base.url", "http://127.0.0.1:" + server.getPort() + "/forecast/");
            System.getProperties().put(FORECAST_STOP, new Runnable() {
                @Override
                public void run() {
                    server.stop();
                }
            });
        }
    }

    /** Stops the stand-in, so that fetches fail; startForecastService starts it again. */
    public static void stopForecastService() {
        Runnable stop = (Runnable) System.getProperties().remove(FORECAST_STOP);
        if (stop != null) {
            stop.run();
        }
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
        awaitSync(() -> SunshineSyncAdapter.syncImmediately(context()));
    }

    /**
     * Does what starts a sync and waits until that sync has recorded its time, so that no sync
     * outlives its test and writes into the next one's database.
     */
    public static void awaitSync(Runnable start) {
        Context context = context();
        long before = context.getSharedPreferences("time", Context.MODE_PRIVATE).getLong("sync_time", 0L);
        start.run();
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

    /**
     * The first city, Lyon, stored and synced from the forecast stand-in; then the main screen,
     * once its today tab shows that weather.
     */
    public static MainActivity startMainWithWeather() {
        startForecastService();
        addCity("Lyon", "45.76", "4.84", true);
        syncAndWait();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && text(activity.getWindow().getDecorView(), R.id.feels_like_tv).isEmpty(); i++) {
            idle();
        }
        return activity;
    }

    /** A column of the first city's current row, as the sync stored it. */
    public static String current(String column) {
        return current("1", column);
    }

    /** A column of a city's current row, as the sync stored it. */
    public static String current(String location, String column) {
        Cursor cursor = context().getContentResolver().query(
                WeatherTodayEntry.buildWeatherLocation(location, false), new String[]{"weather_today." + column}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /** Runs what is due on the main thread, lets 100 ms pass there and gives other threads a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        pause();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
