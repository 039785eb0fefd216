package com.symerex.client.connect.core.datasources

/**
 * Filter out programs that have already ended.
 */
object NotEndedProgramFilter : (ContentData) -> Boolean {
    override fun invoke(data: ContentData): Boolean {
        // Only program refs are checked for having ended. Other ref types always pass.
        return !(data.refType == "program" && data.hasEnded())
    }
}
