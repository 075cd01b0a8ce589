/*
 * Binds the drawer's list of city maps to rows, showing each map's "city_name". On a tap it passes
 * the map's "city_db_id", parsed as an int, and the row's position to the listener. The list is
 * held by reference, not copied, so removeItem also shrinks the caller's list. Changes the caller
 * makes to the list need a notify call before they show.
 */
package talrevel.iweatherfourcast.liveweather.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawer's city list: one row per map of BaseActivity's list ("city_name", "city_db_id").
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {

    private final Context context;
    private final ArrayList<HashMap<String, String>> cities;
    /**
     * This must be set before any row can be tapped, because onClick calls it directly.
     */
    private Interfaces.OnCityItemClickListener cityItemClickListener;

    public CityListAdapter(Context context, ArrayList<HashMap<String, String>> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setOnCityItemClickListener(Interfaces.OnCityItemClickListener listener) {
        cityItemClickListener = listener;
    }

    /**
     * The id is kept as text. Integer.parseInt in onClick throws if the map has no numeric id.
     */
    public String getLocationID(int position) {
        return cities.get(position).get("city_db_id");
    }

    /**
     * The position must be in range. notifyItemRemoved animates the removal and shifts the rows
     * below without rebinding the whole list.
     */
    public void removeItem(int position) {
        cities.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(final CityViewHolder holder, int position) {
        holder.cityName.setText(cities.get(position).get("city_name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position is used rather than the one it was bound with,
                // because a removal shifts the rows below without binding them again.
                int position = holder.getAdapterPosition();
                // The database id first, then the list index, as BaseActivity reads them.
                cityItemClickListener.onCityItemClick(Integer.parseInt(getLocationID(position)), position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        final TextView cityName;

        CityViewHolder(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.city_name);
        }
    }
}
