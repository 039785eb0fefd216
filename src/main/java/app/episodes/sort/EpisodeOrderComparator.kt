/*
 * Orders episodes newest first: by season number descending, then episode number descending, then
 * original air date descending. Each number stage compares ascending and the result is negated. A
 * blank number compares lowest, so after negation it sorts last.
 */
package app.episodes.sort

import app.content.util.ContentUtils
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import java.util.Comparator

class EpisodeOrderComparator : Comparator<ContentData> {

    override fun compare (episode1: ContentData, episode2: ContentData): Int {
        val season1 = ContentUtils.seasonNumberOf(episode1)
        val season2 = ContentUtils.seasonNumberOf(episode2)
        val seasonCompare: Int =
                if (StringUtils.isBlank(season1) && StringUtils.isBlank(season2)) {
                    0
                } else if (StringUtils.isBlank(season1)) {
                    -1
                } else if (StringUtils.isBlank(season2)) {
                    1
                } else {
                    // Non-blank values are parsed with toInt, so a non-numeric season number
                    // throws NumberFormatException.
                    season1.toInt().compareTo(season2.toInt())
                }
        if (seasonCompare == 0) {
            val episodeNumber1 = ContentUtils.episodeNumberOf(episode1)
            val episodeNumber2 = ContentUtils.episodeNumberOf(episode2)
            val episodeCompare: Int =
                    if (StringUtils.isBlank(episodeNumber1) && StringUtils.isBlank(episodeNumber2)) {
                        0
                    } else if (StringUtils.isBlank(episodeNumber1)) {
                        -1
                    } else if (StringUtils.isBlank(episodeNumber2)) {
                        1
                    } else {
                        episodeNumber1.toInt().compareTo(episodeNumber2.toInt())
                    }

            if (episodeCompare == 0) {
                val episodeDate1 = ContentUtils.originalAirDateOf(episode1)
                val episodeDate2 = ContentUtils.originalAirDateOf(episode2)
                // Long.MIN_VALUE is treated as no date. This branch is not negated, so an undated
                // episode sorts before a dated one. For example, if episode1 is dated and episode2
                // is not, the result is 1. If both are undated, the result is 0, since
                // episodeCompare is 0 here.
                return if (episodeDate1 == Long.MIN_VALUE || episodeDate2 == Long.MIN_VALUE) {
                    when {
                        episodeDate1 != Long.MIN_VALUE -> 1
                        episodeDate2 != Long.MIN_VALUE -> -1
                        else -> -episodeCompare
                    }
                } else {
                    -(if (episodeDate1 < episodeDate2) -1 else if (episodeDate1 == episodeDate2) 0 else 1)
                }
            }
            return -episodeCompare
        }
        return -seasonCompare
    }
}
