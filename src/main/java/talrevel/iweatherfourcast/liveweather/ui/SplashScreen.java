package talrevel.iweatherfourcast.liveweather.ui;

import android.support.v7.app.AppCompatActivity;

// SKELETON
public class SplashScreen extends AppCompatActivity {
}
