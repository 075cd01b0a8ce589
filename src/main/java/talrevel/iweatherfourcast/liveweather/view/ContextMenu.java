package talrevel.iweatherfourcast.liveweather.view;

// SKELETON: replaced by the real implementation.
public class ContextMenu {
    public interface OnContextMenuItemListener {
        void onCancelClick(int index);
    }
}
