package talrevel.iweatherfourcast.liveweather.ui;

import android.support.v7.app.AppCompatActivity;

// SKELETON: replaced by the real implementation.
public class TimeMachineActivity extends AppCompatActivity {
}
