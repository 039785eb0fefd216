package app.recordings;

import android.content.Context;

import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.tv.presenters.CardViewPool;
import app.tv.presenters.FullBleedRowPresenter;
import app.tv.presenters.GridRowPresenter;
import app.ui.badge.BadgeListener;

import r.m.s.d0;
import r.m.s.o0;
import r.m.s.p0;
import r.m.s.t0;

/**
 * Presenter selector used for creating/selecting rows.
 */
public class BrowseRowPresenterSelector extends p0 {

    public final GridRowPresenter rowPresenter;
    public final GridRowPresenter posterRowPresenter;
    public final FullBleedRowPresenter featuredPresenter;

    public final o0[] presenters;

    /**
     * Creates row presenter selector.
     */
    public BrowseRowPresenterSelector(Context context, BadgeListener badgeListener) {
        // Both grid presenters share one header presenter; poster rows also get extra horizontal
        // spacing.
        t0 headerPresenter = new t0(LayoutIds.browse_row_header_layout);
        featuredPresenter = new FullBleedRowPresenter(badgeListener);

        rowPresenter = new GridRowPresenter();
        rowPresenter.b_3 = headerPresenter;

        posterRowPresenter = new GridRowPresenter();
        posterRowPresenter.horizontalSpacing = context.getResources()
                .getDimensionPixelSize(DimenIds.poster_row_margin);
        posterRowPresenter.b_3 = headerPresenter;

        // Lists only the two grid presenters; featuredPresenter is not included, although a() can
        // return it.
        presenters =
                new o0[]{rowPresenter, posterRowPresenter};
    }

    @Override
    public o0 a(Object nativeObj) {
        o0 presenter = rowPresenter;

        // Poster rows (CardViewPool) are checked first; anything unmatched falls back to
        // rowPresenter.
        if (nativeObj instanceof CardViewPool) {
            presenter = posterRowPresenter;
        } else if (nativeObj instanceof d0) {
            presenter = rowPresenter;
        } else if (nativeObj instanceof FullBleedRowPresenter.FullBleedModuleItem) {
            presenter = featuredPresenter;
        }
        return presenter;
    }

    @Override
    public o0[] a() {
        return presenters;
    }

}
