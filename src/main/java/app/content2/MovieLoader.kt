/*
 * Loads one movie as a ContentItem, built from a MovieLoaderBuilder or directly from ContentData.
 * load() picks a shared-ref or plain lookup from useSharedId and stores the result in content
 * through hydrate; placeholder content completes without a request. Unlike MovieDetailLoader, it
 * does not override equals and does not log failures.
 */
package app.content2

import app.content.util.ContentUtils
import app.ui.inline.ContentItem
import com.symerex.client.connect.core.datasources.ContentData
import rx.Completable
import java.util.Objects

/**
 * Resolves a single movie, either by its ref id or with a shared-id fallback. Instances are built
 * from a [MovieLoaderBuilder].
 */
class MovieLoader(builder: MovieLoaderBuilder) : ContentItem {

    @JvmField var content: ContentData? = builder.content
    val refId: String
    val refType: String
    val sharedId: String
    val useSharedId: Boolean
    val cacheEnabled: Boolean
    @JvmField val configId: String?

    // Uses the hash code as the position.
    override fun position(): Int = hashCode()

    override fun contentData(): ContentData? = content

    override fun isPlayable(): Boolean = cacheEnabled

    /**
     * The ContentData builder sets allowShared to false, so these loaders use the plain lookup.
     */
    constructor(content: ContentData) : this(MovieLoaderBuilder(content))

    /**
     * Contains all the arguments to make MovieLoader.
     */
    class MovieLoaderBuilder : ContentRequestBuilder<MovieLoaderBuilder> {
        // The ref-id constructor always sets allowShared to true, so such loaders use the
        // shared-ref lookup.
        constructor(refId: String, refType: String, sharedId: String) : super(refId, refType, sharedId, true)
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
     * content is hashed, so position() changes once hydrate replaces it.
     */
    override fun hashCode(): Int {
        return Objects.hash(content, refId, refType, sharedId, useSharedId)
    }

    override fun load(): Completable {
        return if (content == null || !content!!.isPlaceholder) {
            val contentResolver = if (useSharedId) {
                ContentUtils.loadContentPreferringSharedRef(refId, refType, sharedId, content).doOnSuccess { data -> hydrate(data) }
            } else {
                ContentUtils.loadContent(refId, refType, content).doOnSuccess { data -> hydrate(data) }
            }
            // The loaded value is dropped here and read back through contentData().
            Completable.fromSingle(contentResolver)
        } else {
            Completable.complete()
        }
    }

    private fun hydrate(contentData: ContentData?) {
        content = contentData
    }
}
