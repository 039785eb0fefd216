package app.tv.mainmenu;

import androidx.leanback.widget.Row;

/**
 * The tab row at the top of the main menu. It carries no data of its own: MenuTabRowPresenter,
 * registered for this class, builds the tabs when the row is bound.
 */
public class MenuTabRow extends Row {
}
