package app.home.module.binder.layout;

import app.ui.module.grid.CardGridItemBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "card_horizontal": card tiles in a horizontal list.
 */
public class CardHorizontalModule<M extends ContentSection> extends RowModule<M> {

    @Override
    public ModulePresenter createItemPresenter() {
        return new CardGridItemBinder();
    }
}
