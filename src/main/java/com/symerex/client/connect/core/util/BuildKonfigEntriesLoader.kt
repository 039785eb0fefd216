/*
 * Reads build_config.txt from the assets of the AppManager context line by line with okio and maps
 * each line's first colon-separated field to its second. For example, "a:b:c" stores a → b, and a
 * repeated key keeps its last value.
 */
package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager
import okio.buffer
import okio.source

object BuildKonfigEntriesLoader : () -> Map<String, String> {

    override fun invoke(): Map<String, String> {
        val ctx = AppManager.getContext()
        val buffer = ctx.assets.open("build_config.txt").source().buffer()

        val entries = HashMap<String, String>()

        var line: String? = buffer.readUtf8Line()

        while (line != null) {
            val entry = line.split(":")
            entries[entry[0]] = entry[1]
            line = buffer.readUtf8Line()
        }
        return entries
    }
}
