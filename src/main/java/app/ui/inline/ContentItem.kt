/*
 * A section with a position, optional content data and a playable flag.
 */
package app.ui.inline

import app.sections.impl.Section

import com.symerex.client.connect.core.datasources.ContentData

interface ContentItem : Section {
    fun position(): Int
    fun contentData(): ContentData?
    fun isPlayable(): Boolean
}
