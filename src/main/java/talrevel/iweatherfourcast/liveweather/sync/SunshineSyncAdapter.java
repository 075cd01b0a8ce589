package talrevel.iweatherfourcast.liveweather.sync;

import android.content.Context;

// SKELETON: replaced by the real implementation.
public class SunshineSyncAdapter {
    public static void syncImmediately(Context context) { }
}
