package talrevel.iweatherfourcast.liveweather.ui;

// SKELETON: replaced by the real implementation.
public class ForecastFragment extends BaseFragment {
    public void refreshData(String locationID) { }
}
