/*
 * Drives MainActivity's premium purchase under Robolectric. The first test clicks the buy button
 * and expects a logged purchase error with no is_premium flag stored. The second test marks
 * premium as owned and expects the startup inventory check to write is_premium and the next start
 * to shrink the ad. Both tests read the "purchase" preferences through purchase().
 */
package talrevel.iweatherfourcast.liveweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.TestSupport;
import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;

/** The Buy premium button against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyPremiumTest {

    /**
     * Clears the ownership that TestSupport.markPremiumOwned records, so that one test's premium
     * state does not leak into the next.
     */
    @After
    public void forgetOwnedItems() {
        IabHelper.clearOwnedByTest();
    }

    @Test
    public void buyPremiumEndsUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread tasks queued during setup before the click, and again after it so
        // that the purchase answer is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.buy_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The click reached the store (not the "not ready yet" dialog) and the store said no.
        boolean refused = false;
        // The |= keeps the flag true once any MainActivity log line starts with the error prefix,
        // wherever that line falls among the logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
            refused |= item.msg.startsWith("Error purchasing");
        assertTrue(refused);
        assertFalse(purchase().contains("is_premium"));
    }

    @Test
    public void inventoryCheckRecordsAnOwnedPremium() {
        TestSupport.markPremiumOwned();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(purchase().getBoolean("is_premium", false));
        // The ad shrinks on the next start.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, next.findViewById(R.id.adView).getLayoutParams().height);
    }

    private static SharedPreferences purchase() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("purchase", Context.MODE_PRIVATE);
    }
}
