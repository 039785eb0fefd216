/*
 * Wraps a ConstraintLayout so that an optional KeyEventInterceptor, set through the
 * KeyInterceptorOwner setter, sees every key event dispatched to this view before normal dispatch
 * does.
 */
package com.symerex.client.connect.tv.presenters.details

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import app.browse.paging.KeyEventInterceptor
import app.browse.paging.KeyInterceptorOwner

class InfoRowContainerView : ConstraintLayout, KeyInterceptorOwner {
    @JvmField
    var keyEventInterceptor: KeyEventInterceptor? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context,
        attributeSet, defStyle)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // If the interceptor returns true, the event is consumed and super is skipped, so children
        // and focus handling never receive it; a null interceptor or a false result falls through
        // to normal dispatch.
        return keyEventInterceptor?.dispatchKeyEvent(event) == true || super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(
            keyCode,
            event
        )
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyUp(
            keyCode,
            event
        )
    }

    override fun setKeyEventInterceptor(interceptor: KeyEventInterceptor?) {
        keyEventInterceptor = interceptor
    }
}
