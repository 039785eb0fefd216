/*
 * Contract for objects that receive a key event and return a Boolean result.
 */
package app.browse.paging

import android.view.KeyEvent

interface KeyEventInterceptor {
    fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean
}
