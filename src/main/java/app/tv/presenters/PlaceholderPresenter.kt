package app.tv.presenters

import android.view.ViewGroup
import android.widget.FrameLayout
import r.m.s.u0

class PlaceholderPresenter : u0() {
    override fun b(parent: ViewGroup): u0.b {
        val view = FrameLayout(parent.context)
        // An empty frame that cannot take focus.
        view.isFocusable = false
        return u0.b(view)
    }

    override fun b(): Boolean {
        return false
    }
}
