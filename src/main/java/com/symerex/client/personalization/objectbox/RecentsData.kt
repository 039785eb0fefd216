/*
 * An ObjectBox entity for one recents entry per row. It stores the referenced item, the stream
 * position, the duration, the percent and completion flags, and the owning profile.
 */
package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * server_confirmed and completed have no defaults, so every construction must pass both.
 */
@Entity
data class RecentsData(
    @Id @JvmField var id: Long = 0,
    @JvmField var ref_id: String? = null,
    @JvmField var ref_type: String? = null,
    @JvmField var duration: String? = null,
    @JvmField var current_stream_position: String? = null,
    @JvmField var created_time: Long = 0,
    @JvmField var server_confirmed: Boolean,
    @JvmField var completed: Boolean,
    @JvmField var category: String? = null,
    @JvmField var em_format: String? = null,
    @JvmField var percent_completed: String? = null,
    @JvmField var profile_id: String? = null
)
