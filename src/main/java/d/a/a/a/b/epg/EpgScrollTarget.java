package d.a.a.a.b.epg;

import androidx.fragment.app.Fragment;

/**
 * What the touch guide's scroll controller moves: the guide fragment and its grid. When a scroll
 * or snap settles, the grid's viewport is reported so programs for it are requested.
 */
public class EpgScrollTarget implements EpgScrollController.ScrollTarget {

    public final Host host;

    public static class Host {
        public final Fragment fragment;
        public final EpgGridView grid;

        public Host(Fragment fragment, EpgGridView grid) {
            this.fragment = fragment;
            this.grid = grid;
        }
    }

    public EpgScrollTarget(EpgFragment fragment, EpgGridView grid) {
        this.host = new Host(fragment, grid);
    }

    public void onScrollSettled() {
        ((EpgFragment) host.fragment).onViewportChanged(host.grid.getViewport());
    }
}
