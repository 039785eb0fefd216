package app.ui.detail.content;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.content.AppUtils;

/**
 * Listener used to update the gravity param for the info layout so the content description is
 * anchored to the top when the layout does not fit on the screen.
 */
public class TopGravityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Holds the info views only; the constructor discards the owning holder argument.
     */
    public final ContentInfoHolder.ContentInfoViews hostHolder;
    public final Context context;

    /**
     * Construct a new instance of TopGravityLayoutListener.
     *
     * @param ignored The owning holder, not used.
     * @param other   The views holding the info layout.
     * @param context The context to use for getting status bar height information.
     */
    public TopGravityLayoutListener(ContentInfoHolder ignored, ContentInfoHolder.ContentInfoViews other, Context context) {
        this.hostHolder = other;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        // Unregister first so this runs once: setting new layout params below starts another
        // layout pass that would otherwise call back in here.
        hostHolder.infoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Example: 2000px layout, 60px status bar, 1920px display gives 1940 >= 1920, so the
        // layout is pinned to the top; shorter layouts keep their gravity.
        if (hostHolder.infoLayout.getMeasuredHeight() - AppUtils.getStatusBarHeight(context) >= context.getResources()
                .getDisplayMetrics().heightPixels) {
            // The info layout's parent must be a FrameLayout, or this cast throws.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hostHolder.infoLayout.getLayoutParams();
            params.gravity = Gravity.TOP;
            hostHolder.infoLayout.setLayoutParams(params);
        }
    }
}
