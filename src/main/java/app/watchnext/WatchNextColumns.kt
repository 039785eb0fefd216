/*
 * Names the columns read from the Watch Next content provider by each program query.
 */
package app.watchnext

object WatchNextColumns {
    val PROJECTION = arrayOf(
            "_id",
            "internal_provider_id",
            "browsable",
            "last_engagement_time_utc_millis",
            "last_playback_position_millis"
    )
}
