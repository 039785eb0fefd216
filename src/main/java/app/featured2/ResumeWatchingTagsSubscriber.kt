package app.featured2

import c0.e0.b

class ResumeWatchingTagsSubscriber(private val pruneFeaturedTiles: FeaturedViewModel) : b<Boolean> {
    /**
     * Adds all three tags whatever the flag is, since resumeWatchingShown is never read.
     */
    override fun call(resumeWatchingShown: Boolean) {
        pruneFeaturedTiles.selectedTags.add("resume-watching")
        pruneFeaturedTiles.selectedTags.add("related-to")
        pruneFeaturedTiles.selectedTags.add("because-you-watched")
        pruneFeaturedTiles.tags.a(pruneFeaturedTiles.selectedTags)
    }
}
