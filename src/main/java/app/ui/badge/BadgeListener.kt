/*
 * Declares one callback that hands a ContentData item to its implementer.
 */
package app.ui.badge

import com.symerex.client.connect.core.datasources.ContentData

interface BadgeListener {
    fun onContent(content: ContentData)
}
