package talrevel.iweatherfourcast.liveweather.view;

import android.view.View;

// SKELETON: replaced by the real implementation.
public class ContextMenuManager {
    private static ContextMenuManager instance;
    public static ContextMenuManager getInstance() {
        if (instance == null) instance = new ContextMenuManager();
        return instance;
    }
    public static boolean isContextMenuShown() { return false; }
    public void toggleContextMenuView(View anchor, int index, ContextMenu.OnContextMenuItemListener listener, String[] data) { }
}
