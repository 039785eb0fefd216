/*
 * Callback through which AlertShowListener reports each dialog after it has been shown.
 */
package app.alert

import android.app.AlertDialog

interface AlertShownListener {
    fun alertShown(dialog: AlertDialog)
}
