/*
 * Abstract Fragment base whose onDestroyView only defers to the superclass.
 */
package app.ui.helper

import androidx.fragment.app.Fragment

abstract class BaseDialogFragment : Fragment() {
    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
