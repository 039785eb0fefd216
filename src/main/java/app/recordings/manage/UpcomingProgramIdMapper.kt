/*
 * Turns a list of scheduled episodes into the program ids of those starting after the current
 * server time in milliseconds whose shared ref id is not excluded, keeping list order.
 */
package app.recordings.manage

import com.symerex.client.rest.data.ScheduledEpisode
import app.subscribe.TimeUtil
import rx.functions.Func1

class UpcomingProgramIdMapper(private val excludedSharedRefIds: Set<String>) : Func1<Any, Any> {

    override fun call(episode: Any): Any {
        val sEpisode: List<ScheduledEpisode> = episode as List<ScheduledEpisode>
        return sEpisode
                .filter { it.program_start_time > TimeUtil.serverNowMillis() }
                .filter { !excludedSharedRefIds.contains(it.shared_ref_id) }
                .map { it.program_id }
    }
}
