package talrevel.iweatherfourcast.liveweather.inapp;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public static void markOwnedByTest(String sku) { }
    public static void clearOwnedByTest() { }
    public IabHelper(Context context, String key) { }
    public void startSetup(OnIabSetupFinishedListener l) { }
    public boolean isSetupDone() { return false; }
    public void queryInventoryAsync(QueryInventoryFinishedListener l) { }
    public void launchPurchaseFlow(Activity a, String sku, int requestCode, OnIabPurchaseFinishedListener l, String payload) { }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
