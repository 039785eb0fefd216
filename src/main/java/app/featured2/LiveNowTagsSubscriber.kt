package app.featured2

import c0.e0.b

class LiveNowTagsSubscriber(private val pruneFeaturedTiles: FeaturedViewModel) : b<Long> {
    /**
     * The tick value is unused, and repeat ticks add no duplicate tags.
     */
    override fun call(time: Long) {
        pruneFeaturedTiles.selectedTags.add("live-now")
        pruneFeaturedTiles.selectedTags.add("on-now")
        pruneFeaturedTiles.tags.a(pruneFeaturedTiles.selectedTags)
    }
}
