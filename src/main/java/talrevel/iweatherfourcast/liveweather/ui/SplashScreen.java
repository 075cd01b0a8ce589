package talrevel.iweatherfourcast.liveweather.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syvodor.sunshinedatabase.SunshineDBContract;

/**
 * The launcher screen, also what the widgets open: it opens MainActivity and, while no city is
 * stored, AddCityActivity over it, so that the first city becomes the current-location row.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        Cursor cursor = getContentResolver().query(SunshineDBContract.LocationEntry.CONTENT_URI,
                new String[]{SunshineDBContract.LocationEntry._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                AddCityActivity.startAddCityActivity(new int[]{}, this, true);
            }
            cursor.close();
        }
        finish();
    }
}
