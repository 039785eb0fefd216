package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * ObjectBox entity. With id 0, put assigns a new id. Durations, positions and percentages are
 * stored as strings. server_confirmed and completed have no defaults and must be passed in.
 */
@Entity
data class RecentsData(
    @Id var id: Long = 0,
    var ref_id: String? = null,
    var ref_type: String? = null,
    var duration: String? = null,
    var current_stream_position: String? = null,
    var created_time: Long = 0,
    var server_confirmed: Boolean,
    var completed: Boolean,
    var category: String? = null,
    var em_format: String? = null,
    var percent_completed: String? = null,
    var profile_id: String? = null
)
