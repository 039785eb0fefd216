package com.symerex.client.crashlytics

import com.google.firebase.crashlytics.internal.common.CommonUtils
import d.e.b.h.c
import d.e.b.h.d.b
import d.e.b.h.d.j.k
import d.e.b.h.d.j.m
import java.util.Date

object Crashlytics {

    @JvmStatic
    fun logException(throwable: Throwable) {
        val crashlytics = c.a()
        if (throwable == null) {
            b.c.c("Crashlytics is ignoring a request to log a null exception.")
        } else {
            val controller = crashlytics.a.g
            val thread = Thread.currentThread()
            val date = Date()
            // The non-fatal is written on the controller's background worker.
            controller.f_3.a(k(controller, date, throwable, thread))
        }
    }

    @JvmStatic
    fun log(msg: String) {
        c.a().a(msg)
    }

    @JvmStatic
    fun log(priority: Int, tag: String, msg: String) {
        // For example, log(4, "Net", "timeout") records "Priority:4, Tag:Net, Message:timeout".
        c.a().a("Priority:$priority, Tag:$tag, Message:$msg")
    }

    @JvmStatic
    fun setString(key: String, value: String) {
        val crashlytics = c.a()
        val controller = crashlytics.a.g
        // An IllegalArgumentException is rethrown only when the controller has a context and
        // CommonUtils.f accepts it.
        try {
            controller.e_3.a(key, value)
        } catch (e: IllegalArgumentException) {
            val context = controller.b_3
            if (context != null && CommonUtils.f(context)) {
                throw e
            }
            // Otherwise the attribute is dropped, and the return skips persisting the custom keys.
            b.c.b("Attempting to set custom attribute with null key, ignoring.")
            return
        }
        // Persist the updated custom keys on the controller's background worker.
        val map = controller.e_3.a()
        controller.f_3.a(m(controller, map))
    }
}
