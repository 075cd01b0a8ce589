package talrevel.iweatherfourcast.liveweather.inapp;
public class Inventory { public boolean hasPurchase(String sku) { return false; } }
