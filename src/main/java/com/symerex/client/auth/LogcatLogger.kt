/*
 * Adapts LogProvider.Logger to Android's Log class: each level method passes its tag and message
 * straight to the logcat call of the same level, with no filtering or formatting.
 */
package com.symerex.client.auth

import android.util.Log
import app.auth.LogProvider

/**
 * Log implementation that forwards to the logcat logger
 */
internal class LogcatLogger: LogProvider.Logger {
    override fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    override fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
