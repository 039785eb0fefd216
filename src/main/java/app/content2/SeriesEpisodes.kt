package app.content2

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Wrapper class for the lists of playable and upcoming episodes.
 */
class SeriesEpisodes(@JvmField val playableEpisodes: List<ContentData>, @JvmField val upcomingEpisodes: List<ContentData>) {
    /**
     * The single-list form leaves upcoming episodes empty.
     */
    constructor(playableEpisodes: List<ContentData>) : this(playableEpisodes, ArrayList())
}
