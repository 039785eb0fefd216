package app.ui.featured.cell;

import app.ui.module.grid.CardGridItemBinder;

/**
 * Fixes the holder type to CardGridItemBinder.CardViewHolder and adds no behaviour of its own.
 */
public abstract class AbstractCellPresenter extends BaseCellPresenter<CardGridItemBinder.CardViewHolder> {
}
