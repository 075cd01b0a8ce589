/*
 * Lets the user search for a place, stores it as a city row unless one with the same name already
 * exists, and then requests an immediate sync. The screen opens with a reveal animation that
 * starts from a point passed in the launching intent; when the activity is recreated, the reveal
 * jumps straight to its finished frame. An ad banner is loaded in every case and hidden when the
 * "purchase" preferences mark the user as premium. Callers launch it through startAddCityActivity,
 * which puts both intent extras that onCreate and setupRevealBackground read.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.syvodor.sunshinedatabase.SunshineDBContract;
import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.sync.SunshineSyncAdapter;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;
import talrevel.iweatherfourcast.liveweather.view.RevealBackgroundView;

public class AddCityActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,  Interfaces.OnStateChangeListener {
    /**
     * Intent extra key for the int[] screen point where the reveal animation begins.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    private static final String TAG = AddCityActivity.class.getSimpleName();
    private RevealBackgroundView revealBackgroundView;
    /**
     * Copied from the "is_current" extra in onCreate and passed to addLocation for every place the
     * user selects.
     */
    private boolean isCurrent;

    /**
     * Keep these extra keys in step with onCreate, which reads "is_current", and
     * setupRevealBackground, which reads ARG_REVEAL_START_LOCATION; an empty startingLocation
     * array is allowed and selects a fallback point.
     */
    public static void startAddCityActivity(int[] startingLocation,
                                            Activity startingActivity, boolean isCurrent) {
        Intent intent = new Intent(startingActivity, AddCityActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("is_current", isCurrent);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);

        // The ads library is initialized before the banner requests its first ad.
        MobileAds.initialize(this, this.getResources().getString(R.string.admob_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle bundle = getIntent().getExtras();
        // Assumes the intent carries extras, as it does when the activity is started through
        // startAddCityActivity.
        isCurrent = bundle.getBoolean("is_current");

        SharedPreferences preferences = getSharedPreferences("purchase", Context.MODE_PRIVATE);
        boolean premiumState = preferences.getBoolean("is_premium", false);
        // The ad has already been requested by this point, so the premium flag only changes
        // whether the banner is visible.
        if (premiumState)
            mAdView.setVisibility(View.GONE);

        revealBackgroundView = (RevealBackgroundView) findViewById(R.id.reveal_background);
        setupRevealBackground(savedInstanceState);

        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getName());
                Log.i(TAG, "Place: " + place.getLatLng());
                // The coordinates are stored as decimal strings from String.valueOf, so a latitude
                // of 32.08 becomes "32.08".
                addLocation(String.valueOf(place.getLatLng().latitude),
                        String.valueOf(place.getLatLng().longitude),
                        place.getName().toString(),
                        place.getId(), isCurrent);
                // The sync is requested only after addLocation has finished writing, so the row is
                // in place when the sync starts.
                SunshineSyncAdapter.syncImmediately(AddCityActivity.this);
            }

            @Override
            public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });
    }



    private void setupRevealBackground(Bundle savedInstanceState) {
        revealBackgroundView.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            // Waiting for the pre-draw pass means the view has been laid out before the reveal
            // starts from screen coordinates.
            revealBackgroundView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first makes the reveal start once, not on
                            // every later frame.
                            revealBackgroundView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // With an empty array, the screen height minus 10 is used for both x
                            // and y; for a 1920-pixel screen, the start point is {1910, 1910}.
                            if (startingLocation.length > 0)
                                revealBackgroundView.startFromLocation(startingLocation);
                            else
                                revealBackgroundView.startFromLocation(new int[]{Utilities.getScreenHeight(AddCityActivity.this) - 10, Utilities.getScreenHeight(AddCityActivity.this) - 10});
                            // Returning true lets this first frame draw.
                            return true;
                        }
                    });
        } else {
            // After a restore, the reveal is not replayed; the view goes straight to its end
            // state.
            revealBackgroundView.setToFinishedFrame();
        }
    }

    private void animateHeader() {

    }

    // Returns the row id of the city, inserting it first if it is not stored yet
    private long addLocation(String latitude, String longitude, String cityName, String cityId, boolean isCurrent) {
        long locationId;
        // The lookup matches on city_name alone, so a second place with the same name reuses the
        // existing row, and its coordinates and place id are not written.
        Cursor cursor = getContentResolver().query(SunshineDBContract.LocationEntry.CONTENT_URI, new String[]{"_id"},
                "city_name = ?",
                new String[]{cityName}, null);

        if (cursor.moveToFirst()) {
            int locationIdIndex = cursor.getColumnIndex("_id");
            locationId = cursor.getLong(locationIdIndex);
        } else {
            ContentValues locationValues = new ContentValues();
            locationValues.put("city_lat", latitude);
            locationValues.put("city_lon", longitude);
            locationValues.put("city_name", cityName);
            locationValues.put("city_id", cityId);
            // The flag becomes "1" when isCurrent is true and "2" otherwise; it is written only on
            // insert, so an existing row keeps its earlier value.
            if (isCurrent) {
                locationValues.put("current_location", "1");
            } else {
                locationValues.put("current_location", "2");
            }
            Uri locationInsertUri = this.getContentResolver().insert(SunshineDBContract.LocationEntry.CONTENT_URI, locationValues);
            // The new row id is the trailing numeric segment of the URI that the insert returns.
            locationId = ContentUris.parseId(locationInsertUri);

        }
        // The cursor is closed after either branch, so both the found-row path and the insert path
        // release it.
        cursor.close();
        return locationId;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows the error code from the failed connection in a short toast.
        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast
                .LENGTH_SHORT)
                .show();
    }

    @Override
    public void onStateChange(int state) {
        // The reveal view reports its states here; only the finished state calls animateHeader.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            animateHeader();
        }
    }
}
