/*
 * Returns, on each call, the display name currently held by the VidInfoManager singleton, which
 * may be null.
 */
package com.symerex.client.connect.core.dependency

import app.vid.settings.VidInfoManager as VidManager

object ClientDictionaryProvider : () -> String? {
    override fun invoke(): String? {
        val infoManager = VidManager.getInstance()
        return infoManager.displayName
    }
}
