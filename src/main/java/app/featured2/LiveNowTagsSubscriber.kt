/*
 * Rx action that, on each Long it receives (value unused), adds the live-now and on-now tags to
 * the model's set and republishes it.
 */
package app.featured2

import rx.functions.Action1

class LiveNowTagsSubscriber(private val pruneFeaturedTiles: FeaturedViewModel) : Action1<Long> {
    override fun call(time: Long) {
        pruneFeaturedTiles.selectedTags.add("live-now")
        pruneFeaturedTiles.selectedTags.add("on-now")
        pruneFeaturedTiles.tags.setValue(pruneFeaturedTiles.selectedTags)
    }
}
