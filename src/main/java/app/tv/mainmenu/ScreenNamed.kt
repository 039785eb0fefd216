/*
 * Exposes the screenName that BaseMenuDialogFragment reports when it is created.
 */
package app.tv.mainmenu

interface ScreenNamed {
    val screenName: String
}
