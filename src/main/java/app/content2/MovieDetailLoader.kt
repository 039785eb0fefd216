/*
 * Loads one movie as a ContentItem, with settings copied from a MovieDetailBuilder. load() picks a
 * shared-ref or plain lookup from useSharedId and stores the result in content through hydrate; it
 * logs failures and skips placeholder content. Two loaders are equal when their refId matches.
 */
package app.content2

import app.analytics.RemoteLogHub
import app.content.util.ContentUtils
import app.ui.inline.ContentItem
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import rx.Completable
import java.util.Objects

/**
 * Movie loader like [MovieLoader] that compares by ref id and logs load failures.
 */
class MovieDetailLoader(builder: MovieDetailBuilder) : ContentItem {

    /**
     * Replaced by hydrate after a successful load, so contentData() returns the loaded item
     * afterwards.
     */
    @JvmField var content: ContentData? = builder.content
    val refId: String
    val refType: String
    val sharedId: String
    val useSharedId: Boolean
    /**
     * Copied from the builder's hasOverride, which applyConfiguration sets when its configuration
     * is enabled; isPlayable returns it.
     */
    val cacheEnabled: Boolean
    @JvmField val configId: String?

    // Uses the hash code as the position.
    override fun position(): Int = hashCode()

    override fun contentData(): ContentData? = content

    override fun isPlayable(): Boolean = cacheEnabled

    /**
     * Contains all the arguments to make MovieDetailLoader.
     */
    class MovieDetailBuilder : ContentRequestBuilder<MovieDetailBuilder> {
        /**
         * sharedId defaults to empty and allowShared to true, so the shared-ref lookup is used
         * unless the caller passes false.
         */
        constructor(refId: String, refType: String, sharedId: String = "", allowShared: Boolean = true) : super(refId, refType, sharedId, allowShared)
        constructor(content: ContentData) : super(content)
    }

    init {
        this.refId = builder.refId
        this.refType = builder.refType
        this.sharedId = builder.sharedId
        this.useSharedId = builder.allowShared
        this.cacheEnabled = builder.hasOverride
        this.configId = builder.configId
    }

    /**
     * Only refId is compared; content, refType and sharedId do not affect equality.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            null -> false
            is MovieDetailLoader -> refId == other.refId
            else -> false
        }
    }

    /**
     * content is part of the hash, so the hash and position() can change once load() replaces
     * content.
     */
    override fun hashCode(): Int {
        return Objects.hash(content, refId, refType, sharedId, useSharedId)
    }

    override fun load(): Completable {
        // Loads when content is null or not a placeholder; a placeholder completes at once with no
        // request.
        return if (content == null || !content!!.isPlaceholder) {
            val contentResolver = (if (useSharedId) {
                ContentUtils.loadContentPreferringSharedRef(refId, refType, sharedId, content).doOnSuccess { data -> hydrate(data) }
            } else {
                ContentUtils.loadContent(refId, refType, content).doOnSuccess { data -> hydrate(data) }
            }).doOnError {
                // Logging here does not swallow the error; it still reaches whoever subscribes to
                // the returned Completable.
                RemoteLogHub.getInstance().log("q1", EventConstants.LogLevel.ERROR, "Could not load movie for refId {}", refId)
            }

            // The Single's value is dropped; callers read the result through contentData() after
            // completion.
            Completable.fromSingle(contentResolver)
        } else {
            Completable.complete()
        }
    }

    private fun hydrate(contentData: ContentData?) {
        content = contentData
    }
}
