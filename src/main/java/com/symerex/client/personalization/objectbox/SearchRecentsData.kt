/*
 * An ObjectBox entity holding one search keyword per row, with its modified time and profile id.
 */
package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class SearchRecentsData(
    @Id @JvmField var id: Long = 0,
    @JvmField var keyword: String? = null,
    @JvmField var modified_time: Long = 0,
    @JvmField var profile_id: String? = null
)
