/*
 * Shows a single alert's title, description, link and expiry, taken from the extras of the
 * launching intent; when the intent has no extras, the views keep their layout defaults.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvodor.sunshinedatabase.Utilities;

import talrevel.iweatherfourcast.liveweather.R;

public class AlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        if (getIntent().getExtras() != null){
            Bundle bundle=getIntent().getExtras();
            ((TextView)findViewById(R.id.alert_title_tv)).setText(bundle.getString("title"));
            ((TextView)findViewById(R.id.alert_description_tv)).setText(bundle.getString("description"));
            ((TextView)findViewById(R.id.alert_link_tv)).setText(bundle.getString("link"));
            ((TextView)findViewById(R.id.alert_expiry_tv)).setText(Utilities.epochToDateAndTime(bundle.getString("expiry"),false,1,false));
        }
    }
}
