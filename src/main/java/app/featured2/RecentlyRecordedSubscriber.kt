package app.featured2

import c0.e0.b
import com.symerex.client.connect.core.datasources.ContentData

class RecentlyRecordedSubscriber(private val pruneFeaturedTiles: FeaturedViewModel) : b<ContentData> {
    override fun call(contentData: ContentData) {
        pruneFeaturedTiles.selectedTags.add("recently-recorded")
        // Publishes the whole shared set, including tags added by other subscribers.
        pruneFeaturedTiles.tags.a(pruneFeaturedTiles.selectedTags)
    }
}
