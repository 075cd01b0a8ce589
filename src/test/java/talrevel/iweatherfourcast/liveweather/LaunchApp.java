package talrevel.iweatherfourcast.liveweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talrevel.iweatherfourcast.liveweather.ui.AddCityActivity;
import talrevel.iweatherfourcast.liveweather.ui.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/**
 * The start (see README): plays Android's part for a user who launches the app. It runs the
 * forecast stand-in on this machine with the app pointed at it, launches SplashScreen, starts each
 * screen it opens, runs the main looper until the screens settle, prints the texts of the resumed
 * screen and saves a picture of it as target/screen.png. With -Dcity="Name, latitude, longitude"
 * the first run types that city into the place search and goes back to the main screen, which the
 * sync started by adding the city fills.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.startForecastService();
        ArrayDeque<Activity> screens = launchFromLauncher();
        Activity screen = screens.pop();
        String city = System.getProperty("city");
        if (screen instanceof AddCityActivity && city != null) {
            EditText search = findEditText(screen.getWindow().getDecorView());
            search.setText(city);
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            screen.finish();
            screen = screens.pop();
            settle();
        }
        System.out.println("Resumed screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + file.getAbsolutePath());
    }

    /** Starts SplashScreen and every screen it opens, in order; returns them, the one on top first. */
    private static ArrayDeque<Activity> launchFromLauncher() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ArrayDeque<Intent> started = new ArrayDeque<>();
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) != null) {
            started.push(next);
        }
        ArrayDeque<Activity> screens = new ArrayDeque<>();
        screens.push(splash);
        for (Intent intent : started) {
            screens.push(Robolectric.buildActivity(activityClass(intent), intent).setup().get());
        }
        settle();
        return screens;
    }

    /** Runs the main looper until the sync and the loaders have delivered, a few seconds at most. */
    private static void settle() {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            TestSupport.pause();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
