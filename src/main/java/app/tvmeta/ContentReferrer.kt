/*
 * Read-only referral details for content, including its category, position index and data binding.
 */
package app.tvmeta

import app.content.model.DataSourceBinding
import com.symerex.client.connect.core.log.event.payload.ContentInfo

interface ContentReferrer {
    val source: String
    val referrerCategory: ContentInfo.ReferrerCategoryType
    val index: Int
    val title: String
    val info: DataSourceBinding
}
