/*
 * Rx action that adds the three resume-watching related tags and republishes the model's set on
 * every update, whether the Boolean is true or false.
 */
package app.featured2

import rx.functions.Action1

class ResumeWatchingTagsSubscriber(private val pruneFeaturedTiles: FeaturedViewModel) : Action1<Boolean> {
    override fun call(resumeWatchingShown: Boolean) {
        pruneFeaturedTiles.selectedTags.add("resume-watching")
        pruneFeaturedTiles.selectedTags.add("related-to")
        pruneFeaturedTiles.selectedTags.add("because-you-watched")
        pruneFeaturedTiles.tags.setValue(pruneFeaturedTiles.selectedTags)
    }
}
