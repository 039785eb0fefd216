/*
 * Holds one replaceable base cell presenter, created as a default instance.
 */
package app.ui.featured.cell;

public class PresenterHolder {
    public BaseCellPresenter presenter = new BaseCellPresenter();
}
