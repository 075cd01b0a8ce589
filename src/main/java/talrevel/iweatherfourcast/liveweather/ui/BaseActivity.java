/*
 * Base for screens that have a toolbar and a navigation drawer listing the stored cities. A
 * subclass sets a layout containing the expected view ids and then calls onCreateDrawer, which
 * binds the toolbar and footer, starts a CursorLoader over the location table and connects a
 * RecyclerView adapter to the shared locationHashMaps list. onLoadFinished refills that list in
 * place, so the adapter shows every reload. Tapping a city records the selection and forwards it
 * to the nav listener, and swiping right notifies the swipe listener and then deletes the row.
 * Both listeners are called directly, so subclasses register them before the user can tap or
 * swipe.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syvodor.sunshinedatabase.SunshineDBContract;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.adapters.CityListAdapter;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int CITY_LOADER = 0;
    /**
     * Column order matters: onLoadFinished reads index 0 as the row id and index 1 as city_name.
     * The id column is qualified with the table name.
     */
    private static final String[] CITY_COLUMNS = {
            "location._id",
            "city_name",
            "city_lat",
            "city_lon",
            "city_id"
    };
    /**
     * This list is shared with CityListAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<HashMap<String, String>> locationHashMaps;
    private HashMap<String, String> locationHashMap;
    public View rootView;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private LinearLayout footer;
    private RecyclerView recyclerView;
    private CityListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private NavigationView navView;
    /**
     * Allows swiping to the right only, with no drag directions, so rows can be removed but not
     * reordered.
     */
    ItemTouchHelper.SimpleCallback simpleCallback=new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT){
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The first city cannot be swiped away
            if (viewHolder.getAdapterPosition()==0)
                return 0;
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            Paint paint=new Paint();
            paint.setColor(getResources().getColor(R.color.base_nav_light));
            Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_delete_white_24dp);
            // Centers the delete icon vertically using integer division; an item 120 pixels high
            // with a 48-pixel icon gives (60 - 24) = 36.
            float verticalMargin=(itemView.getHeight()/2)-(icon.getHeight()/2);
            // The background is drawn from the item's left edge out to the current swipe offset
            // dX, so it grows as the row moves, and the icon sits 96 pixels from the canvas's left
            // edge.
            c.drawRect(itemView.getLeft(),itemView.getTop(),dX,itemView.getBottom(),paint);
            c.drawBitmap(icon,96f, itemView.getTop()+verticalMargin,null);
            // The superclass call moves the row itself; the background and icon drawn above stay
            // behind it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            if (swipeDir == ItemTouchHelper.RIGHT){
                // The swipe listener is told the adapter position before the row is deleted from
                // the provider and removed from the adapter.
                cityItemSwipeListener.onCityItemSwipe(viewHolder.getAdapterPosition());
                int pos=viewHolder.getAdapterPosition();
                // Deletes by the database id that the adapter holds for this position, then
                // removes the item so the list updates without waiting for a reload.
                getContentResolver().delete(SunshineDBContract.LocationEntry.CONTENT_URI,
                        "_id =? ",new String[]{adapter.getLocationID(pos)});
                adapter.removeItem(pos);
            }
        }
    };
    private Interfaces.OnNavItemClickListener navItemClickListener;
    private Interfaces.OnCityItemSwipeListener cityItemSwipeListener;
    /**
     * Set on each city tap to the tapped locationDataId plus one, while the nav listener receives
     * the unadjusted id; tapping id 2 stores "3" here and sends "2".
     */
    public String selectedLocationID="1";
    public String selectedLocationName="";
    /**
     * Call this after setContentView, because both steps look up views by id; the toolbar has to
     * be bound before initDrawer installs it as the action bar.
     */
    protected void onCreateDrawer() {
        initToolbar();
        initDrawer();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        footer = (LinearLayout) findViewById(R.id.footer);
    }

    /**
     * For layouts without the drawer: binds the toolbar and footer and installs the toolbar as the
     * action bar, without starting the loader or building the city list.
     */
    public void initCollapseToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        footer = (LinearLayout) findViewById(R.id.footer);
        setSupportActionBar(toolbar);
    }

    private void initDrawer() {
        // Loader id CITY_LOADER; its results come back through onLoadFinished.
        getSupportLoaderManager().initLoader(CITY_LOADER, null, this);
        locationHashMaps = new ArrayList<>();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ItemTouchHelper itemTouchHelper=new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter holds the same list object that onLoadFinished fills.
        adapter = new CityListAdapter(this,locationHashMaps);
        adapter.setOnCityItemClickListener(new Interfaces.OnCityItemClickListener() {
            @Override
            public void onCityItemClick(int locationDataId, int locationArrayId, View view) {
                selectedLocationID=String.valueOf(locationDataId+1);
                selectedLocationName=locationHashMaps.get(locationArrayId).get("city_name");
                // Also closes the drawer after handing the selection to the registered nav
                // listener.
                navItemClickListener.onNavItemClick(String.valueOf(locationDataId));
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.base_nav_darker));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the up arrow with the drawer icon on the home button.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        navView = (NavigationView) findViewById(R.id.navigation_view);
        navView.setBackgroundColor(getResources().getColor(R.color.base_nav_darker));
    }

    public void registerNavItemListener(Interfaces.OnNavItemClickListener listener) {
        navItemClickListener = listener;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LinearLayout getFooter() {
        return footer;
    }
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public NavigationView getNavView() {
        return navView;
    }

    public void showSnackBar(View view, String title) {
        Snackbar.make(view, title, Snackbar.LENGTH_SHORT).show();
    }

    public void setOnCitySwipeListener(Interfaces.OnCityItemSwipeListener cityItemSwipeListener) {
        this.cityItemSwipeListener = cityItemSwipeListener;
    }

    public void showSnackBarWithAction(View view, String title) {
        Snackbar.make(view, title, Snackbar.LENGTH_LONG)
                .setAction("Undo", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri locationUri = SunshineDBContract.LocationEntry.CONTENT_URI;
        return new CursorLoader(this,
                locationUri,
                CITY_COLUMNS,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Emptying the list first keeps rows from a previous load from being listed twice.
        if (!locationHashMaps.isEmpty())
            locationHashMaps.clear();
        if (data.moveToFirst()) {
            // Walks the rows once: moveToFirst selects row 0, each pass copies one row, and
            // moveToNext advances; with 3 rows, the loop adds 3 maps and the break ends it when
            // the cursor runs out.
            for (int i=0;i<data.getCount();i++){
                locationHashMap = new HashMap<>();
                locationHashMap.put("city_name", data.getString(1));
                // The row id is stored as a string under "city_db_id", taken from column 0.
                locationHashMap.put("city_db_id", data.getString(0));
                locationHashMaps.add(locationHashMap);
                if (!data.moveToNext())
                    break;
            }
        }
        // locationCount mirrors the number of loaded cities for subclasses, and notifying the
        // adapter redraws the drawer list.
        locationCount = locationHashMaps.size();
        adapter.notifyDataSetChanged();
    }

    public int locationCount=0;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
