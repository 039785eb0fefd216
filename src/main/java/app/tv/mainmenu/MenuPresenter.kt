/*
 * Empty Leanback Row subclass with no state or behavior of its own.
 */
package app.tv.mainmenu

import androidx.leanback.widget.Row

class MenuPresenter : Row()
