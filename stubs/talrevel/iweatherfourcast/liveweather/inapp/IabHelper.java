package talrevel.iweatherfourcast.liveweather.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper (the store's billing service can't be had here); only the
 * members the app calls. It answers unpaid: setup succeeds, the inventory holds no purchase and a
 * purchase flow ends in a failure result, as the store would answer a user who has not paid. Setup
 * and inventory answer asynchronously on the main looper. Only a test's own call, markOwnedByTest,
 * can make the inventory report an item as owned.
 */
public class IabHelper {
    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final Set<String> ownedByTest = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** TEST CALL ONLY: from now on the inventory reports sku as owned. */
    public static void markOwnedByTest(String sku) {
        ownedByTest.add(sku);
    }

    /** TEST CALL ONLY: forgets every item markOwnedByTest marked. */
    public static void clearOwnedByTest() {
        ownedByTest.clear();
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(new HashSet<>(ownedByTest));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** The stand-in sells nothing: the flow ends at once in a failure result, with no purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(RESPONSE_ITEM_UNAVAILABLE,
                "Item unavailable: " + sku + " (this billing stand-in sells nothing)"), null);
    }

    /** No purchase flow is ever pending, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
