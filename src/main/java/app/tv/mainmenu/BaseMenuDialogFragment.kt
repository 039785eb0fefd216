/*
 * Base for full-screen TV menu dialogs, whose subclasses must supply screenName. On creation it
 * applies a full-screen, title-less theme and reports screenName through menuPresenter, cast to
 * TvControllerFragment, if one is set. On dismissal it notifies dismissListener and then clears
 * it.
 */
package app.tv.mainmenu

import android.content.DialogInterface
import android.os.Bundle
import app.animation.ContentSource
import app.animation.TvControllerFragment
import androidx.fragment.app.DialogFragment

abstract class BaseMenuDialogFragment : DialogFragment(), ScreenNamed {

    var menuPresenter: ContentSource? = null
    var dismissListener: DismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        (menuPresenter as TvControllerFragment?)?.reportScreenView(screenName)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
        // Cleared after firing, so a later dismissal does not notify the same listener a second
        // time.
        dismissListener = null
    }


    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyViewHook()
    }

    /**
     * Override to intercept onDestroyView() without needing to call the super method.
     */
    open fun onDestroyViewHook() {

    }

    override abstract val screenName: String

    interface DismissListener {
        fun onDismiss()
    }

}
