/*
 * Shared listener for recording extension results that ignores both the success flag and the
 * minute count.
 */
package com.symerex.client.connect.mobile.recordings

import app.recordings.manage.BoolIntListener

val ExtendResultListener: BoolIntListener = object : BoolIntListener {
    override fun onChanged(success: Boolean, resultMins: Int) {
        NoOpAction
    }
}
