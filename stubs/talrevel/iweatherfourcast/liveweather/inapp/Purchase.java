package talrevel.iweatherfourcast.liveweather.inapp;
public class Purchase { public String getSku() { return null; } }
