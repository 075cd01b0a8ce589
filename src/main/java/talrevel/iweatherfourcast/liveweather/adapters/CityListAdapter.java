package talrevel.iweatherfourcast.liveweather.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import talrevel.iweatherfourcast.liveweather.utils.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

// SKELETON
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CityListAdapter(Context context, ArrayList<HashMap<String, String>> cities) { }
    public void setOnCityItemClickListener(Interfaces.OnCityItemClickListener l) { }
    public String getLocationID(int position) { return null; }
    public void removeItem(int position) { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
