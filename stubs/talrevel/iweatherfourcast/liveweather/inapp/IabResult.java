package talrevel.iweatherfourcast.liveweather.inapp;
public class IabResult { public boolean isSuccess() { return true; } public boolean isFailure() { return false; } }
