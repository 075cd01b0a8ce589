/*
 * Wraps the design library's TabLayout behind the setter names its caller uses: setViewPager
 * builds the tabs from the pager, and a colorizer picks the indicator colour for each selected
 * position. Call setCustomTabColorizer before setViewPager, or no listener is added and the
 * indicator keeps its default colour.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab strip above MainActivity's pager, carried by the design library's TabLayout: one tab per
 * page title, the indicator coloured by the TabColorizer for the selected position.
 */
public class SlidingTabLayout extends TabLayout {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        setTabMode(MODE_FIXED);
        // FILL stretches the fixed tabs over the full width, while CENTER packs them in the middle
        // at their own width.
        setTabGravity(distributeEvenly ? GRAVITY_FILL : GRAVITY_CENTER);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
        if (tabColorizer == null) return;
        // Colours the initially selected page at once, because the listener below fires only on
        // later selections.
        setSelectedTabIndicatorColor(tabColorizer.getIndicatorColor(viewPager.getCurrentItem()));
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                setSelectedTabIndicatorColor(tabColorizer.getIndicatorColor(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }
}
