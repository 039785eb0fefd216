/*
 * Base interceptor whose dispatch returns false for every key event; subclasses may override it.
 */
package app.browse.paging

import android.view.KeyEvent

open class DefaultKeyInterceptor : KeyEventInterceptor {
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        return false
    }
}
