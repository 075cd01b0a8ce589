package talrevel.iweatherfourcast.liveweather.inapp;

/**
 * Part of the in-app billing stand-in (the billing service can't be had here); only the member the
 * app calls. The stand-in sells nothing, so its purchase flow never hands one out; it is the
 * argument type of a finished purchase.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
