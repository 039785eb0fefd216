/*
 * Picks the row presenter for each row object in a Leanback browse list. CardViewPool rows get a
 * grid presenter with extra horizontal spacing, ListRow rows get the default grid presenter, and
 * full-bleed module items get the featured presenter. Anything else falls back to the default grid
 * presenter. Both grid presenters share one header presenter built from the browse row header
 * layout.
 */
package app.recordings;

import android.content.Context;

import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.tv.presenters.CardViewPool;
import app.tv.presenters.FullBleedRowPresenter;
import app.tv.presenters.GridRowPresenter;
import app.ui.badge.BadgeListener;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;

/**
 * Presenter selector used for creating/selecting rows.
 */
public class BrowseRowPresenterSelector extends PresenterSelector {

    public final GridRowPresenter rowPresenter;
    public final GridRowPresenter posterRowPresenter;
    public final FullBleedRowPresenter featuredPresenter;

    public final Presenter[] presenters;

    /**
     * Creates row presenter selector.
     */
    public BrowseRowPresenterSelector(Context context, BadgeListener badgeListener) {
        // A single header presenter instance serves both grid presenters, so default and poster
        // rows render their headers the same way.
        RowHeaderPresenter headerPresenter = new RowHeaderPresenter(LayoutIds.browse_row_header_layout);
        featuredPresenter = new FullBleedRowPresenter(badgeListener);

        rowPresenter = new GridRowPresenter();
        rowPresenter.setHeaderPresenter(headerPresenter);

        posterRowPresenter = new GridRowPresenter();
        // Only poster rows get this spacing, read in pixels from the poster_row_margin dimension.
        posterRowPresenter.horizontalSpacing = context.getResources()
                .getDimensionPixelSize(DimenIds.poster_row_margin);
        posterRowPresenter.setHeaderPresenter(headerPresenter);

        // Lists only the two grid presenters; featuredPresenter is not included, although getPresenter can
        // return it.
        presenters =
                new Presenter[]{rowPresenter, posterRowPresenter};
    }

    @Override
    public Presenter getPresenter(Object nativeObj) {
        // This default covers any object no branch matches, so unknown row types still render as
        // plain grid rows.
        Presenter presenter = rowPresenter;

        // CardViewPool is tested before ListRow because RowBuilder returns it where a ListRow is
        // expected. If the ListRow test came first, poster rows would get the default presenter.
        if (nativeObj instanceof CardViewPool) {
            presenter = posterRowPresenter;
        } else if (nativeObj instanceof ListRow) {
            presenter = rowPresenter;
        } else if (nativeObj instanceof FullBleedRowPresenter.FullBleedModuleItem) {
            presenter = featuredPresenter;
        }
        return presenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Returns the same array instance on every call.
        return presenters;
    }

}
