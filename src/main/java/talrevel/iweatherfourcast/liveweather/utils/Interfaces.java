/*
 * Groups the callback interfaces that components implement to report clicks, swipes, state and
 * data changes, location results and share choices. The outer class only acts as a namespace.
 */
package talrevel.iweatherfourcast.liveweather.utils;

import android.view.View;

import org.json.JSONObject;

public class Interfaces {
    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    public interface OnCityItemClickListener {
        void onCityItemClick(int position, int id, View view);
    }

    public interface OnCityItemSwipeListener {
        void onCityItemSwipe(int position);
    }

    public interface OnNavItemClickListener {
        void onNavItemClick(String cityID);
    }

    public interface locationJSONResponse {
        void gotJSON(JSONObject jsonObject);
    }

    /**
     * Latitude and longitude arrive as strings, the same form the UrlUtils builders take.
     */
    public interface locationGetCoordinates {
        void gotCoordinates(String lat, String lon, boolean isRequest);
    }

    public interface OnTimeUpdateListener {
        void onTimeUpdate(String timeString);
    }

    public interface OnDataUpdateListener {
        void onDataUpdate();
    }

    public interface OnShareDialogButtonClickListener {
        void onShareDialogButtonClickListener(boolean isTwitter, String data);
    }
}
