/*
 * Keeps at most one details card in a process-wide singleton. toggleContextMenuView either builds
 * a ContextMenu, adds it to the opening view's content frame and places it on its first pre-draw,
 * or removes the card already shown. The card field doubles as the shown flag that
 * isContextMenuShown reads. It is cleared both on a toggle and when the card is detached along
 * with its window.
 */
package talrevel.iweatherfourcast.liveweather.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Shows one details card at a time, over the screen of the view that opens it, and removes it on
 * the next toggle.
 */
public class ContextMenuManager implements View.OnAttachStateChangeListener {
    /**
     * Created lazily by getInstance. isContextMenuShown reads it without creating it, so it
     * reports false before the first use.
     */
    private static ContextMenuManager instance;
    private ContextMenu contextMenuView;

    public static ContextMenuManager getInstance() {
        if (instance == null) instance = new ContextMenuManager();
        return instance;
    }

    public static boolean isContextMenuShown() {
        return instance != null && instance.contextMenuView != null;
    }

    public void toggleContextMenuView(View openingView, int index, ContextMenu.OnContextMenuItemListener listener, String[] data) {
        if (contextMenuView == null) {
            showContextMenuFromView(openingView, index, listener, data);
        } else {
            ContextMenu menu = contextMenuView;
            // Cleared before removal. The detach callback that removeView triggers then finds no
            // match and does nothing.
            contextMenuView = null;
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
    }

    private void showContextMenuFromView(final View openingView, int index, ContextMenu.OnContextMenuItemListener listener, String[] data) {
        contextMenuView = new ContextMenu(openingView.getContext());
        contextMenuView.bindToItem(index, data);
        contextMenuView.setOnContextMenuItemListener(listener);
        // Lets a detach reset the field when the screen the card sits on goes away without a
        // toggle.
        contextMenuView.addOnAttachStateChangeListener(this);

        final ViewGroup content = (ViewGroup) openingView.getRootView().findViewById(android.R.id.content);
        // Added at wrap-content size at the frame's origin. The pre-draw listener then moves it by
        // translation.
        content.addView(contextMenuView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Once measured, the card sits just above the opening view, or below it when there is no
        // room above.
        final ContextMenu menu = contextMenuView;
        menu.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first, so the placement runs only once, on the first frame after
                // measuring.
                menu.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] anchor = new int[2];
                int[] origin = new int[2];
                openingView.getLocationOnScreen(anchor);
                content.getLocationOnScreen(origin);
                // Example: with the opening view at y 900 on screen, the content at y 80 and a
                // card 300 high, top is 520, above the view. With the view at y 200, top is -180,
                // so the card goes below it, at 120 plus the view's height.
                int top = anchor[1] - origin[1] - menu.getHeight();
                if (top < 0) {
                    top = anchor[1] - origin[1] + openingView.getHeight();
                }
                // Lines up the card's left edge with the opening view's left edge, in content
                // coordinates.
                menu.setTranslationX(anchor[0] - origin[0]);
                menu.setTranslationY(top);
                return true;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    /**
     * A card whose screen goes away counts as hidden.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        if (v == contextMenuView) {
            contextMenuView = null;
        }
    }
}
