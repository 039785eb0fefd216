package app.ui.featured.cell;

import app.ui.module.grid.CardBinder;

/**
 * Fixes the holder type to CardBinder.CardViewHolder and adds no behaviour of its own.
 */
public abstract class AbstractCellPresenter extends BaseCellPresenter<CardBinder.CardViewHolder> {
}
