/*
 * Rx action that, on each ContentData it receives (contents unused), adds the recently-recorded
 * tag and republishes the model's tag set. Repeats leave the set unchanged but still notify
 * observers again.
 */
package app.featured2

import rx.functions.Action1
import com.symerex.client.connect.core.datasources.ContentData

class RecentlyRecordedSubscriber(private val pruneFeaturedTiles: FeaturedViewModel) : Action1<ContentData> {
    override fun call(contentData: ContentData) {
        pruneFeaturedTiles.selectedTags.add("recently-recorded")
        pruneFeaturedTiles.tags.setValue(pruneFeaturedTiles.selectedTags)
    }
}
