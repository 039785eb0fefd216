/*
 * Rx action that dismisses the given DalnoVikDialog when called; DalnoVikDialog hands it to its
 * error dialog.
 */
package app.dalnovik

import rx.functions.Action0

class DismissAction(private val fragment: DalnoVikDialog) : Action0 {
    override fun call() {
        fragment.dismiss()
    }
}
