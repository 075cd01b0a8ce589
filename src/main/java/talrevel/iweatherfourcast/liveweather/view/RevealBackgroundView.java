package talrevel.iweatherfourcast.liveweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import talrevel.iweatherfourcast.liveweather.utils.Interfaces;

// SKELETON: replaced by the real implementation.
public class RevealBackgroundView extends View {
    public RevealBackgroundView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOnStateChangeListener(Interfaces.OnStateChangeListener listener) { }
    public void startFromLocation(int[] location) { }
    public void setToFinishedFrame() { }
}
