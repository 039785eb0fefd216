package app.dalnovik

import c0.e0.a

/**
 * Closes the given dialog; used as the error dialog's dismiss action.
 */
class DismissAction(private val fragment: DalnoVikDialog) : a {
    override fun call() {
        fragment.dismiss()
    }
}
