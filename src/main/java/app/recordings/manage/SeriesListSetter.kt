/*
 * Replaces the model's episodes with the emitted value, which is cast to a list of content items.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Action1

class SeriesListSetter<T> (private val model: DalnoVikModel) : Action1<T> {

    override fun call(episodes: T) {
        this.model.episodes = episodes as List<ContentData>
    }
}
