package talrevel.iweatherfourcast.liveweather.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// SKELETON
public class SlidingTabLayout extends HorizontalScrollView {
    public interface TabColorizer { int getIndicatorColor(int position); }
    public SlidingTabLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setDistributeEvenly(boolean distributeEvenly) { }
    public void setCustomTabColorizer(TabColorizer tabColorizer) { }
    public void setViewPager(ViewPager viewPager) { }
}
