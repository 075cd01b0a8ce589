package talrevel.iweatherfourcast.liveweather.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talrevel.iweatherfourcast.liveweather.R;

/**
 * The details card: visibility, cloud cover, dew point, pressure and ozone, in that order, and a
 * cancel control. ContextMenuManager creates it and adds it over the screen.
 */
public class ContextMenu extends LinearLayout {

    public interface OnContextMenuItemListener {
        void onCancelClick(int index);
    }

    private int itemIndex;
    private OnContextMenuItemListener onItemClickListener;

    public ContextMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.base_nav_darker);
        LayoutInflater.from(context).inflate(R.layout.view_context_menu, this, true);
        findViewById(R.id.context_menu_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCancelClick(itemIndex);
                }
            }
        });
    }

    /**
     * data holds the five values in the order above; the ozone text already carries its label.
     */
    public void bindToItem(int itemIndex, String[] data) {
        this.itemIndex = itemIndex;
        Context context = getContext();
        ((TextView) findViewById(R.id.context_menu_visibility)).setText(context.getString(R.string.context_menu_visibility, data[0]));
        ((TextView) findViewById(R.id.context_menu_cloud_cover)).setText(context.getString(R.string.context_menu_cloud_cover, data[1]));
        ((TextView) findViewById(R.id.context_menu_dew_point)).setText(context.getString(R.string.context_menu_dew_point, data[2]));
        ((TextView) findViewById(R.id.context_menu_pressure)).setText(context.getString(R.string.context_menu_pressure, data[3]));
        ((TextView) findViewById(R.id.context_menu_ozone)).setText(data[4]);
    }

    public void setOnContextMenuItemListener(OnContextMenuItemListener listener) {
        this.onItemClickListener = listener;
    }
}
