/*
 * Base fragment with font-id constants and two helpers: getTypeface passes an id and the host
 * activity to FontsUtil, and showSnackbar shows a short snackbar on the given view.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;

import talrevel.iweatherfourcast.liveweather.utils.FontsUtil;

public class BaseFragment extends Fragment {
    /**
     * Font ids 0 through 5, passed to getTypeface.
     */
    protected static final int LATO_BOLD=0;
    protected static final int LATO_LIGHT=1;
    protected static final int MYRIADPRO_REGULAR=2;
    protected static final int MYRIADPRO_SEMI_BOLD=3;
    protected static final int OPENSANS_REGULAR=4;
    protected static final int OPENSANS_LIGHT=5;

    /**
     * Passes getActivity() to FontsUtil, so call it only while the fragment is attached.
     */
    public Typeface getTypeface(int id){
        return FontsUtil.getTypeface(this.getActivity(),id);
    }
    public void showSnackbar(View view, String title){
        Snackbar.make(view,title,Snackbar.LENGTH_SHORT).show();
    }
}
