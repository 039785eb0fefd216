/*
 * Holds one tab's id and label, plus an optional icon id and description.
 */
package app.menu.tab.listeners

data class Tab(val id: Int, val text: String, val iconId: Int? = null, val description: String? = null)
