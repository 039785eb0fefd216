/*
 * Pairs a tile section with a module binder as a presenter item, forwarding both unchanged to the
 * parent constructor.
 */
package app.ui.featured;

import d.a.a.a.b.tiles.TileSection;
import app.module.child.PresenterItem;
import ui.module.tile.ModuleBinder;
import app.module.child.ModulePresenter;

public class FeaturedPresenter extends PresenterItem<TileSection, ModulePresenter<TileSection, ?>> {
    public FeaturedPresenter(TileSection section, ModuleBinder presenter) {
        super(section, presenter);
    }
}
