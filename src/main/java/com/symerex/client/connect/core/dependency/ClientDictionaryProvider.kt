package com.symerex.client.connect.core.dependency

import app.vid.settings.VidManager

object ClientDictionaryProvider : () -> Any? {
    override fun invoke(): Any? {
        val infoManager = VidManager.getInstance()
        // The display name is read from VidManager on every call, not stored.
        return infoManager.displayName
    }
}
