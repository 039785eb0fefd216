package com.symerex.client.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

object Crashlytics {

    @JvmStatic
    fun logException(throwable: Throwable) {
        // The non-fatal is written on the controller's background worker.
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    @JvmStatic
    fun log(msg: String) {
        FirebaseCrashlytics.getInstance().log(msg)
    }

    @JvmStatic
    fun log(priority: Int, tag: String, msg: String) {
        // For example, log(4, "Net", "timeout") records "Priority:4, Tag:Net, Message:timeout".
        FirebaseCrashlytics.getInstance().log("Priority:$priority, Tag:$tag, Message:$msg")
    }

    @JvmStatic
    fun setCustomKey(key: String, value: String?) {
        // Persist the updated custom keys on the controller's background worker.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value ?: "")
    }

    @JvmStatic
    fun setUserIdentifier(userId: String?) {
        // Crash reports carry this id; null is stored as an empty id.
        FirebaseCrashlytics.getInstance().setUserId(userId ?: "")
    }
}
