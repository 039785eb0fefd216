/*
 * Collapses the app bar when a list scrolls down and expands it when the list scrolls up. It
 * tracks the bar's real state through its offset listener. The constructor registers itself on the
 * bar, but the instance must still be added to a `RecyclerView` as a scroll listener.
 */
package app.featured2;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarScrollController extends RecyclerView.OnScrollListener implements AppBarLayout.OnOffsetChangedListener {

    public AppBarLayout appBar;
    public boolean expanded;

    public AppBarScrollController(AppBarLayout appBar) {
        appBar.addOnOffsetChangedListener(this);
        this.appBar = appBar;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll steps within ±5 px are ignored. For example, dy = 12 collapses the bar and dy =
        // -3 does nothing. The `expanded` check avoids repeating `setExpanded` calls.
        if (dy > 5) {
            if (expanded) {
                expanded = false;
                appBar.setExpanded(false);
            }
        } else if (dy < -5) {
            if (!expanded) {
                expanded = true;
                appBar.setExpanded(true);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means fully expanded, so a partly collapsed bar counts as not expanded.
        expanded = i == 0;
    }
}
