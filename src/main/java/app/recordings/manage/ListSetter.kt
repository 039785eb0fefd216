/*
 * Stores each emitted list as the target's episodesCache, replacing the earlier value, cast to a
 * ContentData list.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

internal class ListSetter(private val target: DalnoVikModel) : Action1<List<*>> {
    override fun call(list: List<*>) {
        target.episodesCache = list as List<ContentData>
    }
}
