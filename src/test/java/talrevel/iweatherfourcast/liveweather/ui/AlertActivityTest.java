/*
 * Starts the alert screen with and without its four string extras and reads its four text views.
 * With extras, the title, description and link appear as given. The expiry string must be shown as
 * a time containing a colon, not as the number it was given.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    // Each extra lands on its own view; without extras the layout stays as inflated.
    @Test
    public void showsTheFourExtrasEachOnItsOwnView() {
        // Four string extras, each keyed by name.
        Intent intent = new Intent(TestSupport.context(), AlertActivity.class)
                .putExtra("title", "Storm warning")
                .putExtra("description", "Gales along the coast")
                .putExtra("link", "http://alerts.example/1")
                .putExtra("expiry", "1704110400");
        Activity alert = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        assertEquals("Storm warning", text(alert, R.id.alert_title_tv));
        assertEquals("Gales along the coast", text(alert, R.id.alert_description_tv));
        assertEquals("http://alerts.example/1", text(alert, R.id.alert_link_tv));
        String expiry = text(alert, R.id.alert_expiry_tv);
        // The shown text doubles as the failure message.
        assertTrue(expiry, expiry.contains(":") && !expiry.contains("1704110400"));

        // Started without extras, so every view must stay empty.
        Activity empty = Robolectric.buildActivity(AlertActivity.class).setup().get();
        for (int id : new int[]{R.id.alert_title_tv, R.id.alert_description_tv, R.id.alert_link_tv, R.id.alert_expiry_tv}) {
            assertEquals("", text(empty, id));
        }
    }

    /**
     * The cast fails if an id does not belong to a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
