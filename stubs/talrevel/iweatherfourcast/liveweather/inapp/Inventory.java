package talrevel.iweatherfourcast.liveweather.inapp;

import java.util.Set;

/**
 * Part of the in-app billing stand-in (the billing service can't be had here); only the member the
 * app calls. It holds the items a test has marked owned, nothing else.
 */
public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
